package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.test.ExecutionDetour;

import java.io.IOException;
import java.util.Locale;

/**
 * Class for defining behaviour of an HTTP operation that handles sending the responses uploading of files to the TMAT service.
 * This is essentially defining Upload File operation of TMAT service. This handles the HTTP request for uploading 
 * a single file.
 *
 */
public class UploadResponse extends NetworkOperation
{

	/**
	 * These settings are static, so all UploadResponse instances share them. They are separate
	 * from the UploadLog settings.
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
	public UploadResponse()
	{
		requestUrl=null;
		// The default is read once, here, so later changes affect only new instances.
		super.setConnectionTimeout(getDefaultConnectionTimeout());
	}
	
	/**
	 * Use this method to set the active service url string for uploading response files.
	 */
	public static void setActiveServiceUrl()
	{
		// This is a snapshot and is not rebuilt when a part changes later. A null part becomes the
		// text "null" in the URL.
		activeServiceUrl = String.format("%s/%s", activeServiceRootUrl, serviceRelativeUrl);		
	}
	
	/**
     * Use this method to get the relative part of service url. Relative part indicates the everything in the url except
     * the hostname/server. The relative part of url is reachable via primary as well as secondary host.
	 * @return		The relative part of service
	 */
	public static String getServiceRelativeUrl() {
		return serviceRelativeUrl;
	}

	/**
	 * Use this method to set the relative part of upload service. Relative part indicates the everything 
	 * in the url except the hostname/server. The relative part is fixed for a given test and so that
	 * is reachable via primary as well as secondary host.
	 * @param serviceRelativeUrl		The relative part of service to set
	 */
	public static void setServiceRelativeUrl(String serviceRelativeUrl) {
		// This does not rebuild the active URL. Set it before setPrimaryServiceRootUrl, or call
		// setActiveServiceUrl afterwards.
		UploadResponse.serviceRelativeUrl = serviceRelativeUrl;
	}
	
	/**
	 * Use this method to get the hostname of the primary service from which response file upload is performed.
	 * @return		hostname of primary service
	 */
	public static String getPrimaryServiceRootUrl() {
		return primaryServiceRootUrl;
	}

	/**
	 * Use this method to set the root url for response file upload service.
	 * Root specifies the root url indicating the host name upto the port of the service. The same is used in the test 
	 * where a different serving Url or backup serving url are not specified. If a service that is backed up in a
	 * certain secondary active url is specifically requested, the url can be set accordingly.
	 * @param rootUrl  		The root url of the service
	 */
	public static void setPrimaryServiceRootUrl(String rootUrl) {
		UploadResponse.primaryServiceRootUrl = rootUrl;
		// Setting the primary always makes it the active root.
		activeServiceRootUrl = UploadResponse.primaryServiceRootUrl;
		setActiveServiceUrl();
	}
	
	/**
	 * Use this method to get the hostname of the secondary service from which response file upload is performed.
	 * @return		hostname of secondary service
	 */
	public static String getSecondaryServiceRootUrl() {
		return secondaryServiceRootUrl;
	}
	
	/**
	 * Use this method to set the secondary service url for uploading response files.
	 * @param backupUrl		The secondary service url
	 */
	public static void setSecondaryServiceRootUrl(String backupUrl) {
		// Stored for retrieval only; nothing in this class switches to it.
		UploadResponse.secondaryServiceRootUrl = backupUrl;;
	}

	/**
	 * Use this method to set the active service url to backup serving url when the serving url fails to respond
	 * during run time. This can be used to recover from single server failure during run of a test.
	 * @param switchable 		Set to true to enable switching the url
	 */
	public static void isServiceUrlSwitchable(boolean switchable) {
		// Only records the flag; this class does not act on it.
		UploadResponse.isServiceSwitchable = switchable;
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
	 * Use this method to get the active service url. This can be primary or secondary and depends on whether 
	 * the primary service is responding/reachable or not.
	 * @return 		The active service url
	 */
	public static String getActiveServiceUrl() {
		return activeServiceUrl;
	}
	
	/**
	 * Use this method to set the default connection time out for uploading response files to server.
	 * This value is used if the user has not explicitly set the value.
	 * @param defaultRequestTimeout			The default connection time out
	 */
	public static void setDefaultConnectionTimeout(double defaultRequestTimeout) {
		defaultConnectionTimeout = defaultRequestTimeout;
	}

	/**
	 * Use this method to get the current value of the default connection time out. 
	 * The default value is used if no value is set to specified.
	 * @return		the connection time out
	 */
	public static double getDefaultConnectionTimeout() {
		return defaultConnectionTimeout;
	}
	
	/**
	 * {@inheritDoc}
	 *
	 * Use this method  to set the url for uploading of response files contained in the metafile.
	 * The request URL is used to build the HTTP request made via the {@link #execute(String)} method.
	 * Sends the URI parameters to the service so that they can be logged to keep track of the requests
	 * and files.
	 *  @param masterCall	Value passed to the service as the masterCall query parameter
	 *  @param fileName		Name of the file intended for upload
     * @param fileType	    Type of file, either data or document
     * @param checksum		The CRC32 checksum for the file
	 *  @param recTime		Time in seconds since epoch, at which the response file was recorded
	 *  @param sourceTin	Indicates the testing configuration Id for the test run
	 */
	public String setUrl(String masterCall, String fileName, String fileType, int checksum, long recTime, String sourceTin)
	{
		// Sent as the literal path segment "true" or "false".
		String encrypted = (ExecutionDetour.isEncryptionForResponses() == false ? "false" : "true");
		String currUrl;
		currUrl = String.format(Locale.US, "%s/tin/%s/filename/%s/filetype/%s/checksum/%d/rectime/%d/encrypted/%s?masterCall=%s", 
				      getActiveServiceUrl(), sourceTin, fileName, fileType, checksum, recTime, encrypted, masterCall);
		
		requestUrl=currUrl;
		Logger.log(2, "upload response url:{}", requestUrl);

		return requestUrl;
	}

	/**
	 * {@inheritDoc}
     *
	 * Response file path passed in is the full path of the data/doc file.
     * The request is sent as a POST with an octet-stream content type.
	 */
	public ServiceResponse execute(String filePath) throws IOException{
		ServiceResponse serviceResponse;
		
		// Each start is closed by exactly one of completeRecordingRequestStats or
		// endRecordingRequestStatsWithError below.
		startRecordingRequestStats();

		urlRequest = getStandardUrlRequest();
		urlRequest.setRequestMethod("POST");
		urlRequest.setRequestProperty("Content-Type", "application/octet-stream");
		Logger.log(2, "executing request, url:{}, connection timeout:{}", requestUrl, urlRequest.getConnectTimeout());
		
		// Passes false where UploadLog passes true for the same argument.
		serviceResponse = new ServiceResponse(urlConn.uploadFile(urlRequest, filePath), false);
			
		// Update the response stats before resetting the connection counters; reversing the order
		// would record zeros.
		serviceResponse.getHttpResponse().updateStats(urlConn);
        urlConn.resetStats();
		
		if(serviceResponse.isSuccess())
		{
			Logger.log(1, "initialized networkServiceResponse for successful upload");
			// Bytes are recorded only on success.
			completeRecordingRequestStats(serviceResponse.getHttpResponse().getBytesPerRequest());
		}
		
		else
		{
			processServiceError(serviceResponse);
			Logger.log(1, "initialized networkServiceResponse for bad transfer, error:{}", serviceResponse.getError());
			endRecordingRequestStatsWithError();
		}
		
		// Always returns the constructed response, even on failure; callers check isSuccess.
		return serviceResponse;
	}
}
