package com.evsara.mdt.network.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.UrlConnection;

import java.io.IOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class for implementing reachability functionality of the MDT SDK. Deals with the internet reachability of the mobile device. 
 * Provides methods for checking reachability and for shutting down the monitoring.
 * Pings the primary/secondary servers to assess if they are reachable. Transfer permission requests will block the
 * calling thread under certain conditions e.g. when no internet connectivity is available.
 *
 */
public class Reachability extends BroadcastReceiver
{
	
	/**
	 * Enumeration for the reachability status of the network.
	 * 
	 *
	 */
	public static enum ReachabilityStatus {NotReachable(NotReachable_ID(), "No Reachable"), ReachableViaWiFi(ReachableViaWiFi_ID(), "Reachable via WiFi"),
		/**
		 * The codes are NotReachable 0, WiFi 1, WAN 2 and Unknown -1. Only the code is read in
		 * this file, for logging.
		 */
		ReachableViaWAN(ReachableViaWAN_ID(), "Reachable via WAN"), UnknownStatus(UnknownStatus_ID(), "Unknown Status");		
		
		final public static int NotReachable_ID(){return 0;}
		final public static int ReachableViaWAN_ID(){return 2;}
		final public static int ReachableViaWiFi_ID(){return 1;}
		final public static int UnknownStatus_ID(){return -1;}
		
		ReachabilityStatus(int code, String msg)
		{
			this.code = code;
			this.msg = msg;
			return;
		}
		
		private int code;
		private String msg;
	}
	
	/**
	 * Lazily created singleton, shared by every caller of getInstance.
	 */
	private static Reachability mdtReachability;
	private boolean isAccessOverWANPermitted;
	private boolean isInternetReachable;
	private boolean isPrimaryServerReachable;
	private boolean isSecondaryServerReachable;
	private String primaryServerHostname;
	private String secondaryServerHostname;
	/**
	 * This stays null until checkNetworkStatus first runs. Switching on it in
	 * logInternetReachability before then throws NullPointerException.
	 */
	ReachabilityStatus reachabilityStatus;
	private boolean isShutdown;
	/**
	 * One lock and condition pair per resource. getTransferPermission waits on them;
	 * checkNetworkStatus and shutdown signal them.
	 */
	private Lock internetAvailableLock;
	private Condition internetAvailableCondition;
	private Lock primaryServerAvailableLock;
	private Condition primaryServerAvailableCondition;
	private Lock secondaryServerAvailableLock;
	private Condition secondaryServerAvailableCondition;
	public ReachabilityListener listener;
	
	public interface ReachabilityListener
	{
		void onNetworkAvailable();
		void onNetworkUnavailable();
	}

	private Reachability()
	{

		isShutdown = false;
		// WAN access is permitted until it is changed programmatically.
		isAccessOverWANPermitted = true;
		internetAvailableLock = new ReentrantLock();
		internetAvailableCondition = internetAvailableLock.newCondition();
		primaryServerAvailableLock = new ReentrantLock();
		primaryServerAvailableCondition = primaryServerAvailableLock.newCondition();
		secondaryServerAvailableLock = new ReentrantLock();
		secondaryServerAvailableCondition = secondaryServerAvailableLock.newCondition();		
		
		return;
	}
	
	/**
	 * Static method to get the Reachability controller instance.
	 * @return	Instance of this class
	 */
	public static Reachability getInstance()
	{
		// Synchronizing on the class lets concurrent first calls create only one instance.
		synchronized (Reachability.class)
		{
			if (mdtReachability == null)
				mdtReachability = new Reachability();
		}

		return mdtReachability;
	}
	
	public boolean isAccessOverWANPermitted()
	{
		return isAccessOverWANPermitted;
	}

	public void setIsAccessOverWANPermitted(boolean b)
	{
		isAccessOverWANPermitted = b;
	}

	/**
	 * Indicates if internet is reachable.
	 * @return	true if Internet is reachable
	 */
	public boolean isInternetReachable()
	{
		return isInternetReachable;
	}

	/**
	 * Indicates if the internet is effective accessible depending on whether there is no Internet
	 * or if access over WAN is permitted. Access over WAN is permitted by default and is only
	 * allowed to be changed programmatically.
	 * @return	true if can access Internet
	 */
	public boolean isInternetEffectivelyReachable()
	{
		if (! isInternetReachable())
			return false;
		
		// This reduces to: reachable unless WAN is disallowed and the current status is WAN. A
		// null or Unknown status counts as reachable.
		if (isAccessOverWANPermitted ||
				(! isAccessOverWANPermitted && (reachabilityStatus != ReachabilityStatus.ReachableViaWAN)))
		{
			return true;
		}
		
		return false;
	}
	
	@Override
    public void onReceive(Context context, Intent intent)
	{
		Logger.log(3, "notification of change in network state");
		// State is refreshed before the listener runs, so the listener sees the new status.
		checkNetworkStatus();
		if(listener != null)
		{
			if(isInternetEffectivelyReachable())
			{
				listener.onNetworkAvailable();
			}
			else
			{
				listener.onNetworkUnavailable();
			}
		}
    }

	
	/**
	 * Shuts down the activity monitoring service being performed by this and attempts to unblock
	 * any thread that is blocked waiting for connectivity.
	 */
	public void shutdown()
	{
		// Each signalAll must hold its own lock, as Condition requires. Woken waiters proceed with
		// permission whatever the current reachability.
		isShutdown = true;
		internetAvailableLock.lock();
		internetAvailableCondition.signalAll();
		internetAvailableLock.unlock();
		primaryServerAvailableLock.lock();
		primaryServerAvailableCondition.signalAll();
		primaryServerAvailableLock.unlock();
		secondaryServerAvailableLock.lock();
		secondaryServerAvailableCondition.signalAll();
		secondaryServerAvailableLock.unlock();
		Logger.log(4, "shutting down reachability, unblocks all download and upload threads ...");
		return;
	}

	/**
	 * Logs the Internet reachability during tests.
	 */
	public void logInternetReachability()
	{
		switch (reachabilityStatus)
		{
			case NotReachable:
				Logger.log(3, "No Internet connection");
				break;
			case ReachableViaWiFi:
				Logger.log(3, "Internet reachable via WiFi");
				break;
			case ReachableViaWAN:
				if (isInternetEffectivelyReachable())
					Logger.log(3, "Internet reachable via WAN");
				else
					Logger.log(3, "No Effective Internet connection permitted, but reachable via WAN");					
				break;
			default:
				Logger.log(3, "Unknown Status");
		}
	}
	

	/**
	 * Logs the reachability of primary and secondary servers.
	 */
	public void logServicesReachability()
	{
		if (isPrimaryServerReachable())
			Logger.log(3, "primary server {} reachable", getPrimaryServerHostname());
		else
			Logger.log(3, "primary server {} NOT reachable", getPrimaryServerHostname());

		if (isSecondaryServerReachable())
			Logger.log(3, "secondary server {} reachable", getSecondaryServerHostname());
		else
			Logger.log(3, "secondary server {} NOT reachable", getSecondaryServerHostname());
			
		return;
	}
	
	
	/**
	 * Logs both internet and services (primary/secondary) reachability.
	 */
	public void logReachability()
	{
		logInternetReachability();
		logServicesReachability();
		return;
	}

	
	/**
	 * Uses {@link UrlConnection#ping(String)} to check if a service  is reachable and returns the result as
	 * boolean true on success. Also logs the result.
	 * @param url		The url of the service to ping
	 * @return			reachability to the service
	 * @throws IOException		if failure in underlying ping functionality
	 */
	public boolean pingService(String url) throws IOException
	{
		boolean isReachable;
		
		UrlConnection urlConn = new UrlConnection();
		// A fresh connection per ping; isTransferOK alone decides the result.
		isReachable = urlConn.ping(url).isTransferOK();

		if (isReachable)
			Logger.log(2, "successful ping for service:{}", url);
		else
			Logger.log(2, "service not reachable:{}", url);
		
		return isReachable;
	}

	/**
	 * Uses {@link #getReachabilityStatus(Context)} to find the status.
	 * @return	Status of reachability of network
	 */
	public ReachabilityStatus getReachabilityStatus()
	{
		return getReachabilityStatus(null);
	}
	
	private ReachabilityStatus getReachabilityStatus(@Nullable Context context)
	{
		// Falls back to SystemConfig.context, which must be non-null by then.
		if (context == null)
			context = SystemConfig.context;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// WiFi is checked first, so a device connected to both WiFi and mobile reports
		// ReachableViaWiFi.
		NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		Boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		
		if (isConnected)
			return ReachabilityStatus.ReachableViaWiFi;
		
		activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		isConnected = activeNetwork != null && activeNetwork.isConnected();
		
		if (isConnected)
			return ReachabilityStatus.ReachableViaWAN;
		
		return ReachabilityStatus.NotReachable;
	}
	
	public void checkNetworkStatus()
	{
		if (isShutdown)
		{
			Logger.log(4, "shutdown requested, ignoring changes to the network");
		}
		
		Logger.log(2, "state changed");
		// getReachabilityStatus yields only the three concrete values, so this call never reaches
		// the default branch.
		reachabilityStatus = getReachabilityStatus();
		
		switch (reachabilityStatus)
		{
			case NotReachable:
				Logger.log(2, "not reachable");
				setIsInternetReachable(false);
				setIsPrimaryServerReachable(false);
				setIsSecondaryServerReachable(false);
				break;
			case ReachableViaWiFi:
				Logger.log(2, "reachable via WiFi");
				setIsInternetReachable(true);
				break;
			case ReachableViaWAN:
				Logger.log(2, "reachable via WAN");
				setIsInternetReachable(true);
				break;
			default:
				Logger.log(4, "unknown network status:{}", reachabilityStatus.code);
				setIsInternetReachable(true);
		}
		
		// On WAN with WAN access disallowed, the server flags are forced false, so threads waiting
		// on servers stay blocked.
		if ( !isInternetEffectivelyReachable())
		{
			Logger.log(1, "internet effectively not reachable, setting 'unreachable flags' for primary/secondary servers");
			setIsPrimaryServerReachable(false);
			setIsSecondaryServerReachable(false);
		}

		else
		{
			Logger.log(1, "network effectively reachable, releasing threads blocked on Internet availability");
			internetAvailableLock.lock();
			internetAvailableCondition.signalAll();
			internetAvailableLock.unlock();
			
			// Android forbids network I/O on the main thread, so the pings are skipped and both
			// servers are assumed reachable.
			if (com.evsara.mdt.system.System.isExecutionOnMainThread())
			{
				Logger.log(4, "cannot check if servers reachable - execution on main thread");
				Logger.log(3, "assuming servers are reachable");
				setIsPrimaryServerReachable(true);
				setIsSecondaryServerReachable(true);
			}
			else
			{
				try
                {
					// Cleared first so that an IOException from the ping leaves the flag false.
					setIsPrimaryServerReachable(false);
					setIsPrimaryServerReachable(pingService(getPrimaryServerHostname()));
                }

				catch (IOException e)
				{
					Logger.log(5, "handling and ignoring IOException in pinging primary server:{}", e.getMessage());
				}

                try
                {
					setIsSecondaryServerReachable(false);
					setIsSecondaryServerReachable(pingService(getSecondaryServerHostname()));
                }

				catch (IOException e)
				{
					Logger.log(5, "handling and ignoring IOException in pinging secondary server:{}", e.getMessage());
				}
			}
			
			// Waiters are signalled only for reachable servers; others keep waiting for a later
			// network change.
			if (isPrimaryServerReachable())
			{
				primaryServerAvailableLock.lock();
				primaryServerAvailableCondition.signalAll();
				primaryServerAvailableLock.unlock();
			}
			if (isSecondaryServerReachable())
			{
				secondaryServerAvailableLock.lock();
				secondaryServerAvailableCondition.signalAll();
				secondaryServerAvailableLock.unlock();
			}
		}
	
		logReachability();
	}

	
	/**
	 * Main method for apps to use for checking service reachability. If the service is served by one of
	 * the two configured servers, that server is checked by {@link #pingService(String)}; otherwise the
	 * service is assumed to be reachable as long as the Internet is effectively reachable.
	 * @param url	The url of the service to be accessed
	 * @return		true if the service is currently reachable
	 * @throws IOException		if failure in underlying ping functionality
	 */
	public boolean isServiceReachable(String url) throws IOException
	{
		if ( !isInternetEffectivelyReachable())
			return false;
					
		// The matched hostname is pinged, not the full service url.
		String serverHostname = getServerHostname(url);
		if (serverHostname != null)
		{
			Logger.log(2, "pinging active service: ... {}", serverHostname);
			return pingService(serverHostname);
		}

		Logger.log(4, "service:{} not served by primary/secondary server, Internet reachable so service assumed to be reachable too", url);
			
		return true;
	}

	
	/**
	 * Serves as gatekeeper method which blocks a calling thread until the service can be safely accessed as
	 * determined by Reachability. This will depend on whether the primary, secondary or no server can serve
	 * the url, and whether the resource is reachable from the perspective of mdt. 
	 * @param txServiceUrl		The service url requested by the test
	 * @param testId			identification of the calling thread, used for logging
	 * @return					always true
	 */
	public boolean getTransferPermission(String txServiceUrl, String testId)
	{
		// The primary is checked first, so a url containing both hostnames is treated as primary.
		// The flag is read under the same lock that the signaller takes, and await releases it
		// atomically, so a signal sent after the check is not lost.
		if (isServiceOnPrimaryServer(txServiceUrl))
		{
			primaryServerAvailableLock.lock();
			if (isPrimaryServerReachable())
				Logger.log(1, "primary server {} available, transfer permission granted for thread:{}", getPrimaryServerHostname(), testId);
			else
			{
				Logger.log(3, "primary server {} NOT available, thread:{} waiting for connectivity", getPrimaryServerHostname(), testId);
				while (!isPrimaryServerReachable() && !isShutdown)
					primaryServerAvailableCondition.awaitUninterruptibly();
				Logger.log(3, "primary server {} available now, thread:{} granted transfer permissions", getPrimaryServerHostname(), testId);
			}
			
			primaryServerAvailableLock.unlock();
		}
		
		else if (isServiceOnSecondaryServer(txServiceUrl))
		{
			secondaryServerAvailableLock.lock();
			if (isSecondaryServerReachable())
				Logger.log(1, "secondary server {} available, transfer permission granted for thread:{}", getSecondaryServerHostname(), testId);
			else
			{
				Logger.log(3, "secondary server {} NOT available, thread:{} waiting for connectivity", getSecondaryServerHostname(), testId);
				while (!isSecondaryServerReachable() && !isShutdown)
					secondaryServerAvailableCondition.awaitUninterruptibly();
				Logger.log(3, "secondary server {} available now, thread:{} granted transfer permissions", getSecondaryServerHostname(), testId);
			}
			
			secondaryServerAvailableLock.unlock();
		}

		else
		{
			// service from a third party, no serving server, use overall Internet cond variable
			
			Logger.log(2, "no backing server for this url:{} ... will use on the Internet cond variable", txServiceUrl);
			internetAvailableLock.lock();
			if (isInternetEffectivelyReachable())
				Logger.log(1, "internet effectively available, transfer permission granted for thread:{}", testId);
			else
			{
				Logger.log(3, "internet effectively NOT available, thread:{} waiting for connectivity", testId);
				while (!isInternetEffectivelyReachable() && !isShutdown)
					internetAvailableCondition.awaitUninterruptibly();
				Logger.log(3, "internet available, thread:{} granted transfer permissions", testId);
			}
			
			internetAvailableLock.unlock();			
		}
		
		return true;
	}
	

	/**
	 * Treats null and strings shorter than 5 characters as empty urls.
	 */
	public boolean isUrlEmpty(String urlStr)
	{
		// Null or under five characters counts as empty: "abcd" is empty, "a.com" is not.
		if (urlStr == null)
			return true;
		
		if (urlStr != null && urlStr.length() < 5)
			return true;
		
		return false;
	}
	
	/**
	 * Simple utility function to find the server hostname which is serving the given url.
	 * @param txServiceUrl		The url of service to check from
	 * @return					The hostname of the server which serves this url
	 */
	public String getServerHostname(String txServiceUrl)
	{
		if (isUrlEmpty(txServiceUrl))
			return null;
		
		// Matching is by substring: any url whose text contains the hostname counts as served by
		// it.
		if ( !isUrlEmpty(getPrimaryServerHostname()) && txServiceUrl.contains(getPrimaryServerHostname()))
			return getPrimaryServerHostname();
		
		if ( !isUrlEmpty(getSecondaryServerHostname()) && txServiceUrl.contains(getSecondaryServerHostname()))
			return getSecondaryServerHostname();
		
		return null;
	}
	
	/**
	 * Checks if service url is part of/hosted by primary server or not using the service url.
	 * @param txServiceUrl		The url of service to check from
	 * @return					true if the service is present on primary server
	 */
	public boolean isServiceOnPrimaryServer(String txServiceUrl)
	{
		if (isUrlEmpty(txServiceUrl))
			return false;
		
		if ( !isUrlEmpty(getPrimaryServerHostname()) && txServiceUrl.contains(getPrimaryServerHostname()))
			return true;
		
		return false;
	}

	/**
	 * Checks if service url is part of/hosted by secondary server or not using the service url.
	 * @param txServiceUrl		The url of service to check from
	 * @return					true if the service is present on secondary server
	 */
	public boolean isServiceOnSecondaryServer(String txServiceUrl)
	{
		if (isUrlEmpty(txServiceUrl))
			return false;
		
		if ( !isUrlEmpty(getSecondaryServerHostname()) && txServiceUrl.contains(getSecondaryServerHostname()))
			return true;
		
		return false;
	}

	public String getSecondaryServerHostname()
	{
		return secondaryServerHostname;
	}


	public void setSecondaryServerHostname(String secondaryServerHostname)
	{
		this.secondaryServerHostname = secondaryServerHostname;
	}


	public boolean isPrimaryServerReachable()
	{
		return isPrimaryServerReachable;
	}


	public void setIsPrimaryServerReachable(boolean isPrimaryServerReachable)
	{
		this.isPrimaryServerReachable = isPrimaryServerReachable;

	}
	
	public void setIsInternetReachable(boolean b)
	{
		isInternetReachable = b;
	}

	public String getPrimaryServerHostname()
	{
		return primaryServerHostname;
	}


	public void setPrimaryServerHostname(String primaryServerHostname)
	{
		this.primaryServerHostname = primaryServerHostname;
		Logger.log(1, "primary server hostname set to:{}", primaryServerHostname);
	}


	public boolean isSecondaryServerReachable()
	{
		return isSecondaryServerReachable;
	}


	public void setIsSecondaryServerReachable(boolean isSecondaryServerReachable)
	{
		this.isSecondaryServerReachable = isSecondaryServerReachable;
		Logger.log(1, "secondary server hostname set to:{}", secondaryServerHostname);
	}

}
