/*
 * Asks the administrator why the test is being interrupted. Each of the four buttons records its
 * reason as an AdminControlState on the host AdminActivity and then advances to the next admin
 * fragment.
 */
package com.melvivik.tell.fragments.admins;

import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;

public class AdminReasonFragment extends AbstractAdminFragment {

  public static final String TAG = AdminReasonFragment.class.getSimpleName() + "TAG";

  public static AdminReasonFragment newInstance() {
    return new AdminReasonFragment();
  }

  @OnClick(R.id.btnEmergency)
  protected void onEmergencyButtonClick() {
    // In every handler the reason is stored before loadNextFragment is called, so the host already
    // holds it when the next step loads.
    parent.setAdminControlState(AdminActivity.AdminControlState.EMERGENCY);
    reasonChosen();
  }

  @OnClick (R.id.btnTimeEnded)
  protected void onTimeEndedButtonClick() {
    parent.setAdminControlState(AdminActivity.AdminControlState.TIME_ENDED);
    reasonChosen();
  }

  @OnClick (R.id.btnStudent)
  protected void onStudentButtonClick() {
    parent.setAdminControlState(AdminActivity.AdminControlState.STUDENT);
    reasonChosen();
  }

  @OnClick (R.id.btnOther)
  protected void onOtherButtonClick() {
    parent.setAdminControlState(AdminActivity.AdminControlState.OTHER);
    reasonChosen();
  }

  private void reasonChosen() {
    parent.loadNextFragment();
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_admin_reason;
  }
}
