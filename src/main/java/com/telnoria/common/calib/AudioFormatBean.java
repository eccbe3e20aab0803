/*
 * Describes an audio format by sample rate, channel count, bits per sample and an encoding name,
 * together with a nested FileFormatBean. The scalar fields start null, while the file format
 * starts as an empty bean.
 */
package com.telnoria.common.calib;

import com.telnoria.common.beans.BaseBean;

/**
 * Audio Format
 */
public class AudioFormatBean extends BaseBean
{
	private Double sampleRate;
	private Integer channels;
	private Integer bitsPerSample;
	private String encoding;
	/**
	 * Created eagerly so that getFileFormatBean() can be used on a fresh bean without a null
	 * check. The setter can still replace it with any value, including null.
	 */
	private FileFormatBean fileFormatBean = new FileFormatBean();

	/**
	 * Nests the file format bean's own toString output.
	 */
	public String toString()
	{
		return ( getClass().getName() + "[ "+
						"primaryKey=" + m_primaryKey + ", "+
						"sampleRate=" + sampleRate + ", "+
						"channels=" + channels + ", "+
						"bitsPerSample=" + bitsPerSample + ", "+
						"encoding=" + encoding + ", "+
						"fileFormatBean=" + fileFormatBean +
						" ]");
	}

	public Integer getBitsPerSample()
	{
		return bitsPerSample;
	}
	public void setBitsPerSample( Integer bitsPerSample )
	{
		this.bitsPerSample = bitsPerSample;
	}

	public Integer getChannels()
	{
		return channels;
	}
	public void setChannels( Integer channels )
	{
		this.channels = channels;
	}

	public String getEncoding()
	{
		return encoding;
	}
	public void setEncoding( String encoding )
	{
		this.encoding = encoding;
	}

	public FileFormatBean getFileFormatBean()
	{
		return fileFormatBean;
	}
	public void setFileFormatBean( FileFormatBean fileFormatBean )
	{
		this.fileFormatBean = fileFormatBean;
	}

	public Double getSampleRate()
	{
		return sampleRate;
	}
	public void setSampleRate( Double sampleRate )
	{
		this.sampleRate = sampleRate;
	}
}
