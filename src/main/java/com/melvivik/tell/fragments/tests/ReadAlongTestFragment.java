/*
 * Runs a read-along item: an audio instruction, a video, a pause step where the answer is taken,
 * and a second instruction, with the text to read shown as an image. The superclass steps through
 * getStepFile, getStepType and getStepDelay, keyed by the STEP_ ids. The video stays on screen
 * after playback until prepareAnswerView shows the text and hides the video 200 ms later. The text
 * image's visibility is saved and restored across recreation.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemReadAlong;

public class ReadAlongTestFragment extends AbstractVideoAudioTestFragment {

	private static final int STEP_PROMPT_1 = 0;
	private static final int STEP_VIDEO = 1;
	private static final int STEP_VIDEO_PAUSE = 2;
	private static final int STEP_PROMPT_2 = 3;
	@BindView(R.id.ivPicture)
	ImageView textToRead;
	@BindView(R.id.vVideoContainer)
	LinearLayout vVideoContainer;
	private TELLItemReadAlong item;

	public static ReadAlongTestFragment newInstance(TELLItem item, int itemPosition, int totalItems, boolean isFirstInTest, boolean isLastInTest) {
		ReadAlongTestFragment fragment = new ReadAlongTestFragment();
		prepareArguments(item, itemPosition, totalItems, isFirstInTest, isLastInTest, fragment);
		return fragment;
	}

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		item = (TELLItemReadAlong) getArguments().getSerializable("ItemKey");
		super.prepareView(view, savedInstanceState);
		// Hiding is turned off here so the video stays visible after it ends. prepareAnswerView
		// turns it back on.
		setHideVideoAfterPlayback(false);
		Bitmap bitmap = BitmapFactory.decodeFile(item.getImageFilepath());
		textToRead.setImageBitmap(bitmap);

		if (savedInstanceState == null) {
			nextStep(STEP_PROMPT_1);
		} else {
			// Visibility comes from the saved flag; a missing key reads false and hides the text.
			textToRead.setVisibility(savedInstanceState.getBoolean(TEXT_TO_READ_VISIBLE) ? View.VISIBLE : View.GONE);
			checkIfNextClickedIsNeeded();
		}
	}

	@Override
	protected Number getProperItemId(int ansItemPosition) {
		return item.getItemId();
	}

	@Override
	protected String getStepFile(int stepId) {
		// STEP_VIDEO_PAUSE has no file and returns null, as does any unknown id.
		switch (stepId) {
			case STEP_PROMPT_1:
				return item.getAudioInstructions1Filepath();
			case STEP_PROMPT_2:
				return item.getAudioInstructions2Filepath();
			case STEP_VIDEO:
				return item.getVideoFilepath();
		}
		return null;
	}

	@Override
	protected int getStepCount() {
		return 4;
	}

	@Override
	protected int getAnswerDuration() {
		// intValue drops any fractional part of the item's maximum duration.
		return item.getMaxDuration().intValue();
	}


	// 0 = audio step, 1 = video step, 3 = input step
	@Override
	protected int getStepType(int stepId) {
		// STEP_PROMPT_2 and any unknown id fall through to 0, the audio type.
		switch (stepId) {
			case STEP_PROMPT_1:
				return 0;
			case STEP_VIDEO:
				return 1;
			case STEP_VIDEO_PAUSE:
				return 3;
		}

		return 0;
	}

	@Override
	protected int getStepDelay(int stepId) {
		// Only the pause step waits, 350; every other step has no delay.
		switch (stepId) {
			case STEP_VIDEO_PAUSE:
				return 350;
		}
		return 0;
	}

	@Override
	protected void prepareAnswerView() {
		super.prepareAnswerView();
		textToRead.setVisibility(View.VISIBLE);
		// Once the text is visible, this re-enables hiding after 200 ms and then hides the video
		// right away.
		getVideoContainer().postDelayed(new Runnable() {
			@Override
			public void run() {
				setHideVideoAfterPlayback(true);
				hideVideo();
			}
		}, 200);
	}

	@Override
	public ViewGroup getVideoContainer() {
		return vVideoContainer;
	}

	private static final String TEXT_TO_READ_VISIBLE = "TEXT_TO_READ_VISIBLE";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The view's own visibility is saved, whatever its ancestors show.
		outState.putBoolean(TEXT_TO_READ_VISIBLE, textToRead.getVisibility() == View.VISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_read_along;
	}
}
