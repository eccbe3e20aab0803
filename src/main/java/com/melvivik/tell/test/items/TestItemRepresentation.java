/*
 * Maps each kind of test screen to the fragment that runs it and to the layout container that
 * should hold that fragment. A caller picks a constant for an item and calls getTestFragment with
 * the item, two counters and two flags. Each constant forwards those five values unchanged to its
 * own fragment class's static newInstance factory. The caller then uses getContainerResourceId to
 * find the view id of the container for that fragment. The only shared state is R.id, and the only
 * ordering is that a caller needs both answers to show a screen; the enum itself keeps no fields.
 */
package com.melvivik.tell.test.items;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.tests.AbstractTestFragment;
import com.melvivik.tell.fragments.tests.ActBySpeakingTestFragment;
import com.melvivik.tell.fragments.tests.AnswerTheQuestionTestFragment;
import com.melvivik.tell.fragments.tests.AudioResponseTestFragment;
import com.melvivik.tell.fragments.tests.BreatherTestFragment;
import com.melvivik.tell.fragments.tests.CalibInstructionTestFragment;
import com.melvivik.tell.fragments.tests.CompleteSentence3WordTestFragment;
import com.melvivik.tell.fragments.tests.CompleteSentenceTestFragment;
import com.melvivik.tell.fragments.tests.DescribePictureTestFragment;
import com.melvivik.tell.fragments.tests.DescribeVideoTestFragment;
import com.melvivik.tell.fragments.tests.DrawTextCELDTTestFragment;
import com.melvivik.tell.fragments.tests.DrawTextLWTestFragment;
import com.melvivik.tell.fragments.tests.FindErrorsTestFragment;
import com.melvivik.tell.fragments.tests.InstructionVideoTestFragment;
import com.melvivik.tell.fragments.tests.LetterSoundCorrespondenceTestFragment;
import com.melvivik.tell.fragments.tests.ListenWatchExplainTestFragment;
import com.melvivik.tell.fragments.tests.MicCalibrationTestFragment;
import com.melvivik.tell.fragments.tests.MoveTextTestFragment;
import com.melvivik.tell.fragments.tests.NameObjectTestFragment;
import com.melvivik.tell.fragments.tests.PassageRetellTestFragment;
import com.melvivik.tell.fragments.tests.PickPictureTestFragment;
import com.melvivik.tell.fragments.tests.ReadAlongTestFragment;
import com.melvivik.tell.fragments.tests.ReadAloudTestFragment;
import com.melvivik.tell.fragments.tests.ReadAndSummTestFragment;
import com.melvivik.tell.fragments.tests.ReadTheSentenceTestFragment;
import com.melvivik.tell.fragments.tests.ReadTouchMoveTestFragment;
import com.melvivik.tell.fragments.tests.ReadWordsTestFragment;
import com.melvivik.tell.fragments.tests.RecognizeLetterTestFragment;
import com.melvivik.tell.fragments.tests.TELLWordLevelClozeTestFragment;
import com.melvivik.tell.fragments.tests.TouchMoveObjectTestFragment;
import com.melvivik.tell.fragments.tests.VolumeCalibrationTestFragment;
import com.melvivik.tell.fragments.tests.WordRecognitionTestFragment;

/**
 * Each constant is an anonymous subclass with its own bodies for the two abstract methods declared
 * at the end, so the fragment is chosen by dynamic dispatch on the constant rather than by a
 * switch; a new constant that leaves out either override does not compile.
 */
public enum TestItemRepresentation {

    /**
     * This constant, INSTRUCTION_VIDEO and CALIB_INSTRUCTION are the only ones whose container is
     * rlFullScreenTestContainer; every other constant returns flStandardTestContainer, so moving a
     * screen between the two layouts means changing only its getContainerResourceId.
     */
    BREATHER_SCREEN {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            // All five arguments are forwarded unchanged and in the same order; nothing in this
            // enum checks testItem for null or compares testIndex with testNums, so any such rule
            // has to be kept by the caller or by the fragment.
            return BreatherTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.rlFullScreenTestContainer;
        }
    },

    INSTRUCTION_VIDEO {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            // Nothing is cached here: every call reaches the factory again, so two calls for the
            // same item get whatever the factory returns each time rather than a stored fragment.
            return InstructionVideoTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.rlFullScreenTestContainer;
        }
    },

    /**
     * Although this and MIC_CALIBRATION are setup steps, both sit in the standard container,
     * unlike CALIB_INSTRUCTION, which uses the full-screen one.
     */
    VOLUME_CALIBRATION {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return VolumeCalibrationTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    MIC_CALIBRATION {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return MicCalibrationTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    CALIB_INSTRUCTION {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return CalibInstructionTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            // Returning the full-screen id is what sets this screen apart from VOLUME_CALIBRATION
            // and MIC_CALIBRATION, which return flStandardTestContainer even though they come
            // right before it in declaration order.
            return R.id.rlFullScreenTestContainer;
        }
    },

    /**
     * From here to the end, every constant pairs its own fragment class with
     * flStandardTestContainer, and no two constants in the enum share a fragment class, so a
     * change to one class affects exactly one constant.
     */
    AUDIO_RESPONSE {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return AudioResponseTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    ACT_BY_SPEAKING {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return ActBySpeakingTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    /**
     * COMPLETE_SENTENCE and COMPLETE_SENTENCE_3WORD build two separate fragment classes, so a
     * change made in CompleteSentenceTestFragment does not reach the 3WORD variant, or the other
     * way round.
     */
    COMPLETE_SENTENCE {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return CompleteSentenceTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    COMPLETE_SENTENCE_3WORD {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return CompleteSentence3WordTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    DESCRIBE_PICTURE {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return DescribePictureTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    DESCRIBE_VIDEO {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return DescribeVideoTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    /**
     * DRAW_TEXT_CELDT and DRAW_TEXT_LW build different fragment classes and have nothing in common
     * at this level except the standard container and the shared argument list.
     */
    DRAW_TEXT_CELDT {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return DrawTextCELDTTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    DRAW_TEXT_LW {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return DrawTextLWTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    FIND_ERRORS {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return FindErrorsTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    LETTER_SOUND_CORRESPONDENCE {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return LetterSoundCorrespondenceTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    LISTEN_WATCH_EXPLAIN {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return ListenWatchExplainTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    MOVE_TEXT {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return MoveTextTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    NAME_OBJECT {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return NameObjectTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    PASSAGE_RETELL {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return PassageRetellTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    PICK_PICTURE {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return PickPictureTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    /**
     * READ_ALONG and READ_ALOUD differ by one word but create unrelated fragment classes,
     * ReadAlongTestFragment and ReadAloudTestFragment, so check which constant an item uses before
     * editing either.
     */
    READ_ALONG {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return ReadAlongTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    READ_ALOUD {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return ReadAloudTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    READ_AND_SUMM {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return ReadAndSummTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    /**
     * READ_TOUCH_MOVE, TOUCH_MOVE_OBJECT and MOVE_TEXT each have their own fragment class; none of
     * them delegates to another here, even though their names overlap.
     */
    READ_TOUCH_MOVE {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return ReadTouchMoveTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    READ_WORDS {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return ReadWordsTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    RECOGNIZE_LETTER {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return RecognizeLetterTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    TOUCH_MOVE_OBJECT {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return TouchMoveObjectTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    /**
     * The fragment class here breaks the naming pattern of the others,
     * TELLWordLevelClozeTestFragment rather than WordLevelClozeTestFragment, so a search built
     * from the constant name will not find its factory.
     */
    WORD_LEVEL_CLOZE {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return TELLWordLevelClozeTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    WORD_RECOGNITION {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return WordRecognitionTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    /**
     * ANSWER_THE_QUESTION and READ_THE_SENTENCE are declared after WORD_RECOGNITION rather than in
     * the alphabetical run above it, and the first five constants are not alphabetical either;
     * since ordinals follow declaration order, code that relies on ordinal() or values() order
     * sees these two last.
     */
    ANSWER_THE_QUESTION {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return AnswerTheQuestionTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            return R.id.flStandardTestContainer;
        }
    },

    READ_THE_SENTENCE {
        @Override
        public AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord) {
            return ReadTheSentenceTestFragment.newInstance(testItem, testIndex, testNums, isPracticeMode, autoRecord);
        }

        @Override
        public int getContainerResourceId() {
            // The last constant ends with a semicolon, which Java requires before the abstract
            // method declarations that follow the constant list.
            return R.id.flStandardTestContainer;
        }
    };

    /**
     * Builds the fragment for one item; testItem, testIndex, testNums, isPracticeMode and
     * autoRecord are handed to the chosen factory exactly as given and are not interpreted by the
     * enum, and the AbstractTestFragment return type lets callers handle every kind of screen
     * alike.
     */
    public abstract AbstractTestFragment getTestFragment(TELLItem testItem, int testIndex, int testNums, boolean isPracticeMode, boolean autoRecord);

    /**
     * Returns an id from R.id naming the container for the fragment from getTestFragment; only
     * rlFullScreenTestContainer or flStandardTestContainer is ever returned, so any layout that
     * shows these fragments must contain whichever of the two the chosen constant needs.
     */
    public abstract int getContainerResourceId();
}
