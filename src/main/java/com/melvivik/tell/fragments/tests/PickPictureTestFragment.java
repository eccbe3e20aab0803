/*
 * Presents three selectable pictures after an audio prompt and logs every touch on them into one
 * touch response. prepareView reads the item, then either restores the response, playback flag and
 * touch list from saved state, or builds a fresh response and plays the prompt. The images are
 * wired last so that touches route back to onImgTouched. Input is enabled once the prompt
 * completes and disabled again when the question is finalized. At finalization addResponse stamps
 * the reason and end date and adds the response to the shared list.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import butterknife.BindViews;

import com.melvivik.tell.R;
import com.melvivik.tell.components.SelectableImageView;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemPickPicture;
import com.melvivik.tell.test.response.TELLTouchResponse;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PickPictureTestFragment extends AbstractTestFragment implements SelectableImageView.ParentTouchListener {

	public static final String TAG = PickPictureTestFragment.class.getSimpleName() + "Tag";
	/**
	 * These are the bundle keys for the touch list and the whole response, and onSaveInstanceState
	 * writes both.
	 */
	private static final String KEY_ANSWEARS = "KEY_ANSWEARS";
	private static final String TOUCH_RESPONSE = "TOUCH_RESPONSE";
	@BindViews({
			R.id.ivImage1, R.id.ivImage2, R.id.ivImage3
	})
	SelectableImageView[] imgViews;
	/**
	 * Holds every touch for this item. It is created in prepareResponse or restored from saved
	 * state, and addResponse adds it to responses.
	 */
	protected TELLTouchResponse response;
	private TELLItemPickPicture item;

	public static PickPictureTestFragment newInstance(TELLItem item, int itemPosition, int itemsTotal, boolean isFirstInTest, boolean isLastInTest) {
		PickPictureTestFragment fragment = new PickPictureTestFragment();
		prepareArguments(item, itemPosition, itemsTotal, isFirstInTest, isLastInTest, fragment);
		return fragment;
	}

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		item = (TELLItemPickPicture) getArguments().getSerializable("ItemKey");

		if (savedInstanceState != null) {
			response = savedInstanceState.getParcelable(TOUCH_RESPONSE);
			// The literal key matches the one written in onSaveInstanceState. It reads false if
			// absent.
			playbackCompleted = savedInstanceState.getBoolean("KEY_PLAYBACK_COMPLETED", false);

			if (playbackCompleted) {
				// The touch list is restored separately and put back into the response, and input
				// is re-enabled, only when the prompt had already finished before recreation.
				ArrayList<TELLTouchResponse.TELLTouchData> answers = savedInstanceState.getParcelableArrayList(KEY_ANSWEARS);
				response.setTouchDataArray(answers);
				enableInput(true);
			}
		} else if (savedInstanceState == null) {
			prepareResponse();
			// On fresh creation the response is built before the prompt plays, because
			// onPlaybackCompleted writes its start time.
			playAudioFile(item.getAudioPrompt1Filepath(), 1200L);
		}

		// This runs on both paths, since recreated views need the item and this listener again.
		setupImages();

		if (savedInstanceState != null) {
			checkIfNextClickedIsNeeded();
		}
	}

	private void prepareResponse() {
		response = new TELLTouchResponse();
		// getProperItemId reads item, so item must be set before this call.
		response.setItemId(getProperItemId());
		response.setGroupId(item.getGroupId());
		response.setTouchDataArray(new ArrayList<>());
	}

	private void setupImages() {
		// Image positions 1, 2 and 3 go to imgViews[0], [1] and [2] in binding order.
		imgViews[0].setImageItem(item, 1, this);
		imgViews[1].setImageItem(item, 2, this);
		imgViews[2].setImageItem(item, 3, this);
	}

	@Override
	protected void addResponse(Response.CompletionReason stopReason) {
		response.setCompletionReason(stopReason);
		response.setEndDate(new Date());
		responses.add(response);
	}

	@Override
	protected Number getProperItemId() {
		return item.getItemId();
	}

	@Override
	public void onImgTouched(SelectableImageView parent, Point touchPoint) {
		// Each touch appends a new record holding its time, the touched view's associated name and
		// the point. Touching the same picture again adds another record rather than replacing the
		// first.
		TELLTouchResponse.TELLTouchData answer = new TELLTouchResponse.TELLTouchData();
		answer.setTouchDate(new Date());
		answer.setObjectName(parent.getAssociatedName());
		answer.setTouchPoint(touchPoint);

		response.getTouchDataArray().add(answer);

		// After a touch is recorded, every selected view is deselected.
		for (SelectableImageView img : imgViews)
			if (img.isSelected())
				img.deselect();
	}

	@Override
	protected boolean onPlaybackCompleted() {

		// The start time is when the prompt ends, which is also when touches first become
		// possible.
		response.setStartDate(Calendar.getInstance().getTime());
		enableInput(true);
		playbackCompleted = true;
		return true;
	}

	@Override
	protected void performFinalizeQuestionActions(Response.CompletionReason stopReason) {
		super.performFinalizeQuestionActions(stopReason);
		// The superclass finalization runs first, then the pictures stop accepting clicks.
		enableInput(false);
	}

	private void enableInput(boolean enable) {
		for (SelectableImageView img : imgViews)
			img.setClickable(enable);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("KEY_PLAYBACK_COMPLETED", playbackCompleted);
		// The list is wrapped in a new ArrayList, the type that Bundle.putParcelableArrayList
		// accepts.
		outState.putParcelableArrayList(KEY_ANSWEARS, new ArrayList<>(response.getTouchDataArray()));
		outState.putParcelable(TOUCH_RESPONSE, response);
		super.onSaveInstanceState(outState);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_pick_picture_test;
	}

}
