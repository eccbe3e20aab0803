/*
 * Holds a prepared sentence as two ordered lists of Word values: the text elements left in place
 * and the answer options taken out of the sentence. Each Word carries its text and two flags set
 * by the handler that built it.
 */
package com.melvivik.tell.fragments.test.handler;

import java.util.List;

public class MoveTextSentence {
  private final List<Word> textElements;
  private final List<Word> answerOptions;

  MoveTextSentence(List<Word> textElements, List<Word> answerOptions) {
    this.textElements = textElements;
    this.answerOptions = answerOptions;
  }

  public List<Word> getTextElements() {
    return textElements;
  }

  public List<Word> getAnswerOptions() {
    return answerOptions;
  }

  public static class Word {
    private final String word;
    private final boolean isSpecialWord;
    private final boolean isCapitalizable;

    /**
     * Argument order is capitalizable then special, the reverse of the field order.
     */
    public Word(String word, boolean isCapitalizable, boolean isSpecialWord) {
      this.word = word;
      this.isSpecialWord = isSpecialWord;
      this.isCapitalizable = isCapitalizable;
    }

    public String getWord() {
      return word;
    }

    public boolean isSpecialWord() {
      return isSpecialWord;
    }

    public boolean isCapitalizable() {
      return isCapitalizable;
    }
  }
}
