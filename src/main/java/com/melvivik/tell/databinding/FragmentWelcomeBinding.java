package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivik.tell.R;

public abstract class FragmentWelcomeBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout actionLayout;
    @NonNull
    public final Button btnPractice;
    @NonNull
    public final Button btnSettings;
    @NonNull
    public final Button btnStart;
    @NonNull
    public final Button btnUploadStatus;
    @NonNull
    public final EnglishBenchmarkLogoLayoutBinding logo;
    @NonNull
    public final LinearLayout rlUploadSettings;
    @NonNull
    public final TextView tvCopyrights;
    @NonNull
    public final View vCenter;
    /**
     * Nullable because only one layout variant has this view. The default subclass passes null and
     * the xlarge subclass passes the real view, so callers must check it before use.
     */
    @Nullable
    public final View vCenterButtons;
    /**
     * Subclasses must supply views in this parameter order. Only vCenterButtons may be null, and
     * only the logo is registered through setContainedBinding.
     */
    protected FragmentWelcomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
                LinearLayout actionLayout, Button btnPractice, Button btnSettings,
                Button btnStart, Button btnUploadStatus, EnglishBenchmarkLogoLayoutBinding logo,
                LinearLayout rlUploadSettings, TextView tvCopyrights, View vCenter, View vCenterButtons) {
            super(_bindingComponent, _root, _localFieldCount);
                this.actionLayout = actionLayout;
                this.btnPractice = btnPractice;
                this.btnSettings = btnSettings;
                this.btnStart = btnStart;
                this.btnUploadStatus = btnUploadStatus;
                this.logo = logo;
                    setContainedBinding(this.logo);
                this.rlUploadSettings = rlUploadSettings;
                this.tvCopyrights = tvCopyrights;
                this.vCenter = vCenter;
                this.vCenterButtons = vCenterButtons;
            }
    /**
     * Supplies the default component; attachToRoot decides whether the layout is added to root or
     * root only lends its layout parameters.
     */
    @NonNull
    public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentWelcomeBinding>inflateInternal(inflater, R.layout.fragment_welcome, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and without attaching, so the caller adds the returned root view.
     */
    @NonNull
    public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentWelcomeBinding>inflateInternal(inflater, R.layout.fragment_welcome, null, false, component);
    }
    /**
     * Wraps an existing tree inflated from fragment_welcome instead of inflating anew.
     */
    public static FragmentWelcomeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentWelcomeBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentWelcomeBinding)bind(component, view, R.layout.fragment_welcome);
    }
}
