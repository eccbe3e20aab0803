/*
 * Drawing-on-text test for the LW item type. It reads the image and the first prompt from the item
 * cast to its LW class, uses a start delay of 1000, and enlarges the drawing area's height share.
 */
package com.melvivik.tell.fragments.tests;

import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemDrawTextLW;

public class DrawTextLWTestFragment extends DrawTextFragment {

    public static final String TAG = DrawTextLWTestFragment.class.getSimpleName() + "Tag";

    public static DrawTextLWTestFragment newInstance(TELLItem item, int questionNumber, int fnsNumber, boolean finish, boolean audioInstruction) {

        DrawTextLWTestFragment fragment = new DrawTextLWTestFragment();

        prepareArguments(item, questionNumber, fnsNumber, finish, audioInstruction, fragment);

        return fragment;
    }

    @Override
    protected String getImageFilepath() {
        return ((TELLItemDrawTextLW) item).getImageFilepath();
    }

    @Override
    protected String getAudioFilepath() {
        return ((TELLItemDrawTextLW) item).getAudioPrompt1Filepath();
    }

    @Override
    protected int getStartDelay() {
        return 1000;
    }

    /**
     * Uses half the image height instead of the default 0.3908 share. With a 1000-pixel-tall image
     * at scale 0.5, the area is 250 pixels tall and the fake top margin is 250.
     */
    @Override
    protected float getDrawAreaHeightPercentage() {
        return 0.5f;
    }
}
