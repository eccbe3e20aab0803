/*
 * Posts one test-state record as a JSON body to the service. Static fields hold the shared URL
 * settings: setting the primary root makes it the active root and recomputes activeServiceUrl.
 * Either setRequest overload builds the body from tin, device name, timestamp, state and reason,
 * and points requestUrl at the active service URL with no extra path. execute must follow, since
 * it posts that body through urlConn.upload and reads no other input. On failure, execute runs
 * processServiceError to set the retry flag and closes the stats with an error.
 */
package com.evsara.mdt.network.operations;

import android.support.annotation.Nullable;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.network.utils.UrlResponse;
import com.evsara.mdt.test.TestState;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Operation for updating test state.
 */
public class UpdateState extends NetworkOperation
{
    private static String serviceRelativeUrl;
    private static String primaryServiceRootUrl;
    private static String secondaryServiceRootUrl;
    private static String activeServiceRootUrl;
    private static boolean isServiceSwitchable;
    private static String activeServiceUrl;
    private static double defaultConnectionTimeout = 90.0;
    /**
     * JSON body from the last setRequest; execute reads it directly, so a setRequest call must
     * come first.
     */
    private String request;

    public UpdateState()
    {
        super.requestUrl = null;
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
        UpdateState.serviceRelativeUrl = serviceRelativeUrl;
    }


    public static String getPrimaryServiceRootUrl()
    {
        return primaryServiceRootUrl;
    }


    public static void setPrimaryServiceRootUrl (String primaryServiceRootUrl)
    {
        UpdateState.primaryServiceRootUrl = primaryServiceRootUrl;
        UpdateState.activeServiceRootUrl = UpdateState.primaryServiceRootUrl;
        // Recomputes the cached URL at once; the relative path must already be set.
        setActiveServiceUrl();
    }


    public static String getSecondaryServiceRootUrl()
    {
        return secondaryServiceRootUrl;
    }


    public static void setSecondaryServiceRootUrl (String secondaryServiceRootUrl)
    {
        // Only stored; the active root and URL are unchanged.
        UpdateState.secondaryServiceRootUrl = secondaryServiceRootUrl;
    }


    public static void isServiceUrlSwitchable (boolean isServiceSwitchable)
    {
        UpdateState.isServiceSwitchable = isServiceSwitchable;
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
        UpdateState.defaultConnectionTimeout = defaultConnectionTimeout;
    }

    /**
     * Set url and request from the given state fields
     */
    public String setRequest (String tin, String devicename, String state, String reason, long timestamp)
    {
        // tin is inserted unquoted, so tin 12 becomes "tin" : 12, while the other strings pass
        // through JSONObject.quote for escaping; a null devicename becomes "null" through
        // String.valueOf and is sent as the quoted string "null".
        this.request = String.format (Locale.US, "{\"tin\" : %s,\"devicename\" : %s,\"timestamp\" : %d,\"state\" : %s,\"reason\" : %s }",
                tin, JSONObject.quote (String.valueOf (devicename)), timestamp,
                JSONObject.quote (String.valueOf (state)), JSONObject.quote (String.valueOf (reason)));
        // The body carries all fields, so the URL is the active service URL with nothing appended.
        this.requestUrl = getActiveServiceUrl();
        Logger.log (2, "upload response url:{}", requestUrl);
        return requestUrl;
    }

    /**
     * Set url and request for a given TestState
     */
    public String setRequest (TestState testState)
    {
        // Same layout filled from the TestState getters; the tin value is again written unquoted.
        this.request = String.format (Locale.US, "{\"tin\" : %s,\"devicename\" : %s,\"timestamp\" : %d,\"state\" : %s,\"reason\" : %s }",
                testState.getTin(), JSONObject.quote (String.valueOf (testState.getDevicename())), testState.getTimestamp(),
                JSONObject.quote (String.valueOf (testState.getState())), JSONObject.quote (String.valueOf (testState.getReason())));
        this.requestUrl = getActiveServiceUrl();
        Logger.log (2, "upload response url:{} with request={}", requestUrl, request);
        return requestUrl;
    }

    /**
     * Upload TestState as JSON
     */
    @Nullable
    public ServiceResponse execute() throws IOException
    {
        ServiceResponse serviceResponse;
        startRecordingRequestStats();
        super.urlRequest = super.getStandardUrlRequest();
        // POST and the JSON content type are set after the standard headers and before the body is
        // uploaded.
        urlRequest.setRequestMethod ("POST");
        urlRequest.setRequestProperty ("Content-Type", "application/json");

        Logger.log (2, "executing request, url:{}, connection timeout:{}", super.requestUrl, super.urlRequest.getConnectTimeout());
        // The body is sent as UTF-8 bytes.
        UrlResponse urlResponse = super.urlConn.upload (super.urlRequest, request.getBytes ("UTF-8"));
        serviceResponse = new ServiceResponse (urlResponse, false);
        // Stats are copied into the response before urlConn is reset, so the bytes figure used
        // below belongs to this request.
        serviceResponse.getHttpResponse().updateStats (super.urlConn);
        super.urlConn.resetStats();

        if (serviceResponse.isSuccess())
        {
            Logger.log (1, "initialized ServiceResponse for successful state update");
            super.completeRecordingRequestStats (serviceResponse.getHttpResponse().getBytesPerRequest());
        }
        else
        {
            // The retry flag is set before the stats are closed with an error.
            processServiceError (serviceResponse);
            Logger.log (1, "initialized ServiceResponse for bad state update, error:{}", serviceResponse.getError());
            endRecordingRequestStatsWithError();
        }

        return serviceResponse;
    }
}
