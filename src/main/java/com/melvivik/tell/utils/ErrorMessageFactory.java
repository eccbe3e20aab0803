/*
 * Picks a user-facing message for a failed download or test setup. A user error carried by the
 * exception wins, a validation failure maps to a fixed resource string, and anything else falls
 * back to the string resource the caller passes. The class cannot be instantiated, and the
 * two-argument overload uses the download-failed string as its fallback.
 */
package com.melvivik.tell.utils;

import android.content.Context;
import android.support.annotation.StringRes;

import com.melvivik.tell.R;
import com.melvivik.tell.components.asynctasks.AsyncDownloadTest;
import com.melvivik.tell.exception.TELLResponseException;
import com.melvivik.tell.test.representation.TELLTestDefinitionValidator;

public class ErrorMessageFactory {
    private ErrorMessageFactory() { }

    public static String create(Exception e, @StringRes int itemErrorMessage, Context context) {
        String errorMessage;
        if(e instanceof AsyncDownloadTest.TestInitializationException){
            AsyncDownloadTest.TestInitializationException exception = ((AsyncDownloadTest.TestInitializationException) e);
            // Both the result and its user error must be present; if either is null, the caller's
            // fallback string is used.
            if(exception.getResult() != null && exception.getResult().getUserError() != null){
                errorMessage = exception.getResult().getUserError().getMsg();
            }else{
                errorMessage = context.getString(itemErrorMessage);
            }
        }else if(e instanceof TELLResponseException){
            TELLResponseException exception = (TELLResponseException)e;
            if(exception.getUserError() != null){
                // Whether a user error is present decides the branch, but the text shown comes
                // from getErrorMsg.
                errorMessage = exception.getErrorMsg();
            }else{
                errorMessage = context.getString(itemErrorMessage);
            }
        }else if(e instanceof TELLTestDefinitionValidator.TELLTestValidationException){
            // Validation failures ignore the caller's fallback and always use this resource.
            errorMessage = context.getString(R.string.error_while_download_test_resources);
        }else{
            errorMessage = context.getString(itemErrorMessage);
        }
        return errorMessage;
    }

    public static String create(Exception e, Context context){
        return create(e, R.string.download_failed, context);
    }
}
