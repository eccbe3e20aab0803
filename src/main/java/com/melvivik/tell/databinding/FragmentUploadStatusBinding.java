/*
 * Declares the typed view handles for the upload status layout and the static entry points that
 * inflate it or attach to it. Each entry point goes through the data binding library's
 * inflateInternal or bind with R.layout.fragment_upload_status and casts the result to this type.
 * The constructor stores the located views and registers the three included layouts' bindings as
 * children, so their updates run with this one.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivik.tell.R;

public abstract class FragmentUploadStatusBinding extends ViewDataBinding {
    @NonNull
    public final RowUploadHeaderBinding header;
    @NonNull
    public final ToolbarBlueBinding include;
    @NonNull
    public final ToolbarHomeBinding include2;
    @NonNull
    public final ListView lvUploads;
    @NonNull
    public final TextView tvIssued;
    /**
     * Subclasses pass in views already found in the inflated tree. _localFieldCount sizes the
     * library's per-field observer slots. Each included binding goes through setContainedBinding
     * so it is tied to this parent, while the ListView and TextView are plain views and need no
     * registration.
     */
    protected FragmentUploadStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
                RowUploadHeaderBinding header, ToolbarBlueBinding include, ToolbarHomeBinding include2,
                ListView lvUploads, TextView tvIssued) {
            super(_bindingComponent, _root, _localFieldCount);
                this.header = header;
                    setContainedBinding(this.header);
                this.include = include;
                    setContainedBinding(this.include);
                this.include2 = include2;
                    setContainedBinding(this.include2);
                this.lvUploads = lvUploads;
                this.tvIssued = tvIssued;
            }
    /**
     * Supplies the default component so callers need not pass one. With attachToRoot true the
     * layout is added to root; otherwise root only lends its layout parameters.
     */
    @NonNull
    public static FragmentUploadStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentUploadStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentUploadStatusBinding>inflateInternal(inflater, R.layout.fragment_upload_status, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and without attaching, so the caller must add the returned root view
     * itself.
     */
    @NonNull
    public static FragmentUploadStatusBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentUploadStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentUploadStatusBinding>inflateInternal(inflater, R.layout.fragment_upload_status, null, false, component);
    }
    /**
     * Wraps a view tree already inflated from fragment_upload_status instead of inflating a new
     * one.
     */
    public static FragmentUploadStatusBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentUploadStatusBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentUploadStatusBinding)bind(component, view, R.layout.fragment_upload_status);
    }
}
