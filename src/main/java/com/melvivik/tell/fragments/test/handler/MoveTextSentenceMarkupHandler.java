/*
 * Splits sentences written with markup: a token wrapped in braces becomes a draggable answer
 * option, a token in square brackets is flagged as not capitalizable, and other tokens become text
 * elements in order. Tokens come from whitespace splitting with a trailing comma, period or colon
 * split off. Markup characters are stripped before words are stored.
 */
package com.melvivik.tell.fragments.test.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MoveTextSentenceMarkupHandler implements MoveTextSentenceHandler {
  private static final List<String> SPECIAL_CHARS = Arrays.asList(".", "?", "!", "...", ",", ";");

  private static final Pattern PATTERN_DRAGGABLE_WORDS = Pattern.compile(".*\\{(.*?)\\}.*");
  private static final Pattern PATTERN_NO_CHANGE_WORDS = Pattern.compile(".*\\[(.*?)\\].*");
  private static final Pattern PATTERN_IS_NEW_SENTENCE_TYPE = Pattern.compile(".*\\{(.*?)\\}.*");

  @Override
  public MoveTextSentence prepareSentence(String sentence, Locale locale) {
    Pattern.compile("(?=[\\p{Punct}&&[^':\"()\\-]])");
    ArrayList<MoveTextSentence.Word> textElements = new ArrayList<>();
    Pattern.compile("[\\p{Punct}&&[^':\"()\\-]]");
    ArrayList<MoveTextSentence.Word> answerOptions = new ArrayList<>();

    // Markup is checked per whitespace token, so each pair of braces or brackets has to sit inside
    // one token: "{ice cream}" splits into "{ice" and "cream}", and neither matches.
    List<String> words = new ArrayList<>(Arrays.asList(sentence.split("\\s+")));
    words = splitWordsByPunctuations(words);
    for (String word : words) {
      // A token that is only punctuation, such as ",", leaves an empty piece behind after
      // splitWordsByPunctuations.
      if (isEmpty(word)) {
        continue;
      }
      MatchResult matchResult = matchWord(word);
      if (matchResult.isDraggable) {
        MoveTextSentence.Word textElement =
            new MoveTextSentence.Word(
                cleanupMarkups(matchResult.word),
                !matchResult.isNoChange,
                isSpecialChar(matchResult.word));
        answerOptions.add(textElement);
      } else {
        processWord(matchResult.word, !matchResult.isNoChange, textElements);
      }
    }
    return new MoveTextSentence(textElements, answerOptions);
  }

  private List<String> splitWordsByPunctuations(List<String> sentenceList) {
    // Only the last character is split off: "{home}," gives "{home}" and ",", while "wait..."
    // gives "wait.." and ".".
    Pattern separators = Pattern.compile("(?=[,.:])");
    ArrayList<String> result = new ArrayList<>();
    for (String word : sentenceList) {
      if (!isEmpty(word)) {
        String lastChar = String.valueOf(word.charAt(word.length() - 1));
        if (separators.matcher(lastChar).find()) {
          result.add(word.substring(0, word.length() - 1));
          result.add(lastChar);
        } else {
          result.add(word);
        }
      }
    }
    return result;
  }

  private void processWord(
      String word, boolean isCapitalizable, List<MoveTextSentence.Word> textElements) {
    word = cleanupMarkups(word);
    boolean isSpecialChar = isSpecialChar(word);
    MoveTextSentence.Word textElement =
        new MoveTextSentence.Word(word, isCapitalizable, isSpecialChar);
    textElements.add(textElement);
  }

  private String cleanupMarkups(String word) {
    // Keeps only ASCII letters and digits, space and , . ? ! ; : ' so braces and brackets vanish,
    // and so do hyphens and accented letters: "[Paris]" gives "Paris", "{well-known}" gives
    // "wellknown".
    return word.replaceAll("[^A-Za-z0-9,\\.\\?!;:' ]", "");
  }

  @Override
  public boolean canPrepareSentence(String sentence) {
    // A sentence qualifies when it holds a '{' followed later by a '}'.
    return PATTERN_IS_NEW_SENTENCE_TYPE.matcher(sentence).matches();
  }

  private MatchResult matchWord(String word) {
    // Flags come from the raw token, before cleanup removes the braces and brackets they depend
    // on.
    boolean isDraggable = matchPattern(word, PATTERN_DRAGGABLE_WORDS);
    boolean isNoChange = matchPattern(word, PATTERN_NO_CHANGE_WORDS);
    word = cleanupMarkups(word);
    return new MatchResult(isDraggable, isNoChange, word);
  }

  private boolean matchPattern(String word, Pattern pattern) {
    return pattern.matcher(word).matches();
  }

  private boolean isSpecialChar(String str) {
    return SPECIAL_CHARS.contains(str);
  }

  private boolean isEmpty(String str) {
    return str == null || str.isEmpty();
  }

  private class MatchResult {
    private final boolean isDraggable;
    private final boolean isNoChange;
    private final String word;

    MatchResult(boolean isDraggable, boolean isNoChange, String word) {
      this.isDraggable = isDraggable;
      this.isNoChange = isNoChange;
      this.word = word;
    }
  }
}
