/*
 * Plays one audio file on its own thread through a Java Sound source line. The constructor probes
 * for a line that accepts the file's own format; if none exists, it picks 16-bit signed
 * little-endian PCM with the file's sample rate and channels and marks the stream for conversion.
 * The run method then opens a line in the chosen format and streams the file into it in chunks,
 * converting on the fly when marked. It drains the line, and finally stops and closes the line and
 * the stream.
 */
package com.telnoria.common.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.log4j.Logger;

/**
 * Call start, not run directly, to play in the background; each construction re-reads the file
 * header to choose the format.
 */
public class Player extends Thread
{
	private static final Logger m_logger = Logger.getLogger(Player.class);
	
	private File m_audioFile;
	private AudioFormat m_audioFormat;
	/**
	 * Set only when a usable format was found and it differs from the file's own format; run then
	 * wraps the decoded stream in a converting stream.
	 */
	private boolean m_requiresConversion;
	
	public Player(File audioFile) throws LineUnavailableException, UnsupportedAudioFileException, IOException
	{
		m_audioFile = audioFile;
		m_audioFormat = getSupportedAudioFormat(audioFile);
		
		// A null format means neither the native format nor the PCM fallback got a line, so no
		// conversion is marked.
		if (m_audioFormat != null && !AudioSystem.getAudioFileFormat(audioFile).getFormat().matches(m_audioFormat))
		{
			m_logger.debug("Source audio file requires conversion from " + AudioSystem.getAudioFileFormat(audioFile).getFormat() + " to " + m_audioFormat);
			m_requiresConversion = true;
		}
		m_logger.debug("Prepared audio playback for audio file " + m_audioFile.getAbsolutePath());
	}
	public File getAudioFile()
	{
		return m_audioFile;
	}
	public void run()
	{
		m_logger.debug("Beginning playback of audio file " + m_audioFile.getAbsolutePath());
		AudioInputStream audioStream = null;
		SourceDataLine dataLine = null;
		try
		{
			// Returns an already opened line, or null if no line matches the format.
			dataLine = getSourceDataLine(m_audioFile, m_audioFormat);
			if (dataLine != null)
			{				 
				dataLine.start();
                // Despite its name this is 50 ms of audio in bytes: frames per second times 0.05
                // times bytes per frame, e.g. 8000 Hz mono 16-bit gives 8000 * 0.05 * 2 = 800
                // bytes per chunk.
                final double bytesPerMs = m_audioFormat.getFrameRate() * 0.05 *
                	((double) m_audioFormat.getFrameSize());
                
				int bufferLength = (int) bytesPerMs;
				// The file is opened again here, separately from the header reads done at
				// construction.
				audioStream = AudioSystem.getAudioInputStream(m_audioFile);
				if (m_requiresConversion)
					audioStream = AudioSystem.getAudioInputStream(m_audioFormat, audioStream);
				byte[] audioBuffer = new byte[bufferLength];
				int audioBytesRead = 0;
				// Reads until the stream reports -1; a read of zero bytes writes nothing and the
				// loop simply tries again.
				while (audioBytesRead != -1)
				{
					audioBytesRead = audioStream.read(audioBuffer, 0, audioBuffer.length);
					if (audioBytesRead >= 0)
						dataLine.write(audioBuffer, 0, audioBytesRead);
				}
				// Blocks until the queued audio has played, so stopping and closing the line in
				// finally does not cut off the tail.
				dataLine.drain();
			}
			else
				throw new IOException("Failed to locate source data line for file " + m_audioFile);
		}
		catch (UnsupportedAudioFileException unsupportedAudioFileException)
		{
			unsupportedAudioFileException.printStackTrace();
		}
		catch (IOException ioException)
		{
			ioException.printStackTrace();
		}
		catch (LineUnavailableException lineUnavailableException)
		{
			lineUnavailableException.printStackTrace();
		}
		finally
		{
			// The line is stopped before it is closed; the stream is closed on its own, and any
			// IOException from that close is only printed.
			if (dataLine != null)
				dataLine.stop();
			if (dataLine != null)
				dataLine.close();
			if (audioStream != null)
				try
				{
					audioStream.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
		}
	}
	/**
	 * Tries a line for the file's native format first. On any failure it builds a PCM fallback
	 * with frame size 2 bytes per channel and frame rate equal to the sample rate, so stereo at
	 * 44100 Hz gives 4-byte frames. It briefly acquires and closes a line to prove the fallback is
	 * available, and returns null if that fails too.
	 */
	private static AudioFormat getSupportedAudioFormat(File audioFile) throws LineUnavailableException, UnsupportedAudioFileException, IOException
	{
		AudioFormat supportedAudioFormat;
		SourceDataLine dataLine;
		AudioFileFormat audioFileFormat = AudioSystem.getAudioFileFormat(audioFile);
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFileFormat.getFormat(), AudioSystem.NOT_SPECIFIED);
		try
		{
			// The line is requested only to see whether one exists; the result is discarded and
			// never opened.
			AudioSystem.getLine(info);
			supportedAudioFormat = audioFileFormat.getFormat();
		}
		catch (Throwable t)
		{
			if (m_logger.isDebugEnabled())
				m_logger.debug(t.getMessage(), t);
			// Fall back to 16-bit signed little-endian PCM with the source's rate and channels
			supportedAudioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, audioFileFormat.getFormat().getSampleRate(), 16, audioFileFormat.getFormat().getChannels(), 2 * audioFileFormat.getFormat().getChannels(), audioFileFormat.getFormat().getSampleRate(), false);
			DataLine.Info info1 = new DataLine.Info(SourceDataLine.class, supportedAudioFormat, AudioSystem.NOT_SPECIFIED);
			try
			{
				dataLine = (SourceDataLine) AudioSystem.getLine(info1);
				dataLine.close();
			}
			catch (Throwable tt)
			{
				supportedAudioFormat = null;
				m_logger.warn(tt.getMessage(), tt);
			}
		}
		return supportedAudioFormat;
	}
	/**
	 * Any failure to obtain the line is logged and yields null. The line is opened with the
	 * system's default buffer size, and a LineUnavailableException from open propagates to the
	 * caller.
	 */
	private static SourceDataLine getSourceDataLine(File audioFile, AudioFormat audioFormat) throws LineUnavailableException, UnsupportedAudioFileException, IOException
	{
		SourceDataLine dataLine;
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat, AudioSystem.NOT_SPECIFIED);
		try
		{
			dataLine = (SourceDataLine) AudioSystem.getLine(info);
		}
		catch (Throwable t)
		{
			dataLine = null;
			m_logger.warn(t.getMessage(), t);
		}
		if (dataLine != null)
			dataLine.open(audioFormat, AudioSystem.NOT_SPECIFIED);
		return dataLine;
	}
}
