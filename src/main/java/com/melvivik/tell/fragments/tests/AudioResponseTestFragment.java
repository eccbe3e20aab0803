/*
 * Plays the item's audio, optionally an instruction before the prompt, and then records the spoken
 * answer while swapping the listen icon for the speak icon. prepareView starts playback only on a
 * fresh start. After recreation it restores isSpeaking from the saved state instead.
 * onPlaybackCompleted runs when a file finishes and either plays the prompt or stamps the response
 * start and records. performFinalizeQuestionActions hides both icons when the question ends.
 */
package com.melvivik.tell.fragments.tests;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemAudioResponse;
import com.evsara.mdt.test.responses.Response;

import java.util.Calendar;

/**
 * Test fragment for Audio Response item. Properly plays item audio prompt and activates the
 * microphone once it is completed.
 */
public class AudioResponseTestFragment extends AbstractAudioTestFragment {
	public static final String TAG = "AudioResponseTestFragment";
	private static final String STATE_IS_SPEAKING = "state_is_speaking";
	private static final int PLAYBACK_DELAY = 1000;

	@BindView(R.id.ivListenIcon)
	ImageView ivListenIcon;

	@BindView(R.id.ivSpeakIcon)
	ImageView ivSpeakIcon;
	private TELLItemAudioResponse item;
	private boolean isSpeaking = false;

	protected Handler handler = new Handler();

	public static AudioResponseTestFragment newInstance(
			final TELLItem item,
			final int position,
			final int total,
			final boolean first,
			final boolean last) {

		AudioResponseTestFragment fragment = new AudioResponseTestFragment();
		prepareArguments(item, position, total, first, last, fragment);
		return fragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_audio_response;
	}

	@Override
	public void prepareView(View rootView, Bundle savedInstanceState) {
		// The item is read before the base setup, so it is already set when super.prepareView
		// runs.
		item = (TELLItemAudioResponse) getArguments().getSerializable("ItemKey");

		super.prepareView(rootView, savedInstanceState);

		if (savedInstanceState == null) {
			// The instruction plays first only when the item has one and playInstruction is set.
			// Otherwise the prompt plays directly, each after a 1000 ms delay.
			if (item.getAudioInstructionFilePath() != null && playInstruction) {
				playAudioFile(item.getAudioInstructionFilePath(), PLAYBACK_DELAY);
			} else {
				playAudioFile(item.getAudioPromptFilepath(), PLAYBACK_DELAY);
			}
		} else {
			// On recreation no audio is replayed; the saved speaking flag alone decides which icon
			// shows.
			checkIfNextClickedIsNeeded();

			isSpeaking = savedInstanceState.getBoolean(STATE_IS_SPEAKING);
		}

		// Runs after 1000 ms on both fresh start and restore. On a fresh start isSpeaking is still
		// false, so the listen icon shows.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setSpeaking();
			}
		}, PLAYBACK_DELAY);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(STATE_IS_SPEAKING, isSpeaking);
	}

	@Override
	protected Number getProperItemId(int resourceId) {
		return item.getItemId();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * If instruction file is present, plays the audio prompt; otherwise starts the response
	 * tracking.
	 */
	@Override
	protected boolean onPlaybackCompleted() {
		if (item.getAudioInstructionFilePath() != null && playInstruction) {
			playAudioFile(item.getAudioPromptFilepath(), PLAYBACK_DELAY);
		} else {
			// The start date is taken when prompt playback completes, just before recording
			// begins.
			response.setStartDate(Calendar.getInstance().getTime());
			recordAudioResponse();
			isSpeaking = true;
			setSpeaking();

			return true;
		}

		return false;
	}

	/**
	 * Shows proper mic icon
	 */
	private void setSpeaking() {
		if (isSpeaking) {
			ivSpeakIcon.setVisibility(View.VISIBLE);
			ivListenIcon.setVisibility(View.GONE);
		} else {
			ivSpeakIcon.setVisibility(View.GONE);
			ivListenIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides microphone icons
	 *
	 * @param completionReason completion reason.
	 */
	@Override
	protected void performFinalizeQuestionActions(Response.CompletionReason completionReason) {
		// Both icons are hidden, and isSpeaking is reset so that any later setSpeaking call shows
		// the listen icon.
		ivSpeakIcon.setVisibility(View.GONE);
		ivListenIcon.setVisibility(View.GONE);
		isSpeaking = false;
	}

}
