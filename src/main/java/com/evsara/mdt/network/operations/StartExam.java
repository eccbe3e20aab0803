/*
 * Starts an exam session with a request whose URL path carries the TIN, local call id, telephony
 * event time, device start time and device name. Static fields hold the shared URL settings:
 * setting the primary root makes it the active root and recomputes activeServiceUrl. setUrl takes
 * the start time from the test descriptor and falls back to the current time if parsing throws.
 * execute then downloads the response and records stats. It decides success from the raw transfer
 * status, and on failure it passes the response to processServiceError to set the retry flag.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.network.utils.UrlResponse;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.utils.DateUtil;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * Operation for starting an exam session.
 */
public class StartExam extends NetworkOperation
{
    /**
     * Must be set before setPrimaryServiceRootUrl, since the composed URL is built only in
     * setActiveServiceUrl.
     */
    private static String serviceRelativeUrl;
    private static String primaryServiceRootUrl;
    private static String secondaryServiceRootUrl;
    private static String activeServiceRootUrl;
    private static boolean isServiceSwitchable;
    private static String activeServiceUrl;
    private static double defaultConnectionTimeout = 90.0;


    /**
     * TIN of the most recent setUrl call; an empty string until then.
     */
    private String currentTin;

    public StartExam()
    {
        super.requestUrl = null;
        currentTin = "";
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
        StartExam.serviceRelativeUrl = serviceRelativeUrl;
    }


    public static String getPrimaryServiceRootUrl()
    {
        return primaryServiceRootUrl;
    }


    public static void setPrimaryServiceRootUrl (String primaryServiceRootUrl)
    {
        StartExam.primaryServiceRootUrl = primaryServiceRootUrl;
        StartExam.activeServiceRootUrl = StartExam.primaryServiceRootUrl;
        // Recomputes the cached URL at once, so a later relative-path change needs an explicit
        // setActiveServiceUrl.
        setActiveServiceUrl();
    }


    public static String getSecondaryServiceRootUrl()
    {
        return secondaryServiceRootUrl;
    }


    /**
     * Only stored; the active root and URL are unchanged.
     */
    public static void setSecondaryServiceRootUrl (String secondaryServiceRootUrl)
    {
        StartExam.secondaryServiceRootUrl = secondaryServiceRootUrl;
    }


    public static void isServiceUrlSwitchable (boolean isServiceSwitchable)
    {
        StartExam.isServiceSwitchable = isServiceSwitchable;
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
        StartExam.defaultConnectionTimeout = defaultConnectionTimeout;
    }

    public String setUrl (String descriptor, String tin, String callUUID, long eventTime, String deviceName, boolean addNewCall)
    {
        // Defaults to now and is kept if the descriptor can't be parsed.
        Date startTime = new Date();

        try
        {
            // Any exception from parsing is caught, so a bad descriptor never stops the URL from
            // being built.
            startTime = TestDescriptor.getStartTime (descriptor, tin);
        }
        catch (Exception ex)
        {
            Logger.log (5, "Error in parsing startTime from the descriptor");
        }

        // addNewCall only appends ?addNewCall=true; the path is identical in both branches.
        if (addNewCall)
        {
            // Example: active A, tin 9, callUUID c, eventTime 15, formatted start F, deviceName d
            // give A/tin/9/localcall/c/telserver/15/devicetime/F/devicename/d?addNewCall=true.
            this.requestUrl = String.format (Locale.US, "%s/tin/%s/localcall/%s/telserver/%d/devicetime/%s/devicename/%s?addNewCall=true",
                    getActiveServiceUrl(), tin, callUUID, eventTime, DateUtil.getDeviceTimeFormattedString (startTime), deviceName);
        }
        else
        {
            this.requestUrl = String.format (Locale.US, "%s/tin/%s/localcall/%s/telserver/%d/devicetime/%s/devicename/%s",
                    getActiveServiceUrl(), tin, callUUID, eventTime, DateUtil.getDeviceTimeFormattedString (startTime), deviceName);
        }

        this.currentTin = tin;
        Logger.log (2, "start exam url:{}", this.requestUrl);

        return this.requestUrl;
    }

    public String setUrl (String descriptor, String tin, String callUUID, long eventTime, String deviceName)
    {
        // The five-argument form sends no addNewCall parameter.
        return setUrl (descriptor, tin, callUUID, eventTime, deviceName, false);
    }

    public ServiceResponse execute() throws IOException
    {
        ServiceResponse serviceResponse;

        this.startRecordingRequestStats();
        super.urlRequest = super.getStandardUrlRequest();
        Logger.log (2, "executing request, url:{}, connection timeout:{}", super.requestUrl, super.urlRequest.getConnectTimeout());

        // The raw UrlResponse is kept so its transfer status and payload can be read directly.
        UrlResponse urlResponse = super.urlConn.download (super.urlRequest);
        urlResponse.updateStats (super.urlConn);
        super.urlConn.resetStats();

        // Success is judged by isTransferOK on the raw response, unlike the other operations here,
        // which ask ServiceResponse.isSuccess.
        if (urlResponse.isTransferOK())
        {
            serviceResponse = new ServiceResponse (urlResponse);
            // The payload bytes are decoded with the platform default charset for logging.
            Logger.log (2, "ok transfer, response payload for start test request:{} ", new String (urlResponse.getResponseData()));
            super.completeRecordingRequestStats (urlResponse.getBytesPerRequest());
        }
        else
        {
            serviceResponse = new ServiceResponse (urlResponse);
            // The wrapped response gets its retry flag before stats are closed with an error.
            processServiceError (serviceResponse);

            Logger.log (1, "initialized serviceResponse for bad transfer, error:%{}", serviceResponse.getError());
            endRecordingRequestStatsWithError();
        }

        return serviceResponse;
    }

}
