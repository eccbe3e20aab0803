/*
 * Exposes the ten id-bearing views of the fragment_test_container layout as public final fields.
 * These are an action bar holding custom step, timer, pagination, speaker, volume and microphone
 * views, a next button, and two containers: a FrameLayout for standard content and a
 * RelativeLayout for full-screen content. The static inflate overloads build the tree through
 * ViewDataBinding.inflateInternal with this layout's id, and the bind overloads wrap a tree that
 * already exists. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). FragmentTestContainerBindingImpl hands the views to the
 * protected constructor.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Typed holder for the fragment_test_container layout.
 */
public abstract class FragmentTestContainerBinding extends ViewDataBinding {
    /**
     * Each field is assigned once in the constructor; non-null is documented by the annotation,
     * not checked.
     */
    @NonNull
    public final android.widget.Button btnNext;
    @NonNull
    public final android.widget.FrameLayout flStandardTestContainer;
    /**
     * The custom view fields use types from com.melvivik.tell.components; their casts in
     * FragmentTestContainerBindingImpl fail with ClassCastException if the layout holds a
     * different class under that id.
     */
    @NonNull
    public final com.melvivik.tell.components.MicLevelView mlvMic;
    @NonNull
    public final com.melvivik.tell.components.PaginationView pvPagination;
    /**
     * Fed from slot 10 while the standard container comes from slot 9; the two containers are
     * separate views with separate fields.
     */
    @NonNull
    public final android.widget.RelativeLayout rlFullScreenTestContainer;
    @NonNull
    public final android.widget.RelativeLayout rlTestActionBar;
    @NonNull
    public final com.melvivik.tell.components.VolumeSeekBarView sbVolume;
    @NonNull
    public final com.melvivik.tell.components.SteppesBarView sbvSteppes;
    @NonNull
    public final com.melvivik.tell.components.SpeakerView svSpeaker;
    @NonNull
    public final com.melvivik.tell.components.TimerView tvTimer;
    protected FragmentTestContainerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnNext
        , android.widget.FrameLayout flStandardTestContainer
        , com.melvivik.tell.components.MicLevelView mlvMic
        , com.melvivik.tell.components.PaginationView pvPagination
        , android.widget.RelativeLayout rlFullScreenTestContainer
        , android.widget.RelativeLayout rlTestActionBar
        , com.melvivik.tell.components.VolumeSeekBarView sbVolume
        , com.melvivik.tell.components.SteppesBarView sbvSteppes
        , com.melvivik.tell.components.SpeakerView svSpeaker
        , com.melvivik.tell.components.TimerView tvTimer
        ) {
        // A count of 0 from the subclass leaves the base class with no observable fields to track.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnNext = btnNext;
        this.flStandardTestContainer = flStandardTestContainer;
        this.mlvMic = mlvMic;
        this.pvPagination = pvPagination;
        this.rlFullScreenTestContainer = rlFullScreenTestContainer;
        this.rlTestActionBar = rlTestActionBar;
        this.sbVolume = sbVolume;
        this.sbvSteppes = sbvSteppes;
        this.svSpeaker = svSpeaker;
        this.tvTimer = tvTimer;
    }
    @NonNull
    public static FragmentTestContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Adds the inflated tree to root only when attachToRoot is true; otherwise root just
        // supplies layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentTestContainerBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_container, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with a null parent and no attach, so the caller must add the returned root to a
        // container.
        return (FragmentTestContainerBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_container, null, false, bindingComponent);
    }
    public static FragmentTestContainerBinding bind(@NonNull View view) {
        // Uses the default component and an already inflated tree; the layout id lets the data
        // binding library pick the binding class.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestContainerBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentTestContainerBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_container);
    }
}
