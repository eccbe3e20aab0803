package com.telnoria.common.web;

import javax.servlet.http.HttpServletRequest;

/**
 * The application's view of the current user's session, which DatabaseImpl asks before it runs a
 * URI that needs authentication.
 */
public interface SessionManager
{
  boolean isAuthenticated();

  boolean isAuthorized(String uri);

  boolean isVerified(String uri);

  /** Where an unverified user is sent; null or empty when the application has none. */
  String getVerificationUri(HttpServletRequest request);

  /** Keeps the requested URI (with its query) to return to after login or verification. */
  void setBookmark(String bookmark);
}
