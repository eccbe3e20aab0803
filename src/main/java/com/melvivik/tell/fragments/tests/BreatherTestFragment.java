package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLBreatherScreen;
import com.melvivik.tell.test.items.TELLItem;

/**
 * Test fragment for the breather screen item. Waits for item duration and calls parent
 * fragment to finish current item.
 */
public class BreatherTestFragment extends AbstractNopTestFragment {

	public static final String TAG = BreatherTestFragment.class.getSimpleName() + "Tag";
	/**
	 * Milliseconds per second. It is a long so the product with the duration is not computed in
	 * int.
	 */
	private static final long SECOND = 1000L;

	private TELLBreatherScreen item;

	private Handler delayHandler;
	/**
	 * Runnable for item duration elapsed events.
	 */
	private Runnable delayHandlerRunnable = new Runnable() {
		@Override
		public void run() {
			// A breather has no answer, so completion is reported with a null response.
			parentFragment.testItemCompleted(null, item);
		}
	};

	/**
	 * This method instantiates the {@link BreatherTestFragment} fragment with the
	 * provided
	 * parameters.
	 *
	 * @param item     Item to be presented in this fragment.
	 * @param position Position in the test screen: which screen is this.
	 * @param total    Number of the screens in test.
	 * @param first    Whether or not this is the first fragment in test.
	 * @param last     Whether or not this is the last fragment in test.
	 * @return {@link BreatherTestFragment} fragment with provided parameters.
	 */
	public static BreatherTestFragment newInstance(final TELLItem item,
			final int position,
			final int total,
			final boolean first,
			final boolean last) {

		BreatherTestFragment fragment = new BreatherTestFragment();
		prepareArguments(item, position, total, first, last, fragment);
		return fragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_breather;
	}

	@Override
	public void prepareView(View rootView, Bundle savedInstanceState) {
		item = (TELLBreatherScreen) getArguments().getSerializable("ItemKey");

		// A new timer starts on every prepareView, so after recreation the full duration runs
		// again.
		delayHandler = new Handler();
		// Duration in seconds converted to milliseconds. For example, 3 gives 3000 ms; any
		// fraction of a millisecond is dropped by the cast.
		delayHandler.postDelayed(delayHandlerRunnable, (long) (SECOND * item.getDuration()));
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Null when prepareView never ran. Removing the callback stops completion from being
		// reported after detach.
		if (delayHandler != null) {
			delayHandler.removeCallbacks(delayHandlerRunnable);
		}
	}
}
