/*
 * The 24-byte "jungchul" variant of the ordinate header, with 4-byte fields after the magic and
 * sat id: local call id at 8, group at 12, answer item at 16 and recording time at 20. The
 * byte-array constructor validates only the magic, while the no-argument one allocates 24 bytes
 * and writes the magic.
 */
package com.telnoria.common.audio.header;

import java.math.BigInteger;

public class JungchulHeader extends BaseOrdinateHeader
{
	public static final int LENGTH = 24;
	
	public static final int JUNGCHUL_MAGIC = 0x6A756368;

	public JungchulHeader(byte[] headerData)
	{
		super(headerData);
		m_magic = getIntValue(0);
        if (m_magic!=JUNGCHUL_MAGIC)
            throw new IllegalArgumentException("Invalid magic for a jungchull header "+m_magic);
	}
	
	public JungchulHeader()
    {
        m_headerData = new byte[LENGTH];
        m_magic=JUNGCHUL_MAGIC;
        setIntvalue(0,m_magic);
    }
	
	public BigInteger getLocalCallId()
	{
		// Read as unsigned, so after setLocalCallId(-1) this returns 4294967295, not -1.
		return BigInteger.valueOf(get4ByteLongValue(8));
	}

	public void setLocalCallId(int localCallId)
	{
		setIntvalue(8, localCallId);
	}

	public int getGroupId()
	{
		return getIntValue(12);
	}

	public void setGroupId(int groupId)
	{
		setIntvalue(12, groupId);
	}

	public int getAnsItemId()
	{
		return getIntValue(16);
	}

	public void setAnsItemId(int ansItemId)
	{
		setIntvalue(16, ansItemId);
	}

	public long getRecordingTime()
	{
		return get4ByteLongValue(20);
	}

	public void setRecordingTime(long recordingTime)
	{
		set4ByteLongValue(20, recordingTime);
	}
}
