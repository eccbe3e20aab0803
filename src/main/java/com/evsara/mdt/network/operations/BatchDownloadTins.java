/*
 * Builds and runs an HTTP request that downloads a batch's tins, addressed either by batch key or
 * by numeric batch ID under the primary service root taken from NetworkConfig. setUrl stores the
 * full address in the inherited requestUrl; execute then downloads, records request stats and
 * returns the wrapped response.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.ServiceResponse;

import java.io.IOException;
import java.util.Locale;

public class BatchDownloadTins extends NetworkOperation	{
	/**
	 * Static, so each new instance overwrites it for every instance with the configured primary
	 * root.
	 */
	public static String activeServiceUrl;
	
	public BatchDownloadTins(){
		activeServiceUrl= NetworkConfig.getInstance().getPrimaryServiceRootUrl();
	}
	public String setUrl(String batchID){
		
		// Example: root R and key abc give R/batchTins/batchKey/abc; Locale.US keeps the
		// formatting fixed.
		requestUrl = String.format(Locale.US, "%s/batchTins/batchKey/%s", activeServiceUrl,batchID);
		Logger.log(2, "download batch Tins url:{}", requestUrl);

		return requestUrl;
	}

	
public String setUrl(long  batchID){
		
		// Numeric IDs go under batchID instead, so 42 gives R/batchTins/batchID/42.
		requestUrl = String.format(Locale.US, "%s/batchTins/batchID/%s", activeServiceUrl,batchID);
		Logger.log(2, "download batch Tins url:{}", requestUrl);

		return requestUrl;
	}
	public ServiceResponse execute() throws IOException {
		startRecordingRequestStats();

		urlRequest = getStandardUrlRequest(); 
		ServiceResponse serviceResponse = new ServiceResponse(urlConn.download(urlRequest));
		
		serviceResponse.getHttpResponse().updateStats(urlConn);
		urlConn.resetStats();

		//we will not touch any parameters if the call was not successful
		if (serviceResponse.isSuccess()) {
			Logger.log(3, "initialized serviceResponse for successful transfer:{}", new String(serviceResponse.getHttpResponse().getResponseData()));

			completeRecordingRequestStats(serviceResponse.getHttpResponse().getBytesPerRequest());
		} else {
			// The error is processed before the error stats are closed.
			processServiceError(serviceResponse);

			Logger.log(1, "initialized serviceResponse for bad transfer, error:{}", serviceResponse.getError());

			endRecordingRequestStatsWithError();
		}
		
		return serviceResponse;
	
	}


}
