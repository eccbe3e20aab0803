/*
 * Tests CommandArguments against four flags: an integer and a string array that are required, and
 * a date and a boolean that are optional. One test reads the typed getters after a good parse and
 * checks the error messages validate returns for a bad one. The other feeds "n" to
 * CommandClient.questionUser through a swapped System.in and checks the prompt it prints.
 */
package com.telnoria.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class CommandArgumentsTest {

	private static CommandArguments parse(String... argv) {
		List<Argument> arguments = new ArrayList<Argument>(Arrays.asList(
				new Argument("n", "Count", "How many", Argument.Type.INTEGER, true),
				new Argument("f", "Files", "Comma-separated files", Argument.Type.STRINGARRAY, true),
				new Argument("d", "Day", "Day as dd-MM-yyyy", Argument.Type.DATE, false),
				new Argument("v", "Verbose", "Print more", Argument.Type.BOOLEAN, false)));
		return new CommandArguments("demo", argv, arguments);
	}

	@Test
	public void parsesAndValidatesTypedFlags() {
		// "a, b" comes back as {"a", "b"}, so the value is split on commas and trimmed. -v given
		// with no value reads as true.
		CommandArguments ok = parse("-n", "5", "-f", "a, b", "-d", "02-01-2020", "-v");
		assertTrue(ok.validate().isEmpty());
		assertEquals(Integer.valueOf(5), ok.getInteger("n"));
		assertArrayEquals(new String[] {"a", "b"}, ok.getStringArray("f"));
		// In the dd-MM-yyyy form, 02-01-2020 is 2 January, not 1 February.
		assertEquals(new GregorianCalendar(2020, Calendar.JANUARY, 2).getTime(), ok.getDate("d"));
		assertTrue(ok.getBoolean("v"));

		// Errors come back in declaration order: n fails to parse, the required f is absent, and d
		// is in the wrong form. The optional v being absent is no error.
		Collection<Argument> errors = parse("-n", "five", "-d", "2020-01-02").validate();
		List<String> messages = new ArrayList<String>();
		for (Argument a : errors) {
			messages.add(a.getErrorMessage());
		}
		assertEquals(Arrays.asList("Argument n, Count, is invalid. Value provided is 'five'.",
				"Argument f, Files, is required.",
				"Argument d, Day, is invalid. Value provided is '2020-01-02'."), messages);
	}

	@Test
	public void consoleClientAsksTheUser() {
		// run is left empty because only questionUser is exercised.
		CommandClient client = new CommandClient() {
			@Override
			protected void run(String[] args) {
			}
		};
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream prompt = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream("n\n".getBytes()));
		System.setOut(new PrintStream(prompt, true));
		try {
			// The answer comes back exactly as typed, and the prompt carries no trailing newline,
			// as the check after the finally shows.
			assertEquals("n", client.questionUser(null, null, null));
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertEquals("Continue?[y|n]: ", prompt.toString());
	}
}
