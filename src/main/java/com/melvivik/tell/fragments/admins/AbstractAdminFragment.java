/*
 * Base for fragments that must sit inside AdminActivity: prepareView checks the host and stores it
 * in parent for the subclasses' handlers.
 */
package com.melvivik.tell.fragments.admins;

import android.os.Bundle;
import android.view.View;

import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.fragments.AbstractFragment;

public abstract class AbstractAdminFragment extends AbstractFragment {

  /**
   * Null until prepareView runs; subclasses overriding prepareView must call super first.
   */
  protected AdminActivity parent;

  public static final String TAG = AbstractAdminFragment.class.getSimpleName() + "TAG";

  @Override
  public void prepareView(View view, Bundle savedInstanceState) {
    if (!(getActivity() instanceof AdminActivity)) {
      throw new IllegalStateException("This fragment should be only embedded into "
          + AdminActivity.class.getSimpleName());
    }
    parent = (AdminActivity) getActivity();
  }
}
