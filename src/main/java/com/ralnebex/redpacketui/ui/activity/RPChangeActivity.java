/*
 * Shows either the small-change wallet page (ChangeFragment) or, when started with extra_from_type
 * "from_send_packet", an identity verification page. Fragments push further pages onto the back
 * stack and call back into this activity to set the title, the red or white title-bar style, the
 * right image and the progress bar. The right image triggers openBindCardPage on the fragment
 * tagged tag_card_list. onBackPressed reads the name of the top back-stack entry to restore the
 * title. It also hands results from the page being left, such as card state or successful
 * verification, to the fragment tagged tag_change before popping. fragmentManager is set at the
 * end of initViews, and onBackPressed depends on it.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.dialog.CardListFragment;
import com.ralnebex.redpacketui.ui.dialog.ChangeFragment;
import com.ralnebex.redpacketui.ui.dialog.VerifyIdFragment;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

public class RPChangeActivity extends RPBaseActivity implements ChangeFragment.SubTitleListener {
    private RPTitleBar titleBar;
    /**
     * Assigned at the end of initViews; onBackPressed reads it without a null check.
     */
    private FragmentManager fragmentManager;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_change;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
    }

    public void applyTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }

    }

    public void setRightImageVisible(boolean needShow) {
        if (needShow) {
            titleBar.setRightImageLayoutVisibility(View.VISIBLE);
        } else {
            titleBar.setRightImageLayoutVisibility(View.GONE);
        }
    }

    @Override
    protected View getTargetView() {
        return null;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        titleBar = (RPTitleBar) findViewById(R.id.change_title_bar);
        // Hidden at start; card-list pages show it through setRightImageVisible.
        titleBar.setRightImageLayoutVisibility(View.GONE);
        refreshSubTitle();
        bindTitleBarListeners();

        //判断此页面是用于验证身份，还是显示零钱页面
        if (getIntent().hasExtra("extra_from_type") && getIntent().getStringExtra("extra_from_type").equals("from_send_packet")) {
            applyTitle(context.getString(R.string.verify_identity));
            // The verification page uses the white style with black text and arrow.
            applyTitleBarStyle(false);
            // Skipped on recreation because the fragment manager restores the tagged fragment.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.change_fragment_container, VerifyIdFragment.newInstance(0, ""), "tag_verify_identity")
                        .commit();
            }
        } else if (savedInstanceState == null) {
            // The change page is added only for a fresh start outside verification mode.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.change_fragment_container, ChangeFragment.newInstance(), "tag_change")
                    .commit();
        }

        fragmentManager = getSupportFragmentManager();
    }

    /**
     * true gives a red bar with a yellow arrow, the small-change style; false gives a white bar
     * with black text and a black arrow.
     */
    public void applyTitleBarStyle(boolean red) {
        if (red) {
            titleBar.setLeftImageResource(R.drawable.rp_back_arrow_yellow);
            titleBar.setTitleColor(ContextCompat.getColor(context, R.color.rp_title_color));
            titleBar.setSubTitleColor(ContextCompat.getColor(context, R.color.rp_title_transparent_color));
            titleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.rp_top_red_color));
        } else {
            titleBar.setLeftImageResource(R.drawable.rp_back_arrow_black);
            titleBar.setTitleColor(ContextCompat.getColor(context, R.color.rp_text_all_black));
            titleBar.setSubTitleColor(ContextCompat.getColor(context, R.color.rp_text_transparent_black));
            titleBar.setBackgroundColor(ContextCompat.getColor(context, R.color.rp_background_white));
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Acts only from VISIBLE, so the visibility state is not changed otherwise.
     */
    public void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only from GONE, so a bar left INVISIBLE stays invisible.
     */
    public void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by ChangeFragment through SubTitleListener; the null check covers calls that arrive
     * before initViews has assigned titleBar.
     */
    @Override
    public void updateSubTitle() {
        if (titleBar != null) {
            refreshSubTitle();
        }
    }

    /**
     * Sets VISIBLE explicitly, so an owner name that shows up later brings back a subtitle that
     * was hidden before.
     */
    private void refreshSubTitle() {
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            titleBar.setSubTitleVisibility(View.VISIBLE);
            String content = String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName());
            titleBar.setSubTitle(content);
        }
    }

    private void bindTitleBarListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleBar.setRightImageLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No-op when the card list page is not in the fragment manager.
                CardListFragment cardFragment = (CardListFragment) getSupportFragmentManager().findFragmentByTag("tag_card_list");
                if (cardFragment != null) {
                    cardFragment.openBindCardPage();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
        // Each entry's name is the tag given when that page was pushed; a count of 0 means the
        // base page is showing.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            // The top entry is the page being left, and its name decides what to restore.
            String tag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            switch (tag) {
                case "tag_card_list":
                    showSmallChangeTitle();
                    CardListFragment cardFragment = (CardListFragment) fragmentManager.findFragmentByTag("tag_card_list");
                    if (cardFragment != null) {
                        // A cardState other than -1 is passed to ChangeFragment so the underlying
                        // page shows the new binding status.
                        if (cardFragment.cardState != -1) {
                            ChangeFragment changeFragment = (ChangeFragment) fragmentManager.findFragmentByTag("tag_change");
                            if (changeFragment != null) {
                                changeFragment.updateBindStatus(cardFragment.cardState);
                            }
                        }
                    }
                    break;

                case "tag_verify_identity":
                    showSmallChangeTitle();
                    VerifyIdFragment verifyFragment = (VerifyIdFragment) fragmentManager.findFragmentByTag("tag_verify_identity");
                    if (verifyFragment != null) {
                        // A successful verification is passed on as bind status 2.
                        if (verifyFragment.verifySuccess) {
                            ChangeFragment changeFragment = (ChangeFragment) fragmentManager.findFragmentByTag("tag_change");
                            if (changeFragment != null) {
                                changeFragment.updateBindStatus(2);
                            }
                        }
                    }
                    break;
                case "tag_change_recharge":
                    showSmallChangeTitle();
                    break;
                case "tag_change_withdraw":
                    showSmallChangeTitle();
                    break;
                // Leaving the complete-card page returns to withdrawal, so only the withdraw title
                // is restored and the current bar style is kept.
                case "tag_complete_card":
                    applyTitle(getString(R.string.title_change_withdraw));
                    break;
                default:
                    showSmallChangeTitle();
                    break;
            }
            // Popped after the updates above, while the fragments looked up by tag are still
            // attached.
            fragmentManager.popBackStack();
        } else {
            // Unlike the bank-card flow, the base page closes without a confirmation dialog.
            finish();
        }
    }

    /**
     * Resets everything the sub-pages may have changed: right image hidden, red style,
     * small-change title.
     */
    private void showSmallChangeTitle() {
        setRightImageVisible(false);
        applyTitleBarStyle(true);
        applyTitle(getString(R.string.title_small_change));
    }
}
