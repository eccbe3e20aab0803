/*
 * Static helpers around Java Sound: checking a file's leading magic bytes, parsing a header out of
 * a byte array, looking up file types and mixers by name, opening a capture line, and testing for
 * PCM encodings. The methods share no state besides the logger and can be called in any order.
 * isAudio and getOrdinateHeader both compare the first four bytes against AudioHeader.magic, and
 * getOrdinateHeader then picks one of three header classes from a type word at offset 40.
 * AudioConverter uses findTargetType, listSupportedTargetTypes and isPcm, and JukeBox uses
 * isAudio.
 */
package com.telnoria.common.audio;

import com.telnoria.common.audio.header.AudioHeader;
import com.telnoria.common.audio.header.IdtHeader;
import com.telnoria.common.audio.header.OrdinateHeader;
import com.telnoria.common.audio.header.PearsonHeader;
import com.telnoria.common.audio.header.SatelliteHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import org.apache.log4j.Logger;

public class AudioUtils {
	private static Logger logger = Logger.getLogger(AudioUtils.class);

	/**
	 * Makes a single read call of up to four bytes; a shorter result, including an empty file, is
	 * zero padded before the comparison, and the logged hex is that padded array read as a signed
	 * number. Throws IOException if the file cannot be opened.
	 */
	public static boolean isAudio(File f) throws IOException{
		FileInputStream fis = null;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		try{
			fis = new FileInputStream(f);
			byte[] buffer = new byte[4];
			int incr = fis.read(buffer);
			if(incr!=-1){
				buf.write(buffer,0,incr);
			}
		}
		finally{
			if(fis != null){
				fis.close();
			}
		}
		
		// extract the magic
		byte[] b = new byte[4];
		byte[] rawData = buf.toByteArray();
		System.arraycopy(rawData, 0, b, 0, Math.min(rawData.length, 4));
		
		if(!Arrays.equals(b, AudioHeader.magic)){
			logger.warn("Invalid magic number: '"
				+ new BigInteger(b).toString(16) + "'"
			);
			return false;
		}
		else if(logger.isDebugEnabled()){
			logger.debug("Valid magic number: '"
				+ new BigInteger(b).toString(16) + "'"
			);
		}
		return true;
	} 
	
	/**
	 * Returns null for a wrong magic and for arrays too short to hold the header at offset 40
	 * (40 plus 36 or 24 bytes).
	 */
	public static OrdinateHeader getOrdinateHeader(byte[] bufferIn){
		// The 44-byte floor covers the magic and the type word at offsets 40 to 43; the full
		// length is checked again once the header size is known.
		if(bufferIn.length < 44) return null;

		// extract the magic
		byte[] b = new byte[4];
		System.arraycopy(bufferIn, 0, b, 0, 4);
		if(!Arrays.equals(b, AudioHeader.magic)){
			logger.error("Invalid magic number: '"
				+ new BigInteger(b).toString(16) + "'"
			);
			return null;
		}
		
		// determine if the header is IDT, Pearson, or Satellite
		System.arraycopy(bufferIn, 40, b, 0, 4);
		// The four bytes are read as a big-endian signed int; the case labels below are final
		// locals with constant values, which Java accepts in a switch.
		int headerType = new BigInteger(b).intValue();
		final int idt = 1768191074;
		final int pearson = 1885692274;
		final int satellite = 1869767785;
		int headerLength = 0;
		
		// Example: a type word equal to idt needs at least 76 bytes (40 + 36) and passes the 36
		// bytes from offset 40 to IdtHeader; pearson and satellite need 64 bytes.
		switch(headerType){
			case idt: headerLength=36 ; break;
			case pearson : headerLength=24; break;
			case satellite : headerLength=24; break;
			default:
				logger.error("Invalid header. Illegal magic: " + headerType);
				return null;
		}
		if(bufferIn.length < 40 + headerLength) return null;

		// extract the header
		byte[] buffer = new byte[headerLength];
		System.arraycopy(bufferIn,40,buffer,0,headerLength);

		// construct the header
		switch(headerType){
			case idt: return new IdtHeader(buffer);
			case pearson : return new PearsonHeader(buffer);
			case satellite : return new SatelliteHeader(buffer);
		}
		return null;
	}
	
	/**
	 * Logs the extensions of every file type AudioSystem can write, at debug level only, so
	 * nothing appears when debug logging is off.
	 */
	public static void listSupportedTargetTypes() {
		AudioFileFormat.Type[] types = AudioSystem.getAudioFileTypes();
		String message = "Supported target types:";
		for (int i = 0; i < types.length; i++) {
			message += " " + types[i].getExtension();
		}
		logger.debug(message);
	}

	public static List<String> getSupportedTargetTypes() {
		List<String> ret = new LinkedList<String>();

		AudioFileFormat.Type[] types = AudioSystem.getAudioFileTypes();
		for (int i = 0; i < types.length; i++) {
			ret.add(types[i].getExtension());
		}

		return ret;
	}

	/**
	 * Returns the first type whose extension matches exactly, with case; a null or unknown
	 * extension gives null.
	 */
	public static AudioFileFormat.Type findTargetType(String ext) {
		AudioFileFormat.Type[] types = AudioSystem.getAudioFileTypes();
		for (int i = 0; i < types.length; i++) {
			if (types[i].getExtension().equals(ext)) {
				return types[i];
			}
		}
		return null;
	}

	public static void listMixers() {
		logger.debug("Available Mixers:");
		Mixer.Info[] mixers = AudioSystem.getMixerInfo();
		for (int i = 0; i < mixers.length; i++) {
			logger.debug(mixers[i].getName());
		}
		if (mixers.length == 0) {
			logger.debug("[No mixers available]");
		}
	}

	public static List<String> getMixersNames() {
		List<String> result = new ArrayList<String>();

		Mixer.Info[] mixers = AudioSystem.getMixerInfo();

		for (int i = 0; i < mixers.length; i++) {
			result.add(mixers[i].getName());
		}

		return result;
	}

	/**
	 * Logs only mixers that support a SourceDataLine when srclines is true, or a TargetDataLine
	 * otherwise; the empty message appears only when there are no mixers at all, not when none
	 * match.
	 */
	public static void listMixers(boolean srclines) {
		logger.debug("Available Mixers:");
		Mixer.Info[] mixers = AudioSystem.getMixerInfo();
		for (int i = 0; i < mixers.length; i++) {
			Mixer mixer = AudioSystem.getMixer(mixers[i]);
			Line.Info lineinfo = new Line.Info(srclines ? SourceDataLine.class : TargetDataLine.class);
			if (mixer.isLineSupported(lineinfo)) {
				logger.debug(mixers[i].getName());
			}
		}
		if (mixers.length == 0) {
			logger.debug("[No mixers available]");
		}
	}

	public static List<String> getMixersNames(final boolean srclines) {
		List<String> result = new ArrayList<String>();

		Mixer.Info[] mixers = AudioSystem.getMixerInfo();

		for (int i = 0; i < mixers.length; i++) {
			Mixer mixer = AudioSystem.getMixer(mixers[i]);
			Line.Info lineinfo = new Line.Info(srclines ? SourceDataLine.class : TargetDataLine.class);
			if (mixer.isLineSupported(lineinfo)) {
				result.add(mixers[i].getName());
			}
		}
		return result;
	}

	/**
	 * Returns the first mixer whose name equals the argument, or null if none does.
	 */
	public static Mixer.Info getMixerInfo(String mixername) {
		Mixer.Info[] mixers = AudioSystem.getMixerInfo();

		for (int i = 0; i < mixers.length; i++) {
			if (mixers[i].getName().equals(mixername)) {
				return mixers[i];
			}
		}
		return null;
	}

	/**
	 * A null name uses the default system line, and an unknown name returns null. Errors while
	 * getting or opening the line are logged instead of thrown, so the result is null if no line
	 * was obtained and an unopened line if only open failed.
	 */
	public static TargetDataLine getTargetDataLine(String mixername, AudioFormat format, int bufferSize) { 
		DataLine.Info	info = new DataLine.Info(TargetDataLine.class, format, bufferSize);
		TargetDataLine	line = null;
		try {
			if (mixername != null) {
				Mixer.Info mixerinfo = getMixerInfo(mixername);
				if (mixerinfo == null) {
					logger.info("AudioCommon.getTargetDataLine(): mixer not found: " + mixername);
					return null;
				}
				Mixer mixer = AudioSystem.getMixer(mixerinfo);
				line = (TargetDataLine) mixer.getLine(info);
			} else {
				logger.info("AudioCommon.getTargetDataLine(): using default mixer");
				line = (TargetDataLine) AudioSystem.getLine(info);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("AudioCommon.getTargetDataLine(): opening line...");
			}
			line.open(format, bufferSize);
			if (logger.isDebugEnabled()) {
				logger.debug("AudioCommon.getTargetDataLine(): opened line");
			}
		}catch (LineUnavailableException lue){
			logger.error("Exception during getTargetDataLine", lue);	
		} catch (Exception e) {
			logger.error("Exception during getTargetDataLine", e);	
		}
		if (logger.isDebugEnabled()) {
			logger.debug("AudioCommon.getTargetDataLine(): returning line: " + line);
		}
		return line;
	}
	
	/**
	 * e must not be null, since the equals call on it would throw.
	 */
	public static boolean isPcm(AudioFormat.Encoding e){
		return (e.equals(AudioFormat.Encoding.PCM_SIGNED) || e.equals(AudioFormat.Encoding.PCM_UNSIGNED));
	}
}
