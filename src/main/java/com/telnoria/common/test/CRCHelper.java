/*
 * Checks the util CRCHelper checksum code in two ways: as a JUnit test, icrc over a fixed sample
 * must give a fixed value, and as a command-line program, main validates the required file
 * argument f, reads that whole file into memory, logs both its calculateCRC and icrc checksums,
 * and exits.
 */
package com.telnoria.common.test;

import com.telnoria.common.util.Argument;
import com.telnoria.common.util.CommandArguments;
import com.telnoria.common.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Tests for the CRCHelper checksum methods; can also be run to checksum a
 * file.
 */
public class CRCHelper extends TestCase {
	
	private static Logger logger = 
		Logger.getLogger(CRCHelper.class);
	
	/**
	 * Parsed against in main; the static block below fills it once, marking f as a required file
	 * argument.
	 */
	private static final Collection<Argument> argumentList = new ArrayList<Argument>();
	
	static {
		// File to checksum
		argumentList.add(new Argument("f", "File", "File to checksum", 
				Argument.Type.FILE, true));
	}
	
	public void testIcrc() throws Exception {
		String sample = "asdffeagewaHAFEFaeDsFEawFdsFaefaeerdjgpim23";
		ByteArrayInputStream bais = new ByteArrayInputStream(sample.getBytes());
		// Any result other than 7387 fails the test by throwing.
		if (com.telnoria.common.util.CRCHelper.icrc(0, bais, (short)0, 0) != 7387) {
			throw new Exception();			
		}
	}
	/**
	 * Calculates checksum for the given file
	 * @param args
	 */
	public static void main(String args[]) {
		// Process arguments
		CommandArguments arguments = 
			new CommandArguments("Test CRCHelper", args, argumentList);                    
		// Each invalid argument's message goes on its own line to standard error, followed by the
		// usage text.
		Collection<Argument> errors = arguments.validate();
		if (!errors.isEmpty()) {
			StringBuffer buf = new StringBuffer();
			Iterator<Argument> ierror = errors.iterator();
			while (ierror.hasNext()) {
				Argument a = ierror.next();
				buf.append(a.getErrorMessage()).append("\n");
			}	
			System.err.println(buf);
			arguments.usage();		
		}

		File file = arguments.getFile("f");
		try {
			byte[] bytes = FileUtils.getBytesFromFile(file);
			long checksum = com.telnoria.common.util.CRCHelper.calculateCRC(bytes);
			logger.info("Calculated checksum " + checksum + " for file " 
					+ file.getAbsolutePath());
			
			// Reads a fresh stream over the same bytes, so both checksums cover identical data.
			int icrc = com.telnoria.common.util.CRCHelper.icrc(0, 
					new ByteArrayInputStream(bytes), (short)0, 0);
			logger.info("Calculated icrc checksum " + icrc + " for file " 
					+ file.getAbsolutePath());
			
        } catch (IOException e) {
	        logger.error("Failed to read data into byte array from file "
	            + file.getAbsolutePath());
	        // Only a read failure gives exit status 1; reaching the end gives 0.
	        System.exit(1);
        }	
		System.exit(0);
	}
	
}
