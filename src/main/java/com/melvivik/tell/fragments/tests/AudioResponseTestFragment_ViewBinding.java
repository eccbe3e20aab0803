/*
 * Binds the fragment's listen and speak icon fields to their layout views on construction and
 * nulls them on unbind. Binding and clearing happen once per instance; a repeated unbind throws.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AudioResponseTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
	private AudioResponseTestFragment target;

	@UiThread
	public AudioResponseTestFragment_ViewBinding(AudioResponseTestFragment target, View source) {
		super(target, source);

		this.target = target;

		target.ivListenIcon = Utils.findRequiredViewAsType(source, R.id.ivListenIcon,
				"field 'ivListenIcon'", ImageView.class);
		target.ivSpeakIcon = Utils.findRequiredViewAsType(source, R.id.ivSpeakIcon, "field "
				+ "'ivSpeakIcon'", ImageView.class);
	}

	@Override
	public void unbind() {
		AudioResponseTestFragment target = this.target;
		// A null target means unbind already ran for this instance.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// The fields are cleared before the base unbind, which releases the shared bindings.
		target.ivListenIcon = null;
		target.ivSpeakIcon = null;

		super.unbind();
	}
}
