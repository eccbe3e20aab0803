/*
 * Exercises the FileUtils helpers on a small temp tree: write, copy, in-place grep-and-replace,
 * filtered line reading, zipping, single-file copy and recursive delete. Further tests cover
 * property selection and conversion in PropertyUtils, DOM building and writing in XMLHelper, and
 * cleanFile's unescaping of HTML brackets. Steps in the first test run in order, since each one
 * works on files the previous step produced.
 */
package com.telnoria.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesRewritesZipsAndDeletesFiles() throws Exception {
		File src = tmp.newFolder("bundles");
		FileUtils.write("# comment\nkey=old value\nother=1\n", new File(src, "a.properties"));
		// The sub folder does not exist yet, so this write has to create missing parent folders
		// for the copy below to find b.txt.
		FileUtils.write("x", new File(new File(src, "sub"), "b.txt").getPath());

		File target = tmp.newFolder("target");
		// copyFolder puts the folder itself under target, so files land at target/bundles/...
		FileUtils.copyFolder(src, target, false);
		File copy = new File(target, "bundles/a.properties");
		assertEquals("x", FileUtils.readTextFile(new File(target, "bundles/sub/b.txt")));
		// Only "key=old value" matches ^key, so exactly one line is rewritten, to "key=new value".
		assertEquals(1, FileUtils.grepReplace(copy, Pattern.compile("^key"), "old", "new"));
		// The true flag drops the "# comment" line, leaving the two property lines.
		assertEquals(Arrays.asList("key=new value", "other=1"), FileUtils.readTextFileAsList(copy.getPath(), true));

		File zip = new File(tmp.getRoot(), "out.zip");
		// Entry names are relative to the zipped folder, so b.txt appears without a sub/ prefix.
		FileUtils.buildZipFile(zip, new File(src, "sub"), false);
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry = in.getNextEntry();
			assertEquals("b.txt", entry.getName());
			assertEquals("x", FileUtils.read(in));
		}
		// A relative path resolves against the working directory, not the temp folder, which is
		// why the finally deletes it.
		File relative = new File("copied.zip");
		try {
			FileUtils.copyFile(zip, relative);
			assertEquals(zip.length(), relative.length());
		} finally {
			relative.delete();
		}
		// The deleted tree holds four entries: bundles, sub, a.properties and b.txt.
		assertEquals(4, FileUtils.deleteFolder(new File(target, "bundles")));
		assertFalse(new File(target, "bundles").exists());
	}

	@Test
	public void selectsDumpsAndConvertsProperties() {
		Properties p = FileUtils.loadProperties("com.telnoria.common.resources.test");
		// getProperties picks the values whose keys start with my.test. Properties gives no fixed
		// order, hence the sort.
		List<String> values = new ArrayList<String>(PropertyUtils.getProperties(p, "my.test"));
		Collections.sort(values);
		assertEquals(Arrays.asList("First test message: {0}, {1}", "Second test message, arguments swapped: {1}, {0}",
				"Third test message, no arguments"), values);
		assertEquals(p, PropertyUtils.convertToProperties(PropertyUtils.convertToMap(p)));
		Properties one = new Properties();
		one.setProperty("a", "1");
		// A single entry is rendered as "[key = value]" with a CRLF before and after it.
		assertEquals("\r\n[a = 1]\r\n", PropertyUtils.convertToString(one));
	}

	@Test
	public void buildsAndWritesXml() throws Exception {
		Document doc = XMLHelper.createDomDocument("order");
		doc.getDocumentElement().appendChild(XMLHelper.buildXMLTextNode(doc, "name", "A & B"));
		doc.getDocumentElement().appendChild(XMLHelper.buildXMLCDATANode(doc, "note", "<b>x</b>"));
		File f = new File(tmp.getRoot(), "order.xml");
		XMLHelper.writeDocument(doc, f);
		String xml = FileUtils.readTextFile(f);
		// contains rather than equals leaves room for an XML declaration ahead of the root
		// element. The & is escaped, while the CDATA content stays raw.
		assertTrue(xml, xml.contains("<order><name>A &amp; B</name><note><![CDATA[<b>x</b>]]></note></order>"));
		assertTrue(XMLHelper.serializeToString(doc).endsWith("<order><name>A &amp; B</name><note><![CDATA[<b>x</b>]]></note></order>"));
	}

	@Test
	public void cleanFileTurnsEscapedBracketsIntoTags() throws Exception {
		File page = new File(tmp.getRoot(), "page.html");
		FileUtils.write("  &lt;p&gt;hi&lt;/p&gt; <b>x</b>\n", page);

		// cleanFile turns &lt; and &gt; into real brackets and keeps existing tags. It also trims
		// the leading spaces and the trailing newline.
		FileUtils.cleanFile(page);

		assertEquals("<p>hi</p> <b>x</b>", FileUtils.readTextFile(page));
	}
}
