package com.evsara.mdt.archiver;

/**
 * The log archiver: its class is the lock shared by the code that reads the archived log folders.
 */
public class ArchiveMgr {
}
