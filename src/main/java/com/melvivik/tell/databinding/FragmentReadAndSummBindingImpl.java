/*
 * Binds the read-and-summarize layout. The constructor maps a root LinearLayout and seven views
 * into an eight-slot array and passes the typed views to the parent. It clears the tags on the
 * tagged views and schedules a first pass. There are no variables and no observed fields, so the
 * flags change only through invalidateAll. When 0x1 is set, executeBindings gives the answer,
 * summary and passage fields one font and the question a bold one.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.TestEditText;
import com.melvivik.tell.utils.Bindings;

public class FragmentReadAndSummBindingImpl extends FragmentReadAndSummBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The scroll view, separator and fake view have ids but no binding tags, so they are found
        // by id in slots 5 to 7.
        sViewsWithIds.put(R.id.svMainScroll, 5);
        sViewsWithIds.put(R.id.vSeparator, 6);
        sViewsWithIds.put(R.id.fakeView, 7);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public FragmentReadAndSummBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root, four tagged views in slots 1 to 4, and the three views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentReadAndSummBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, which is why onFieldChange below can only return false.
        super(bindingComponent, root, 0
            , (TestEditText) bindings[4]
            , (TestEditText) bindings[3]
            , (View) bindings[7]
            , (ScrollView) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (View) bindings[6]
            );
        // Only views found by tag are cleared; svMainScroll, vSeparator and fakeView are left
        // untouched.
        this.etAnswer.setTag(null);
        this.etSummary.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvPassage.setTag(null);
        this.tvQuestion.setTag(null);
        setRootTag(root);
        // Sets the flags to 0x1, overwriting the all-ones value from the field initializer, and
        // schedules the first pass that applies the fonts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this binding uses, so any call here forces the full font
                // pass again.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no external change can dirty this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after invalidateAll the flags are 0x1, so all four fonts are set; on a second
        // pass with no new invalidateAll the copy is 0 and nothing is reapplied.
        if ((dirtyFlags & 0x1L) != 0) {
                    Bindings.setFont(this.etAnswer, "Textbook");
                    Bindings.setFont(this.etSummary, "Textbook");
                    Bindings.setFont(this.tvPassage, "Textbook");
                    // The question uses a different, bold font name from the three fields above.
                    Bindings.setFont(this.tvQuestion, "HelveticaTextbookBold");
        }
    }
    // dirty flags: 0x1L static font bindings
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
