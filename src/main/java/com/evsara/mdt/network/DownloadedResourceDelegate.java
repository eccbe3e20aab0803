package com.evsara.mdt.network;

/**
 * Listener type of NetworkMgr's resource downloads.
 */
public interface DownloadedResourceDelegate {
}
