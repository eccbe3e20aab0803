/*
 * Shared base for fixed-layout binary headers that keep their bytes in one array and read or write
 * fields in place. The layout is big-endian, with the magic at offset 0, the sat id at 4 and the
 * local call id starting at 8; subclasses set the magic, pick the array length and map the
 * remaining fields. toByteArray returns the live array, so later setter calls still change bytes
 * already handed out. toString labels the fields differently for PearsonHeader and renders the
 * recording time as epoch seconds.
 */
package com.telnoria.common.audio.header;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

public abstract class BaseOrdinateHeader implements OrdinateHeader {

	/**
	 * Cached by subclass constructors; getMagic returns this value and does not re-read offset 0.
	 */
	protected int m_magic;
	
	/**
	 * Left null by the no-argument constructor; subclasses must assign it before any accessor is
	 * used.
	 */
	protected byte[] m_headerData;
	
	public static final int LOCAL_CALL_OFFSET = 8;
	
	public BaseOrdinateHeader(byte[] headerData) {
		super();
		m_headerData = headerData;
	}

	public BaseOrdinateHeader() {
		super();
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Ordinate Header [");
		sb.append("magic:");
		sb.append(getMagic());
		sb.append(" (");
		sb.append(getMagicAscii());
		sb.append(")");
		sb.append(", ");
		
		sb.append("satid:");
		sb.append(getSatId());
		sb.append(", ");
		if (this instanceof PearsonHeader)
        {
            sb.append("regid:");
            sb.append(getLocalCallId());
            sb.append(", ");
            sb.append("accessionid:");
            sb.append(getGroupId());
            sb.append(", ");
            sb.append("accessionrev:");
            sb.append(getAnsItemId());
            sb.append(", ");
        }
		else
		{
			sb.append("localcall:");
			sb.append(getLocalCallId());
			sb.append(", ");
			sb.append("grp:");
			sb.append(getGroupId());
			sb.append(", ");
			sb.append("item:");
			sb.append(getAnsItemId());
			sb.append(", ");
		}
		sb.append("rectime:");
		// Recording time is treated as seconds since the epoch, hence the multiplication by 1000
		// to get the milliseconds Date expects.
		sb.append(new Date(getRecordingTime() * 1000));
		sb.append("]");
				
		return sb.toString();
	}

	public int getMagic() {
		return m_magic;
	}

	public int getSatId() {
		return getIntValue(4);
	}

	public void setSatId(int satId) {
		setIntvalue(4, satId);
	}

	public byte[] toByteArray() {
		return m_headerData;
	}

	/**
	 * Writes the value right-aligned and sign-extended into the local call field at offset 8:
	 * 16 bytes for an IDT header, 4 for the others.
	 */
	public void setLocalCallId(BigInteger localCall) {
		// Example with width 4 and value -2: toByteArray gives one byte 0xFE, so offsets 8 to 10
		// are filled with 0xFF and 0xFE goes to offset 11.
		int width = (this instanceof IdtHeader) ? 16 : 4;
		byte[] bytes = localCall.toByteArray();
		// A value longer than the width keeps only its low-order width bytes, because the copy
		// starts at bytes.length - n.
		int n = Math.min(bytes.length, width);
		Arrays.fill(m_headerData, LOCAL_CALL_OFFSET, LOCAL_CALL_OFFSET + width - n, (byte) (localCall.signum() < 0 ? -1 : 0));
		System.arraycopy(bytes, bytes.length - n, m_headerData, LOCAL_CALL_OFFSET + width - n, n);
	}
	
	protected int getIntValue(int offset)
    {
        // Big-endian: bytes 00 00 01 02 give 258; masking with 0xFF stops sign extension of each
        // byte.
        return (m_headerData[offset]&0xFF)<<24 |
            (m_headerData[offset+1]&0xFF)<<16 |
            (m_headerData[offset+2]&0xFF)<<8 |
            (m_headerData[offset+3]&0xFF);
    }
    
	protected void setIntvalue(int offset, int value)
    {
        // The unsigned shift leaves the top byte, and the cast keeps only its low 8 bits.
        m_headerData[offset] = (byte) (value >>> 24);
        m_headerData[offset+1] = (byte)(value>>>16&0xFF);
        m_headerData[offset+2] = (byte)(value>>>8&0xFF);
        m_headerData[offset+3] = (byte)(value&0xFF);
    }
    
	protected long get4ByteLongValue(int offset)
    {
        // Unlike getIntValue this yields an unsigned value from 0 to 4294967295, so bytes FF FF FF
        // FF give 4294967295 rather than -1.
        return (long)(m_headerData[offset]&0xFF)<<24 |
        	(long)(m_headerData[offset+1]&0xFF)<<16 |
        	(long)(m_headerData[offset+2]&0xFF)<<8 |
        	(long)(m_headerData[offset+3]&0xFF);
    }
    
	protected void set4ByteLongValue(int offset, long value)
    {
        // Only the low 32 bits of the long are stored; higher bits are silently dropped.
        m_headerData[offset] = (byte)(value>>24);
        m_headerData[offset+1] = (byte)(value>>16&0xFF);
        m_headerData[offset+2] = (byte)(value >> 8 & 0xFF);
        m_headerData[offset+3] = (byte)(value&0xFF);
    }

    public String getMagicAscii()
    {
        // Zero or negative magics yield null. Otherwise each pair of hex digits becomes one byte,
        // so only length/2 bytes are produced.
        String magicHex = (m_magic>0) ? Integer.toHexString(m_magic) : null;
        String ret = null;
        if (magicHex!=null && magicHex.length()>0)
        {
            byte[] bytes = new byte[magicHex.length()/2];
            for(int i=0,j=0;i<bytes.length;i++,j=j+2)
            {
                bytes[i] = (byte) (Integer.parseInt(magicHex.substring(j,j+2),16)&0xFF);
            }
            ret = new String(bytes);
        }
        return ret;
    }


}
