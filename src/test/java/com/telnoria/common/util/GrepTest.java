/*
 * Runs Grep.main with System.out captured, on files written as ISO-8859-1. One test searches a
 * comma-separated file list, case-sensitively unless -i is given, printing path:line:text. The
 * other rewrites a file in place, replacing within the lines the -p pattern selects.
 */
package com.telnoria.common.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GrepTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f;
	}

	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Grep.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString().replace("\r", "");
	}

	@Test
	public void grepsCaseInsensitivelyOverSeveralFiles() throws Exception {
		File a = file("a.txt", "one HTML line\nplain\n");
		File b = file("b.txt", "html here\n");
		// Without -i only b's lowercase "html" matches. Line numbers start at 1.
		assertEquals(b + ":1:html here\n", run("-p", "html", "-f", a + "," + b));
		assertEquals(a + ":1:one HTML line\n" + b + ":1:html here\n", run("-p", "html", "-i", "-f", a + "," + b));
	}

	@Test
	public void replacesInSelectedLinesWithCaseInsensitiveReplacePattern() throws Exception {
		File a = file("a.txt", "an html page\nno match\nmore HTML text\n");
		run("-p", "page|text", "-f", a.toString(), "-r", "HTML", "-s", "xml", "-ri");
		assertEquals("an xml page\nno match\nmore xml text\n",
				new String(Files.readAllBytes(a.toPath()), StandardCharsets.ISO_8859_1));
	}
}
