/*
 * A word-level cloze variant of DrawTextFragment. It supplies only the prompt audio path and image
 * path, both read from the item cast to TELLItemWordLevelClozeItem, plus a start delay of 1000;
 * the base class does everything else.
 */
package com.melvivik.tell.fragments.tests;

import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemWordLevelClozeItem;

public class TELLWordLevelClozeTestFragment extends DrawTextFragment {

    public static TELLWordLevelClozeTestFragment newInstance(TELLItem item, int sectionIndex, int itemPosition, boolean isBreak, boolean backFromBreak) {
        TELLWordLevelClozeTestFragment fragment = new TELLWordLevelClozeTestFragment();
        prepareArguments(item, sectionIndex, itemPosition, isBreak, backFromBreak, fragment);
        return fragment;
    }

    @Override
    protected String getAudioFilepath() {
        // The cast throws ClassCastException if the fragment was given any other item type.
        return ((TELLItemWordLevelClozeItem) item).getAudioPrompt1Filepath();
    }

    @Override
    protected String getImageFilepath() {
        return ((TELLItemWordLevelClozeItem) item).getImageFilepath();
    }

    @Override
    protected int getStartDelay() {
        return 1000;
    }
}
