/*
 * Shows an item's picture, plays its audio prompt and records the spoken answer once the prompt
 * ends. The item is read from the fragment arguments, and the picture is decoded from a file path
 * into the bound image view. When playback finishes, the response start time is stamped and
 * recording begins. When the view is recreated from saved state, the prompt is not replayed and
 * the superclass next-click check runs instead.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemNameObject;

import java.util.Calendar;

public class NameObjectTestFragment extends AbstractAudioTestFragment {

	public static final String TAG = NameObjectTestFragment.class.getSimpleName() + "Tag";
	@BindView(R.id.ivPicture)
	protected ImageView ivPicture;
	private TELLItemNameObject item;

	public static NameObjectTestFragment newInstance(TELLItem item, int itemPosition, int itemsTotal, boolean isFirstInTest, boolean isLastInTest) {
		NameObjectTestFragment fragment = new NameObjectTestFragment();
		prepareArguments(item, itemPosition, itemsTotal, isFirstInTest, isLastInTest, fragment);
		return fragment;
	}

	@Override
	public void prepareView(View view, Bundle savedInstanceState) {
		// The item is read before super.prepareView so that it is already set while the superclass
		// prepares the view.
		item = (TELLItemNameObject) getArguments().getSerializable("ItemKey");
		super.prepareView(view, savedInstanceState);
		Bitmap bitmap = BitmapFactory.decodeFile(item.getImageFilepath());
		ivPicture.setImageBitmap(bitmap);

		if (savedInstanceState == null) {
			// The prompt plays only on first creation, with 1000L as the delay argument, so a
			// rotation mid-item does not repeat it.
			playAudioFile(item.getAudioPromptFilepath(), 1000L);
		} else {
			checkIfNextClickedIsNeeded();
		}
	}

	@Override
	protected Number getProperItemId(int ansItemPosition) {
		// ansItemPosition is ignored because this item carries a single id that serves every
		// answer.
		return item.getItemId();
	}

	@Override
	protected boolean onPlaybackCompleted() {
		// The answer's start time is the moment the prompt finishes, not when the fragment was
		// shown.
		response.setStartDate(Calendar.getInstance().getTime());
		recordAudioResponse();

		return true;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_test_image;
	}
}
