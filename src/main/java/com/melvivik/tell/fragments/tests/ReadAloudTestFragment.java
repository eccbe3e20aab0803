/*
 * Shows a passage for reading aloud and records the answers in turn, each started by an audio
 * prompt. The text is recoloured black when a prompt finishes and recording begins, and set to the
 * inactive colour when a response is added. textEnabled tracks that state and is saved, so a
 * recreated view keeps the black colour. When currentQuestion is 1, performNextQuestionActions
 * plays the second prompt. getAnswerDuration and getProperItemId pick per-question values from the
 * item.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemReadAloud;
import com.evsara.mdt.test.responses.Response;

import java.util.Calendar;

public class ReadAloudTestFragment extends AbstractAudioTestFragment {

	public static final String TEXT_ENABLED = "TEXT_ENABLED";
	public static final String TAG = ReadAloudTestFragment.class.getSimpleName() + "Tag";
	@BindView(R.id.tvReadAloud)
	protected TextView tvReadAloud;
	private TELLItemReadAloud item;
	private boolean textEnabled;

	public static ReadAloudTestFragment newInstance(TELLItem item, int itemPosition, int itemsTotal, boolean isFirstInTest, boolean isLastInTest) {
		ReadAloudTestFragment fragment = new ReadAloudTestFragment();
		prepareArguments(item, itemPosition, itemsTotal, isFirstInTest, isLastInTest, fragment);
		return fragment;
	}

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		item = (TELLItemReadAloud) getArguments().getSerializable("ItemKey");
		super.prepareView(view, savedInstanceState);

		tvReadAloud.setText(item.getPassageText());

		if (savedInstanceState == null) {
			playAudioFile(item.getAudioPrompt1Filepath(), 1500L);
		} else {
			// Black is reapplied only if the text was enabled; otherwise the colour comes from the
			// layout.
			textEnabled = savedInstanceState.getBoolean(TEXT_ENABLED);
			if (textEnabled) {
				tvReadAloud.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
			}
		}

		if (savedInstanceState != null) {
			checkIfNextClickedIsNeeded();
		}
	}

	@Override
	protected void addResponse(Response.CompletionReason stopReason) {
		super.addResponse(stopReason);
		// The flag is cleared together with the colour change, so a save after an answer does not
		// restore black text.
		textEnabled = false;
		tvReadAloud.setTextColor(ContextCompat.getColor(getContext(), R.color.test_read_words_inactive));
	}


	@Override
	protected void performNextQuestionActions() {
		// Only question index 1 gets a prompt here; any other index starts nothing.
		if (currentQuestion == 1) {
			playAudioFile(item.getAudioPrompt2Filepath(), 1500L);
		}
	}

	@Override
	protected int getAnswerDuration() {
		// For example, question 1 uses the item's CompQTimeout and question 0 uses MaxDuration,
		// both cut to int.
		return currentQuestion == 1 ? item.getCompQTimeout().intValue() : item.getMaxDuration().intValue();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(TEXT_ENABLED, textEnabled);
	}

	@Override
	protected Number getProperItemId(int ansItemPosition) {
		// The id is looked up by answer position in the item's list, so a position past the end
		// throws.
		return item.getAnsitemIDs().get(ansItemPosition);
	}

	@Override
	protected boolean onPlaybackCompleted() {
		// The flag is set before recording starts, so a save during recording restores black text.
		textEnabled = true;
		response.setStartDate(Calendar.getInstance().getTime());
		tvReadAloud.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
		recordAudioResponse();
		return true;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_test_read_aloud;
	}

	@Override
	protected boolean isRecordingConcurrent() {
		return false;
	}
}
