/*
 * Hosts the common-apps fragment under a nav bar whose right text button opens
 * AppCenterEditActivity for a result. A hint layout for the app market is shown until its close
 * button is tapped, and that tap stores a preference flag so the hint stays hidden on later
 * visits. Each edit result is merged into appChanged and triggers a reload of the fragment's apps
 * when it reports a change. Leaving through the nav back button or the Back key returns RESULT_OK,
 * with extra_is_app_change added only if some edit changed apps.
 */
package com.selrivo.youpu.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * 应用中心页面
 */
public class AppAllCenterActivity extends MFragmentActivity2 implements View.OnClickListener {

    private NavBar navBar;
    private Fragment fragment;

    private Button closeButton;
    private RelativeLayout moreAppLayout;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_center_new);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        // Nav bar clicks are routed to onClick, which handles the nav_left_bt and nav_right_tv
        // ids.
        navBar.setOnClickListener(this);
        navBar.setRightText(getString(R.string.edit));
        navBar.setRightText(true, getResources().getColor(R.color.main_text_color));
        navBar.setRightMode(NavBar.RightMode.TEXT);
        initViews();
    }

    private void initViews() {
        fragment = new AppCommonUseFragment2();
        // The fragment is kept in a field so onActivityResult can cast it and call loadApps after
        // an edit.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, fragment).commit();

        closeButton = (Button) findViewById(R.id.btn_close_app);
        moreAppLayout = (RelativeLayout) findViewById(R.id.layout_more_app);
        // With a default of false, the hint shows on first visit. This code only ever makes it
        // visible, so once the flag is true the layout's own initial visibility decides.
        boolean hasClisked = SharedPreferencesUtil.getBoolean(this, ESNConstants.PrefsConfig.PREFS_KEY_HAS_CLICK_CLOSE_APP_MARKET_HINT, false);
        if(!hasClisked) {
            moreAppLayout.setVisibility(View.VISIBLE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtil.saveBoolean(AppAllCenterActivity.this,
                        ESNConstants.PrefsConfig.PREFS_KEY_HAS_CLICK_CLOSE_APP_MARKET_HINT, true);
                moreAppLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_bt:
                finishWithResult();
                break;
            case R.id.nav_right_tv:
                Intent intent = new Intent(this, AppCenterEditActivity.class);
                // Request code 1 must match the case handled in onActivityResult.
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * 返回
     */
    private void finishWithResult() {
        //关闭-》刷新
        Intent intent = new Intent();
        // When nothing changed, the extra is left out and the caller reads its own default.
        if(appChanged) {
            intent.putExtra("extra_is_app_change", true);
        }
        // RESULT_OK is sent even when nothing changed, so callers must check the extra rather than
        // the result code.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 是否修改过应用，用来返回
     */
    boolean appChanged;

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        // Only request code 1, from the edit screen, is handled.
        switch (arg0) {
            case 1:
                // The edit screen's nav back button and Back key finish without setting a result,
                // so data is null and the result is ignored.
                if (arg2 != null) {
                    // Each result is combined into appChanged, so an earlier change is kept.
                    boolean changed = arg2.getBooleanExtra("extra_is_app_change", false);
                    appChanged |= changed;
                    // The cast holds because initViews always assigns an AppCommonUseFragment2 to
                    // fragment.
                    if (changed) {
                        ((AppCommonUseFragment2) fragment).loadApps();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it goes through finishWithResult, where the change flag is set,
        // instead of the default finish with no result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
