/*
 * Read-only typed access to the network settings plist MDTNetwork-Config.plist, kept as one lazily
 * created shared instance in the same way as AppConfig. Config.init copies the bundled asset into
 * the execution directory, sets that directory here and creates the instance. Each getter returns
 * the string stored under one key, with no default and no parsing. The constructor is the only
 * code here that writes to the file, and it writes just the version stamp.
 */
package com.evsara.mdt.config;

import com.evsara.mdt.utils.PFileUtility;

public class NetworkConfig extends PFileUtility{
	
	/**
	 * The shared instance; it stays null until getInstance first builds it.
	 */
	private static NetworkConfig networkConfig = null;
	
	private static final String NETWORK_CONFIG_primaryServiceRootUrl_KEY = "primaryServiceRootUrl";
	private static final String NETWORK_CONFIG_secondaryServiceRootUrl_KEY = "secondaryServiceRootUrl";
	/**
	 * The stored key is logUploadServiceRootUrl, which differs from the constant's name; lookups
	 * go by the string, not the name.
	 */
	private static final String NETWORK_CONFIG_logUploadServiceUrl_KEY = "logUploadServiceRootUrl";
	private static final String NETWORK_CONFIG_primaryServicePingUrl_KEY = "primaryServicePingUrl";
	private static final String NETWORK_CONFIG_secondaryServicePingUrl_KEY = "secondaryServicePingUrl";
	private static final String NETWORK_CONFIG_examRelativeUrl_KEY = "examRelativeUrl";
	private static final String NETWORK_CONFIG_startRelativeUrl_KEY = "startRelativeUrl";
	private static final String NETWORK_CONFIG_resourceFetchRelativeUrl_KEY = "resourceFetchRelativeUrl";
	private static final String NETWORK_CONFIG_assetRelativeUrl_KEY = "assetRelativeUrl";
	private static final String NETWORK_CONFIG_resourcesRelativeUrl_KEY = "resourcesRelativeUrl";
	private static final String NETWORK_CONFIG_uploadRelativeUrl_KEY = "uploadRelativeUrl";
	private static final String NETWORK_CONFIG_updateStateRelativeUrl_KEY = "updateStateRelativeUrl";
	private static final String NETWORK_CONFIG_uploadLogRelativeUrl_KEY = "uploadLogRelativeUrl";
	private static final String NETWORK_CONFIG_scoreReportETARelativeUrl_KEY = "scoreReportETARelativeUrl";
	private static final String NETWORK_CONFIG_showScoreReportRelativeUrl_KEY = "showScoreReportRelativeUrl";
	private static final String NETWORK_CONFIG_uploadResponseRelativeUrl_KEY = "uploadResponseRelativeUrl";
	private static final String NETWORK_CONFIG_finalizeRelativeUrl_KEY = "finalizeRelativeUrl";
	private static final String NETWORK_CONFIG_downloadResourceRelativeUrl_KEY = "downloadResourceRelativeUrl";
	/**
	 * Likewise the stored key here is appUpdateServiceRootUrl.
	 */
	private static final String NETWORK_CONFIG_appUpdateServiceUrl_KEY = "appUpdateServiceRootUrl";
	
	private static final String networkConfigFilename = "MDTNetwork-Config.plist";
    /**
     * Set by Config.init before getInstance runs; a null value would make the path
     * "null/MDTNetwork-Config.plist".
     */
    private static String configDirPath = null;

    public static void setConfigDirPath(String path) {
        configDirPath = path;
    }

    /**
     * Opens the file at configDirPath and writes the current app version under "version" before
     * saving, which lets Config keep this file rather than recopy the asset while the version
     * stays the same.
     */
    public NetworkConfig()
    {
        super(configDirPath + "/" + networkConfigFilename);
        setPlistValueForKey_object("version", com.evsara.mdt.system.System.getAppVersion());
        save();
    }

    public static NetworkConfig getInstance() {
        // Locking on the class lets concurrent first calls create a single instance.
        synchronized (NetworkConfig.class) {
            if (networkConfig == null) {
                networkConfig = new NetworkConfig();
            }
        }

        return networkConfig;
    }

	/**
	 * Root URLs for the primary and secondary services; the ping URLs below come from separate
	 * keys and are not derived from these.
	 */
	public String getPrimaryServiceRootUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_primaryServiceRootUrl_KEY);
	}

	public String getSecondaryServiceRootUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_secondaryServiceRootUrl_KEY);
	}

	public String getLogUploadServiceRootUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_logUploadServiceUrl_KEY);
	}

	public String getPrimaryServicePingUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_primaryServicePingUrl_KEY);
	}

	public String getSecondaryServicePingUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_secondaryServicePingUrl_KEY);
	}

	/**
	 * The relative URL strings are returned exactly as stored, with nothing joined to a root URL
	 * here.
	 */
	public String getExamRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_examRelativeUrl_KEY);
	}

	public String getStartRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_startRelativeUrl_KEY);
	}

	public String getResourceFetchRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_resourceFetchRelativeUrl_KEY);
	}

	public String getAssetRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_assetRelativeUrl_KEY);
	}

	public String getResourcesRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_resourcesRelativeUrl_KEY);
	}
	
	public String getUploadRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_uploadRelativeUrl_KEY);
	}
	
	public String getUpdateStateRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_updateStateRelativeUrl_KEY);
	}

	public String getUploadLogRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_uploadLogRelativeUrl_KEY);
	}
	
	public String getScoreReportETARelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_scoreReportETARelativeUrl_KEY);
	}
	
	public String getShowScoreReportRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_showScoreReportRelativeUrl_KEY);
	}
	
	
	public String getUploadResponseRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_uploadResponseRelativeUrl_KEY);
}
	
	public String getFinalizeRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_finalizeRelativeUrl_KEY);
}

	public String getDownloadResourceRelativeUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_downloadResourceRelativeUrl_KEY);
	}
	
	public String getAppUpdateServiceRootUrl() {
		return getPlistStringValueForKey(NETWORK_CONFIG_appUpdateServiceUrl_KEY);
	}

	/**
	 * Config uses this one name for both the bundled asset and the writable copy.
	 */
	public static String getNetworkConfigFilename() {
		return networkConfigFilename;
	}
}
