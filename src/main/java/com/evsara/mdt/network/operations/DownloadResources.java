/*
 * Downloads a named resource definition into a file. Static setters hold the service location
 * shared by all instances: setting the primary root also makes it the active root and rebuilds
 * activeServiceUrl, while setServiceRelativeUrl needs a following setActiveServiceUrl call to take
 * effect. setUrl builds the request from that active URL and must run before execute, which
 * downloads to the given path and records request stats.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;

public class DownloadResources extends NetworkOperation
{
	private static String primaryServiceRootUrl;
	private static String secondaryServiceRootUrl;
	private static String activeServiceRootUrl;
	private static String serviceRelativeUrl;
	private static String activeServiceUrl;
	private static boolean isServiceSwitchable;
	/**
	 * Has no initializer, so it stays 0.0 until setDefaultConnectionTimeout is called. The
	 * constructor copies it, so only later instances see a change.
	 */
	private static double defaultConnectionTimeout; // in seconds
	private static String downloadResourceRelativeUrl = "gradeband";

	/**
	 * constructor
	 */
	public DownloadResources()
	{
		this.requestUrl = null;
		super.setConnectionTimeout(DownloadResources.getDefaultConnectionTimeout());
	}

	// this method is used when primary and secondary service root url
	// or service relative url are changed
	public static void setActiveServiceUrl()
	{
		// Joins the two parts as root/relative; a root or relative part that is still null is
		// formatted as the text null.
		activeServiceUrl = String.format("%s/%s",
				activeServiceRootUrl, serviceRelativeUrl);
	}

	public static String getServiceRelativeUrl()
	{
		return serviceRelativeUrl;
	}

	public static void setServiceRelativeUrl(String serviceRelativeUrl)
	{
		DownloadResources.serviceRelativeUrl = serviceRelativeUrl;
	}

	public static String getPrimaryServiceRootUrl()
	{
		return primaryServiceRootUrl;
	}

	public static void setPrimaryServiceRootUrl(String primaryServiceRootUrl)
	{
		DownloadResources.primaryServiceRootUrl = primaryServiceRootUrl;
		activeServiceRootUrl = DownloadResources.primaryServiceRootUrl;
		setActiveServiceUrl();
	}

	public static String getSecondaryServiceRootUrl()
	{
		return secondaryServiceRootUrl;
	}

	public static void setSecondaryServiceRootUrl(String secondaryServiceRootUrl)
	{
		DownloadResources.secondaryServiceRootUrl = secondaryServiceRootUrl;
	}

	public static void isServiceUrlSwitchable(boolean isServiceSwitchable)
	{
		DownloadResources.isServiceSwitchable = isServiceSwitchable;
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
		DownloadResources.defaultConnectionTimeout = defaultConnectionTimeout;
	}


	public static void setDownloadResourceRelativeUrl(
			String downloadResourceRelativeUrl
	)
	{
		DownloadResources.downloadResourceRelativeUrl = downloadResourceRelativeUrl;
	}

	/**
	 * sets the request url
	 *
	 * @return the final request url
	 */
	public String setUrl(String resourceName)
	{
		// For activeServiceUrl A, the default relative part gradeband and resourceName math, the
		// result is A/gradeband/math?format=json&encrypted=true.
		this.requestUrl = String.format(
				"%s/%s/%s?format=json&encrypted=true",
				getActiveServiceUrl(), downloadResourceRelativeUrl,
				resourceName
		);
		Logger.log(2, "download resource definition url:{}",
				 this.requestUrl);
		return this.requestUrl;
	}

	public ServiceResponse execute(String filePath) throws IOException
	{
		startRecordingRequestStats();

		this.urlRequest = this.getStandardUrlRequest();
		ServiceResponse response = new ServiceResponse(
				urlConn.downloadToFile(this.urlRequest, filePath), false);

		// Counters are copied into the response before the connection resets them, so the recorded
		// stats reflect this download only.
		response.getHttpResponse().updateStats(urlConn);
		urlConn.resetStats();
		// On failure the response is still returned, and the caller checks isSuccess and getError.
		if (response.isSuccess()) {
			completeRecordingRequestStats(response.getHttpResponse().getBytesPerRequest());
			Logger.log(1,
					"initialized tellServiceResponse for successful transfer");
		} else {
			endRecordingRequestStatsWithError();
			Logger.log(1,
					"initialized tellServiceResponse for bad transfer, error:{}", response.getError());
		}

		return response;

	}

}
