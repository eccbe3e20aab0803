/*
 * Holds the 24-byte header of a Sun ".snd" audio file, laid out as the magic followed by five
 * 4-byte fields at offsets 4, 8, 12, 16 and 20. A header is either parsed from exactly 24 bytes or
 * built empty and filled through the int setters. toByteArray writes the fields back at the same
 * offsets the parsing constructor reads them from.
 */
package com.telnoria.common.audio.header;

import com.telnoria.common.util.BytesUtil;

import java.util.Arrays;

/**
typedef struct {
	char magic[4];		// .snd
	int  hdrSize;       // header size; In bytes.
	int  dataSize;      // audio portion of file; In bytes.
	int  encoding;	// Type of encoding used.
	int sampleRate;      // Sample Rate
	int	channels;          // Number of channels
}

*/
public class AudioHeader 
{
	/**
	 * Four magic bytes plus five 4-byte fields: 4 + 5 * 4 = 24.
	 */
	public static final int LENGTH = 24;
	
	/**
	 * The getter returns this shared array itself, so writing into it changes the magic for every
	 * header.
	 */
	public static final byte[] magic = {'.','s','n','d'};
	
	/**
	 * Zero-filled so a header built with the no-argument constructor serializes zeros for any
	 * field never set.
	 */
	private byte[] hdrSize = {0,0,0,0};
	
	private byte[] dataSize = {0,0,0,0};
	
	private byte[] encoding = {0,0,0,0};
	
	private byte[] sampleRate = {0,0,0,0};
	
	private byte[] channels = {0,0,0,0};
	
	public AudioHeader()
	{
		
	}
	
	/**
	 * Rejects input that is not exactly 24 bytes or does not start with the magic, then copies
	 * each field raw, without reordering bytes.
	 */
	public AudioHeader(byte[] header) {
		
		if (header.length != LENGTH) 
		{
			throw new IllegalArgumentException("The standart audio file header should be "+LENGTH+" bytes");
		}
		
		byte magicBuffer[] = new byte[4];
		System.arraycopy(header, 0, magicBuffer, 0, 4);
		if (!Arrays.equals(magic, magicBuffer)) 
		{
			throw new IllegalArgumentException("The file doesn't have right magic number");
		}
		
		System.arraycopy(header, 4, hdrSize, 0, 4);
		System.arraycopy(header, 8, dataSize, 0, 4);
		System.arraycopy(header, 12, encoding, 0, 4);
		System.arraycopy(header, 16, sampleRate, 0, 4);
		System.arraycopy(header, 20, channels, 0, 4);
	}
	
	/**
	 * The getters return the internal arrays, not copies, so changes made through them reach the
	 * serialized header.
	 */
	public byte[] getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		// Each setter replaces the field with whatever BytesUtil.intToByteArray returns;
		// toByteArray copies exactly 4 bytes from it.
		this.channels = BytesUtil.intToByteArray(channels);
	}

	public byte[] getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = BytesUtil.intToByteArray(dataSize);
	}

	public byte[] getEncoding() {
		return encoding;
	}

	public void setEncoding(int encoding) {
		this.encoding = BytesUtil.intToByteArray(encoding);
	}

	public byte[] getHdrSize() {
		return hdrSize;
	}

	public void setHdrSize(int hdrSize) {
		this.hdrSize = BytesUtil.intToByteArray(hdrSize);
	}

	public byte[] getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = BytesUtil.intToByteArray(sampleRate);
	}
	
	public static byte[] getMagic() {
		return magic;
	}

	public byte[] toByteArray() {
		
		byte[] data = new byte[LENGTH];
		System.arraycopy(magic, 0, data, 0, 4);
		System.arraycopy(hdrSize, 0, data, 4, 4);
		System.arraycopy(dataSize, 0, data, 8, 4);
		System.arraycopy(encoding, 0, data, 12, 4);
		System.arraycopy(sampleRate, 0, data, 16, 4);
		System.arraycopy(channels, 0, data, 20, 4);
		
		return data;
	}
}
