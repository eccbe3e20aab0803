/*
 * Downloads one asset, named by a URN, into a file. setUrl must run first: it takes the base URL
 * from AssetDownloadUrl, refreshing it when none is set, and joins it with the URN. execute then
 * downloads through the configured proxy when it is switched on, or directly otherwise, and
 * records request stats. Failures feed back into AssetDownloadUrl: a 503 server error refreshes
 * the base URL, while any other failure or IOException passes the base this request used to
 * analyzeError.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.Proxy;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;

public class DownloadAsset extends NetworkOperation
{

	/**
	 * The constructor reads this once per instance, so a new value only affects instances created
	 * afterwards.
	 */
	private static double defaultConnectionTimeout = 90; // in seconds
	private static String activeServiceUrl;
	private static boolean isServiceSwitchable;
	
	private String assetURN;
	/**
	 * Per-instance copy of the base URL used by this request. The static activeServiceUrl is
	 * overwritten by every setUrl call, so error analysis after the download uses this copy
	 * instead.
	 */
	private String requestActiveServiceUrl;
	
	/**
	 * constructor
	 */
	public DownloadAsset()
	{
		this.requestUrl = null;
		super.setConnectionTimeout(DownloadAsset.getDefaultConnectionTimeout());
	}

	public static void isServiceUrlSwitchable(boolean isServiceSwitchable)
	{
		DownloadAsset.isServiceSwitchable = isServiceSwitchable;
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

	public static void setDefaultConnectionTimeout(double defaultConnectionTimeout)
	{
		DownloadAsset.defaultConnectionTimeout = defaultConnectionTimeout;
	}

	/**
	 * sets the request url
	 *
	 * @return the final request url
	 */
	public String setUrl(String URN) throws IOException
	{

		assetURN = URN;

		if (AssetDownloadUrl.getAssetDownloadBaseUrl() == null)
		{
			AssetDownloadUrl.refreshAssetDownloadBaseUrl();
			Logger.log(1, "URN:{}", URN);

		}

		activeServiceUrl = AssetDownloadUrl.getAssetDownloadBaseUrl();
		requestActiveServiceUrl = activeServiceUrl;
		// For base B and URN U the request URL is B/U; U is appended as given, with no encoding.
		this.requestUrl = activeServiceUrl + "/" + URN;
		Logger.log(2, "download asset url:{}", this.requestUrl);
		return this.requestUrl;
	}

	public ServiceResponse executionHelper(String filePath) throws IOException
	{
		ServiceResponse response;
		Proxy proxy = AssetDownloadUrl.getProxy();

		// determine if we need a proxy or not
		if (proxy.isProxyConfigured())
		{
			if (proxy.isProxyOn()) // if we have to use proxy then do it otherwise fall through
			{
				Logger.log(2,
						"using proxy, proxy host:{} proxy port:{}"
						, proxy.getAddress(),
						proxy.getPort());
				this.urlRequest = this.getProxyUrlRequest(proxy.getConfiguredProxy());
				startRecordingProxyStats();
				response = new ServiceResponse(urlConn.downloadToFile(this.urlRequest, filePath), false);
				endRecordingProxyStats(response);
				return response;
			}
		}
		this.urlRequest = this.getStandardUrlRequest();
		response = new ServiceResponse(urlConn.downloadToFile(this.urlRequest, filePath), false);

		return response;

	}

	/**
	 * start and complete time will be set by base class as the request
	 * starts and completes downloading from the server
	 *
	 * @param filePath file in which download will be saved
	 * @return ServiceResponse instance
	 */

	public ServiceResponse execute(String filePath) throws IOException
	{
		startRecordingRequestStats();

		Logger.log(2,
						"executing request, url:{}, connection timeout:{}", this.requestUrl,
						this.getConnectionTimeout()
		);
		
		try
		{
			ServiceResponse response  = executionHelper(filePath);
			
			// Copies the transfer counters from the connection into the response, then resets them
			// so they are not counted again on the next request.
			response.getHttpResponse().updateStats(urlConn);
			urlConn.resetStats();
			
			
			if (response.isSuccess()) {
				completeRecordingRequestStats(
						response.getHttpResponse().getBytesPerRequest());
                Logger.log(2,
						"download completed from {}, saved it to {}, avg throughput: {}",
                                      this.requestUrl, filePath,
						NetworkStats.getThroughputInString(
                              this.getBytesPerRequest(), this.getRequestSeconds())
				);
                                                
			} else {
				endRecordingRequestStatsWithError();
				// Only a server error with status 503 refreshes the base URL; the next setUrl call
				// then picks up the refreshed value.
				if (    (response.getHttpResponse().isRequestServerError()) &&
						(response.getHttpResponse().getHttpStatusCode() == 503)
				   )
				{
					Logger.log(4,
							"got 503 error:{}, refreshing asset download base url",
							response.getError());
					AssetDownloadUrl.refreshAssetDownloadBaseUrl();
					Logger.log(3,
							"After refresh, the new asset download url is:{}",
							AssetDownloadUrl.getAssetDownloadBaseUrl());
				}
				else {
					AssetDownloadUrl.analyzeError(requestActiveServiceUrl);
				}
			}
			return  response;
		}
		catch (IOException ioe)
		{
			// A transport failure is reported against this request's base URL before the exception
			// is rethrown to the caller.
			AssetDownloadUrl.analyzeError(requestActiveServiceUrl);
			throw ioe;
		}
	}
}
