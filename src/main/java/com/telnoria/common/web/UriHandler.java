/*
 * Serializable value object that describes how a request URI maps to a handler controller and
 * method. It also records whether authentication is required, the login and failure paths to use,
 * and the allowed roles. The longer constructors chain into the seven-argument form, where null
 * arguments keep the defaults: authentication off, auth path "/auth/login", fail path
 * "/auth/logout". The forms that take only a handler method set fields directly and leave the URI,
 * controller and roles null. Fields are set only by constructors; getters expose them, and
 * toString lists the non-null ones.
 */
package com.telnoria.common.web;

import java.io.Serializable;
import java.util.List;

public class UriHandler implements Serializable {
	
	private String requestUri;
	
	private String handlerController;
	
	private String handlerMethod;
	
	private boolean authenticationRequired = false;
	
	private String authUriPath = "/auth/login";
	
	private String authFailUriPath = "/auth/logout";
	
	private List<String> roles;
	
	/**
	 * A boxed Boolean lets callers pass null to keep the default false; roles is stored as given.
	 * Example: (uri, c, m, null, "/x", null, r) gives authentication off, auth path "/x" and fail
	 * path "/auth/logout".
	 */
	public UriHandler(String requestUri, String handlerController, String handlerMethod, Boolean authenticationRequired, String authUriPath, String authFailUriPath, List<String> roles) {
		this.requestUri =requestUri;
		this.handlerController = handlerController;
		this.handlerMethod = handlerMethod;
		if(authenticationRequired != null) {
			this.authenticationRequired = authenticationRequired;
		}
		if(authUriPath != null) {
			this.authUriPath = authUriPath;
		}
		if(authFailUriPath != null) {
			this.authFailUriPath = authFailUriPath;
		}
		this.roles = roles;
	}
	
	public UriHandler(String requestUri, String handlerController, String handlerMethod, Boolean authenticationRequired, String authUriPath, List<String> roles) {
		this(requestUri, handlerController, handlerMethod, authenticationRequired, authUriPath, null, roles);
	}
	
	public UriHandler(String requestUri, String handlerController, String handlerMethod, Boolean authenticationRequired, List<String> roles) {
		this(requestUri, handlerController, handlerMethod, authenticationRequired, null, null, roles);
	}
	
	public UriHandler(String requestUri, String handlerController, String handlerMethod) {
		this(requestUri, handlerController, handlerMethod, null, null, null, null);
	}
	
	/**
	 * A primitive boolean, so authentication is always set explicitly here; URI, controller and
	 * roles stay null while both paths keep their defaults.
	 */
	public UriHandler(String handlerMethod, boolean authenticationRequired) {
		this.handlerMethod =handlerMethod;
		this.authenticationRequired = authenticationRequired;
	}
	
	public UriHandler(String handlerMethod, boolean authenticationRequired, String authUriPath) {
		this.handlerMethod = handlerMethod;
		this.authenticationRequired = authenticationRequired;
		if(authUriPath != null) {
			this.authUriPath = authUriPath;
		}
	}

	public UriHandler(String handlerMethod) {
		this.handlerMethod = handlerMethod;
	}

	public String getRequestUri() {
		return requestUri;
	}

	public String getHandlerController() {
		return handlerController;
	}
	
	public String getHandlerMethod() {
		return handlerMethod;
	}
	
	public boolean isAuthenticationRequired() {
		return authenticationRequired;
	}

	public String getAuthUriPath() {
		return authUriPath;
	}
	
	public String getAuthFailUriPath() {
		return authFailUriPath;
	}

	public List<String> getRoles() {
		return roles;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UriHandler [");
		if (requestUri != null)
			builder.append("requestUri=").append(requestUri).append(", ");
		if (handlerController != null)
			builder.append("handlerController=").append(handlerController).append(", ");
		if (handlerMethod != null)
			builder.append("handlerMethod=").append(handlerMethod).append(", ");
		// Always appended because it is a primitive. A trailing ", " stays before "]" when roles
		// is null: new UriHandler("m") prints "UriHandler [handlerMethod=m,
		// authenticationRequired=false, authUriPath=/auth/login, authFailUriPath=/auth/logout, ]".
		builder.append("authenticationRequired=").append(authenticationRequired).append(", ");
		if (authUriPath != null)
			builder.append("authUriPath=").append(authUriPath).append(", ");
		if (authFailUriPath != null)
			builder.append("authFailUriPath=").append(authFailUriPath).append(", ");
		if (roles != null)
			builder.append("roles=").append(roles);
		builder.append("]");
		return builder.toString();
	}

}
