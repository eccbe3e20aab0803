/*
 * Builds and sends the request that finalizes an exam session. Static fields hold URL settings
 * shared by all instances: setting the primary root also makes it the active root and recomputes
 * activeServiceUrl from that root and the relative path. A caller creates an instance, which takes
 * the class default timeout, and calls one setUrl overload to put tin, end time, status and
 * session id into requestUrl. It then calls execute, which opens the standard request from the
 * base class, downloads the response and records stats. On failure, execute passes the response to
 * processServiceError to set its retry flag.
 */
package com.evsara.mdt.network.operations;

import android.support.annotation.Nullable;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;
import java.util.Locale;

/**
 * Operation for exam session finalization.
 */
public class FinalizeSession extends NetworkOperation
{
    /**
     * Path segment joined to the active root; it is read only when setActiveServiceUrl runs, so it
     * must be set before setPrimaryServiceRootUrl to appear in the composed URL.
     */
    private static String serviceRelativeUrl;
    private static String primaryServiceRootUrl;
    private static String secondaryServiceRootUrl;
    /**
     * Root used to compose activeServiceUrl; in this class only setPrimaryServiceRootUrl assigns
     * it.
     */
    private static String activeServiceRootUrl;
    private static boolean isServiceSwitchable;
    private static String activeServiceUrl;
    /**
     * Seconds; each new instance copies it in its constructor, and
     * getConnectionTimeoutInMilliseconds turns 90.0 into 90000.
     */
    private static double defaultConnectionTimeout = 90.0;


    public FinalizeSession()
    {
        super.requestUrl = null;
        // Copied at construction, so a later setDefaultConnectionTimeout affects only instances
        // created afterwards.
        super.setConnectionTimeout (getDefaultConnectionTimeout());
    }

    public static void setActiveServiceUrl()
    {
        activeServiceUrl = String.format ("%s/%s", activeServiceRootUrl, serviceRelativeUrl);
    }


    public static String getServiceRelativeUrl()
    {
        return serviceRelativeUrl;
    }


    public static void setServiceRelativeUrl (String serviceRelativeUrl)
    {
        FinalizeSession.serviceRelativeUrl = serviceRelativeUrl;
    }


    public static String getPrimaryServiceRootUrl()
    {
        return primaryServiceRootUrl;
    }


    public static void setPrimaryServiceRootUrl (String primaryServiceRootUrl)
    {
        FinalizeSession.primaryServiceRootUrl = primaryServiceRootUrl;
        FinalizeSession.activeServiceRootUrl = FinalizeSession.primaryServiceRootUrl;
        setActiveServiceUrl();
    }


    public static String getSecondaryServiceRootUrl()
    {
        return secondaryServiceRootUrl;
    }


    public static void setSecondaryServiceRootUrl (String secondaryServiceRootUrl)
    {
        // Only stored; it changes neither the active root nor activeServiceUrl.
        FinalizeSession.secondaryServiceRootUrl = secondaryServiceRootUrl;
    }


    public static void isServiceUrlSwitchable (boolean isServiceSwitchable)
    {
        FinalizeSession.isServiceSwitchable = isServiceSwitchable;
    }


    public static boolean isServiceUrlSwitchable()
    {
        return isServiceSwitchable;
    }


    public static String getActiveServiceUrl()
    {
        return activeServiceUrl;
    }

    public static double getDefaultConnectionTimeout()
    {
        return defaultConnectionTimeout;
    }

    public static void setDefaultConnectionTimeout (double defaultConnectionTimeout)
    {
        FinalizeSession.defaultConnectionTimeout = defaultConnectionTimeout;
    }

    public String setUrl (String sessionId, long endTime, String result, String tin)
    {
        // Example: active URL A, tin 12, endTime 40, result done, sessionId s1 give
        // A/tin/12/endtime/40/status/done?masterCall=s1; Locale.US keeps the %d digits in ASCII.
        super.requestUrl = String.format (Locale.US, "%s/tin/%s/endtime/%d/status/%s?masterCall=%s", getActiveServiceUrl(), tin, endTime, result, sessionId);
        Logger.log (2, "finalize session url:{}", super.requestUrl);
        return super.requestUrl;
    }

    public String setUrl (String sessionId, long endTime, String result, String tin, String callAttribute)
    {
        // Same layout with a callAttributes query parameter placed before masterCall.
        super.requestUrl = String.format (Locale.US, "%s/tin/%s/endtime/%d/status/%s?callAttributes=%s&masterCall=%s", getActiveServiceUrl(), tin, endTime, result, callAttribute, sessionId);
        Logger.log (2, "finalize session url:{}", super.requestUrl);
        return super.requestUrl;
    }

    @Nullable
    public ServiceResponse execute() throws IOException
    {
        ServiceResponse serviceResponse;
        this.startRecordingRequestStats();
        super.urlRequest = super.getStandardUrlRequest();
        Logger.log (2, "executing request, url:{}, connection timeout:{}", super.requestUrl, super.urlRequest.getConnectTimeout());
        serviceResponse = new ServiceResponse (super.urlConn.download (super.urlRequest), false);
        // Transfer stats are copied into the response before urlConn is reset, so the bytes figure
        // used below belongs to this request.
        serviceResponse.getHttpResponse().updateStats (super.urlConn);
        super.urlConn.resetStats();

        if (serviceResponse.isSuccess())
        {
            super.completeRecordingRequestStats (serviceResponse.getHttpResponse().getBytesPerRequest());
            Logger.log (1, "initialized serviceResponse for successfull finalization");

        }
        else
        {
            // The response goes through processServiceError first, so its retry flag is settled
            // before stats are closed with an error.
            processServiceError (serviceResponse);
            endRecordingRequestStatsWithError();
            Logger.log (1, "initialized serviceResponse for bad finalization, error:{}", serviceResponse.getError());
        }

        return serviceResponse;
    }

    @Override
    public String toString()
    {
        return "FinalizeSession{} " + super.toString();
    }

}
