/*
 * Typed access to the app settings plist App-Config.plist, held as one lazily created shared
 * instance. setConfigDirPath must run before the first getInstance call, because the constructor
 * builds the file path from it; Config.init does this. Each getter reads one key through the
 * inherited plist lookup and converts the NSObject it finds, while each setter writes one key and
 * then calls save(). Some getters return a fixed default when the lookup gives null. The direct
 * NSNumber casts have no such guard, so a null lookup there ends in a NullPointerException.
 */
package com.evsara.mdt.config;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.evsara.mdt.utils.PFileUtility;

import java.util.HashMap;
import java.util.Map;

public class AppConfig extends PFileUtility{

    /**
     * The shared instance; it stays null until getInstance first builds it and is never reset
     * here.
     */
    private static AppConfig appConfig = null;

    /**
     * Key strings looked up in the plist dictionary; the getter and setter of one setting must use
     * the same constant to meet.
     */
    private static final String APP_CONFIG_CheckForUpdate_KEY = "checkForUpdate";
    private static final String APP_CONFIG_DefaultLogLevel_KEY = "defaultLogLevel";
    private static final String APP_CONFIG_CurrentLogLevel_KEY = "currentLogLevel";
    private static final String APP_CONFIG_CurrentLogLevelDurationInSecs_KEY = "currentLogLevelDurationInSecs";
    private static final String APP_CONFIG_MinDiskSpaceForTestExecution_KEY = "minimumDiskSpaceForTestExecution";
    private static final String APP_CONFIG_MinDiskSpaceForTestDownload_KEY = "minimumDiskSpaceForTestDownload";
    private static final String APP_CONFIG_ConfigActiveResourceStorageLocation_KEY = "configActiveResourceStorageLocation";
    private static final String APP_CONFIG_CacheDefaultSize_KEY = "cacheDefaultSize";
    private static final String APP_CONFIG_ExpiredTestDayLimit_KEY = "expiredTestDayLimit";
    private static final String APP_CONFIG_ResumeTestTimeLimit_KEY = "resumeTestTimeLimit";
    private static final String APP_CONFIG_ProxyAddress_KEY = "proxyAddress";
    private static final String APP_CONFIG_ProxyPort_KEY = "proxyPort";
    private static final String APP_CONFIG_UseCache_KEY = "useCache";
    private static final String APP_CONFIG_UseRefCount_KEY = "useRefCount";
    private static final String APP_CONFIG_SafetySpaceBufferOnDevice_KEY = "safetySpaceBufferOnDevice";
    private static final String APP_CONFIG_PracticePins_KEY = "practicePins";
    private static final String APP_CONFIG_SettingsPasscode_KEY = "settingsPasscode";
    private static final String APP_CONFIG_EXAMPLE_KEY = "EXAMPLE";
    private static final String APP_CONFIG_ProctorCachingServiceEnabled_KEY = "proctorCachingServiceEnabled";

    private static final String appConfigFilename = "App-Config.plist";
    /**
     * Directory of the writable config copy, set by Config.init to the execution config path; if
     * still null at construction the path becomes "null/App-Config.plist" by string concatenation.
     */
    private static String configDirPath = null;

    public static void setConfigDirPath(String path) {
        configDirPath = path;
    }

    /**
     * Opens the plist at configDirPath, stamps its "version" key with the running app version and
     * saves, so on the next start Config.versionCheckAndOverwriteConfigFile finds a matching
     * version and keeps this file instead of recopying the asset.
     */
    public AppConfig()
    {
        super(configDirPath + "/" + appConfigFilename);
        setPlistValueForKey_object("version", com.evsara.mdt.system.System.getAppVersion());
        save();
    }

    public static AppConfig getInstance() {

        // Locking on the class lets concurrent first callers create only one instance; the return
        // reads the field outside the lock after it has been set inside it.
        synchronized (AppConfig.class) {
            if (appConfig == null) {
                appConfig = new AppConfig();
            }
        }

        return appConfig;
    }

    public int getDefaultLogLevel() {
        return ((NSNumber) getPlistValueForKey(APP_CONFIG_DefaultLogLevel_KEY)).intValue();
    }

    public void setDefaultLogLevel(int defaultLogLevel) {
        // Stored as an Integer; getDefaultLogLevel reads it back through NSNumber.intValue.
        setPlistValueForKey_object(APP_CONFIG_DefaultLogLevel_KEY, new Integer(defaultLogLevel));
        save();
    }

    public int getCurrentLogLevel() {
        return ((NSNumber) getPlistValueForKey(APP_CONFIG_CurrentLogLevel_KEY)).intValue();
    }

    public void setCurrentLogLevel(int currentLogLevel) {
        setPlistValueForKey_object(APP_CONFIG_CurrentLogLevel_KEY, new Integer(currentLogLevel));
        save();
    }

    public int getCurrentLogLevelDurationInSecs() {
        return ((NSNumber) getPlistValueForKey(APP_CONFIG_CurrentLogLevelDurationInSecs_KEY)).intValue();
    }

    public void setCurrentLogLevelDurationInSecs(int currentLogLevelDurationInSecs) {
        setPlistValueForKey_object(APP_CONFIG_CurrentLogLevelDurationInSecs_KEY, new Integer(currentLogLevelDurationInSecs));
        save();
    }

    /**
     * The setter takes an int but this returns the stored NSNumber as a long, so values written
     * through setMinDiskSpaceForTestExecution are limited to the int range.
     */
    public long getMinDiskSpaceForTestExecution() {
        return ((NSNumber) getPlistValueForKey(APP_CONFIG_MinDiskSpaceForTestExecution_KEY)).longValue();
    }

    public void setMinDiskSpaceForTestExecution(int minDiskSpaceForTestExecution) {
        setPlistValueForKey_object(APP_CONFIG_MinDiskSpaceForTestExecution_KEY, new Integer(minDiskSpaceForTestExecution));
        save();
    }

    /**
     * Returns the safety size buffer in bytes. The safety buffer can be used to store some  meta files such as the 
     * config files, any other files required by the application.
     */
    public long getSafetySpaceBufferOnDevice() {
        // An absent key means no buffer, so a plist without this key yields 0 bytes; the lookup
        // runs twice, once to test and once to read.
        if( getPlistValueForKey(APP_CONFIG_SafetySpaceBufferOnDevice_KEY) != null) {
            return ((NSNumber) getPlistValueForKey(APP_CONFIG_SafetySpaceBufferOnDevice_KEY)).longValue();      
        } else {
            return 0;//0 bytes of safety buffer if not set.
        }
    }

    public long getMinDiskSpaceForTestDownload() {
        return ((NSNumber) getPlistValueForKey(APP_CONFIG_MinDiskSpaceForTestDownload_KEY)).longValue();
    }

    public void setMinDiskSpaceForTestDownload(int minDiskSpaceForTestDownload) {
        setPlistValueForKey_object(APP_CONFIG_MinDiskSpaceForTestDownload_KEY, new Integer(minDiskSpaceForTestDownload));
        save();
    }

    /**
     * Returns the flag as the 1 or 0 written by setCheckForUpdate; shouldCheckForUpdate reads the
     * same key through NSNumber.boolValue.
     */
    public int getCheckForUpdate()
    {
        return ((NSNumber) getPlistValueForKey(APP_CONFIG_CheckForUpdate_KEY)).intValue();
    }

    public void setCheckForUpdate(boolean shouldCheckForUpdate)
    {
        setPlistValueForKey_object(APP_CONFIG_CheckForUpdate_KEY, new Integer(shouldCheckForUpdate?1:0));
        save();
    }

    public static String getAppConfigFilename() {
        return appConfigFilename;
    }

    public void setConfigActiveResourceStorageLocation(String storageLocation) {
        setPlistValueForKey_object(APP_CONFIG_ConfigActiveResourceStorageLocation_KEY, storageLocation);
        // super.save() is the same inherited save() the other setters call, because this class
        // does not override it.
        super.save();
    }

    public String getConfigActiveResourceStorageLocation() {
        // When the key is absent the fixed name INTERNAL_STORAGE is returned instead.
        if(getPlistValueForKey(APP_CONFIG_ConfigActiveResourceStorageLocation_KEY)!= null){
            return getPlistStringValueForKey(APP_CONFIG_ConfigActiveResourceStorageLocation_KEY);
        }else 
            return "INTERNAL_STORAGE";
    }

    /**
     * Returned as the raw string from the plist, as are the two limits below; any numeric parsing
     * is left to the caller.
     */
    public String getCacheDefaultSize() {
        return getPlistStringValueForKey(APP_CONFIG_CacheDefaultSize_KEY);
    }

    public String getExpiredTestDayLimit() {
        return getPlistStringValueForKey(APP_CONFIG_ExpiredTestDayLimit_KEY);
    }

    public String getResumeTestTimeLimit() {
        return getPlistStringValueForKey(APP_CONFIG_ResumeTestTimeLimit_KEY);
    }

    /**
     * The passcode of the settings and admin screens.
     */
    public String getSettingsPasscode() {
        return getPlistStringValueForKey(APP_CONFIG_SettingsPasscode_KEY);
    }

    public boolean shouldCheckForUpdate() {
        return ((NSNumber) getPlistValueForKey(APP_CONFIG_CheckForUpdate_KEY)).boolValue();
    }

    public String getProxyAddress() {
        // toString() is called on the looked-up object itself, so a stored value of another plist
        // type still comes back as text.
        return getPlistValueForKey(APP_CONFIG_ProxyAddress_KEY).toString();
    }

    public void setProxyAddress(String proxyAddress) {
        setPlistValueForKey_object(APP_CONFIG_ProxyAddress_KEY, proxyAddress);
        save();
    }

    public int getProxyPort() {
        // Returns -1 when the key is absent; otherwise the value is read as a string and parsed,
        // so a stored 8080 gives 8080, while a non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        String pPort = null;
        if(getPlistValueForKey(APP_CONFIG_ProxyPort_KEY)!= null){
            pPort= getPlistStringValueForKey(APP_CONFIG_ProxyPort_KEY);
            if(pPort != null){
                return Integer.parseInt(pPort);
            }
        }else {            
            return -1;            
        }       
        return -1;
    }

    public void setProxyPort(int proxyPort) {
        setPlistValueForKey_object(APP_CONFIG_ProxyPort_KEY, new Integer(proxyPort));
        save();
    }

    /**
     * Caching counts as on when the key is absent, unlike getUseRefCount below, which defaults to
     * off.
     */
    public boolean getUseCache() {
        if( getPlistValueForKey(APP_CONFIG_UseCache_KEY) != null) {
            return ((NSNumber)getPlistValueForKey(APP_CONFIG_UseCache_KEY)).boolValue();
        }
        return true;
    }
    
    public boolean getUseRefCount() {
        if( getPlistValueForKey(APP_CONFIG_UseRefCount_KEY) != null) {
            return ((NSNumber)getPlistValueForKey(APP_CONFIG_UseRefCount_KEY)).boolValue();
        }
        return false;
    }
    
    /**
     * An absent key means the service is treated as enabled.
     */
    public boolean getIsProctorCachingServiceEnabled() {
        if( getPlistValueForKey(APP_CONFIG_ProctorCachingServiceEnabled_KEY) != null) {
            return ((NSNumber)getPlistValueForKey(APP_CONFIG_ProctorCachingServiceEnabled_KEY)).boolValue();
        }
        return true;
    }
    
    /**
     * Copies the practicePins dictionary into a new HashMap of key to string content, so edits to
     * the returned map do not reach the plist; with no such key the map is empty, and each value
     * must be an NSString or the cast throws ClassCastException.
     */
    public Map<String, String> getPracticePins() {
        Map<String, String> practicePins = new HashMap<String, String>();
        if(getPlistValueForKey(APP_CONFIG_PracticePins_KEY) != null) {
            NSDictionary practicePinsDict = (NSDictionary)getPlistValueForKey(APP_CONFIG_PracticePins_KEY);
            if(practicePinsDict != null){
                for (Map.Entry<String, NSObject> entry: practicePinsDict.entrySet()) {
                    practicePins.put(entry.getKey(), ((NSString)entry.getValue()).getContent());
                }
            }
        }

        return practicePins;
    }
}
