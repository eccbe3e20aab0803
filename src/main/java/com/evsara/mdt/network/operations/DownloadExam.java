package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.utils.DateUtil;

import java.io.IOException;
import java.util.Date;

/**
 * Downloads an exam to a file from a URL built under the active service URL.
 */
public class DownloadExam extends NetworkOperation
{
	private static String primaryServiceRootUrl;
	private static String secondaryServiceRootUrl;
	private static String activeServiceRootUrl;
	private static String serviceRelativeUrl;
	private static String activeServiceUrl;

	private static double defaultConnectionTimeout = 90; // in seconds
	private static boolean isServiceSwitchable;

	/**
	 * constructor
	 */
	public DownloadExam()
	{
		this.requestUrl = null;
		super.setConnectionTimeout(DownloadExam.getDefaultConnectionTimeout());
	}

	// this method is used when primary and secondary service root url
	// or service relative url are changed
	public static void setActiveServiceUrl()
	{
		// Example: root "root" and relative "exam" give "root/exam".
		activeServiceUrl = String.format("%s/%s",
				activeServiceRootUrl, serviceRelativeUrl);
	}

	public static String getServiceRelativeUrl()
	{
		return serviceRelativeUrl;
	}

	public static void setServiceRelativeUrl(String serviceRelativeUrl)
	{
		// Does not recompute activeServiceUrl. Call setActiveServiceUrl or
		// setPrimaryServiceRootUrl afterwards.
		DownloadExam.serviceRelativeUrl = serviceRelativeUrl;
	}

	public static String getPrimaryServiceRootUrl()
	{
		return primaryServiceRootUrl;
	}

	public static void setPrimaryServiceRootUrl(String primaryServiceRootUrl)
	{
		DownloadExam.primaryServiceRootUrl = primaryServiceRootUrl;
		// The primary root always becomes the active root. Set the relative URL first.
		activeServiceRootUrl = DownloadExam.primaryServiceRootUrl;
		setActiveServiceUrl();
	}

	public static String getSecondaryServiceRootUrl()
	{
		return secondaryServiceRootUrl;
	}

	public static void setSecondaryServiceRootUrl(String secondaryServiceRootUrl)
	{
		DownloadExam.secondaryServiceRootUrl = secondaryServiceRootUrl;
	}

	public static void isServiceUrlSwitchable(boolean isServiceSwitchable)
	{
		DownloadExam.isServiceSwitchable = isServiceSwitchable;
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
		DownloadExam.defaultConnectionTimeout = defaultConnectionTimeout;
	}

	/**
	 * sets the request url
	 * @param testId assessment information
	 * @param domainCode  domain code
	 * @return the final request url
	 */
	public String setUrl(String testId,  String domainCode)
	{
	    // Example: active "A", testId "T", domainCode "D" give
	    // "A/testId/T/domainCode/D/deviceTime/<now>?format=json&encrypted=true". The device time
	    // is taken from the clock at each call. Values are inserted without encoding.
	    this.requestUrl = String.format(
				"%s/testId/%s/domainCode/%s/deviceTime/%s?format=json&encrypted=%s",
				getActiveServiceUrl(), testId, domainCode,
				DateUtil.getDeviceTimeFormattedString(new Date()),
				"true"
		);
		Logger.log(2, "download exam url:{}", this.requestUrl);
		return this.requestUrl;
	}

	/**
	 * sets the request url for diagnostic
	 * @param testId assessment information
	 * @return the final request url
	 */
	public String setUrl(String testId)
	{
		// Example: active "A" and testId "T" give "A/testId/T?format=json&encrypted=true".
		this.requestUrl = String.format(
				"%s/testId/%s?format=json&encrypted=true",
				getActiveServiceUrl(), testId
		);
		Logger.log(2, "download exam url:{}", this.requestUrl);
		return this.requestUrl;
	}

	@Override
	public String getUrl()
	{
		return this.requestUrl;
	}

	/**
	 * start and complete time will be set by base class as the request
	 * starts and completes downloading from the server
	 *
	 * @param filePath file in which download will be saved
	 * @return ServiceResponse instance
	 */
	public ServiceResponse execute(String filePath) throws IOException {
		startRecordingRequestStats();

		// Built from requestUrl, so setUrl must have been called before execute.
		this.urlRequest = this.getStandardUrlRequest();


		Logger.log(2,
				"executing request, url:{}, connection timeout:{}", this.requestUrl,
				this.urlRequest.getConnectTimeout()
		);

		ServiceResponse response = new ServiceResponse(urlConn.downloadToFile(this.urlRequest, filePath), false);
		response.getHttpResponse().updateStats(urlConn);
		urlConn.resetStats();

		if (response.isSuccess()) {
			completeRecordingRequestStats(response.getHttpResponse().bytesPerRequest);
			Logger.log(1,
					"initialized serviceResponse for successful transfer");
		} else {
			// The error is processed before the stats are closed.
			processServiceError(response);
			endRecordingRequestStatsWithError();
			Logger.log(1,
					"initialized serviceResponse for bad transfer, error:{}", response.getError());
		}

		return response;

	}

}
