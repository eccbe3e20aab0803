/*
 * Holds one test section's number with its item and question counts, and formats them as a
 * summary.
 */
package com.melvivik.tell.test;

public class TELLTestSection {
    private int sectionNum;

    private int numOfItems;
    private int numOfQuestions;

    /**
     * Stores the counts as given, with no range checks, so zero or negative values pass through.
     */
    public TELLTestSection(int sectionNum, int numOfItems, int numOfQuestions) {
        super();
        this.sectionNum = sectionNum;
        this.numOfItems = numOfItems;
        this.numOfQuestions = numOfQuestions;
    }

    @Override
    public String toString() {
        // Formats all three as decimals; for example section 2 with 5 items and 12 questions gives
        // "TELLSection with: 2 num, 5 items, 12 questions".
        return String.format("TELLSection with: %d num, %d items, %d questions", sectionNum, numOfItems, numOfQuestions);
    }

    public int getSectionNum() {
        return sectionNum;
    }

    public void setSectionNum(int sectionNum) {
        this.sectionNum = sectionNum;
    }

    public int getNumOfQuestions() {
        return numOfQuestions;
    }

    public void setNumOfQuestions(int numOfQuestions) {
        this.numOfQuestions = numOfQuestions;
    }

    public int getNumOfItems() {
        return numOfItems;
    }

    public void setNumOfItems(int numOfItems) {
        this.numOfItems = numOfItems;
    }
}
