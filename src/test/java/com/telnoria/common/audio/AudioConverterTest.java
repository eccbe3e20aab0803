/*
 * Round-trips generated audio through AudioConverter. A stereo PCM WAV is converted to AU, and the
 * result's header must be telephony µ-law. That file is then decoded back to 16-bit signed PCM
 * WAV. AudioUtils is also checked for file sniffing, mixer lookups and supported file types, and a
 * JukeBox given a text file must finish within five seconds. All files live in a TemporaryFolder
 * that JUnit removes after each test.
 */
package com.telnoria.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsAStereoWavToTelephonyMuLaw() throws Exception {
		AudioFormat pcm = new AudioFormat(16000f, 16, 2, true, false);
		// 16000 / 5 = 3200 frames, which is 0.2 s at 16 kHz. Each stereo 16-bit frame takes 4
		// bytes, so the array is 12800 bytes.
		byte[] data = new byte[16000 / 5 * 4];
		// Fills every 16-bit sample slot, with both channels interleaved, from a sine of amplitude
		// 8000. Each sample is written little-endian to match bigEndian=false: low byte first,
		// then high byte.
		for (int i = 0; i < data.length / 2; i++) {
			short s = (short) (8000 * Math.sin(i * 0.3));
			data[2 * i] = (byte) s;
			data[2 * i + 1] = (byte) (s >> 8);
		}
		File wav = tmp.newFile("in.wav");
		// The length is given in frames: 12800 / 4 = 3200.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), pcm, data.length / 4),
				AudioFileFormat.Type.WAVE, wav);
		File au = new File(tmp.getRoot(), "out.au");

		AudioConverter.convertToULAW(wav.getPath(), au.getPath());

		AudioFileFormat result = AudioSystem.getAudioFileFormat(au);
		assertEquals(AudioFileFormat.Type.AU, result.getType());
		assertEquals(AudioFormat.Encoding.ULAW, result.getFormat().getEncoding());
		// The output must be 8 kHz, mono, 8 bits per sample. 0.2 s at 8000 Hz gives 1600 frames,
		// and the delta of 1 allows one frame of rounding.
		assertEquals(8000f, result.getFormat().getSampleRate(), 0f);
		assertEquals(1, result.getFormat().getChannels());
		assertEquals(8, result.getFormat().getSampleSizeInBits());
		assertEquals(1600, result.getFrameLength(), 1);
		assertTrue(AudioUtils.isAudio(au));
		assertFalse(AudioUtils.isAudio(wav));
		// The AU file written here must carry no header that getOrdinateHeader recognises.
		assertNull(AudioUtils.getOrdinateHeader(Files.readAllBytes(au.toPath())));

		File back = new File(tmp.getRoot(), "back.wav");
		AudioConverter.convert(au.getPath(), back.getPath(), "wav", AudioConverter.PCM_SIGNED_FORMAT, 1, 16, 8000f);
		AudioFormat decoded = AudioSystem.getAudioFileFormat(back).getFormat();
		assertEquals(AudioFormat.Encoding.PCM_SIGNED, decoded.getEncoding());
		assertEquals(16, decoded.getSampleSizeInBits());
	}

	@Test
	public void listsMixersAndPlaysNothingButAudio() throws Exception {
		// The unfiltered mixer name list must contain both filtered lists, whichever way the
		// boolean filters.
		assertTrue(AudioUtils.getMixersNames().containsAll(AudioUtils.getMixersNames(true)));
		assertTrue(AudioUtils.getMixersNames().containsAll(AudioUtils.getMixersNames(false)));
		assertNull(AudioUtils.getMixerInfo("no such mixer"));
		assertNull(AudioUtils.getTargetDataLine("no such mixer", new AudioFormat(8000f, 16, 1, true, false), 1024));
		assertTrue(AudioUtils.getSupportedTargetTypes().containsAll(Arrays.asList("au", "wav")));

		File text = tmp.newFile("notes.txt");
		Files.write(text.toPath(), "not audio".getBytes("US-ASCII"));
		JukeBox jukeBox = new JukeBox(Arrays.asList(text));
		jukeBox.start();
		// join waits at most 5 s. The thread must have ended by then, so a non-audio file must not
		// keep the jukebox running.
		jukeBox.join(5000);
		assertFalse(jukeBox.isAlive());
	}
}
