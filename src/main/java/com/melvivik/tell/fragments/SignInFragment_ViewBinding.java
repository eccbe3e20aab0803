/*
 * Connects SignInFragment to its layout with ButterKnife. Required views are looked up by id and
 * cast into the fragment's fields. Both code fields get a TextWatcher whose afterTextChanged
 * forwards to onAccessCodeTextChanged. The test ID field forwards editor actions to onDoneAction,
 * and the start button forwards clicks to onStartClick. The views that carry listeners and the
 * watcher instances are kept so unbind can detach exactly those objects. unbind clears the
 * fragment's fields and listeners before releasing the superclass bindings, and throws
 * IllegalStateException if called twice.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class SignInFragment_ViewBinding extends AbstractDownloadFragment_ViewBinding {
  private SignInFragment target;

  private View view2131361888;
  /**
   * Kept because removeTextChangedListener needs the same watcher instance that was added.
   */
  private TextWatcher view2131361888TextWatcher;

  private View view2131361894;
  private TextWatcher view2131361894TextWatcher;

  private View view2131361848;

  @UiThread
  public SignInFragment_ViewBinding(final SignInFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.etAccessCode, "field 'etAccessCode' and method 'onAccessCodeTextChanged'");
    target.etAccessCode = Utils.castView(view, R.id.etAccessCode, "field 'etAccessCode'", EditText.class);
    view2131361888 = view;
    // Only afterTextChanged is forwarded, matching the AFTER_TEXT_CHANGED callback the fragment
    // requested; the other two hooks are empty.
    view2131361888TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onAccessCodeTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view2131361888TextWatcher);
    view = Utils.findRequiredView(source, R.id.etTestId, "field 'etTestId', method 'onDoneAction', and method 'onAccessCodeTextChanged'");
    target.etTestId = Utils.castView(view, R.id.etTestId, "field 'etTestId'", EditText.class);
    view2131361894 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onDoneAction();
      }
    });
    // A separate watcher instance for the test ID field; both watchers call the same fragment
    // method with their own Editable.
    view2131361894TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onAccessCodeTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view2131361894TextWatcher);
    view = Utils.findRequiredView(source, R.id.btnStart, "field 'btnStart' and method 'onStartClick'");
    target.btnStart = Utils.castView(view, R.id.btnStart, "field 'btnStart'", Button.class);
    view2131361848 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClick();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.svSignInForm, "field 'scrollView'", ScrollView.class);
    target.bottomView = Utils.findRequiredView(source, R.id.bottom_view, "field 'bottomView'");
  }

  @Override
  public void unbind() {
    SignInFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLogo = null;
    target.etAccessCode = null;
    target.etTestId = null;
    target.btnStart = null;
    target.scrollView = null;
    target.bottomView = null;

    ((TextView) view2131361888).removeTextChangedListener(view2131361888TextWatcher);
    view2131361888TextWatcher = null;
    view2131361888 = null;
    ((TextView) view2131361894).setOnEditorActionListener(null);
    ((TextView) view2131361894).removeTextChangedListener(view2131361894TextWatcher);
    view2131361894TextWatcher = null;
    view2131361894 = null;
    // The start button keeps only its click listener, so clearing that is all it needs.
    view2131361848.setOnClickListener(null);
    view2131361848 = null;

    super.unbind();
  }
}
