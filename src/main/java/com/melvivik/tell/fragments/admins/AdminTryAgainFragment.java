/*
 * Shows two description texts chosen by an AdminActivity.AdminState and lets the administrator
 * retry. newInstance stores the state in the fragment's arguments, and prepareView reads it back
 * and fills the text views. The try-again button hands the same state to the host's tryAgain.
 */
package com.melvivik.tell.fragments.admins;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;

public class AdminTryAgainFragment extends AbstractAdminFragment {

  private static final String ADMIN_STATE_KEY = "AdminStateKey";
  public static final String TAG = AdminTryAgainFragment.class.getSimpleName() + "TAG";

  @BindView(R.id.tvAdminDesc1) protected TextView tvAdminDesc1;
  @BindView(R.id.tvAdminDesc2) protected TextView tvAdminDesc2;

  private AdminActivity.AdminState state;

  public static AdminTryAgainFragment newInstance(AdminActivity.AdminState adminState) {
    AdminTryAgainFragment fragment = new AdminTryAgainFragment();
    Bundle b = new Bundle();
    // Kept in the arguments Bundle and not just a field, so the state is still there when the
    // system re-creates the fragment from its saved arguments.
    b.putSerializable(ADMIN_STATE_KEY, adminState);
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  public void prepareView(View view, Bundle savedInstanceState) {
    // Must come first: it sets parent, which the try-again click relies on.
    super.prepareView(view, savedInstanceState);
    state = (AdminActivity.AdminState) getArguments().getSerializable(ADMIN_STATE_KEY);
    tvAdminDesc1.setText(state.getFirstDescriptionResId());
    tvAdminDesc2.setText(state.getSecondDescriptionResId());
  }

  @OnClick(R.id.btnTryAgain)
  protected void onTryAgainButtonClick() {
    parent.tryAgain(state);
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_admin_tryagain;
  }
}
