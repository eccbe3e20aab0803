/*
 * Picks a handler per sentence: the brace markup handler is tried first, then the capital-letter
 * legacy handler, and null comes back when neither accepts.
 */
package com.melvivik.tell.fragments.test.handler;

import java.util.Locale;

public class MoveTextSentenceHandlerGeneric implements MoveTextSentenceHandler {
  private final MoveTextSentenceHandler oldHandler = new MoveTextSentenceLegacyHandler();
  private final MoveTextSentenceHandler newHandler = new MoveTextSentenceMarkupHandler();

  @Override
  public MoveTextSentence prepareSentence(String sentence, Locale locale) {
    if (newHandler.canPrepareSentence(sentence)) {
      return newHandler.prepareSentence(sentence, locale);
    } else if (oldHandler.canPrepareSentence(sentence)) {
      return oldHandler.prepareSentence(sentence, locale);
    }
    return null;
  }

  @Override
  public boolean canPrepareSentence(String sentence) {
    // Accepts everything; rejection shows up as a null result from prepareSentence instead.
    return true;
  }
}
