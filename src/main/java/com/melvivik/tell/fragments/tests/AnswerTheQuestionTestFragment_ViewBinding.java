/*
 * Binds the fragment's ivPicture field to its layout view when constructed, after the base binding
 * runs. unbind clears it and may succeed once per instance, because a second call finds the target
 * already cleared and throws.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AnswerTheQuestionTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
	private AnswerTheQuestionTestFragment target;

	@UiThread
	public AnswerTheQuestionTestFragment_ViewBinding(AnswerTheQuestionTestFragment target,
			View source) {
		super(target, source);

		this.target = target;

		// Looks up R.id.ivPicture in source and casts it to ImageView; the quoted field name is
		// used in the error raised when the view is absent.
		target.ivPicture = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'",
				ImageView.class);
	}

	@Override
	public void unbind() {
		AnswerTheQuestionTestFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.ivPicture = null;

		super.unbind();
	}
}
