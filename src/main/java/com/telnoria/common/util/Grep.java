/*
 * Command-line tool that either prints the lines of the given files that match a regex or rewrites
 * those files, applying a second regex replacement to each matching line. main validates the
 * arguments through CommandArguments, compiles the search and optional replace patterns, checks
 * that every file exists, and then picks a mode: replace when -r is given, grep otherwise. Grep
 * mode memory-maps each file, decodes it as ISO-8859-15 and splits it into lines with
 * LINE_PATTERN. Replace mode reads through a FileReader, buffers the whole new content and
 * overwrites the file. In both modes, per-file IOExceptions are reported and the remaining files
 * still run.
 */
package com.telnoria.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Utility to grep and replace in files, with support for case-insensitive (regex-based) find and
 * replace. Use the utility like this:
 * <p>
 * java com.telnoria.common.util.Grep -p <grep-pattern> -f <file>[,<file> ...] [-i] [-r <regex-pattern>
 * -s <replacement> [-ri]]
 * <p>
 * examples: java com.telnoria.common.util.Grep -p html -f a.java,b.java;
 * java com.telnoria.common.util.Grep -p html -f a.java -i -ri -r html -s xml
 */
public class Grep {

  private static final Logger    m_logger     = Logger.getLogger(Grep.class);

  /**
   * Flag definitions shared by every main run. p and f are the only entries given true as the last
   * constructor argument, which matches the usage line where they are the only unbracketed flags.
   */
  private static final Collection<Argument> argumentList =
      new ArrayList<Argument>();

  static {
    //@formatter:off
    argumentList.add(new Argument("p", "pattern", "Pattern for which to search",
                                  Argument.Type.STRING, true));
    // Declared STRINGARRAY, so "-f a.java,b.java" arrives in main as two file names.
    argumentList.add(new Argument("f", "File(s)",
                                  "File or comma-separated list of files to be searched",
                                  Argument.Type.STRINGARRAY, true));
    argumentList.add(new Argument("r", "replace", "String to replace if found",
                                  Argument.Type.STRING, false));
    argumentList.add(new Argument("s", "replacement",
                                  "String with which to replace the regex defined by the -r flag",
                                  Argument.Type.STRING, false));
    argumentList.add(new Argument("i", "case-insensitive", "Matches should be case-insensitive",
                                  Argument.Type.BOOLEAN, false));
    // Read only when -r is non-empty; it affects the replace pattern and never the search pattern.
    argumentList.add(new Argument("ri", "case-insensitive replace",
                                  "Replacement matches should be case-insensitive", Argument.Type.BOOLEAN,
                                  false));
    //@formatter:on
  }

  private static Charset CHARSET = Charset.forName("ISO-8859-15"); // "West
                                                                   // European".
  private static CharsetDecoder  DECODER   = CHARSET.newDecoder();

  /**
   * Group 1 is one line without its \r?\n terminator, since "." does not cross line terminators by
   * default; "ab\r\ncd\n" yields "ab" and then "cd".
   */
  private static final Pattern   LINE_PATTERN = Pattern.compile("(.*)\r?\n");

  public static void main(String[] args) {

    CommandArguments arguments =
        new CommandArguments("Grep", args, argumentList);
    // Each returned Argument contributes one error message line before usage is printed.
    Collection<Argument> errors = arguments.validate();

    if (!errors.isEmpty()) {
      StringBuffer buffer = new StringBuffer();

      for (Argument argument : errors) {
        buffer.append(argument.getErrorMessage());
        buffer.append("\n");
      }

      System.err.println(buffer);
      arguments.usage();
    }

    try {

      Pattern pattern;

      // -i affects only the search pattern compiled from -p.
      if (arguments.getBoolean("i")) { // case insensitive?
        pattern =
            Pattern.compile(arguments.getString("p"),
                            Pattern.CASE_INSENSITIVE);
      } else {

        pattern = Pattern.compile(arguments.getString("p"));
      }

      String[] files = arguments.getStringArray("f");
      Pattern replacePattern = null;

      // Replace mode starts only when -r is non-empty; -s given on its own leaves the run in grep
      // mode.
      if (!Functions.empty(arguments.getString("r"))) {
        if (arguments.getBoolean("ri")) { // case insensitive?
          replacePattern =
              Pattern.compile(arguments.getString("r"),
                              Pattern.CASE_INSENSITIVE);
        } else {

          replacePattern = Pattern.compile(arguments.getString("r"));
        }
      }

      String replacement = arguments.getString("s");

      // With no -s, each match of the replace pattern is deleted from the line.
      if ((replacePattern != null) && Functions.empty(replacement)) {
        m_logger.warn("Pattern exists but there is no replacement. Matches will be replaced with empty string.");
        replacement = "";
      }
      
      Collection<File> fileList = new ArrayList<File>();

      // All files are checked before any is read or written, so one missing name stops the whole
      // run, and the error is logged by the catch below, before any file is rewritten.
      for (String fileName: files) {
        File file = new File(fileName);

        if (!file.exists()) {
          throw new IOException("File " + file.getAbsolutePath() +
                                " does not exist.");
        }

        fileList.add(file);
      }

      Grep g = new Grep();

      if (replacePattern != null) {
        int matches = g.replace(fileList, pattern, replacePattern, replacement);
        m_logger.info("Replaced " + matches + " matches");
      } else {
        Collection<String> matches = g.grep(fileList, pattern);

        if (matches.isEmpty()) {
          m_logger.info("No matches found");
        } else {
          for (String result: matches) {
            System.out.println(result);
          }
        }
      }
    } catch (Throwable t) {
      m_logger.error(t.getMessage(), t);
    }
  }

  /**
   * Searches each file for lines matching the pattern.
   */
  public Collection<String> grep(Collection<File> files, Pattern pattern) {
    // A file that throws IOException is printed to standard error and skipped, while its matches
    // from other files are kept.
    Collection<String> matches = new ArrayList<String>();

    for (File file: files) {
      try {
        Collection<String> found = grep(file, pattern);
        if (!found.isEmpty()) {
          matches.addAll(found);
        }
      } catch (IOException x) {
        System.err.println(file + ": " + x);
      }
    }

    return matches;
  }

  public Collection<String> grep(File file, Pattern pattern) throws IOException {
    FileInputStream stream = new FileInputStream(file);
    FileChannel channel = stream.getChannel();
    // The whole file is mapped read-only; an empty file maps to an empty buffer and gives no
    // matches.
    MappedByteBuffer buffer =
        channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());

    Collection<String> matches =
        grep(file, DECODER.decode(buffer), pattern);

    channel.close();

    return matches;
  }

  private Collection<String> grep(File file, CharBuffer buffer, Pattern pattern) {
    Collection<String> matches = new ArrayList<String>();

    // One line matcher walks the decoded text, and the pattern matcher is created once and then
    // reset for each line.
    Matcher lm = LINE_PATTERN.matcher(buffer); // Line matcher
    Matcher pm = null; // Pattern matcher
    int lines = 0;

    while (lm.find()) {
      // Counts from 1, so the reported number is the line's position in the file.
      lines++;

      CharSequence cs = lm.group(1); // The line, sans terminator

      if (pm == null) {
        pm = pattern.matcher(cs);
      } else {
        pm.reset(cs);
      }

      if (pm.find()) {
        // For example, a hit on the third line of a.java gives "a.java:3:" followed by the line
        // text.
        matches.add(file + ":" + lines + ":" + cs);
      }

      // Stops once the last consumed terminator reaches the end of the decoded text.
      if (lm.end() == buffer.limit()) {
        break;
      }
    }

    return matches;

  }

  /**
   * Sums the per-file counts; a file whose read or write throws IOException is logged as a warning
   * and adds nothing.
   */
  public int replace(Collection<File> files, Pattern pattern,
                     Pattern replacePattern, String replacementString) {
    int matchCount = 0;

    for (File file: files) {
      try {
        matchCount += replace(file, pattern, replacePattern, replacementString);
      } catch (IOException x) {
        m_logger.warn(file + ": " + x);
      }
    }

    return matchCount;
  }

  public int replace(File file, Pattern pattern, Pattern replacePattern,
                     String replacementString) throws IOException {
    // FileReader uses the platform default charset, unlike the ISO-8859-15 decoder used by grep.
    BufferedReader reader = new BufferedReader(new FileReader(file));
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    String line = null;
    Matcher pm = null; // Pattern matcher
    int matchCount = 0;
    // readLine strips "\n", "\r\n" or "\r", so the search pattern sees only the line text.
    while (((line = reader.readLine()) != null)) {

      if (pm == null) {
        pm = pattern.matcher(line);
      } else {
        pm.reset(line);
      }

      // The search pattern only picks the line; the replace pattern then rewrites every one of its
      // own matches in that line and may match nothing.
      if (pm.find()) {
        // Use the compiled pattern so its flags (e.g. case-insensitivity) apply
        line = replacePattern.matcher(line).replaceAll(replacementString);
        // Counts lines, not replacements: with -ri -r html -s xml, the line "html HTML" becomes
        // "xml xml" and adds 1.
        matchCount++;
      }

      // Each line is re-terminated with a single "\n", so "\r\n" endings become "\n" and a last
      // line without a terminator gains one.
      output.write((line + "\n").getBytes());
    }

    // The reader is closed before FileOutputStream truncates the same file, and all output is
    // already buffered, so reading and writing never overlap; the file is rewritten even when no
    // line matched.
    reader.close();
    FileOutputStream fos = new FileOutputStream(file);

    fos.write(output.toByteArray());

    fos.close();

    return matchCount;
  }

}
