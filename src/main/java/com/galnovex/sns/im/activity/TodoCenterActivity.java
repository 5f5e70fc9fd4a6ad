package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.todocenter.TodoCenterHomeFragment;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.ui.component.topbar.TodoCenterRightFunc;

public class TodoCenterActivity extends SimpleTopbarActivity {

  public static final String DONE_STATUS = "done_status";
  /**
   * Set by openDealCenter so that the next onResume of this instance resets the home fragment's
   * tabs.
   */
  public boolean isDraged = false;

  public static void start(Context context, int status) {
    Intent intent = new Intent(context, TodoCenterActivity.class);
    intent.putExtra(DONE_STATUS, status);
    context.startActivity(intent);
  }

  public void openDealCenter() {
    // The flag is set on this instance before a second instance in status 1 is started; when the
    // user comes back here, onResume clears the flag and resets the tabs.
    isDraged = true;
    start(this, 1);
  }

  @Override protected void onResume() {
    super.onResume();
    YYIMChatManager.getInstance().setUserMessageNotify(YYIMSessionManager.getInstance().getUserId(), false);
    try {
      // A missing fragment or a failed cast is caught, so onResume still finishes.
      if (isDraged) {
        isDraged = false;
        ((TodoCenterHomeFragment) getSupportFragmentManager().findFragmentByTag(TodoCenterHomeFragment.class.getSimpleName())).resetTabView();
      }
    } catch (Exception e) {

    }
  }

  @Override protected void onPause() {
    super.onPause();
    YYIMChatManager.getInstance().setUserMessageNotify(YYIMSessionManager.getInstance().getUserId(), true);
  }

  @Override protected void init(Bundle savedInstanceState) {
    setProgressCancelable(true);
    setContentView(R.layout.activity_todo_center);
    // After a restore the FragmentManager brings the fragment back, so a new one is added only on
    // first creation to avoid a duplicate.
    if (savedInstanceState == null) {
      Fragment defaultFragment = TodoCenterHomeFragment.newInstance(getDoneStatus());
      showFragment(defaultFragment);
    }
  }

  @Override public void onBackPressed() {
    // Finishes at once instead of popping the fragment back stack.
    finish();
  }

  public void showFragment(Fragment fragment) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // The fragment is tagged with its simple class name, which is the tag that onResume uses to
    // find the home fragment.
    ft.add(R.id.container, fragment, fragment.getClass().getSimpleName());
    ft.addToBackStack(null);
    ft.commit();
  }

  @Override protected Class<?>[] getTopbarRightFuncArray() {
    return getDoneStatus() == 0 ? new Class[] { TodoCenterRightFunc.class } : null;
  }

  private int getDoneStatus() {
    return getIntent().getIntExtra(DONE_STATUS, 0);
  }

  @Override protected Object getTopbarTitle() {
    return getDoneStatus() == 0 ? getString(R.string.im_todo_center_title)
        : getString(R.string.im_todo_center_deal_center);
  }
}
