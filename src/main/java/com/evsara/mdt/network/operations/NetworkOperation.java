/*
 * Base for the service operations: each instance holds a request URL, a connection timeout in
 * seconds, a UrlConnection for the transfer and the HttpURLConnection built for the current
 * request. Subclasses first set requestUrl, then call getStandardUrlRequest or getProxyUrlRequest.
 * Both open a connection with the timeout converted to milliseconds and add app version, device
 * name and user-agent headers. They also add an Authorization header when NetworkMgr reports the
 * URL as HTTPS. A failed response is passed to processServiceError, which sets its retry flag from
 * the error kind. The stats methods inherited from NetworkStats are called by subclasses around
 * each request.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.network.utils.ErrorServiceError;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.network.utils.UrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Base class for network operations.
 */
public class NetworkOperation extends NetworkStats
{
    /**
     * Seconds; subclasses declare their own static default of the same name and apply it through
     * setConnectionTimeout in their constructors.
     */
    protected static double defaultConnectionTimeout = 90.0;
    protected long numberOfErrors = 0;
    /**
     * Starts from the base default and holds until a subclass constructor or a caller overrides
     * it.
     */
    protected double connectionTimeout = defaultConnectionTimeout;
    protected String requestUrl = null;
    /**
     * Each operation instance owns its own UrlConnection, so the counters reset after a request
     * belong to that instance alone.
     */
    protected UrlConnection urlConn = new UrlConnection();
    protected HttpURLConnection urlRequest;

    protected String primaryServiceUrl;

    protected String secondaryServiceUrl;

    public double getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public void setConnectionTimeout (double connectionTimeout)
    {
        this.connectionTimeout = connectionTimeout;
    }

    public int getConnectionTimeoutInMilliseconds()
    {
        // Seconds to milliseconds with truncation: 90.0 gives 90000, 1.5 gives 1500, 0.0004 gives
        // 0.
        return (int) (this.connectionTimeout * 1000);
    }

    public HttpURLConnection getStandardUrlRequest() throws IOException
    {
        HttpURLConnection basicRequest;
        Logger.log (1, "creating standard url request");
        // A null or malformed requestUrl makes this throw MalformedURLException, an IOException,
        // so setUrl must run first.
        basicRequest = (HttpURLConnection) new URL (this.requestUrl).openConnection();
        basicRequest.setConnectTimeout (this.getConnectionTimeoutInMilliseconds());
        // Common headers are set before Authorization, and both are set before any transfer
        // starts.
        NetworkOperation.setStandardRequestProperties (basicRequest);


        // The check is made on the URL string, so a URL that NetworkMgr does not treat as HTTPS is
        // sent without an Authorization header.
        if (NetworkMgr.isHttpsConnection (this.requestUrl))
        {
            Logger.log (1, "putting basic auth into https header");
            basicRequest.setRequestProperty ("Authorization",
                    NetworkMgr.getServiceAuthorizationToken());
        }

        return basicRequest;
    }

    public HttpURLConnection getProxyUrlRequest (Proxy proxy) throws IOException
    {
        HttpURLConnection proxyRequest;

        Logger.log (1, "creating proxy url request");
        // Same as the standard request except the connection is routed through the given proxy.
        proxyRequest = (HttpURLConnection) new URL (this.requestUrl).openConnection (proxy);
        proxyRequest.setConnectTimeout (this.getConnectionTimeoutInMilliseconds());
        NetworkOperation.setStandardRequestProperties (proxyRequest);

        if (NetworkMgr.isHttpsConnection (this.requestUrl))
        {
            Logger.log (1, "putting basic auth into https header");
            proxyRequest.setRequestProperty ("Authorization",
                    NetworkMgr.getServiceAuthorizationToken());
        }

        return proxyRequest;
    }

    /**
     * Mutates and returns the same object, so callers may ignore the return value; a null response
     * is returned untouched.
     */
    public ServiceResponse processServiceError (
            ServiceResponse serviceResponse)
    {
        if (serviceResponse == null)
        {
            return serviceResponse;
        }

        ErrorServiceError errorServiceError = serviceResponse.getError();

        if (errorServiceError == null)
        {
            Logger.log (4, "expecting error object to be present ... null encountered");
            // A missing error object is treated as transient, so a retry is allowed.
            serviceResponse.setIsTryAgain (true);
        }
        else
        {
            // Listed kinds can't succeed on resend and clear the retry flag, e.g. BatchExpired
            // gives false; any other kind keeps whatever flag the response already had.
            switch (errorServiceError)
            {
                // safe to assign retry false to the deterministic ones
                // we are sabotaging our chances of doing a retry
                case TestIdDoesntExist:
                case UnauthorizedTestId:
                case BatchExpired:
                case InvalidDomainCode:
                case TestIdIsAlreadyUsed:
                case TestIdAlreadyCompletedError:
                case TestSessionIsInvalid:
                case UploadByteStreamIsEmpty:
                case UnableToUploadToOSS:
                case InvalidArgument:
                case ChecksumMismatchOnUploadedResponse:
                case TestHasBeenCanceled:
                case UnknownGradeBand:
                case UnknownTIN:
                    serviceResponse.setIsTryAgain (false);
                    break;

                default:
                    // retrying may improve the chances of success
                    // we are leaving the retry flag alone
                    break;
            }
        }

        Logger.log (2, "setting the re-try flag to:{}", serviceResponse.getIsTryAgain());
        return serviceResponse;
    }

    public String getUrl()
    {
        return this.requestUrl;
    }


    @Override public String toString()
    {
        return "NetworkOperation{" +
                "requestUrl='" + requestUrl + '\'' +
                ", primaryServiceUrl='" + primaryServiceUrl + '\'' +
                ", connectionTimeout=" + connectionTimeout +
                ", urlConn=" + urlConn +
                ", urlRequest=" + urlRequest +
                ", secondaryServiceUrl='" + secondaryServiceUrl + '\'' +
                ", numberOfErrors=" + numberOfErrors +
                '}';
    }

    /**
     * Sets common headers for a given request.
     */
    static void setStandardRequestProperties (HttpURLConnection basicRequest)
    {
        // Values are read fresh on every request.
        basicRequest.setRequestProperty ("AppVersion", com.evsara.mdt.system.System.getAppVersion());
        basicRequest.setRequestProperty ("DeviceName", com.evsara.mdt.system.System.getDeviceName());
        // Setting the device info in User-Agent header
        basicRequest.setRequestProperty ("User-Agent", buildUserAgentName());
    }

    /**
     * Builds user agent name from the app package name.
     */
    private static String buildUserAgentName()
    {
        // Example: package com.example.app gives "Android com.example.app"; SystemConfig.context
        // must be set before any request is built.
        return ("Android " + SystemConfig.context.getPackageName());
    }
}
