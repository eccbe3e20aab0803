/*
 * Prepares the writable config files at startup: each bundled plist asset is copied into the
 * execution config directory when that copy is missing or carries another app version.
 * NetworkConfig and AppConfig are then pointed at that directory and created. setExecConfigDirPath
 * and SystemConfig.assetManager must both be set before init runs.
 */
package com.evsara.mdt.config;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.PFileUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class Config {
	
    private static org.slf4j.Logger logger = LoggerFactory.getLogger(com.evsara.mdt.logger.Logger.class);
	private static String configDirPath = null;
	private static String execConfigDirPath = null;
	
	private static Map plistDict = null;
	
    public static void setConfigDirPath(String path) {
        configDirPath = path;
    }
	
    public static void setExecConfigDirPath(String path) {
        execConfigDirPath = path;
    }

	public static void init() {
		
		Logger.log(2, "execution config path {}", execConfigDirPath);

		// Both copies share one try, so an IOException on the app file skips the network file; the
		// error is logged and the two singletons are still created from whatever files exist.
		try {
			versionCheckAndOverwriteConfigFile(AppConfig.getAppConfigFilename());
			versionCheckAndOverwriteConfigFile(NetworkConfig.getNetworkConfigFilename());
		} catch (IOException e) {
			Logger.log(5, "Error opening file {}:- {}", AppConfig.getAppConfigFilename(), e.getMessage());
		}
		NetworkConfig.setConfigDirPath(execConfigDirPath);
		NetworkConfig.getInstance();

		AppConfig.setConfigDirPath(execConfigDirPath);
		AppConfig.getInstance();

	}
	
	/**
	 * Copies the asset when the target file is absent, or when its "version" is missing or differs
	 * from the app version. A present file whose dictionary comes back null is kept. The asset
	 * stream is closed once PFileUtility has been built from it, and srcDict is then taken from
	 * that object.
	 */
	private static void versionCheckAndOverwriteConfigFile(String configFileName) throws IOException {
		InputStream srcFileStream = SystemConfig.assetManager.open(configFileName);
		String outFilePath = execConfigDirPath +"/"+ configFileName;
		
		PFileUtility pFile = new PFileUtility(srcFileStream);
		srcFileStream.close();
		NSDictionary srcDict = pFile.getPlistDict();
		boolean shouldOverwriteFile = true;
		
		if(FileMgr.fileExists(outFilePath)) {
			PFileUtility outPFile = new PFileUtility(outFilePath);
			
			NSDictionary outFileDict = outPFile.getPlistDict();
			
			if(outFileDict != null)
			{
			    NSObject version = outFileDict.get("version");
			
		    	if(version != null && version.toString().equals(com.evsara.mdt.system.System.getAppVersion()))
		    		shouldOverwriteFile = false;
			}
			else {
				shouldOverwriteFile = false;
			}
		}else {
			Logger.log(2, "making writable copy of config file:%s to:%s", configFileName, outFilePath);
		}
		
		if(shouldOverwriteFile)
			new PFileUtility(srcDict, outFilePath);
	}
}
