package com.melvivik.tell.keyboard;

import java.util.Stack;

/**
 * undoHistory holds tails cut by undo for redo to reinsert. redoHistory holds start markers and
 * deleted text that undo puts back.
 */
class HistoryManager {

    private Stack<Savepoint> redoHistory = new Stack<>(); // restored chars after undo
    private Stack<Savepoint> undoHistory = new Stack<>(); // deleted chars

    private static final String EMPTY_TEXT = "";
    private static final char[] DELIMITERS = {'-'};

    /**
     * Undoes the last edit of the input.
     * @param input current text
     * @return the text after undo
     */
    String onUndo(String input) {

        int delimiterIndex = -1;
        if (notEmpty(input)) {
            delimiterIndex = getDelimiterIndex(input);
            // Nothing is saved when the delimiter is the last char. With no delimiter, -1 passes
            // for any non-empty input.
            if (delimiterIndex < input.length() - 1) {
                //not last char
                int start = 0;
                if (!redoHistory.empty()) {
                    start = redoHistory.peek().start;
                }
                // A delimiter at index 0 is ignored while redo data is pending. For "ab-cd", start
                // is 3 and "cd" is saved.
                if (delimiterIndex > 0 || (delimiterIndex == 0 && redoHistory.empty())) {
                    start = delimiterIndex + 1;
                }

                // keep start within the input
                if (start > input.length()) {
                    start = input.length();
                }

                Savepoint item = new Savepoint(start, input.substring(start));
                undoHistory.push(item);
            }
        }
        // With nothing to restore, undo cuts after the last delimiter ("ab-cd" becomes "ab-") or
        // clears all text.
        if  (redoHistory.empty()) {
            if (delimiterIndex >= 0) {
                StringBuilder builder = new StringBuilder(input);
                builder.replace(delimiterIndex + 1, input.length(), EMPTY_TEXT);
                return builder.toString();
            }
            return EMPTY_TEXT;
        }

        Savepoint item = redoHistory.pop();
        StringBuilder builder = new StringBuilder(input);
        builder.replace(Math.min(item.start, input.length()), input.length(), item.text);

        return builder.toString();
    }

    String onRedo(String input) {
        if (undoHistory.empty()) {
            return input;
        }

        Savepoint item = undoHistory.pop();

        StringBuilder builder = new StringBuilder(input);
        // Marks where the reinserted text begins and ends. For input "ab-" with (3,"cd"), this
        // gives "ab-cd" and pushes (3,"") then (5,"").
        redoHistory.push(new Savepoint(item.start, EMPTY_TEXT));
        builder.insert(item.start, item.text, 0, item.text.length());
        redoHistory.push(new Savepoint(builder.length(), EMPTY_TEXT));

        return builder.toString();
    }

    /**
     * Moves pending undo entries to the redo history as empty savepoints.
     */
    void onNewChar() {
        if (!undoHistory.empty()) {
            // Typing ends the redo branch; each pending entry becomes an empty marker at its
            // start.
            for (Savepoint savepoint : undoHistory) {
                redoHistory.push(new Savepoint(savepoint.start, EMPTY_TEXT));
            }
            undoHistory.clear();
        }
    }

    void onDelete(String input, int cursor) {
        clearUndoHistory();

        if (!redoHistory.empty()) {
            Savepoint lastItem = redoHistory.peek();
            String charToReturn = input.substring(cursor - 1, cursor);

            int size = cursor - 1;

            Savepoint entry = null;
            // Runs of deletes merge. From top (5,""), deleting the "c" of "abc" pushes (2,"c");
            // deleting next the "b" of "ab" replaces it with (1,"bc").
            if (lastItem.text.equals(EMPTY_TEXT)) {
                entry = new Savepoint(size, input.substring(size));
            } else {
                entry = redoHistory.pop();
                String join = charToReturn + entry.text;
                entry.text = join; // update
                entry.start = size;
            }
            redoHistory.push(entry);
        }
    }

    private boolean notEmpty(String input) {
        return !EMPTY_TEXT.equals(input);
    }

    void reset() {
        undoHistory.clear();
        redoHistory.clear();
    }

    /**
     * Returns the last index of a delimiter char in the input
     * @param input text to search
     * @return -1 if not found
     */
    private int getDelimiterIndex(String input) {
        for (char delimiter : DELIMITERS) {
            int index = input.lastIndexOf(delimiter);
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }

    private void clearUndoHistory() {
        if (!undoHistory.empty()) {
            undoHistory.clear();
        }
    }

    private static class Savepoint {
        private int start;
        private String text;

        Savepoint(int start, String text) {
            this.start = start;
            this.text = text;
        }

        @Override
        public String toString() {
            return "Savepoint{" +
                    "start=" + start +
                    ", text='" + text + '\'' +
                    '}';
        }
    }
}
