/*
 * Contract: test whether a sentence suits a handler, then split it into text and answers.
 */
package com.melvivik.tell.fragments.test.handler;

import java.util.Locale;

public interface MoveTextSentenceHandler {
  boolean canPrepareSentence(String sentence);

  MoveTextSentence prepareSentence(String sentence, Locale locale);
}
