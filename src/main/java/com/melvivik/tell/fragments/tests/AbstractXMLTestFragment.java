/*
 * Stores a fixed response for the current item: its group id, its item id, a start time of now and
 * an end time 10 seconds later. In a dry run it logs and adds nothing.
 */
package com.melvivik.tell.fragments.tests;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.responses.Response;

import java.util.Date;

public abstract class AbstractXMLTestFragment extends AbstractTestFragment {

    @Override
    protected void addResponse(Response.CompletionReason completionReason) {
        if (isDryRun) {
            Logger.log(2, "dry-run test, xml response not remembered!");
            return;
        }
        Logger.log(3, "Adding xml response!");
        Response response = new Response();
        response.setGroupId(this.item.getGroupId());
        response.setItemId(getProperItemId());
        response.setStartDate(new Date());
        response.setEndDate(new Date(new Date().getTime() + 10000));
        responses.add(response);
    }
}
