package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemAnswerTheQuestion;

/**
 * This fragment presents Answer the Question item. Properly plays all audio and displays image.
 */
public class AnswerTheQuestionTestFragment extends AbstractAudioTestFragment {

	/**
	 * Key under which promptReplay is saved and restored across recreation.
	 */
	public static final String REPLAY_AUDIO_PROMPT = "REPLAY_AUDIO_PROMPT";
	public static final String TAG = AnswerTheQuestionTestFragment.class.getSimpleName() + "Tag";

	@BindView(R.id.ivPicture)
	protected ImageView ivPicture;
	private TELLItemAnswerTheQuestion item;

	private boolean promptReplay = false;

	/**
	 * This method instantiates the {@link AnswerTheQuestionTestFragment} fragment with the
	 * provided
	 * parameters.
	 *
	 * @param item     Item to be presented in this fragment.
	 * @param position Position in the test screen: which screen is this.
	 * @param total    Number of the screens in test.
	 * @param first    Whether or not this is the first fragment in test.
	 * @param last     Whether or not this is the last fragment in test.
	 * @return {@link AnswerTheQuestionTestFragment} fragment with provided parameters.
	 */
	public static AnswerTheQuestionTestFragment newInstance(
			final TELLItem item,
			final int position,
			final int total,
			final boolean first,
			final boolean last) {

		AnswerTheQuestionTestFragment fragment = new AnswerTheQuestionTestFragment();
		prepareArguments(item, position, total, first, last, fragment);
		return fragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_test_image;
	}

	@Override
	public void prepareView(View rootView, Bundle savedInstanceState) {
		// Read before the parent setup so that item is already set for getProperItemId and
		// onPlaybackCompleted, which both dereference it.
		item = (TELLItemAnswerTheQuestion) getArguments().getSerializable("ItemKey");

		super.prepareView(rootView, savedInstanceState);

		// The prompt is only started on a fresh view, with audio type 0 and a 1000 ms delay. On
		// recreation it is not replayed; only the replay flag is restored.
		if (savedInstanceState == null) {
			setCurrentAudioType(0);
			playAudioFile(item.getAudioPromptFilepath(), 1000);
		} else {
			promptReplay = savedInstanceState.getBoolean(REPLAY_AUDIO_PROMPT);
			checkIfNextClickedIsNeeded();
		}

		// The image is not kept in saved state, so it is decoded again on every prepareView. If
		// the file cannot be decoded, decodeFile gives null and the view shows no image.
		final Bitmap bmp = BitmapFactory.decodeFile(item.getImageFilePath());
		ivPicture.setImageBitmap(bmp);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(REPLAY_AUDIO_PROMPT, promptReplay);
	}

	@Override
	protected Number getProperItemId(final int resourceId) {
		// resourceId is ignored; the id always comes from the item.
		return item.getItemId();
	}

	/**
	 * Once the audio prompt has been played back, the audio type moves on to the next stage and
	 * playback completion is posted again. For any other audio type the response is recorded.
	 */
	@Override
	protected boolean onPlaybackCompleted() {
		// Type 0 is the prompt. Its completion switches to type 2 and posts completion again, so
		// the next pass records the response.
		switch (getCurrentAudioType()) {
			case 0:
				if (promptReplay) {
					promptReplay = false;
				}
				setCurrentAudioType(2);
				postAudioPlaybackCompleted();
				return false;

			case 2:
				recordAudioResponse();
				return true;

			default:
				recordAudioResponse();
				return true;
		}
	}
}
