/*
 * The 36-byte IDT variant of the ordinate header. Its local call id is 16 bytes wide at offsets 8
 * to 23, followed by group at 24, answer item at 28 and recording time at 32. Parsing checks only
 * the magic and not the array length, while the no-argument constructor allocates the full length
 * and stamps the magic.
 */
package com.telnoria.common.audio.header;

import java.math.BigInteger;

public class IdtHeader extends BaseOrdinateHeader {
    public static final int LENGTH = 36;
    public IdtHeader(byte[] headerData)
    {
        super(headerData);
        m_magic = getIntValue(0);
        if (m_magic!=IDT_MAGIC)
            throw new IllegalArgumentException("Invalid magic for an IDT header "+m_magic);
    }

    public IdtHeader()
    {
        m_headerData = new byte[LENGTH];
        m_magic=IDT_MAGIC;
        setIntvalue(0,m_magic);
    }
    
    /**
     * Reads the 16 bytes as a signed two's-complement number, so a set high bit at offset 8 gives
     * a negative id.
     */
    public BigInteger getLocalCallId() {
        // 16 bytes starting from byte offset 8
    	byte[] idBytes = new byte[16];
    	System.arraycopy(m_headerData, 8, idBytes, 0, 16);
    	return new BigInteger(idBytes);
    }

    public void setLocalCallId(int value) {
    	// The int is widened to long first; the base setter then sign-extends it across all 16
    	// bytes, so -1 fills offsets 8 to 23 with 0xFF.
    	setLocalCallId(BigInteger.valueOf((long)value));
    }

    
	public int getGroupId() {
		return getIntValue(24);
	}

	public void setGroupId(int groupId) {
		setIntvalue(24, groupId);
	}

	public int getAnsItemId() {
		return getIntValue(28);
	}

	public void setAnsItemId(int ansItemId) {
		setIntvalue(28, ansItemId);
	}

	public long getRecordingTime() {
		return get4ByteLongValue(32);
	}

	public void setRecordingTime(long recordingTime) {
		set4ByteLongValue(32, recordingTime);
	}
}
