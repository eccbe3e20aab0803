/*
 * Base fragment that inflates a layout chosen by the subclass, binds its optional title, home and
 * back views with ButterKnife, and then calls the subclass's prepareView. The lifecycle runs in
 * this order: onAttach keeps the host as the keyboard container when it implements that interface,
 * onCreateView inflates and binds, onViewCreated runs prepareView and then attaches the keyboard,
 * and onDestroyView unbinds. Along the way it tracks whether the fragment is started and whether a
 * home or back press has begun leaving the screen. It also holds one progress HUD, which
 * showProgress creates and dismissProgress closes.
 */
package com.melvivik.tell.fragments;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.WelcomeActivity;
import com.melvivik.tell.event.StorageLocationChangedEvent;
import com.melvivik.tell.keyboard.KeyboardCallbacks;
import com.melvivik.tell.keyboard.KeyboardControllerContainer;
import com.evsara.mdt.logger.Logger;

public abstract class AbstractFragment extends Fragment {

    /**
     * Set in onCreateView and released in onDestroyView, so onDestroyView depends on onCreateView
     * having run first.
     */
    private Unbinder unbinder;

    /**
     * Set to true by the home and back handlers and never reset; subclasses read it through
     * isEnding.
     */
    private boolean ending;
    /**
     * Holds the most recent HUD; showProgress replaces it and dismissProgress clears it only after
     * actually dismissing a showing HUD.
     */
    private KProgressHUD progressHUD;

    @Nullable
    @BindView(R.id.title)
    protected TextView tvTitle;

    /**
     * Non-null only when the host context implements KeyboardControllerContainer; every keyboard
     * helper below does nothing when it is null.
     */
    @Nullable
    protected KeyboardControllerContainer keyboardControllerContainer;

    @Nullable
    @BindView(R.id.vHome)
    View vHome;

    @Nullable
    @BindView(R.id.vBack)
    View vBack;

    /**
     * True only between onStart and onStop.
     */
    private boolean isStarted = false;

    @Override
    public void onAttach(Context context) {
        Logger.log(1, "Fragment onAttach() {}", this);
        // If the host does not implement the container interface, the cast failure is swallowed,
        // so such hosts still work but get no keyboard handling.
        try {
            keyboardControllerContainer = (KeyboardControllerContainer) context;
        } catch (ClassCastException ignored) {
        }

        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prepareView(view, savedInstanceState);

        if (keyboardControllerContainer != null) {
            // Runs after prepareView so the subclass has finished setting up the view before the
            // keyboard is attached to it.
            keyboardControllerContainer.attachKeyboard(view);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log(1, "Fragment onSaveInstanceState() {}", this);
    }

    @Override
    public void onDetach() {
        Logger.log(1, "Fragment onDetach() {}", this);
        super.onDetach();
    }

    protected boolean isEnding() {
        return ending;
    }

    protected void setTitle(int resId) {
        // Throws when the layout has no R.id.title, or when called before binding or after
        // onDestroyView has cleared the field.
        if (tvTitle == null) {
            throw new UnsupportedOperationException("TextView is null - view doesn't contain this field or view is not binded");
        }
        tvTitle.setText(resId);
    }

    protected void setTitle(String title) {
        if (tvTitle == null) {
            throw new UnsupportedOperationException("TextView is null - view doesn't contain this field or view is not binded");
        }
        tvTitle.setText(title);
    }

    @Optional
    @OnClick(R.id.vHome)
    protected void onHomeButtonClicked() {
        // The flag is set before navigating so subclass code running during teardown sees the
        // screen as ending.
        ending = true;
        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing WelcomeActivity, so Home returns to
        // it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Optional
    @OnClick(R.id.vBack)
    protected void onBackButtonClicked() {
        ending = true;
        getActivity().finish();
    }

    public abstract int getLayoutResourceId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(1, "Fragment onCreateView() {}", this);

        if (container != null) {
            // Drops views still animating out of the container, so an outgoing fragment's view
            // does not linger while this one is added.
            container.clearDisappearingChildren();
        }
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, getLayoutResourceId(), container, false);
        View view = binding.getRoot();

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        Logger.log(1, "Fragment onDestroyView() {}", this);
        super.onDestroyView();
        // Clears the bound fields and click listeners; this throws if called a second time for the
        // same binding.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onStop() {
        // The flag is cleared before super.onStop so that code running during the stop already
        // sees the fragment as stopped.
        isStarted = false;
        super.onStop();
    }

    protected final boolean isStarted() {
        return isStarted;
    }

    protected final boolean isStopped() {
        return !isStarted;
    }

    protected void dismissProgress() {
        // When the fragment is detached, the call is only logged and the HUD reference is kept.
        if (getActivity() == null) {
            Logger.log(1, "dismissing dialog when not attached (null activity) from {}", this);
            return;
        }
        if (progressHUD != null) {
            if (progressHUD.isShowing()) {
                progressHUD.dismiss();
                // The reference is dropped only after a successful dismiss; a HUD that is not
                // showing stays referenced.
                progressHUD = null;
            } else {
                Logger.log(1, "dismissing dialog that is not showing from {}", this);
            }
        }
    }

    protected void showProgress(String text, String subtext) {
        // Hides the keyboard first so it does not sit over the HUD; the HUD cannot be cancelled by
        // the user, so dismissProgress must close it.
        if (keyboardControllerContainer != null) {
            keyboardControllerContainer.hideKeyboard();
        }

        // Overwrites progressHUD without dismissing a HUD that may already be showing.
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel(text)
                .setDetailsLabel(subtext)
                .show();
    }

    public boolean isProgressShowing() {
        return progressHUD != null && progressHUD.isShowing();
    }

    protected void addKeyboardListener(KeyboardCallbacks control) {
        if (keyboardControllerContainer != null) {
            keyboardControllerContainer.addKeyboardListener(control);
        }
    }

    protected void removeKeyboardListener(KeyboardCallbacks control) {
        if (keyboardControllerContainer != null) {
            keyboardControllerContainer.removeKeyboardListener(control);
        }
    }

    protected void setHomeEnabled(boolean enable) {
        if (vHome != null) {
            vHome.setEnabled(enable);
        }
    }

    protected void setBackEnabled(boolean enable) {
        if (vBack != null) {
            vBack.setEnabled(enable);
        }
    }

    protected void setBackVisible(boolean visible) {
        if (vBack != null) {
            // GONE also removes the button's space from the layout, unlike INVISIBLE.
            vBack.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setToolbarButtonsEnabled(boolean enable) {
        setBackEnabled(enable);
        setHomeEnabled(enable);
    }

    protected void hideKeyboard() {
        if (keyboardControllerContainer != null) {
            keyboardControllerContainer.hideKeyboard();
        }
    }

    /**
     * Sets the slide animation for the activity transition that was just started or finished, so
     * it must be called right after startActivity or finish.
     */
    protected void overrideInAnimation() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void overrideOutAnimation() {
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public abstract void prepareView(View view, Bundle savedInstanceState);

    /**
     * Default ignores the event and returns false; subclasses override it to react to a storage
     * location change.
     */
    public boolean onStorageChange(StorageLocationChangedEvent locationChangedEvent) {
        return false;
    }

    /**
     * Default returns false for every key; subclasses override it to handle key presses passed on
     * from the host.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
