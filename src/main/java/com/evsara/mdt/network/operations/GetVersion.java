/*
 * Holds static settings for a service version request: a base URL exposed under primary-root
 * accessor names, and a default timeout in seconds that each new instance adopts. Both setUrl and
 * execute throw UnsupportedOperationException whenever they are called.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;

/**
 * Operation for getting the service version.
 */
public class GetVersion extends NetworkOperation
{
    /**
     * Read and written only through getPrimaryServiceRootUrl and setPrimaryServiceRootUrl.
     */
    private static String baseURL;
    private static double defaultConnectionTimeout = 90.0;


    public GetVersion()
    {
        super.requestUrl = null;
        // Takes this class's default timeout, not the base class default.
        super.setConnectionTimeout (getDefaultConnectionTimeout());
    }

    public static String getPrimaryServiceRootUrl()
    {
        return baseURL;
    }

    public static void setPrimaryServiceRootUrl (String baseURL)
    {
        GetVersion.baseURL = baseURL;
    }

    public static double getDefaultConnectionTimeout()
    {
        return defaultConnectionTimeout;
    }


    public static void setDefaultConnectionTimeout (double defaultConnectionTimeout)
    {
        GetVersion.defaultConnectionTimeout = defaultConnectionTimeout;
    }

    public String setUrl (String sessionId) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public ServiceResponse execute() throws IOException
    {
        throw new UnsupportedOperationException();
    }
}
