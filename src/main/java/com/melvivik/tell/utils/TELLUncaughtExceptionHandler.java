/*
 * Last-chance handler for uncaught exceptions. It logs the full stack trace, asks the given
 * activity to launch SplashActivity with the exception attached, then ends the process.
 */
package com.melvivik.tell.utils;

import android.app.Activity;
import android.content.Intent;

import com.melvivik.tell.activities.SplashActivity;
import com.evsara.mdt.logger.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class TELLUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity context;

    public TELLUncaughtExceptionHandler(Activity context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Printing into a StringWriter turns the stack trace into text for the logger.
        exception.printStackTrace(printWriter);
        printWriter.flush();
        final StringBuilder errorReport = new StringBuilder();
        errorReport.append(result.toString());
        Logger.log(5, errorReport.toString());

        Intent i = new Intent(context, SplashActivity.class);
        // The Throwable travels as a Serializable extra under "last_exception".
        i.putExtra("last_exception", exception);
        context.startActivity(i);
        // The launch is requested before the process is killed; the other order would drop the
        // request.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
