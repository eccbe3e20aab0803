/*
 * Holds the lazily created process-wide instance that sets up configuration, logging, the exam
 * resource manager and the network manager in a fixed order, and also exposes static device and
 * app details. getInstance reads the app version, builds the instance under a class lock and
 * derives isSystemInitialized from whether construction recorded an init error. The device name is
 * built once when the class loads. recreateInternalReferencesFine rebuilds whichever manager is
 * still null.
 */
package com.evsara.mdt.system;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.config.Config;
import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class System {
	private static final String UTF_8 = "UTF-8";

	private static final int DEVICENAME_MAX_LENGTH = 100;

	private static final String DEFAULT_UNKNOWN_DEVICE_MODEL_NAME = "unknown_model";

	/**
	 * Computed once at class load, before any instance exists.
	 */
	private static final String DEVICE_NAME = constructDeviceName();

	private static System system=null;

	private FileStructure mdtSFS=null;

	private String systemOS=Build.VERSION.RELEASE;

	private SystemResourceMgr systemTestResourceMgr=null;

	private NetworkMgr mdtNetworkMgr=null;

	/**
	 * Set only by the constructor when the resource manager fails; null means initialization
	 * succeeded.
	 */
	private Error initError=null;

	/**
	 * Derived once in getInstance from initError being null.
	 */
	private static boolean isSystemInitialized =false;

	/**
	 * Placeholder until the first getInstance call runs setAppVersion.
	 */
	private static String MDTAppVersion="Not Initialized";

	/**
	 * Builds "Android_<model>_<serial hash>", cuts it to 100 characters and then URL-encodes it,
	 * so encoding can lengthen it past the limit; only an encoding failure falls back to
	 * unknown_model.
	 */
	private static String constructDeviceName(){
		String retval="";

		try {
			String serialHash = null;
			try {

				serialHash = new Integer(Math.abs(Build.SERIAL.hashCode())).toString();

			} catch (Exception e) {
				Logger.log(5,
						"Error while getting hashcode of device's Serial number",
						e);
				// Falls back to the raw serial if hashing throws.
				serialHash = Build.SERIAL;
			}
			String deviceName = String.format("Android_%s_%s", Build.MODEL,
					serialHash);
			deviceName = limitText(deviceName, DEVICENAME_MAX_LENGTH);
			retval = URLEncoder.encode(deviceName, UTF_8);

		} catch (UnsupportedEncodingException e1) {
			Logger.log(5,
					"Error encoding device model name", e1);
			retval = DEFAULT_UNKNOWN_DEVICE_MODEL_NAME;
		}

		return retval;
	}

	private static String limitText(String text, int maxLength) {
		String retval = text;
		if (text.length() > maxLength) {
			retval = text.substring(0, maxLength);
		}

		return retval;
	}

	/**
	 * The config directory is set before Config.init, and logger levels are read from AppConfig
	 * after it. The network manager is still set up when the resource manager fails; only that
	 * failure is recorded in initError.
	 */
	protected System(){
		Stopwatch sw=new Stopwatch();

		sw.start();
		Logger.log(3,"initializing system ...");

		this.mdtSFS=FileStructure.getInstance();
		Config.setExecConfigDirPath(mdtSFS.getMDTVarConfigDirectory());

		Config.init();
		Logger.setDefaultLogLevel(AppConfig.getInstance().getDefaultLogLevel());
		Logger.setLogLevel_withExpirationInSecs(AppConfig.getInstance().getCurrentLogLevel(),AppConfig.getInstance().getCurrentLogLevelDurationInSecs());
		Logger.setTestLoggingTokens_With_deviceUUID();
		LoggerContext.setCurrentLogContext();

		try{
			initSystemTestResourceMgr();
		}catch (OutOfMemoryError e) {
			this.initError=Error.NotEnoughFreeSpaceOnDevice;
			Logger.log(5,"Initialization failed, setting initError");
		}catch (IOException e) {
			this.initError=Error.CorruptedTest;
			Logger.log(5,"Initialization failed, setting initError");
		}

		initMdtNetworkMgr();

		sw.stop();

		Logger.log(3,"initialization done ... in {}",sw.getRuntimeInString());
	}

	public static boolean isExecutionOnMainThread(){
		// A thread without a looper gets null from myLooper, so it reports false.
		return Looper.getMainLooper() == Looper.myLooper();
	}

	public static boolean isSystemInitialized() {
		return isSystemInitialized;
	}

	public static System getInstance(){
		synchronized (System.class){
			// Creation and the flag are both set under the class lock, so concurrent first calls
			// build one instance.
			if (system==null) {
				setAppVersion();
				system = new System();
				// set system initialized
				isSystemInitialized = (system.getInitError() == null);
			}
		}
		return system;
	}

	public static String getDeviceName(){
		return DEVICE_NAME;
	}

	public static String getAppVersion(){
		return MDTAppVersion;
	}

	public static String printSystemInfo(){
		String info = "OS Version=" + java.lang.System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
		info = info + ", OS API Level=" + Build.VERSION.SDK_INT;
		info = info + ", Device=" + Build.DEVICE;
		info = info + ", Model (and Product)=" + Build.MODEL + " (" + Build.PRODUCT + ")";
		info = info + ", RELEASE=" + Build.VERSION.RELEASE;
		info = info + ", BRAND=" + Build.BRAND;
		info = info + ", DISPLAY=" + Build.DISPLAY;
		info = info + ", CPU_ABI=" + Build.CPU_ABI;
		info = info + ", CPU_ABI2=" + Build.CPU_ABI2;
		info = info + ", UNKNOWN=" + Build.UNKNOWN;
		info = info + ", HARDWARE=" + Build.HARDWARE;
		info = info + ", Build ID=" + Build.ID;
		info = info + ", MANUFACTURER=" + Build.MANUFACTURER;
		info = info + ", USER=" + Build.USER;
		info = info + ", HOST=" + Build.HOST;

		return info;
	}

	public Error getInitError(){
		return this.initError;
	}

	/**
	 * Does not change isSystemInitialized, which stays as computed in getInstance.
	 */
	public void clearInitError(){
		this.initError=null;
	}

	private void initSystemTestResourceMgr() throws IOException{
		systemTestResourceMgr=new SystemResourceMgr(this.mdtSFS.getMDTVarExamsResourcesDirectory(),this.mdtSFS.getMDTDecryptedFilesDirectory(),false,true,true);
		systemTestResourceMgr.addContentFolder(this.mdtSFS.getMDTVarExamsResourcesDirectory());
		systemTestResourceMgr.setResourceCache();
	}

	private void initMdtNetworkMgr(){
		NetworkMgr.setNetworkConfig(NetworkConfig.getInstance());
		mdtNetworkMgr=NetworkMgr.getInstance();
	}

	/**
	 * Re-runs only the initializers whose manager is still null; an IOException from the resource
	 * manager propagates to the caller instead of setting initError.
	 */
	public void recreateInternalReferencesFine() throws IOException{
		if(this.systemTestResourceMgr==null){
			Logger.log(4,"systemTestResourceMgr not initialized ... initializing now");
			initSystemTestResourceMgr();
		}

		if(this.mdtNetworkMgr==null){
			Logger.log(4,"mdtNetworkMgr not initialized ... initializing now");
			initMdtNetworkMgr();
		}
	}

	public NetworkMgr getNetworkMgr(){
		return mdtNetworkMgr;
	}

	public String getSystemOS() {
		return systemOS;
	}

	public FileStructure getMDTSFS() {
		return mdtSFS;
	}

	public SystemResourceMgr getSystemTestResourceMgr() {
		return systemTestResourceMgr;
	}

	//获取app的版本信息（version + version code）
	private static void setAppVersion(){
		// Cleared first so a failed package lookup leaves an empty string rather than the
		// placeholder; on success it is versionName.versionCode, e.g. "2.1" and 15 give "2.1.15".
		MDTAppVersion = "";
		try {
			PackageInfo packageInfo = SystemConfig.packageManager.getPackageInfo(
					SystemConfig.context.getPackageName(), PackageManager.GET_META_DATA);
			MDTAppVersion = String.format("%s.%s", packageInfo.versionName, packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException nnfe) {
			Logger.log(5, "Error retrieving package info", nnfe);
		}
		Logger.log(2, "App Version: {}", MDTAppVersion);
	}
}
