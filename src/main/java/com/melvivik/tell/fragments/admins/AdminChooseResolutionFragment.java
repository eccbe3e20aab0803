/*
 * Offers two choices: resume moves the host AdminActivity to its next fragment, while start new
 * asks it to restart the test.
 */
package com.melvivik.tell.fragments.admins;

import butterknife.OnClick;

import com.melvivik.tell.R;

public class AdminChooseResolutionFragment extends AbstractAdminFragment {

  /**
   * Hides the base TAG; the class's simple name plus "TAG" gives
   * "AdminChooseResolutionFragmentTAG".
   */
  public static final String TAG = AdminChooseResolutionFragment.class.getSimpleName() + "TAG";

  public static AdminChooseResolutionFragment newInstance() {
    return new AdminChooseResolutionFragment();
  }

  @OnClick(R.id.btnResume)
  protected void onResumeButtonClick() {
    parent.loadNextFragment();
  }

  @OnClick(R.id.btnStartNew)
  protected void onStartNewButtonClick() {
    parent.restartTest();
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_admin_resolution;
  }
}
