/*
 * Dumps audio file headers: main takes one path, reads a single file or walks a directory tree,
 * and for each file prints its canonical path, loads all its bytes, and prints the OrdinateHeader
 * fields AudioUtils finds, after labeling its magic value.
 */
package com.telnoria.common.test;

import com.telnoria.common.audio.AudioUtils;
import com.telnoria.common.audio.header.OrdinateHeader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public class DumpAudioHeader {

	public static void main(String argv[]) {

    	try {
	    	// A missing argument throws here, and only its stack trace is printed; a path that is
	    	// neither a file nor a directory prints nothing.
	    	String path = argv[0];
	
	    	File file = new File(path);
	    	
	    	if (file.isDirectory()) {
	    		readDirectory(file);
	    	}
	    	else if (file.isFile()) {
	    		readFileHeader(file);
	    	}
    	}
    	catch (Throwable t) {
    		// Neither helper catches, so one failing file ends the whole walk here.
    		t.printStackTrace();
    	}

	}

	private static void readDirectory(File dir) throws Exception {
		
		File files[] = dir.listFiles();
		File child;
		for (int i = 0; i < files.length; i++) {
			child = files[i];
			// Descends depth-first in the order listFiles returns.
			if (child.isDirectory()) {
				readDirectory(child);
			}
			else if (child.isFile()) {
				readFileHeader(child);
			}
		}
	}

	private static void readFileHeader(File file) throws Exception {
		System.out.println(file.getCanonicalPath());		
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int b;
		while ((b = bis.read()) != -1) {
			baos.write(b);
		}
		bis.close();
		baos.close();
		
		byte data[] = baos.toByteArray();
		
		OrdinateHeader oh = AudioUtils.getOrdinateHeader(data);
		if (oh != null) {
		  /* Check for valid (or invalid) magic number */
		  switch (oh.getMagic()) {
		  case 0x69647462: // idtb
		    System.out.println("IDT Magic");
		    break;
		  case 0x70656172: // pear
		    System.out.println("Pearson Magic");
		    break;
		  case 0x6f726469: // ordi
		    System.out.println("Satellite Magic");
		    break;
		  default:
		    // Status 1 ends the JVM, so no later files of a directory walk are read.
		    System.out.println("Unknown Magic, exiting");
		    System.exit(1);
		  }
	
		  /* Now print out header info */
		  System.out.println("Satellite ID: " + oh.getSatId());
		  System.out.println("Local call ID: " + oh.getLocalCallId());
		  System.out.println("Group ID: " + oh.getGroupId());
		  System.out.println("Answer item ID: " + oh.getAnsItemId());
		  // The value is scaled from seconds to the milliseconds Date expects; the long literal
		  // keeps the product from overflowing int.
		  System.out.println("Recording time: " + new Date(oh.getRecordingTime() * 1000L));
		}
		else {
			System.out.println("No Ordinate header found");
		}
	}
}
