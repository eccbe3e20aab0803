/*
 * Builds the 16-byte command header: the "cmet" magic followed by three 4-byte positions for
 * speaker, language and transcript, in that order. Fields start as zeros and are set from ints
 * through BytesUtil. There is no parsing constructor; the class only serializes through
 * toByteArray, which copies 4 bytes from each field. The getters hand out the internal arrays
 * themselves.
 */
package com.telnoria.common.audio.header;

import com.telnoria.common.util.BytesUtil;

public class CmdHeader 
{
	public static final int LENGTH = 16;
	
	public static final byte[] MAGIC = {'c','m','e','t'};
	
	private byte[] speakerPos = {0,0,0,0};
	
	private byte[] languagePos = {0,0,0,0};
	
	private byte[] transcriptPos = {0,0,0,0};

	public byte[] getLanguagePos() {
		return languagePos;
	}

	public void setLanguagePos(int languagePos) {
		this.languagePos = BytesUtil.intToByteArray(languagePos);
	}

	public byte[] getSpeakerPos() {
		return speakerPos;
	}

	public void setSpeakerPos(int speakerPos) {
		this.speakerPos = BytesUtil.intToByteArray(speakerPos);
	}

	public byte[] getTranscriptPos() {
		return transcriptPos;
	}

	public void setTranscriptPos(int transcriptPos) {
		this.transcriptPos = BytesUtil.intToByteArray(transcriptPos);
	}

	public static byte[] getMagic() {
		return MAGIC;
	}
	
	public byte[] toByteArray() {
		byte[] data = new byte[LENGTH];
		System.arraycopy(MAGIC, 0, data, 0, 4);
		System.arraycopy(speakerPos, 0, data, 4, 4);
		System.arraycopy(languagePos, 0, data, 8, 4);
		System.arraycopy(transcriptPos, 0, data, 12, 4);
		
		return data;
	}
	
	
}
