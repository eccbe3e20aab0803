/*
 * Turns a sentence whose answer words are written in capitals into text pieces and lowercased
 * answer options. The sentence is split twice: on whitespace into answer tokens, and before
 * whitespace and most punctuation into text pieces. The second loop walks the answer tokens while
 * an index i tracks the matching position in the text lists. It moves all-uppercase tokens into
 * the answers and rebalances tokens ending in punctuation so the punctuation stays its own
 * element.
 */
package com.melvivik.tell.fragments.test.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MoveTextSentenceLegacyHandler implements MoveTextSentenceHandler {
  private static final List<String> NOT_CAPITALIZABLE_WORDS =
      Arrays.asList("i", "i'm", "i've", "ms.", "mr.", "mrs.", "dr.");
  private static final List<String> SPECIAL_CHARS = Arrays.asList(".", "?", "!", "...", ",", ";");

  @Override
  public MoveTextSentence prepareSentence(String sentence, Locale locale) {
    Pattern words = Pattern.compile("(?=[\\s\\p{Punct}&&[^':\\\"()\\-]])");
    List<String> answerWords = new ArrayList<>(Arrays.asList(sentence.split("\\s+")));
    List<String> textWords = new ArrayList<>(Arrays.asList(words.split(sentence)));
    List<MoveTextSentence.Word> textElements = new ArrayList<>();
    for (String textWord : textWords) {
      if (textWord.trim().isEmpty()) {
        continue;
      }
      // The element keeps its leading space; only the capitalization lookup trims it.
      boolean isCapitalizable = !isNotCapitalizableWord(textWord.trim());
      boolean isSpecialChar = isSpecialChar(textWord);
      MoveTextSentence.Word textElement =
          new MoveTextSentence.Word(textWord, isCapitalizable, isSpecialChar);
      textElements.add(textElement);
    }
    Pattern punctuation = Pattern.compile("[\\p{Punct}&&[^':\\\"()\\-]]");
    Pattern strictPunctuation = Pattern.compile("[\\p{Punct}&&[^':\\\"()\\-!,.;]]");
    Pattern numbers = Pattern.compile("\\p{Nd}");
    ArrayList<MoveTextSentence.Word> answerOptions = new ArrayList<>();
    int uppercaseDoubleCount = 0;
    // Counts all-uppercase tokens free of digits and of punctuation other than ! , . ; so in "A
    // cat SAT." both "A" and "SAT." count, giving 2.
    for (String word : answerWords) {
      if (word.toUpperCase(locale).equals(word)) {
        if (!strictPunctuation.matcher(word).find() && !numbers.matcher(word).find()) {
          uppercaseDoubleCount++;
        }
      }
    }
    int i = 0;
    for (String answerWord : answerWords) {
      boolean matchesPunctuation = punctuation.matcher(answerWord).find();
      boolean matchesNumbers = numbers.matcher(answerWord).find();
      if (isCapitalized(answerWord, locale)
          && !isNotCapitalizableWord(answerWord)
          && !matchesPunctuation
          && !matchesNumbers) {
        // The first token becomes an answer only when it is the sole such uppercase token; in "A
        // cat SAT." the count is 2, so "A" stays as text while "SAT." later yields the answer
        // "sat".
        boolean sentenceAnswer = i != 0 || uppercaseDoubleCount == 1;
        boolean checkForPunctuation = sentenceAnswer;
        if (checkForPunctuation) {
          textWords.remove(i);
          textElements.remove(i);
          boolean isCapitalizable = !isNotCapitalizableWord(answerWord);
          boolean isSpecialChar = isSpecialChar(answerWord);
          MoveTextSentence.Word textElement =
              new MoveTextSentence.Word(
                  answerWord.toLowerCase(locale), isCapitalizable, isSpecialChar);
          answerOptions.add(textElement);
          // The removal shifted the next piece into slot i, so this cancels the increment at the
          // loop end.
          i--;
        }
      }
      // Tokens ending in punctuation were split into two or more text pieces at the pattern above.
      // Pieces past the second are merged first. The branches below rebalance them.
      int answerWordSize = answerWord.length();
      if (matchesPunctuation && answerWordSize > 1) {
        String punctuationChar = answerWord.substring(answerWordSize - 1, answerWordSize);
        String[] tokenPieces = words.split(answerWord);
        // With more than two pieces the punctuation is everything after the first piece: "wait..."
        // splits into "wait", ".", ".", "." and gives "...", and the loop drops the two extra
        // dots.
        if (tokenPieces.length > 2) {
          punctuationChar = answerWord.substring(tokenPieces[0].length());
        }
        for (int extra = tokenPieces.length; extra > 2; extra--) {
          textWords.remove(i + 2);
          textElements.remove(i + 2);
        }
        // Capitalised answer with punctuation: both pieces are replaced by the trailing punctuation,
        // and the part before the first punctuation, lowercased, becomes an answer. "HOME." yields
        // text "." and answer "home".
        if (isCapitalized(answerWord, locale) && !matchesNumbers) {
          String[] answerWordParts = words.split(answerWord);
          textWords.remove(i);
          textWords.remove(i);
          textWords.add(i, punctuationChar);
          textElements.remove(i);
          textElements.remove(i);
          boolean isCapitalizable = !isNotCapitalizableWord(punctuationChar);
          boolean isSpecialChar = isSpecialChar(punctuationChar);
          MoveTextSentence.Word punctuationElement =
              new MoveTextSentence.Word(punctuationChar, isCapitalizable, isSpecialChar);
          textElements.add(i, punctuationElement);
          MoveTextSentence.Word textElement =
              new MoveTextSentence.Word(
                  answerWordParts[0].toLowerCase(locale),
                  !isNotCapitalizableWord(answerWordParts[0]),
                  isSpecialChar(answerWordParts[0]));
          answerOptions.add(textElement);
          i--;
        } else if (!isNotCapitalizableWord(answerWord)) {
          int nextIndex = i + 1;
          textWords.remove(nextIndex);
          textWords.add(nextIndex, punctuationChar);
          textElements.remove(nextIndex);
          boolean isCapitalizable = !isNotCapitalizableWord(punctuationChar);
          boolean isSpecialChar = isSpecialChar(punctuationChar);
          MoveTextSentence.Word punctuationElement =
              new MoveTextSentence.Word(punctuationChar, isCapitalizable, isSpecialChar);
          textElements.add(nextIndex, punctuationElement);
        } else {
          textWords.set(i, answerWord);
          int nextIndex = i + 1;
          textWords.remove(nextIndex);
          boolean isCapitalizable = !isNotCapitalizableWord(answerWord);
          boolean isSpecialChar = isSpecialChar(answerWord);
          MoveTextSentence.Word textElement =
              new MoveTextSentence.Word(answerWord, isCapitalizable, isSpecialChar);
          textElements.set(i, textElement);
          textElements.remove(nextIndex);
          i--;
        }
        // Together with the increment below, i moves past the pieces the token now fills: two in
        // the plain branch, one when the word became an answer or was rejoined.
        i++;
      }
      i++;
    }
    return new MoveTextSentence(textElements, answerOptions);
  }

  @Override
  public boolean canPrepareSentence(String sentence) {
    // Accepts a sentence holding at least one ASCII capital A-Z.
    return Pattern.compile(".*[A-Z].*").matcher(sentence).matches();
  }

  private boolean isNotCapitalizableWord(String str) {
    // Locale.ROOT keeps the lookup stable; under a Turkish locale "I" would lowercase to a dotless
    // i and miss "i".
    return NOT_CAPITALIZABLE_WORDS.contains(str.toLowerCase(Locale.ROOT));
  }

  private boolean isSpecialChar(String str) {
    return SPECIAL_CHARS.contains(str);
  }

  private boolean isCapitalized(String str, Locale locale) {
    // True whenever uppercasing changes nothing, so strings with no letters such as "." or "42"
    // count too; callers rule those out with their punctuation and digit checks.
    return str.toUpperCase(locale).equals(str);
  }
}
