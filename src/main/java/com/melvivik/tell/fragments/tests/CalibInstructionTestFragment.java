package com.melvivik.tell.fragments.tests;

import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.items.TELLCalibInstruction;
import com.melvivik.tell.test.items.TELLItem;

/**
 * Fragment used to present video instruction for calibration test.
 */
public class CalibInstructionTestFragment extends InstructionFragment {

	public static final String TAG = CalibInstructionTestFragment.class.getSimpleName() + "Tag";

	/**
	 * This method instantiates the {@link CalibInstructionTestFragment} fragment with the
	 * provided
	 * parameters.
	 *
	 * @param item     Item to be presented in this fragment.
	 * @param position Position in the test screen: which screen is this.
	 * @param total    Number of the screens in test.
	 * @param first    Whether or not this is the first fragment in test.
	 * @param last     Whether or not this is the last fragment in test.
	 * @return {@link CalibInstructionTestFragment} fragment with provided parameters.
	 */
	public static CalibInstructionTestFragment newInstance(final TELLItem item,
			final int position,
			final int total,
			final boolean first,
			final boolean last) {

		CalibInstructionTestFragment fragment = new CalibInstructionTestFragment();
		prepareArguments(item, position, total, first, last, fragment);
		return fragment;
	}

	@Override
	public String getFilePath(TELLItem item) {
		// Throws ClassCastException unless the item is a TELLCalibInstruction.
		TELLCalibInstruction videoinst = (TELLCalibInstruction) item;
		TELLTestMgr testMgr = TELLTestMgr.getInstance();
		// The video resource id is resolved through the resource manager of the shared
		// TELLTestMgr, and the path comes from the resource found.
		return testMgr.getResourceMgr().getResource(videoinst.getVideoRID()).getExecutionFilePath();
	}
}
