/*
 * Binds the four layout views of `DescribePictureTestFragment` by id and clears them again. The
 * constructor looks up each required view as its declared type and assigns it to the fragment's
 * package-visible fields; the `svContent` field is bound from the `svImageContent` id. `unbind`
 * sets those fields to null and then lets the parent binding clear its own.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class DescribePictureTestFragment_ViewBinding extends AbstractFragment_ViewBinding {

    private DescribePictureTestFragment target;

    @UiThread
    public DescribePictureTestFragment_ViewBinding(DescribePictureTestFragment target, View source) {
        super(target, source);
        this.target = target;

        target.ivPictureToDescribe = Utils.findRequiredViewAsType(source, R.id.ivPictureToDescribe, "field 'ivPictureToDescribe'",
                ImageView.class);
        target.etDescription = Utils.findRequiredViewAsType(source, R.id.etDescription, "field 'etDescription'", EditText.class);
        target.svContent = Utils.findRequiredViewAsType(source, R.id.svImageContent, "field 'svContent'", ScrollView.class);
        target.vImageContent = Utils.findRequiredViewAsType(source, R.id.vImageContent, "field 'vImageContent'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        DescribePictureTestFragment target = this.target;
        // A second `unbind` call throws, because the target reference is cleared on the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPictureToDescribe = null;
        target.etDescription = null;
        target.svContent = null;
        target.vImageContent = null;

        super.unbind();
    }
}
