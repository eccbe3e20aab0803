/*
 * Checks that Messages.get fills {n} placeholders from three bundles. It also checks LabelUtils
 * turning a Locale into a database code and back, and replacing |bundle.key| labels from a folder
 * of properties files.
 */
package com.telnoria.common.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessagesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void formatsMessagesFromTheBundles() {
		assertEquals("First test message: a, b",
				Messages.get("com.telnoria.common.resources.test", "my.test1", new String[] {"a", "b"}));
		assertEquals("Name must be at most 10 bytes long; it has 12.",
				Messages.get("resources.messages", "error.invalid.length.max", new String[] {"Name", "10", "12"}, Locale.US));
		// Even with Locale.FRANCE the text comes back in English, and the single string argument
		// fills in the column name.
		assertEquals("DataSheet is missing required column city",
				Messages.get("com.telnoria.common.resources.messages", "error.datasheet.nocolumn", "city", Locale.FRANCE));
	}

	@Test
	public void replacesLabelsInTheUsersLanguage() throws Exception {
		File dir = tmp.newFolder("labels");
		Files.write(new File(dir, "app.properties").toPath(), "greeting=Hello\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "app_fr.properties").toPath(), "greeting=Bonjour \u00e0 vous\n".getBytes(StandardCharsets.UTF_8));

		Locale french = LabelUtils.dbStringToLocale(LabelUtils.localeToDBString(Locale.FRANCE));
		assertEquals(Locale.FRANCE, french);
		assertEquals("FRN", LabelUtils.localeToDBString(french));
		// The French file is picked for the French locale and read as UTF-8, keeping the à. A
		// label the app bundle cannot resolve is left as written.
		assertEquals("Bonjour \u00e0 vous, |other.key|!",
				LabelUtils.replaceLabels("|app.greeting|, |other.key|!", dir.getPath(), "app", french));
	}
}
