/*
 * Mute settings screen for a chat group: a switch for group-wide muting and two member grids, one
 * for muted members (the blacklist adapter) and one for exempt members (the whitelist adapter).
 * The activity is the View of ChatGroupBannedPresenter. init asks the presenter to load both lists
 * and the switch state, and the presenter answers through the update methods, which may run off
 * the main thread; this is why several of them post to the UI thread. The "banned_balck" and
 * "banned_white" broadcasts reload the matching list. isCanCommit lets code reset the switch
 * without committing that change.
 */
package com.galnovex.sns.im.activity.groupbanned;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChooseMemberActivity;
import com.galnovex.sns.im.adapter.ChatGroupGridViewAdapter;
import com.galnovex.sns.im.base.BasePresenterSimpleTopbarActivity;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.ui.widget.ScollViewGridView;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.List;

public class ChatGroupBannedActivity extends BasePresenterSimpleTopbarActivity<ChatGroupBannedContract.Presenter>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ChatGroupBannedContract.View {
    /**
     * Holds the group id string that getChatGroupId reads. The same key is also passed on to
     * ChooseMemberActivity.
     */
    public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";
    public static final String EXTRA_ID = "group_id";
    /**
     * Code 1 is used for muted-member add and kick and for both title taps. Exempt-member add and
     * kick use code 2.
     */
    private static final int REQUEST_CODE_ALL_BANNED_MEMBER = 1;
    private ScollViewGridView gvBannedMembers; //禁言成员
    private ScollViewGridView gvNotBannedMembers;  //非禁言成员
    private LinearLayout llBannedTitle;
    private LinearLayout llNotBannedTitle;
    private Switch swBanned;
    private ChatGroupGridViewAdapter mBlackListAdapter;
    private ChatGroupGridViewAdapter mWhiteListAdapter;
    private ChatGroupBannedPresenter mPresenter;
    private BroadcastReceiver mReceiver;
    /**
     * When false, the next uncheck of the switch is consumed without a commit and the flag goes
     * back to true.
     */
    private boolean isCanCommit = true;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chatgroup_banned);
        gvNotBannedMembers = (ScollViewGridView) findViewById(R.id.gv_not_banned_members);
        llNotBannedTitle = (LinearLayout) findViewById(R.id.ll_not_banned_members_title);
        swBanned = (Switch) findViewById(R.id.sw_all_banned);
        gvBannedMembers = (ScollViewGridView) findViewById(R.id.gv_banned_members);
        llBannedTitle = (LinearLayout) findViewById(R.id.ll_banned_members_title);
        initListener();
        initBannedMembersGv();
        initNotBannedMembersGv();
        // The presenter must exist before the three loads below, because their results come back
        // through the update methods.
        mPresenter = new ChatGroupBannedPresenter(this);
        mPresenter.initBlacklistNumberData(getChatGroupId());
        mPresenter.initWhitelistNumberData(getChatGroupId());
        // The switch listener is attached only inside updateSwBanned, so loading the initial state
        // does not trigger a commit.
        mPresenter.initSwBanned(getChatGroupId());
    }

    @Override
    protected Object getTopbarTitle() {
        return getResources().getString(R.string.mute_setting);
    }

    private void initListener() {
        AntiFastClickListenerProxy listener = new AntiFastClickListenerProxy(this);
        llBannedTitle.setOnClickListener(listener);
        llNotBannedTitle.setOnClickListener(listener);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("banned_balck".equals(intent.getAction())) {
                    mPresenter.initBlacklistNumberData(getChatGroupId());
                } else if ("banned_white".equals(intent.getAction())) {
                    mPresenter.initWhitelistNumberData(getChatGroupId());
                }
            }
        };
        // One receiver is registered under two filters. The single unregisterReceiver in onDestroy
        // removes both registrations.
        registerReceiver(mReceiver, new IntentFilter("banned_balck"));
        registerReceiver(mReceiver, new IntentFilter("banned_white"));
    }

    private void initBannedMembersGv() {
        mBlackListAdapter = new ChatGroupGridViewAdapter(ChatGroupBannedActivity.this);
        // Add and kick open member selection in "add_admin" or "kick_admin" mode, with the member
        // ids the presenter returns for the muted list.
        mBlackListAdapter.setListener(new ChatGroupGridViewAdapter.MemberOptListener() {
            @Override
            public void onAddClick() {
                ChooseMemberActivity.start(ChatGroupBannedActivity.this, getChatGroupId(), "add_admin",
                        mPresenter.addBlackListMembers(), REQUEST_CODE_ALL_BANNED_MEMBER);
            }

            @Override
            public void onKickClick() {
                ChooseMemberActivity.start(ChatGroupBannedActivity.this, getChatGroupId(), "kick_admin",
                        mPresenter.removeBlackListMembers(), REQUEST_CODE_ALL_BANNED_MEMBER);
            }
        });
        gvBannedMembers.setAdapter(mBlackListAdapter);
    }

    private void initNotBannedMembersGv() {
        mWhiteListAdapter = new ChatGroupGridViewAdapter(ChatGroupBannedActivity.this);
        mWhiteListAdapter.setListener(new ChatGroupGridViewAdapter.MemberOptListener() {
            @Override
            public void onAddClick() {
                // Same flow for the exempt list, with request code 2 so its result can be told
                // apart from the muted list's.
                ChooseMemberActivity.start(ChatGroupBannedActivity.this, getChatGroupId(), "add_admin",
                        mPresenter.addWhiteListMembers(), REQUEST_CODE_ALL_BANNED_MEMBER + 1);
            }

            @Override
            public void onKickClick() {
                ChooseMemberActivity.start(ChatGroupBannedActivity.this, getChatGroupId(), "kick_admin",
                        mPresenter.removeWhiteListMembers(), REQUEST_CODE_ALL_BANNED_MEMBER + 1);
            }
        });
        gvNotBannedMembers.setAdapter(mWhiteListAdapter);
    }

    @Override
    public void onClick(View v) {
        // A tap on a title opens the full member list. The token passed tells ChooseMemberActivity
        // which of the two lists to show.
        int id = v.getId();
        if (id == R.id.ll_banned_members_title) {
            Intent intent = new Intent(this, ChooseMemberActivity.class);
            intent.putExtra("EXTRA_TOKEN", "token_banned_all_members");
            intent.putExtra(EXTRA_CHAT_GROUP_ID, getChatGroupId());
            startActivityForResult(intent, REQUEST_CODE_ALL_BANNED_MEMBER);
        } else if (id == R.id.ll_not_banned_members_title) {
            Intent notIntent = new Intent(this, ChooseMemberActivity.class);
            notIntent.putExtra("EXTRA_TOKEN", "token_not_banned_all_members");
            notIntent.putExtra(EXTRA_CHAT_GROUP_ID, getChatGroupId());
            startActivityForResult(notIntent, REQUEST_CODE_ALL_BANNED_MEMBER);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching on asks for confirmation before committing. Switching off commits false,
        // unless isCanCommit is false: that means the change was made by code (cancel or error),
        // so the flag is reset and nothing is sent. For example, cancel sets the flag to false,
        // setChecked(false) comes back here unchecked, and the flag returns to true with no
        // commit.
        if (isMuteMode()) {
            showConfirmOpenMuteDialog();
        } else {
            if (isCanCommit) {
                mPresenter.commitSwitchBanned(getChatGroupId(), false);
            } else {
                isCanCommit = true;
            }
        }
    }

    private void showConfirmOpenMuteDialog() {
        new CustomDialog.Builder(context).setDialogLocation(Gravity.CENTER)
                .setMessage(getString(R.string.confirm_open_mute)).setGrivty(Gravity.CENTER)
                .setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isCanCommit = false;
                        swBanned.setChecked(false);
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The switch is already on at this point, so only the server state is committed.
                mPresenter.commitSwitchBanned(getChatGroupId(), true);
            }
        }).create().show();
    }

    private boolean isMuteMode() {
        return swBanned.isChecked();
    }

    /**
     * The exempt-members grid and its title appear only while group muting is on.
     */
    private void setNotBannedVisibility(boolean visible) {
        gvNotBannedMembers.setVisibility(visible ? View.VISIBLE : View.GONE);
        llNotBannedTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected String getChatGroupId() {
        return getIntent().getStringExtra(EXTRA_CHAT_GROUP_ID);
    }

    @Override
    public void updateBannedMembersGv(List<YYChatGroupMember> blackList) {
        mBlackListAdapter.setData(blackList);
        setGridViewHeight(gvBannedMembers);
    }

    @Override
    public void updateNotBannedMembersGv(List<YYChatGroupMember> whiteList) {
        mWhiteListAdapter.setData(whiteList);
        setGridViewHeight(gvNotBannedMembers);
    }

    /**
     * Sizes the grid to show every row without scrolling: rows = ceil(count / columns) and height
     * = rows × itemH + (rows + 1) × space. For example, 9 members in 4 columns give 3 rows; with
     * itemH 80 and space 10 that is 240 + 40 = 280px. The adapter data must be set first, and the
     * column count must be above zero.
     */
    private void setGridViewHeight(GridView gv) {
        int columnCount = getGridViewColumnCount();
        float itemH = getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_item_height);
        float space = getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_vertical_spacing);
        gv.setNumColumns(columnCount);
        int count = gv.getAdapter().getCount();
        count = (count % columnCount == 0) ? count / columnCount : count / columnCount + 1;
        int totalHeight = (int) (count * itemH) + (int) (space * (count + 1));
        ViewGroup.LayoutParams layoutParams = gv.getLayoutParams();
        layoutParams.height = totalHeight;
        gv.setLayoutParams(layoutParams);
    }

    @Override
    public void showProgressDialog(final String msg) {
        // Shows the dialog directly on the main thread and otherwise posts the call to it, because
        // the presenter may call from a worker thread.
        if (isMainThread()) {
            super.showProgressDialog(msg);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatGroupBannedActivity.super.showProgressDialog(msg);
                }
            });
        }
    }

    @Override
    public void closeProgressDialog() {
        if (isMainThread()) {
            super.dismissProgressDialog();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatGroupBannedActivity.super.dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public boolean isShowProgressDialog() {
        return isShowDialog;
    }

    @Override
    public void updateSwBanned(boolean isOpenBanned) {
        // On the first call the listener is not yet attached, so reflecting the loaded state
        // commits nothing. On later calls the listener is attached, and a change reaches
        // onCheckedChanged.
        swBanned.setChecked(isOpenBanned);
        setNotBannedVisibility(isOpenBanned);
        swBanned.setOnCheckedChangeListener(ChatGroupBannedActivity.this);
    }

    @Override
    public void startActivityForResultWithUiThread(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always posted to the UI thread, even when already on it.
                startActivityForResult(intent, REQUEST_SELECT_USER);
            }
        });
    }

    @Override
    public void updateNotBannedView(final boolean isOpenBanned) {
        if (isMainThread()) {
            setNotBannedVisibility(isOpenBanned);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setNotBannedVisibility(isOpenBanned);
                }
            });
        }
    }

    /**
     * On failure the switch is forced off without committing, as in the cancel path.
     */
    @Override
    public void showErrorTips(final String errmsg) {
        // The flag is cleared before setChecked(false), so if the switch was on, the resulting
        // callback commits nothing. It is set back to true afterwards for the case where the
        // switch was already off and no callback fires.
        if (!isMainThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShort(ChatGroupBannedActivity.this, errmsg);
                    isCanCommit = false;
                    swBanned.setChecked(false);
                    isCanCommit = true;
                }
            });
        } else {
            ToastUtil.showShort(this, errmsg);
            isCanCommit = false;
            swBanned.setChecked(false);
            isCanCommit = true;
        }

    }

    @Override
    public int getGridViewColumnCount() {
        // Columns = (screen width − spacing) / (spacing + image size), using integer division. For
        // example, 1080px wide with spacing 20 and image 160 gives 1060 / 180 = 5 columns.
        int verSpacing = getResources()
                .getDimensionPixelSize(R.dimen.chatgroup_info_grid_horizatal_spacing);
        int imageViewSize = getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_image_size);

        return (getResources().getDisplayMetrics().widthPixels - verSpacing)
                / (verSpacing + imageViewSize);
    }

    public int getGid() {
        return getIntent().getIntExtra(EXTRA_ID, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering once removes the receiver from both filters it was registered with.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Puts the group id and a "qz_id" int into the launch intent.
     */
    public static void startActivity(Context context, String groupId, int qz_id) {
        Intent intent = new Intent(context, ChatGroupBannedActivity.class);
        intent.putExtra(EXTRA_CHAT_GROUP_ID, groupId);
        intent.putExtra("qz_id", qz_id);
        context.startActivity(intent);
    }

}
