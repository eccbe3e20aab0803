package com.evsara.mdt.network.operations;

import android.support.annotation.Nullable;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.test.ExecutionDetour;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Class for defining behaviour of an HTTP operation that handles uploading of Log file to the MDT service.
 *
 */
public class UploadLog extends NetworkOperation {
	/**
	 * These settings are static, so every UploadLog instance in the process shares one set of
	 * service URLs, switch flag and default timeout.
	 */
	private static boolean isServiceSwitchable;
	private static String primaryServiceRootUrl;
	private static String secondaryServiceRootUrl;
	private static String activeServiceRootUrl;
	private static String activeServiceUrl;
	private static String serviceRelativeUrl;
	/**
	 * Default timeout applied by the constructor; the unit is whatever setConnectionTimeout
	 * expects.
	 */
	private static double defaultConnectionTimeout = 90;

	
	/**
	 * Default constructor sets the URL to null indicating that it has not been built as yet using the 
	 * {@link NetworkOperation#setUrl} method.
	 */
	public UploadLog() {
		requestUrl = null;
		// The default is read once, here, so changing it later affects only instances created
		// afterwards.
		setConnectionTimeout(getDefaultConnectionTimeout());
	}
	
	/**
	 * Use this method to set the active service url string for uploading log.
	 */
	public static void setActiveServiceUrl() {
		activeServiceUrl = String.format("%s/%s", activeServiceRootUrl, serviceRelativeUrl);
	}
	
	/**
	 * Returns the relative part of service url. Relative part indicates the everything in the url except
	 * the hostname/server. The relative part of url is reachable via primary as well as secondary host.
	 * @return		The relative part of service
	 */
	public static String getServiceRelativeUrl() {
		return serviceRelativeUrl;
	}

	/**
	 * Use this method to set the relative part of log upload service. Relative part indicates the everything 
	 * in the url except the hostname/server. The relative part is fixed for a given test and so that
	 * is reachable via primary as well as secondary host.
	 * @param serviceRelativeUrl		The relative part of service to set
	 */
	public static void setServiceRelativeUrl(String serviceRelativeUrl) {
		// This does not rebuild the active URL. Set it before setPrimaryServiceRootUrl, or call
		// setActiveServiceUrl afterwards.
		UploadLog.serviceRelativeUrl = serviceRelativeUrl;
	}
	
	/**
	 * Returns the hostname of the primary service from which log upload is performed.
	 * @return		hostname of primary service
	 */
	public static String getPrimaryServiceRootUrl() {
		return primaryServiceRootUrl;
	}

	/**
	 * Use this method to set the root url for log upload service.
	 * Root specifies the root url indicating the host name upto the port of the service. The same is used in the test 
	 * where a different serving Url or backup serving url are not specified. If a service that is backed up in a
	 * certain secondary active url is specifically requested, the url can be set accordingly.
	 * @param rootUrl  		The root url of the service
	 */
	public static void setPrimaryServiceRootUrl(String rootUrl) {
		UploadLog.primaryServiceRootUrl = rootUrl;
		// Setting the primary always makes it the active root, replacing any root that was active
		// before.
		activeServiceRootUrl = UploadLog.primaryServiceRootUrl;
		setActiveServiceUrl();
	}
	
	/**
	 * Returns the hostname of the secondary service from which log upload is performed.
	 * @return		hostname of secondary service
	 */
	public static String getSecondaryServiceRootUrl() {
		return secondaryServiceRootUrl;
	}
	
	/**
	 * Use this method to set the secondary service url for uploading log.
	 * @param backupUrl		The secondary service url
	 */
	public static void setSecondaryServiceRootUrl(String backupUrl) {
		// Stored for retrieval only; nothing in this class switches the active URL to it.
		UploadLog.secondaryServiceRootUrl = backupUrl;;
	}

	/**
	 * Use this method to set the active service url to backup serving url when the serving url fails to respond
	 * during run time. This can be used to recover from single server failure during run of a test.
	 * @param switchable 		Set to true to enable switching the url
	 */
	public static void isServiceUrlSwitchable(boolean switchable) {
		// Only records the flag; this class does not act on it.
		UploadLog.isServiceSwitchable = switchable;
	}

    /**
     * Use this method to get the flag indicating if service switching between primary and secondary server is enabled.
     * This is used to enable switching the server from the one that is not reachable during test run to the backed 
     * up server. This can be used to recover from single server failure during run of a test.
     * @return		indicates if service switching is enabled
     */
	public static boolean isServiceUrlSwitchable() {
		return isServiceSwitchable;
	}
	
	/**
	 * Returns the active service url. This can be primary or secondary and depends on whether 
	 * the primary service is responding/reachable or not.
	 * @return 		The active service url
	 */
	public static String getActiveServiceUrl() {
		return activeServiceUrl;
	}
	

	/**
	 * Use this method to set the default connection time out for uploading log to server.
	 * This value is used if the user has not explicitly set the value.
	 * @param defaultRequestTimeout			The default connection time out
	 */
	public static void setDefaultConnectionTimeout(double defaultRequestTimeout) {
		defaultConnectionTimeout = defaultRequestTimeout;
	}

	/**
	 * Returns the current value of the default connection time out. The default value is used if no value is set
	 * to specified.
	 * @return		the connection time out
	 */
	public static double getDefaultConnectionTimeout() {
		return defaultConnectionTimeout;
	}


	/**
	 * {@inheritDoc}
	 *
	 * Sets the request URL for uploading the Log file to the TMAT service. The request URL 
	 * is used to build the HTTP request made via the {@link #execute(String)} method. The device name, the file
	 * name (without path), the checksum and the encrypted flag are appended to the request URL as path segments.
	 *  @param fileName		Name of the file intended for upload
	 * @param checksum		The CRC32 checksum for the file
	 */
	public String setUrl(String fileName, long checksum)  throws UnsupportedEncodingException {
		// Sent as the literal path segment "true" or "false".
		String encrypted = (ExecutionDetour.isEncryptionForResponses() == false ? "false" : "true");

		String deviceName = com.evsara.mdt.system.System.getDeviceName();

		requestUrl = String.format(Locale.ROOT, "%s/deviceName/%s/fileName/%s/checksum/%d/encrypted/%s",
				getActiveServiceUrl(), deviceName, fileName, checksum, encrypted);

		Logger.log(2, "upload log url:{}", requestUrl);

		return requestUrl;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Upload Log file to the TMAT service and returns a {@link ServiceResponse} containing the response from the service.
	 * The request is sent as a POST with an octet-stream content type.
	 * @param filePath		The path for the file to be uploaded
	 */
	public @Nullable
	ServiceResponse execute(String filePath) throws IOException {
		ServiceResponse serviceResponse;
		
		// Each start is closed by exactly one of completeRecordingRequestStats or
		// endRecordingRequestStatsWithError below.
		startRecordingRequestStats();

		urlRequest = getStandardUrlRequest();
		urlRequest.setRequestMethod("POST");
		urlRequest.setRequestProperty("Content-Type", "application/octet-stream");
		Logger.log(2, "executing request, url:{}, connection timeout:{}", requestUrl, urlRequest.getConnectTimeout());
		
		// Passes true where UploadResponse passes false for the same argument.
		serviceResponse = new ServiceResponse(urlConn.uploadFile(urlRequest, filePath), true);
			
		// Copy the connection's counters into the response before resetting them, so the next
		// request on this connection starts from zero.
		serviceResponse.getHttpResponse().updateStats(urlConn);
        urlConn.resetStats();
		
		if(serviceResponse.isSuccess()) {
			Logger.log(1, "initialized ServiceResponse for successful upload");
			// Bytes are recorded only for a successful upload.
			completeRecordingRequestStats(serviceResponse.getHttpResponse().getBytesPerRequest());
		}
		
		else {
			processServiceError(serviceResponse);
			Logger.log(1, "initialized tellServiceResponse for bad transfer, error:{}", serviceResponse.getError());
			endRecordingRequestStatsWithError();
		}
		
		// Always returns the constructed response, even on failure; callers must check isSuccess.
		return serviceResponse;
	}
}
