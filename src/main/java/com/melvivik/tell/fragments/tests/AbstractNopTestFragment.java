/*
 * Base for test fragments that record nothing: adding a response does nothing and the item id is
 * null.
 */
package com.melvivik.tell.fragments.tests;

import com.evsara.mdt.test.responses.Response;

public abstract class AbstractNopTestFragment extends AbstractTestFragment {
  @Override
  protected void addResponse(Response.CompletionReason reason) {}

  @Override
  protected Number getProperItemId() {
    return null;
  }
}
