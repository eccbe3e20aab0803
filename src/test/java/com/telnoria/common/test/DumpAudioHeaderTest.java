/*
 * Writes four .au files into a temp folder, one of them in a subfolder. Each file has a .snd
 * AudioHeader, a CmdHeader, an ordinate header of one of three kinds (or none), and zeroed sample
 * data. Java Sound first confirms that one file reads as 8 kHz mu-law with 800 frames. Then
 * DumpAudioHeader.main runs on the folder with System.out redirected to a buffer, and the test
 * checks the lines printed for each file.
 */
package com.telnoria.common.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnoria.common.audio.header.AudioHeader;
import com.telnoria.common.audio.header.CmdHeader;
import com.telnoria.common.audio.header.IdtHeader;
import com.telnoria.common.audio.header.OrdinateHeader;
import com.telnoria.common.audio.header.PearsonHeader;
import com.telnoria.common.audio.header.SatelliteHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DumpAudioHeaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An 8 kHz mu-law .au file: .snd header, cmet header, the given header and the data. */
	private File au(File dir, String name, byte[] ordinate, int dataSize) throws Exception {
		AudioHeader snd = new AudioHeader();
		// The header size counts the .snd header, the CmdHeader and the ordinate bytes, so the
		// samples start right after them. For plain.au the ordinate is empty, so only the first
		// two count.
		snd.setHdrSize(AudioHeader.LENGTH + CmdHeader.LENGTH + ordinate.length);
		snd.setDataSize(dataSize);
		// Encoding 1 is 8-bit mu-law in the .au format, which the ULAW assertion below relies on.
		snd.setEncoding(1);
		snd.setSampleRate(8000);
		snd.setChannels(1);
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(snd.toByteArray());
			out.write(new CmdHeader().toByteArray());
			out.write(ordinate);
			// At one byte per mono mu-law sample, 800 zero bytes make the 800 frames asserted
			// below.
			out.write(new byte[dataSize]);
		}
		return f;
	}

	private static void fill(OrdinateHeader h, int satId, int grp, int item) {
		h.setSatId(satId);
		h.setGroupId(grp);
		h.setAnsItemId(item);
		h.setRecordingTime(1500000000L);
	}

	@Test
	public void dumpsTheHeaderOfEachAudioFileInAFolder() throws Exception {
		File dir = tmp.newFolder("calls");
		IdtHeader idt = new IdtHeader();
		fill(idt, 7, 11, 13);
		idt.setLocalCallId(5);
		File idtFile = au(dir, "idt.au", idt.toByteArray(), 800);
		SatelliteHeader sat = new SatelliteHeader();
		fill(sat, 8, 12, 14);
		// 3000000000 is above Integer.MAX_VALUE (2147483647); the dump is expected to show it
		// unchanged, not wrapped to a negative int.
		sat.setLocalCallId(BigInteger.valueOf(3000000000L));
		au(dir, "sat.au", sat.toByteArray(), 800);
		PearsonHeader pearson = new PearsonHeader();
		fill(pearson, 9, 0, 0);
		pearson.setCandID(3000000000L);
		pearson.setAccessionId(21);
		// This file sits in calls/sub, so the assertion on pearson.au holds only if the dump walks
		// subfolders.
		au(tmp.newFolder("calls", "sub"), "pearson.au", pearson.toByteArray(), 800);
		au(dir, "plain.au", new byte[0], 0);

		AudioFileFormat format = AudioSystem.getAudioFileFormat(idtFile);
		assertEquals(AudioFormat.Encoding.ULAW, format.getFormat().getEncoding());
		assertEquals(8000f, format.getFormat().getSampleRate(), 0f);
		assertEquals(800, format.getFrameLength());

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			DumpAudioHeader.main(new String[] {dir.getPath()});
		} finally {
			System.setOut(out);
		}
		// Dropping \r lets the expected \n-joined lines match on platforms whose line separator is
		// \r\n.
		String dump = buf.toString().replace("\r", "");
		assertTrue(dump, dump.contains("idt.au\nIDT Magic\nSatellite ID: 7\nLocal call ID: 5\nGroup ID: 11\nAnswer item ID: 13\n"));
		assertTrue(dump, dump.contains("sat.au\nSatellite Magic\nSatellite ID: 8\nLocal call ID: 3000000000\nGroup ID: 12\n"));
		// For a PearsonHeader the dump reports candID as the local call ID and accessionId 21 as
		// the group ID, not the group 0 set by fill.
		assertTrue(dump, dump.contains("pearson.au\nPearson Magic\nSatellite ID: 9\nLocal call ID: 3000000000\nGroup ID: 21\n"));
		assertTrue(dump, dump.contains("plain.au\nNo Ordinate header found\n"));
	}
}
