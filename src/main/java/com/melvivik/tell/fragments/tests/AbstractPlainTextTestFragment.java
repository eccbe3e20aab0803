/*
 * Base for test fragments whose answer is text. A response is created and start-dated in onCreate.
 * Except on a dry run, addResponse fills in group, item id, the subclass's final text, end date
 * and reason before storing it.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melvivik.tell.test.customobjects.TELLPlainTextResponse;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.responses.Response;

import java.util.Date;

public abstract class AbstractPlainTextTestFragment extends AbstractTestFragment {

  protected TELLPlainTextResponse response;
  protected boolean focusEditTextOnRestore = false;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onCreate replaces any earlier response object, so the start date is the time of the latest
    // creation.
    response = new TELLPlainTextResponse();
    response.setStartDate(new Date());
  }

  @Override
  protected void addResponse(Response.CompletionReason reason) {
    if (isDryRun) {
      Logger.log(2, "dry-run test, text response not remembered!");
      return;
    }
    Logger.log(3, "Adding text response!");
    response.setGroupId(item.getGroupId());
    response.setItemId(getProperItemId());
    response.setFinalText(getFinalTextForResponse());
    response.setEndDate(new Date());
    response.setCompletionReason(reason);
    responses.add(response);
  }

  protected abstract String getFinalTextForResponse();
}
