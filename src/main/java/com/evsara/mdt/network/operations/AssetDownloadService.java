package com.evsara.mdt.network.operations;

import java.util.Date;

/**
 * One candidate asset download service: its URL, its position in the service list, and its error
 * counts. The counts are protected so AssetDownloadUrl can increment them directly.
 */
public class AssetDownloadService {
	private String url;
	protected int	totalErrorCnt;
	/**
	 * Reset to 0 for each new service list and on failover. It can also be set to -5 after the
	 * proxy is turned off, so it is not bounded below by zero.
	 */
	protected int	sessionErrorCnt;
	private Date	activitySessionStartTime;
	private Date	activitySessionEndTime;
	/**
	 * Equals this entry's position in the service list; compared against the active index to tell
	 * whether an error belongs to the active service.
	 */
	private int		index;
	
	
	/**
	 * @return the url 
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return the totalErrorCnt
	 */
	public int getTotalErrorCnt() {
		return totalErrorCnt;
	}
	/**
	 * @param totalErrorCnt the totalErrorCnt to set
	 */
	public void setTotalErrorCnt(int totalErrorCnt) {
		this.totalErrorCnt = totalErrorCnt;
	}
	/**
	 * @return the activitySessionStartTime
	 */
	public Date getActivitySessionStartTime() {
		return activitySessionStartTime;
	}
	/**
	 * @param activitySessionStartTime the activitySessionStartTime to set
	 */
	public void setActivitySessionStartTime(Date activitySessionStartTime) {
		this.activitySessionStartTime = activitySessionStartTime;
	}
	/**
	 * @return the activitySessionEndTime
	 */
	public Date getActivitySessionEndTime() {
		return activitySessionEndTime;
	}
	/**
	 * @param activitySessionEndTime the activitySessionEndTime to set
	 */
	public void setActivitySessionEndTime(Date activitySessionEndTime) {
		this.activitySessionEndTime = activitySessionEndTime;
	}
	/**
	 * @return the sessionErrorCnt
	 */
	public int getSessionErrorCnt() {
		return sessionErrorCnt;
	}
	/**
	 * @param sessionErrorCnt the sessionErrorCnt to set
	 */
	public void setSessionErrorCnt(int sessionErrorCnt) {
		this.sessionErrorCnt = sessionErrorCnt;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	public String toString() {
		return String.format("url:%s totalErrorCnt:%s activitySessionStartTime:%s activitySessionEndTime:%s index:%d sessionErrorCnt;%d", 
				url, totalErrorCnt, activitySessionStartTime, activitySessionEndTime, index, sessionErrorCnt);
	}

}
