/*
 * Drawing-on-text test for the CELDT item type. The shared drawing fragment asks it for the
 * background image and the first audio prompt, both read from the item cast to its CELDT class,
 * and for a start delay.
 */
package com.melvivik.tell.fragments.tests;

import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemDrawTextCELDT;

public class DrawTextCELDTTestFragment extends DrawTextFragment {

    public static final String TAG = InstructionVideoTestFragment.class.getSimpleName() + "Tag";

    public static DrawTextCELDTTestFragment newInstance(TELLItem item, int questionNumber, int fnsNumber, boolean finish, boolean audioInstruction) {

        DrawTextCELDTTestFragment fragment = new DrawTextCELDTTestFragment();

        prepareArguments(item, questionNumber, fnsNumber, finish, audioInstruction, fragment);

        return fragment;
    }

    @Override
    protected String getImageFilepath() {
        return ((TELLItemDrawTextCELDT) item).getImageFilepath();
    }

    @Override
    protected String getAudioFilepath() {
        return ((TELLItemDrawTextCELDT) item).getAudioPrompt1Filepath();
    }

    /**
     * On a fresh start the parent passes this value to playAudioFile as the delay before the
     * prompt.
     */
    @Override
    protected int getStartDelay() {
        return 1000;
    }
}
