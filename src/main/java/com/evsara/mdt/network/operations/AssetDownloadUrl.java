/*
 * Keeps, as class-wide static state, the list of candidate asset download base URLs and which one
 * is active, and fails over between them as download errors pile up. refreshAssetDownloadBaseUrl
 * asks the active service URL for a fresh list, rebuilds the tables through
 * initAssetDownloadServiceArray, may reconfigure the shared proxy from the response, and adopts
 * the first entry as assetDownloadBaseUrl. Callers report failed downloads to analyzeError, which
 * counts them per URL and calls switchToAnotherService once the active service passes the error
 * threshold. A failure while the proxy is on first turns the proxy off instead of moving to the
 * next service.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.Proxy;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.network.utils.UrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public	class AssetDownloadUrl extends NetworkOperation{
	/**
	 * Only assigned here; setTables replaces the array and table inside it wholesale rather than
	 * replacing the holder.
	 */
	private static AssetDownloadInfo	 				assetDownloadInfo = new AssetDownloadInfo(); //our directory of candidate asset download services

	private static boolean	isServiceSwitchable 								= false;
	private static String		primaryServiceRootUrl	 							= null;
	private static String		secondaryServiceRootUrl								= null;
	private static String		serviceRelativeUrl									= null;
	private static String		activeServiceRootUrl								= null;
	private static String		activeServiceUrl									= null;
	private static double		defaultConnectionTimeout; 
	/**
	 * The active service fails over once its session count is strictly greater than this; with 5,
	 * the sixth counted error triggers it, because 6 > 5.
	 */
	private static int			numberOfErrorsThreshold 								= 5; //for non-GPS errors
	/**
	 * Written into the active service's session count when the proxy is switched off, so errors
	 * seen through the proxy are outweighed: with the default threshold of 5 the count must climb
	 * from -5 to 6, eleven more errors, before failover.
	 */
	private static int			initialErrorThresholdAfterProxyTurnedOff			= -5; //temporary negative value to null out temporary errors when proxy was in use
	/**
	 * Used only by refreshAssetDownloadBaseUrl; its consecutive error count is compared to the
	 * threshold there but only logged.
	 */
	private static NetworkStats	networkStats											= new NetworkStats(); //a running stats for the current session
	private static Proxy		proxy												= new Proxy();
	
	static {
		defaultConnectionTimeout = 90.0;
		
		//proxy is always turned ON at startup
		proxy.setProxyOn();
		// A configuration failure is logged so that class initialization still completes.
		try {
			proxy.configure();
		} catch (IOException e) {
			Logger.log(5, "Error in Proxy configuration", e);
		}
	}
		
	
	//~~~~ public methods
	public static int getNumberOfErrorsThreshold() {
		return numberOfErrorsThreshold;
	}

	public static void setNumberOfErrorsThreshold(int numberOfErrorsThreshold) {
		AssetDownloadUrl.numberOfErrorsThreshold = numberOfErrorsThreshold;
	}
	
	public static Proxy getProxy() {
		Logger.log(1, "proxy:{} returned", proxy);
		return proxy;
	}

	/**
	 * @return the serviceRelativeUrl
	 */
	public static String getServiceRelativeUrl() {
		return serviceRelativeUrl;
	}

	/**
	 * @param serviceRelativeUrl the serviceRelativeUrl to set
	 */
	public static void setServiceRelativeUrl(String serviceRelativeUrl) {
		AssetDownloadUrl.serviceRelativeUrl = serviceRelativeUrl;
	}

	/**
	 * @return the serviceRootUrl
	 */
	public static String getPrimaryServiceRootUrl() {
		return primaryServiceRootUrl;
	}

	/**
	 * @param serviceRootUrl the serviceRootUrl to set
	 */
	public static void setPrimaryServiceRootUrl(String serviceRootUrl) {
		AssetDownloadUrl.primaryServiceRootUrl = serviceRootUrl;

		// Setting the primary root also makes it active and rebuilds the request URL with pin "0",
		// which also becomes the remembered pin; set serviceRelativeUrl first, since String.format
		// writes a null relative part as the text null.
		activeServiceRootUrl = AssetDownloadUrl.primaryServiceRootUrl;
		setActiveServiceUrl("0");
	}

	/**
	 * @return the secondaryServiceRootUrl
	 */
	public static String getSecondaryServiceRootUrl() {
		return secondaryServiceRootUrl;
	}

	/**
	 * @param secondaryServiceRootUrl the secondaryServiceRootUrl to set
	 */
	public static void setSecondaryServiceRootUrl(
			String secondaryServiceRootUrl) {
		AssetDownloadUrl.secondaryServiceRootUrl = secondaryServiceRootUrl;
	}
	
	public static void isServiceUrlSwitchable(boolean _isServiceSwitchable) {
		AssetDownloadUrl.isServiceSwitchable = _isServiceSwitchable;
	}

	public static boolean isServiceUrlSwitchable(){
		return isServiceSwitchable;
	}

	/**
	 * @return the activeServiceUrl
	 */
	public static String getActiveServiceUrl() {
		return activeServiceUrl;
	}

	private static String lastPinUsed = "0";
	/**
	 * @param pin - current session's pin
	 */
	public static void setActiveServiceUrl(String pin) {
		
		//fall back to the last pin used when none is given
		String _pin = pin == null ? lastPinUsed : pin;
		// Remembered so that a later rebuild given a null pin keeps the same pin.
		lastPinUsed = _pin;
		
		// Example: root R, relative path S, pin 123 and caching enabled give
		// R/S?tin=123&cacheSupported=true. The URL is only built here, so later changes to the
		// root, relative path or caching flag take effect on the next call.
		activeServiceUrl = String.format("%s/%s?tin=%s&cacheSupported=%s", activeServiceRootUrl, serviceRelativeUrl, _pin, isProctorCachingServiceEnabled);
	}

	private static boolean isProctorCachingServiceEnabled = true;
	/**
	 * Takes effect only when setActiveServiceUrl next rebuilds the URL.
	 */
	public static void isProctorCachingServiceEnabled(boolean _isProctorCachingServiceEnabled) {
		AssetDownloadUrl.isProctorCachingServiceEnabled = _isProctorCachingServiceEnabled;
	}

	public static double getDefaultConnectionTimeout() {
		return defaultConnectionTimeout;
	}

	public static void setDefaultConnectionTimeout(double defaultConnectionTimeout) {
		AssetDownloadUrl.defaultConnectionTimeout = defaultConnectionTimeout;
	}

	public static String getAssetDownloadBaseUrl() {
		return assetDownloadBaseUrl;
	}

	public static void setAssetDownloadBaseUrl(String assetDownloadBaseUrl) {
		AssetDownloadUrl.assetDownloadBaseUrl = assetDownloadBaseUrl;
	}

	/**
	 * The base URL callers download assets from; moved by refresh and failover, and set to null
	 * when a refreshed list leaves no active entry.
	 */
	private static String assetDownloadBaseUrl = null;

	
	//populate the asset download service array
	public static synchronized void initAssetDownloadServiceArray(List<String> downloadBaseURLList) {
		// Both collections are built fresh and swapped in together, so the synchronized accessors
		// never see an array and a table from different lists.
		ArrayList<AssetDownloadService> newAssetDownlaodServiceArr = new ArrayList<AssetDownloadService>();
		HashMap<String, AssetDownloadService> newAssetDownloadServiceTable = new HashMap<String, AssetDownloadService>();
		
		int index = 0;
		for (String url : downloadBaseURLList) {
			AssetDownloadService ads = new AssetDownloadService();
			
			//strip any regex that comes with the download service entry
			url = url.replace("/{1}", "");
			
			// The URL was first stripped of the text /{1}, which String.replace matches literally,
			// so an entry X/assets/{1} is stored and later looked up as X/assets.
			ads.setUrl(url);
			ads.setIndex(index);
			ads.setSessionErrorCnt(0);
			ads.setTotalErrorCnt(0);
			newAssetDownlaodServiceArr.add(index, ads);
			// With duplicate URLs the array keeps every entry but the table maps the URL to the
			// last one, whose index is what analyzeError compares.
			newAssetDownloadServiceTable.put(ads.getUrl(), ads);
			
			Logger.log(2, "new asset download service:{}", ads.toString());
			index++;			
		}
				
		//swap the entire asset download tables all at once
		 assetDownloadInfo.setTables(newAssetDownlaodServiceArr, newAssetDownloadServiceTable);
	}
	
	public static String switchToAnotherService() {

		// The proxy check comes first, so a failover request while the proxy is on costs one proxy
		// turn-off rather than a service change; the next request after that moves the index.
		if (proxy.isProxyConfigured()) {
			Logger.log(2, "proxy configured host:{} port:{} isOn:{}", 
					proxy.getAddress(), proxy.getPort(), proxy.isProxyOn());		
			if (proxy.isProxyOn()) {
				// The index stays where it was and the current base URL is returned unchanged.
				assetDownloadInfo.getActiveService().setSessionErrorCnt(initialErrorThresholdAfterProxyTurnedOff);
				
				//proxy in use, but network failed on proxy, turn it OFF
				proxy.setProxyOff();	
				Logger.log(3, "proxy is ON, turning it OFF, the active service:{} will remain active, resetting error cnt, not failing over", 
						assetDownloadBaseUrl);
				return assetDownloadBaseUrl;
			}
		}		

		// Skipped when the proxy was just turned off. With a single service the index does
		// not move.
		int	originalIndex = assetDownloadInfo.getActiveAssetDownloadServiceIndex();
		String	originalUrl = assetDownloadBaseUrl;
				
		// Advances modulo the list size, wrapping the last entry back to 0; with three services
		// index 2 goes to 0.
		assetDownloadInfo.switchToNextAssetDownloadServiceIndex();
		if (originalIndex != assetDownloadInfo.getActiveAssetDownloadServiceIndex()) {
			//active index changed
			AssetDownloadService ads = assetDownloadInfo.getActiveService();
			// The newly active service starts a fresh session count while its total count carries
			// on.
			ads.setSessionErrorCnt(0);
			assetDownloadBaseUrl = ads.getUrl(); //adopt a new asset download service
			Logger.log(3, "switching to a different asset download service; new sevice:{index:{}, base url:{}}, old service:{index:{}, base url:{}}", 
					assetDownloadInfo.getActiveAssetDownloadServiceIndex(), assetDownloadBaseUrl,
					originalIndex, originalUrl);
		} else {
			//there is only one service in the array
			Logger.log(2, "not switching to a different asset download service, array of services has:{} entries", 
					assetDownloadInfo.getAssetDownloadServiceArrSize());
		}
		
		return assetDownloadBaseUrl;
	}

	/**
	 * Synchronized on the class, as initAssetDownloadServiceArray is, so error counting and a
	 * table rebuild do not interleave.
	 */
	public static synchronized void analyzeError(String asset_service_url) {
		Logger.log(1, "analyzing the asset download error for service:{}", asset_service_url);
		
		// Errors while the Internet is not effectively reachable are dropped uncounted, so a local
		// outage does not push a service toward failover.
		if (!Reachability.getInstance().isInternetEffectivelyReachable()) {
			Logger.log(4, "will not count this download resource error, Internet not reachable");
			
			return;
		}
		
		//find the service by its asset_service_url
		AssetDownloadService d = assetDownloadInfo.getAssetDownloadService(asset_service_url);
		if (d != null) {
			d.sessionErrorCnt++;
			d.totalErrorCnt++;
			
			Logger.log(2, "asset download service:{} recording an errror: session errors cnt:{} total errros cnt:{}", 
					d.getUrl(), d.getSessionErrorCnt(), d.getTotalErrorCnt());

			Logger.log(1, "services:{}", assetDownloadInfo.assetDownloadServiceTable);

			// Only the active service can trigger failover; errors against a service already
			// switched away from still raise its counts.
			if (assetDownloadInfo.getActiveAssetDownloadServiceIndex() == d.getIndex()) {
				Logger.log(2, "the current service: {} is the offending one, with # of errors:{}", 
					d.getUrl(), d.getSessionErrorCnt());
	
				//see if it's time to switch service
				if (d.getSessionErrorCnt() > numberOfErrorsThreshold) {
					Logger.log(3, "will try to switch to a different service, error threshold:{} exceeded",
							numberOfErrorsThreshold);

					switchToAnotherService();
				}
			} else {
				Logger.log(2, "error recorded, no action taken as the service:{} already switched to:{}", asset_service_url, assetDownloadBaseUrl);
			}
		} else {
			Logger.log(4, "service of url:{} does not exist", asset_service_url);
		}

		return;
	}
    
	public static ServiceResponse refreshAssetDownloadBaseUrl() throws IOException {

		UrlConnection urlConn = new UrlConnection();
		// The request goes to the URL built by setActiveServiceUrl, so the primary root and
		// relative path must already be set.
		HttpURLConnection urlRequest = (HttpURLConnection) (new URL(getActiveServiceUrl())).openConnection();
		setStandardRequestProperties(urlRequest); 
			
		//use basic authorization over https
		if (NetworkMgr.isHttpsConnection(activeServiceRootUrl)) {
			Logger.log(1, "putting basic auth into https header");
			urlRequest.setRequestProperty("Authorization", NetworkMgr.getServiceAuthorizationToken());
		}

		networkStats.startRecordingRequestStats();

		//do sync HTTP(s) request
		Logger.log(2, "getting asset download url from:{}", activeServiceRootUrl);
		ServiceResponse serviceResponse = new ServiceResponse(urlConn.download(urlRequest));
		serviceResponse.getHttpResponse().updateStats(serviceResponse.getHttpResponse());
		serviceResponse.getHttpResponse().resetStats();

		//we will not touch any parameters if the call was not successful
		if (serviceResponse.isSuccess()) {
			Logger.log(2, "content received:{}", new String(serviceResponse.getHttpResponse().getResponseData()));

			networkStats.completeRecordingRequestStats((int) serviceResponse.getHttpResponse().getTransferSize());
			
			//pin the current service to be the first one in the new service URL array
			assetDownloadInfo.setActiveAssetDownloadServiceIndex(0);
			initAssetDownloadServiceArray(serviceResponse.getResourceFetchURL());

			//the proctor cache response may carry proxy info
			if (serviceResponse.getCacheHost() == null || serviceResponse.getCachePort() == null || serviceResponse.getCacheHost().length() <= 4) {
				if (proxy.isProxyInUse()) {
					Logger.log(2, "no proxy info received, continuing with current proxy setup:{}", proxy.getProxyUrl());
				} else {
					Logger.log(2, "no proxy info received, proxy not in use");
				}
			} else {
				Logger.log(2, "received proxy info, host:{} port:{}", serviceResponse.getCacheHost(), serviceResponse.getCachePort());

				// The proxy is configured one port above the reported one, so a reported 3128
				// becomes 3129.
				int serviceResponseCachePort = serviceResponse.getCachePort().intValue() + 1;
				if (proxy.configureWithHost(serviceResponse.getCacheHost(), serviceResponseCachePort)) {
					Logger.log(2, "proxy configured host:{} port:{} isOn:{}", 
							proxy.getAddress(), proxy.getPort(), proxy.isProxyOn());
				} else {
					Logger.log(4, "could not configure proxy,host:{} port:{} will NOT be used", 
							serviceResponse.getCacheHost(), serviceResponse.getCachePort());
				}
			}

			// Read after the rebuild, this is the first entry of the new list, or null when the
			// response listed none.
			AssetDownloadService ads = assetDownloadInfo.getActiveService();
			if (ads != null) {
				assetDownloadBaseUrl = ads.getUrl(); //adopt the newly downloaded asset download service to the main active service
				Logger.log(2, "active assetDownloadBaseUrl:{}", assetDownloadBaseUrl);
			} else {
				assetDownloadBaseUrl = null;
				Logger.log(5, "no active activeAssetDownloadService found in service response");
			}
		} else {
			// On failure the tables, index, proxy and base URL are all left as they were.
			Logger.log(4, "error received, retaining current value of assetDownloadBaseUrl:({})", assetDownloadBaseUrl);
			
			networkStats.endRecordingRequestStatsWithError();
			
			// Passing the threshold here only logs; this path makes no switch.
			if (networkStats.getNumberOfConsecutiveErrorRequests() > getNumberOfErrorsThreshold()) {
				Logger.log(4, "should attempt to switch to alternate service, as current service url had more than {}",
						getNumberOfErrorsThreshold());
			}
		}
		
		return serviceResponse;
	}
	

	/**
	 * local class to hold a running array of asset downlaod services, and a current index of the selected service.
	 */
	private static class AssetDownloadInfo {
		/**
		 * Index into assetDownloadServiceArr; set to 0 by refresh and advanced by
		 * switchToNextAssetDownloadServiceIndex.
		 */
		private int activeAssetDownloadServiceIndex 							= 0;
		private ArrayList<AssetDownloadService>	assetDownloadServiceArr 		= null;
		/**
		 * Both start null, so every accessor below except the index getter relies on setTables
		 * having run first.
		 */
		private HashMap<String, AssetDownloadService> assetDownloadServiceTable = null;
		
		void setTables(ArrayList<AssetDownloadService> _assetDownloadServiceArr,  HashMap<String, AssetDownloadService> _assetDownloadServiceTable) {
			synchronized (this) {
				assetDownloadServiceArr = _assetDownloadServiceArr;
				assetDownloadServiceTable = _assetDownloadServiceTable;				
			}
		}
		
		AssetDownloadService getActiveService() {
			synchronized (this) {
				// The bounds check makes an index left stale by a shorter rebuild return null
				// instead of throwing.
				return activeAssetDownloadServiceIndex < assetDownloadServiceArr.size() ? assetDownloadServiceArr.get(activeAssetDownloadServiceIndex) : null;
			}
		}
		
		int getActiveAssetDownloadServiceIndex() {
			//not synchronized, use for informative display/logging only
			return activeAssetDownloadServiceIndex;
		}

		void switchToNextAssetDownloadServiceIndex() {
			synchronized (this) {
				activeAssetDownloadServiceIndex = (activeAssetDownloadServiceIndex + 1) % assetDownloadServiceArr.size();
			}
		}
		
		int getAssetDownloadServiceArrSize() {
			synchronized (this) {
				return assetDownloadServiceArr.size();
			}
		}

		AssetDownloadService getAssetDownloadService(String url) {
			synchronized (this) {
				return assetDownloadServiceTable.get(url);
			}
		}
		
		void setActiveAssetDownloadServiceIndex(int index) {
			synchronized (this) {
				activeAssetDownloadServiceIndex = index;
			}
		}
	}


}
