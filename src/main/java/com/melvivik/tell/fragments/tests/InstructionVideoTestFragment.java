/*
 * Concrete instruction fragment for TELLInstructionVideo items. newInstance packs the item and its
 * position in the test via prepareArguments. getFilePath resolves the item's video resource id
 * through TELLTestMgr's resource manager to an execution file path. onCreate and onResume only
 * delegate to the superclass.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.items.TELLInstructionVideo;
import com.melvivik.tell.test.items.TELLItem;

public class InstructionVideoTestFragment extends InstructionFragment {
    public static final String TAG = InstructionVideoTestFragment.class.getSimpleName() + "Tag";

    public InstructionVideoTestFragment() {
    }

    public static InstructionVideoTestFragment newInstance(TELLItem item, int question, int total, boolean isFirstQuestion, boolean isLastQuestion) {
        InstructionVideoTestFragment testFragment = new InstructionVideoTestFragment();
        prepareArguments(item, question, total, isFirstQuestion, isLastQuestion, testFragment);
        return testFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getFilePath(TELLItem item) {
        // Throws ClassCastException if the argument holds any other TELLItem subtype.
        TELLInstructionVideo tellInstructionVideo = (TELLInstructionVideo) item;
        return TELLTestMgr.getInstance().getResourceMgr().getResource(tellInstructionVideo.getVideoRID()).getExecutionFilePath();
    }
}
