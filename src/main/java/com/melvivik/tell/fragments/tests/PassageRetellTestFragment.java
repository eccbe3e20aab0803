/*
 * Runs a passage-retell item as a five-step sequence: first instructions, the video, second
 * instructions, a replay of the same video, then a final prompt. The superclass drives the
 * sequence through getStepCount, getStepFile, getStepType and getStepDelay, each keyed by the
 * STEP_ ids, and places video into the bound container. isRecordingConcurrent reports false to the
 * superclass.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemPassageRetell;

public class PassageRetellTestFragment extends AbstractVideoAudioTestFragment {

	public static final String TAG = PassageRetellTestFragment.class.getSimpleName() + "Tag";
	/**
	 * The step ids run from 0 to 4, which matches the count of 5 returned by getStepCount.
	 */
	private static final int STEP_INSTRUCTIONS_1 = 0;
	private static final int STEP_VIDEO = 1;
	private static final int STEP_INSTRUCTIONS_2 = 2;
	private static final int STEP_VIDEO_REPLAY = 3;
	private static final int STEP_PROMPT = 4;
	@BindView(R.id.vVideoContainer)
	LinearLayout vVideoContainer;
	private TELLItemPassageRetell item;

	public static PassageRetellTestFragment newInstance(TELLItem item, int itemPosition, int totalItems, boolean isFirstInTest, boolean isLastInTest) {
		PassageRetellTestFragment fragment = new PassageRetellTestFragment();
		prepareArguments(item, itemPosition, totalItems, isFirstInTest, isLastInTest, fragment);
		return fragment;
	}

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		item = (TELLItemPassageRetell) getArguments().getSerializable("ItemKey");
		super.prepareView(view, savedInstanceState);
		if (savedInstanceState == null) {
			// The first instructions play only when instructions are enabled and the item has a
			// file for them. Otherwise the sequence starts at STEP_VIDEO. A restored instance
			// starts no step here.
			if (playInstruction && getStepFile(STEP_INSTRUCTIONS_1) != null) {
				nextStep(STEP_INSTRUCTIONS_1);
			} else {
				nextStep(STEP_VIDEO);
			}
		}
	}

	@Override
	public void onVideoRestored() {
		super.onVideoRestored();
	}

	@Override
	protected Number getProperItemId(int ansItemPosition) {
		return item.getItemId();
	}

	@Override
	protected int getStepCount() {
		return 5;
	}


	@Override
	protected String getStepFile(int stepId) {
		// STEP_VIDEO and STEP_VIDEO_REPLAY return the same file, so the passage video plays twice.
		// Any id outside 0 to 4 yields null.
		switch (stepId) {
			case STEP_INSTRUCTIONS_1:
				return item.getAudioInstructions1Filepath();
			case STEP_INSTRUCTIONS_2:
				return item.getAudioInstructions2Filepath();
			case STEP_VIDEO:
			case STEP_VIDEO_REPLAY:
				return item.getVideoFilepath();
			case STEP_PROMPT:
				return item.getAudioPrompt1Filepath();
		}
		return null;
	}

	// 1 = video step, 0 = audio step
	@Override
	protected int getStepType(int stepId) {
		// Any id not listed falls back to 0, the audio type.
		switch (stepId) {
			case STEP_VIDEO:
			case STEP_VIDEO_REPLAY:
				return 1;
			case STEP_PROMPT:
			case STEP_INSTRUCTIONS_1:
			case STEP_INSTRUCTIONS_2:
				return 0;
		}

		return 0;
	}

	@Override
	protected int getStepDelay(int stepId) {
		// The delays are 10 for the first instructions, 500 for the video and the final prompt,
		// and 0 for the second instructions and the replay.
		switch (stepId) {
			case STEP_INSTRUCTIONS_1:
				return 10;
			case STEP_VIDEO:
			case STEP_PROMPT:
				return 500;
			default:
				return 0;
		}
	}

	@NonNull @Override
	public ViewGroup getVideoContainer() {
		return vVideoContainer;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_test_video;
	}

	@Override
	protected boolean isRecordingConcurrent() {
		return false;
	}
}
