/*
 * Snapshots memory figures into static fields. gatherAppMemoryStats reads the Java heap in use and
 * keeps previous, delta and peak values. gatherDevMemoryStats asks the ActivityManager for device
 * totals, and getMemoryStatsInString runs both and formats the results. The fields are class-wide,
 * so every caller sees and moves the same previous/current baseline.
 */
package com.evsara.mdt.utils;

import android.app.Activity;
import android.app.ActivityManager;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.filesystem.FileMgr;

public class SystemMemoryUtils extends Activity {
	
	static long appCurrResidentMemUsage = 0; // in bytes.
	static long appPrevResidentMemUsage = 0; // in bytes.
	static long appDeltaResidentMemUsage = 0; // in bytes.
	static long appMaxResidentMemUsage = 0; // in bytes.
	static long appVirtualmemory = 0; // in bytes.
	
	static long devTotalMemory = 0; // in bytes.
	static long devFreeMemory = 0; // in bytes.
	static long devInUseMemory = 0; // in bytes.
	
	
	public static long getAppCurrResidentMemUsage() {
		return appCurrResidentMemUsage;
	}
	
	public static long getAppDeltaResidentMemUsage() {
		return appDeltaResidentMemUsage;
	}
	
	public static long getAppMaxResidentMemUsage() {
		return appMaxResidentMemUsage;
	}
	
	public static long getAppPrevResidentMemUsage() {
		return appPrevResidentMemUsage;
	}
	
	public static long getAppVirtualmemory() {
		return appVirtualmemory;
	}
	
	public static long getDevFreeMemory() {
		return devFreeMemory;
	}
	
	public static long getDevInUseMemory() {
		return devInUseMemory;
	}
	
	public static long getDevTotalMemory() {
		return devTotalMemory;
	}
	
	
	
	public static boolean gatherAppMemoryStats() {
		
		//
		// Memory usage is taken from the Java runtime's heap figures.
		//
		Runtime runtime = Runtime.getRuntime();
		// Shifting current into previous before the new reading makes the delta relative to the
		// last gather call from any caller; on the first call previous is 0, so the delta equals
		// the whole reading.
		appPrevResidentMemUsage = appCurrResidentMemUsage;
		appCurrResidentMemUsage =  runtime.totalMemory() - runtime.freeMemory();
		// Can be negative when the heap shrank; e.g. 8 MB then 6 MB gives prev 8 MB, delta -2 MB,
		// and max stays 8 MB.
		appDeltaResidentMemUsage = appCurrResidentMemUsage - appPrevResidentMemUsage;
		appMaxResidentMemUsage = (appMaxResidentMemUsage < appCurrResidentMemUsage)
									? appCurrResidentMemUsage:appMaxResidentMemUsage;
		return true;
	}
	
	public static boolean gatherDevMemoryStats() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();   
		// SystemConfig.context must be set before this runs; ACTIVITY_SERVICE is the constant
		// inherited through Activity from Context.
		ActivityManager actMgr = (ActivityManager)SystemConfig.context.getSystemService(ACTIVITY_SERVICE);
		actMgr.getMemoryInfo(memInfo);
		devTotalMemory = memInfo.totalMem;
		devFreeMemory = memInfo.availMem;
		devInUseMemory = memInfo.availMem;
		// In-use is total minus available, e.g. 4 GB total and 1.5 GB available gives 2.5 GB.
		devInUseMemory = devTotalMemory - devFreeMemory;
		return true;
	}
	
	public static String getMemoryStatsInString() {
		// Each call gathers both sets again, so calling this also moves the app delta baseline.
		if(gatherAppMemoryStats() && gatherDevMemoryStats()) {
			return String.format("resident memory:%s " +
							 "curr/prev resident memory delta:%s " +
							 "max resident memory:%s " +
							 "virtual memory:%s " +
							 "free dev memory:%s " +
							 "total dev memory:%s",
							FileMgr.getSpaceInString(getAppCurrResidentMemUsage()),
							FileMgr.getSpaceInString(getAppDeltaResidentMemUsage()),
							FileMgr.getSpaceInString(getAppMaxResidentMemUsage()),
							FileMgr.getSpaceInString(getAppVirtualmemory()),
							FileMgr.getSpaceInString(getDevFreeMemory()),
							FileMgr.getSpaceInString(getDevTotalMemory()));
		}
		return "Not Available";
	}
}
