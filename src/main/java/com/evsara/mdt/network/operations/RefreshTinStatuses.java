/*
 * Posts a list of TINs as a JSON body to the service's refreshTinsState endpoint. The base URL is
 * a public static field that every constructor resets from NetworkConfig's primary root, so
 * creating any instance changes it for all. A caller calls setUrl to build both the URL and the
 * body, then execute, which posts the body and records stats. execute relies on the body that
 * setUrl stores. The timeout stays at the base class field default.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTinStatuses extends NetworkOperation
{
    /**
     * Shared by all instances and overwritten each time an instance is constructed.
     */
    public static String activeServiceUrl;
    /**
     * JSON body; null until setUrl succeeds, and execute reads it directly.
     */
    private String request;


    /**
     * Constructor for RefreshTinStatuses
     */
    public RefreshTinStatuses()
    {
        activeServiceUrl = NetworkConfig.getInstance().getPrimaryServiceRootUrl();
    }


    /**
     * Builds the refresh tins url and the JSON request body.
     */
    public String setUrl (List<Integer> tinList)
    {
        // Example: active URL R gives R/refreshTinsState.
        super.requestUrl = String.format (Locale.US, "%s/refreshTinsState", activeServiceUrl);

        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        // Example: tins 5 and 7 give {"tin_list":[5,7]}; an empty list gives {"tin_list":[]}.
        for (Integer tin : tinList)
        {
            jsonArray.put (tin);
        }

        try
        {
            jsonObject.put ("tin_list", jsonArray);

            request = jsonObject.toString();
        }
        catch (JSONException ex)
        {
            // On failure, request keeps its earlier value, which is null if no earlier call
            // succeeded.
            Logger.log (5, "{}", ex);
        }
        Logger.log (2, "Refresh Tins url:{}, request {}", super.requestUrl, request);
        return requestUrl;
    }

    public ServiceResponse execute() throws IOException
    {
        ServiceResponse serviceResponse;

        this.startRecordingRequestStats();
        super.urlRequest = super.getStandardUrlRequest();
        // Method and content type are set after the standard request is built and before the body
        // is uploaded.
        urlRequest.setRequestMethod ("POST");
        urlRequest.setRequestProperty ("Content-Type", "application/json");

        Logger.log (2, "executing request, url:{}, connection timeout:{}", super.requestUrl, super.urlRequest.getConnectTimeout());
        // The body is encoded as UTF-8 bytes before upload.
        serviceResponse = new ServiceResponse (super.urlConn.upload (super.urlRequest, request.getBytes ("UTF-8")));

        serviceResponse.getHttpResponse().updateStats (super.urlConn);
        super.urlConn.resetStats();

        if (serviceResponse.isSuccess())
        {
            Logger.log (1, "initialized ServiceResponse for successful state update");
            super.completeRecordingRequestStats (serviceResponse.getHttpResponse().getBytesPerRequest());
        }
        else
        {
            processServiceError (serviceResponse);
            Logger.log (1, "initialized ServiceResponse for bad state update, error:{}", serviceResponse.getError());
            endRecordingRequestStatsWithError();
        }
        return serviceResponse;
    }

}
