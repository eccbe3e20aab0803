/*
 * Contract for ordinate headers, whose variants are distinguished by the 4-byte magic constants
 * declared here. Callers can read and write the sat id, local call id, group, answer item and
 * recording time, and take the raw bytes. Local call ids travel as BigInteger because one variant
 * stores them wider than a long.
 */
package com.telnoria.common.audio.header;

import java.math.BigInteger;

public interface OrdinateHeader
{
	public static final int PEARSON_MAGIC = 0x70656172;//"pear"
	
	public static final int IDT_MAGIC = 0x69647462;  //"idtb"
	public static final int SAT_MAGIC = 0x6f726469;  //"ordi"

	public abstract BigInteger getLocalCallId();

	public abstract int getMagic();
	
	public abstract int getSatId();

	/**
	 * Accepts values wider than an int for headers whose local call field exceeds 4 bytes.
	 */
	public abstract void setLocalCallId(BigInteger localCallIdLong);

	public abstract void setLocalCallId(int localCallId);
	
    public abstract void setSatId(int satId);
    
	public abstract void setGroupId(int grp);
	
	public abstract void setAnsItemId(int ansItem);
	
	public abstract void setRecordingTime(long recordingTime);

	public abstract int getGroupId();

	public abstract int getAnsItemId();
	
	/**
	 * Returned as long so a 4-byte unsigned value keeps its full range.
	 */
	public abstract long getRecordingTime();
	
	public abstract byte[] toByteArray();

    String getMagicAscii();
}
