/*
 * Hosts AppHomepageFragment in the R.id.fragment container under a NavBar. The bar's title toggles
 * a popup of quanzi to switch to, its right icon opens the fragment's create popup over the
 * createPluginPopBg background view, and its right text opens AppAllCenterActivity. A tip about
 * switching is shown until the user taps it or the title, and a false flag is then saved under a
 * key suffixed with the user id. Back first closes the create popup; otherwise the "DELETE_STATUS"
 * flag in prefs decides whether the fragment syncs its apps or the activity finishes. Returning
 * from AppAllCenterActivity with request code 0x10 makes the fragment reload through onAppChanged.
 */
package com.selrivo.youpu.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.QzListView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

/**
 * 工作台
 */
public class AppMainpageMoreActivity extends
        MFragmentActivity2 implements View.OnClickListener, AppHomepageFragment.PopupCloseListener, INavBar,
        MAsyncTask.NewOnTaskListener {

    private static int pageIndex = 1;
    /**
     * Background shown behind the fragment's create popup; the right icon makes it visible, and
     * the close button, a tap on it, Back and onPopupClosed hide it again.
     */
    public View createPluginPopBg;
    private NavBar navBar;
    private AppHomepageFragment moreFragment;
    private SharedPreferences prefs;
    /**
     * Built on the first title click and reused afterwards, so it stays null until then.
     */
    private PopupWindow switchQzPopup = null;
    private ImageView closeButton;
    /**
     * 切换企账号tips
     */
    private LinearLayout qzSwitchTip;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout has to be set before initNavBar and initCreatePluginPop look up their views.
        setContentView(R.layout.activity_app_main_page_more);
        // Holds the "DELETE_STATUS" flag that openAllCenter clears and onKeyDown reads.
        prefs = UnifyAppManager.getInstance().getSharedPreferences2();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        moreFragment = new AppHomepageFragment();
        fragmentTransaction.replace(R.id.fragment, moreFragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
        initNavBar();
        initUnused();
    }

    private void initUnused() {
    }

    private void initNavBar() {
        navBar = (NavBar) findViewById(R.id.nav_bar);
        // A single listener serves every nav bar button, and onClick dispatches on the clicked
        // view's id.
        navBar.setOnClickListener(this);

        navBar.setVisibility(View.VISIBLE);
        navBar.showTitleIndicator();
        // The down arrow marks the switch popup as closed; showSwitchQzPopup turns it up and the
        // popup's dismiss listener turns it back.
        navBar.setTitleImage(R.drawable.icon_nav_drop_down);
        navBar.setRightDrawable(R.drawable.icon_add);
        navBar.setTitle(UserInfoManager.getInstance().getQzName());
        navBar.setRightDrawable2(-1);
        navBar.setRightMode(NavBar.RightMode.BUTTON);
        navBar.setNavNewsRightSign(false);
        
        qzSwitchTip = (LinearLayout) findViewById(R.id.ll_qz_switch_tip);
        qzSwitchTip.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
                qzSwitchTip.setVisibility(View.GONE);
                // The key carries the user id, so each user signed in on the device gets their own
                // tip flag.
                SharedPreferencesUtil.saveBoolean(context, 
                        ESNConstants.PrefsConfig.PREFS_KEY_IS_SHOW_SWITCH_QZ_TIPS + "_"
                        + UserInfoManager.getInstance().getMuserId(), false);
            }
        });
        
        // isShowSwitchQzTips defaults to true, so the tip stays visible until a false has been
        // saved for this user.
        if (isShowSwitchQzTips()) {
            qzSwitchTip.setVisibility(View.VISIBLE);
        }else {
            qzSwitchTip.setVisibility(View.GONE);
        }
        
        initCreatePluginPop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 左按钮
            case R.id.nav_left_bt:
                finish();
                break;
            // 标题按钮
            case R.id.nav_tv:
                showSwitchQzPopup(navBar);
                break;

            // 右按钮
            case R.id.nav_right_tv:
                openAllCenter(0);
                break;
            case R.id.nav_right_bt:
                // The background is made visible before the fragment shows its popup, so it sits
                // behind the popup.
                createPluginPopBg.setVisibility(View.VISIBLE);
                moreFragment.showCreatePopup();
                break;
            default:
                break;
        }
    }

    private void openAllCenter(int type) {
        // Clearing the flag before the center opens means Back finishes the activity unless the
        // flag is set to true again before Back is pressed; commit writes synchronously.
        prefs.edit().putBoolean("DELETE_STATUS", false).commit();
        // Request code 0x10 is the value onActivityResult checks before refreshing the fragment.
        startActivityForResult(new Intent(this, AppAllCenterActivity.class), 0x10);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface action, Object obj) {
        // The result is cast to Jmodel, so any other result type raises ClassCastException here.
        handleTaskResult(msg, action, (Jmodel) obj);
    }

    public void handleTaskResult(final MAsyncTask.TaskMessage msg, final ESNConstants.RequestInterface action,
            final Jmodel result) {
    }

    @Override
    public void updateNavTitle(String title) {
    }

    @Override
    public NavBar getNavBar() {
        return navBar;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from the center, including a cancelled one,
        // makes the fragment reload.
        if (requestCode == 0x10) {
            moreFragment.onAppChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
    }

    /**
     * 
     * description: 点击标题获取当前群组中点击安钮
     *
     * @param popupV  显示下拉群组popupwindow
     */
    @SuppressWarnings("deprecation")
    public void showSwitchQzPopup(View popupV) {
        
        // Opening the switch list counts as seeing the tip and saves the same false flag as
        // tapping the tip.
        qzSwitchTip.setVisibility(View.GONE);
        SharedPreferencesUtil.saveBoolean(context, ESNConstants.PrefsConfig.PREFS_KEY_IS_SHOW_SWITCH_QZ_TIPS + "_"
                + UserInfoManager.getInstance().getMuserId(), false);
        
        if (switchQzPopup == null) {
            final QzListView listView = new QzListView(AppMainpageMoreActivity.this, AppMainpageMoreActivity.this);
            listView.setOnItemClickListener(new QzListView.OnQzItemClickListener() {

                @Override
                public void onItemClick(Quanzi qz) {
                    // 防止切换同一企账号
                    if (qz.getQzId() != UserInfoManager.getInstance().getQzId()) {
                        // The progress dialog appears before the asynchronous switch starts, and
                        // the list view's default callback handles the result.
                        listView.showSwitchProgressDialog();
                        QzAPIManager.getInstance().switchQz(qz, listView.getDefaultResultCallBack());
                        // 点击item 弹框消失
                        if (null != switchQzPopup) {
                            if (switchQzPopup.isShowing()) {
                                switchQzPopup.dismiss();
                            }
                        }
                    }
                }
            });
            // The popup is focusable, so it takes key events such as Back; the non-null background
            // lets outside touches and Back close it on older platform versions.
            switchQzPopup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            switchQzPopup.setBackgroundDrawable(new BitmapDrawable());
            switchQzPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    // Runs however the popup closes, whether by an item click, a second title
                    // click, an outside touch or Back.
                    if (navBar != null) {
                        navBar.setTitleImage(R.drawable.icon_nav_drop_down);
                    }
                }
            });
        }

        // A second title click closes an open popup, so the title works as a toggle.
        if (switchQzPopup.isShowing()) {
            switchQzPopup.dismiss();
        } else {
            if (null != navBar) {
                navBar.setTitleImage(R.drawable.icon_nav_drop_up);
            }
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                // android 7.0
                int[] location = new int[2];
                // The popup is placed just below the anchor using window coordinates: an anchor at
                // y 100 that is 50 high puts the popup at x 0, y 150.
                popupV.getLocationInWindow(location);
                switchQzPopup.showAtLocation(popupV, Gravity.NO_GRAVITY,
                        0, location[1] + popupV.getHeight() +0);
            } else {

                // On other versions the popup hangs directly below the anchor with no offset.
                switchQzPopup.showAsDropDown(popupV, 0, 0);
            }

        }

    }

    /**
     * 添加一个更多Popup
     */
    private void initCreatePluginPop() {
        createPluginPopBg = findViewById(R.id.rl_create_plugin_pop_bg);
        closeButton = (ImageView) findViewById(R.id.iv_close_create_plugin_pop);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The close button and a tap on the background both take the same dismissal path.
                dismissFragmentPopup(moreFragment);

            }
        });
        createPluginPopBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissFragmentPopup(moreFragment);

            }
        });
    }

    private void dismissFragmentPopup(Fragment fragment) {
        // The cast holds because the only caller passes moreFragment.
        AppHomepageFragment appHomepageFragment = (AppHomepageFragment) fragment;
        PopupWindow plw = appHomepageFragment.getPopupWindow();
        // The background is hidden only when the popup exists and is showing; if the popup is null
        // or already closed, the background keeps its current visibility.
        if (plw != null && plw.isShowing()) {
            createPluginPopBg.setVisibility(View.GONE);
            plw.dismiss();
        }

    }

    @Override
    public void onPopupClosed() {
        // The null check covers a callback that arrives before initCreatePluginPop has looked up
        // the view.
        if (createPluginPopBg != null) {
            createPluginPopBg.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back follows a fixed order: close the create popup if it is showing, else sync
                // apps while "DELETE_STATUS" is true, else finish.
                if (moreFragment.getPopupWindow() != null && moreFragment.getPopupWindow().isShowing()) {
                    createPluginPopBg.setVisibility(View.GONE);
                    moreFragment.getPopupWindow().dismiss();
                } else {
                    if (prefs.getBoolean("DELETE_STATUS", false)) {
                        // While the flag is set, Back keeps the activity open, closes the switch
                        // popup if it is showing, and calls syncApps(false) on the fragment.
                        if (null != switchQzPopup) {
                            if (switchQzPopup.isShowing()) {
                                switchQzPopup.dismiss();
                            }
                        }
                        moreFragment.syncApps(false);
                    } else {
                        finish();
                    }
                }
                // Back is always consumed here, so the superclass never receives it.
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 
     * description: 判断切换企账号是否显示我的安钮tips
     */
    private boolean isShowSwitchQzTips() {

        // The key is the same per-user key that the tip and the title click save false under, and
        // the default of true shows the tip to users who have no saved value.
        return SharedPreferencesUtil.getBoolean(context,
                ESNConstants.PrefsConfig.PREFS_KEY_IS_SHOW_SWITCH_QZ_TIPS + "_"
                + UserInfoManager.getInstance().getMuserId(), true);
    }
}
