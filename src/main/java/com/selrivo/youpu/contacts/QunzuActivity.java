/*
 * Shows one group's feed screen. init parses the group JSON from the "data" extra into QunzuData,
 * titles the nav bar with the group name and mounts a GroupFeedFragment under a fixed tag. The nav
 * bar's right button opens the group settings screen for a result. When settings returns new group
 * JSON, the activity reparses it, retitles the bar and pushes the data into the same fragment,
 * found by its tag. A result code of 4 from settings is handed back to this screen's caller and
 * closes the screen.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.feed.GroupFeedFragment;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.activity.TeamInfoActivity;

import org.json.JSONException;

/**
 * 群组
 */
public class QunzuActivity extends MFragmentActivity2 implements INavBar {

    /**
     * Intent extra key read in init; a missing value comes back as -1, which init treats as
     * absent.
     */
    public static final String EXTRA_GROUP_ID = "group_id";

    /**
     * Request code for opening group settings; onActivityResult acts only on this code.
     */
    public static final int REQUEST_CODE_EDIT_GROUP = 0;
    public static final int REQUEST_CODE_GROUP_CHAT = 1;

    /**
     * Group parsed from the "data" extra or from the settings result; it stays null until parsing
     * succeeds, so the settings button does nothing before then.
     */
    private QunzuData mGroupInfo;
    private NavBar navBar;

    /**
     * Tag under which the feed fragment is added, so showFragment and onActivityResult both find
     * the same instance.
     */
    private final static String FRAGMENT_TAG = "qunzu";

    private final int REQUEST_CODE_SPEECH = 22801;

    /**
     * AntiFastClickListener filters rapid repeated taps; only valid clicks reach onValidClick,
     * which dispatches on the nav bar button id.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_bt:
                    // 跳转到群设置页面
                    if (mGroupInfo == null) {
                        break;
                    }
                    // Passes the group id, QzID and public flag from the parsed group; the result
                    // comes back to onActivityResult under REQUEST_CODE_EDIT_GROUP.
                    TeamInfoActivity.startGroupSettingActivityForResult(QunzuActivity.this,
                            mGroupInfo.getId(), mGroupInfo.getQzID(), mGroupInfo.isPub(), null,
                            REQUEST_CODE_EDIT_GROUP);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies every extra from bundle into the intent, so the caller must put group JSON under
     * "data" for the feed to appear; a group id alone only sets up the nav bar.
     */
    public static void startNewInstance(Activity from, Bundle bundle) {
        Intent intent = new Intent(from, QunzuActivity.class);
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.contacts_qunzu);
        try {
            String data = getIntent().getStringExtra("data");
            int groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
            // With neither extra present, init returns before the nav bar is wired, leaving navBar
            // null and the layout empty.
            if (data == null && groupId == -1) {
                return;
            }
            navBar = (NavBar) findViewById(R.id.nav_bar);
            navBar.setAllTextColor(Util.getMColor(getResources(), R.color.color_white));
            navBar.setOnClickListener(mAntiFastClickListener);
            navBar.setDividerVisibility(View.GONE);
            // Only the JSON extra drives the title and fragment. For example, group_id 12 with no
            // data wires the nav bar but shows no title or feed.
            if (!TextUtils.isEmpty(data)) {
                // If parsing throws, the catch below swallows it and no title or fragment is set,
                // leaving mGroupInfo null.
                mGroupInfo = QunzuData.newInstance(data);
                navBar.setTitle(mGroupInfo.getName());
                showFragment(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showFragment(String data) {
        // Reuses a fragment already registered under the tag that is not detached, and only shows
        // it; otherwise a new GroupFeedFragment built from the JSON replaces the container's
        // contents.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment != null && !fragment.isDetached()) {
            ft.show(fragment);
        } else {
            fragment = GroupFeedFragment.newInstance(data);
            ft.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
        }
        ft.commit();
    }

    /**
     * Left empty; the title comes only from the parsed group's name.
     */
    @Override
    public void updateNavTitle(String title) {
    }

    @Override
    public NavBar getNavBar() {
        // Null when init returned early because neither extra was present.
        return navBar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored for every request code, including the settings screen.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_EDIT_GROUP:
                if (data != null) {
                    if (resultCode == 4) {
                        // 结果码 4：带同样结果码直接退出
                        setResult(4);
                        finish();
                    } else {
                        // Any other non-cancelled code with data is treated as updated group JSON.
                        try {
                            // 群组信息
                            String resultData = data.getStringExtra("data");
                            // If the extra is not valid JSON, the catch leaves the previous group,
                            // title and fragment untouched, because the exception is thrown before
                            // the assignment.
                            mGroupInfo = QunzuData.newInstance(resultData);
                            navBar.setTitle(mGroupInfo.getName());
                            GroupFeedFragment feedFragment = (GroupFeedFragment) getSupportFragmentManager()
                                    .findFragmentByTag(FRAGMENT_TAG);
                            // findFragmentByTag returns null when nothing was added under the tag,
                            // so the fragment update is guarded.
                            if (feedFragment != null) {
                                feedFragment.bindGroupInfo(mGroupInfo);
                                // The fragment first receives the parsed object, then is asked to
                                // reload by the group id.
                                feedFragment.loadGroupInfo(mGroupInfo.getId());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

}
