/*
 * Binds the four layout views of `CompleteSentenceTestFragment` by id and clears them again. The
 * constructor looks up each required view as its declared type and writes it into the fragment's
 * package-visible fields. `unbind` sets those fields to null and then lets the parent binding
 * clear its own. `etWord` is absent here because the fragment builds it in code.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

import org.apmem.tools.layouts.FlowLayout;

public class CompleteSentenceTestFragment_ViewBinding extends AbstractFragment_ViewBinding {

    private CompleteSentenceTestFragment target;

    @UiThread
    public CompleteSentenceTestFragment_ViewBinding(CompleteSentenceTestFragment target, View source) {
        super(target, source);
        this.target = target;

        target.ivPicture = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
        target.flSentence = Utils.findRequiredViewAsType(source, R.id.flSentence, "field 'flSentence'", FlowLayout.class);
        target.vgTestContainer = Utils.findRequiredViewAsType(source, R.id.vgTestContainer, "field 'vgTestContainer'", ViewGroup.class);
        target.svImageContent = Utils.findRequiredViewAsType(source, R.id.svImageContent, "field 'svImageContent'", ScrollView.class);
    }

    @Override
    public void unbind() {
        CompleteSentenceTestFragment target = this.target;
        // A second call throws, because the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPicture = null;
        target.flSentence = null;
        target.vgTestContainer = null;
        target.svImageContent = null;

        super.unbind();
    }
}
