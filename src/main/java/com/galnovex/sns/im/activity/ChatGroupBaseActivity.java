/*
 * Base screen for a chat group's info page that shows two grids, admins and members, each fed by a
 * ChatGroupGridViewAdapter whose add and kick callbacks open selection pages. init looks up the
 * views, registers one receiver for member, user and group change broadcasts, attaches the
 * adapters and then loads data. The views must exist before initMemberInfo runs, because its UI
 * step writes into them. initMemberInfo reads members, admins and the group, sets the shared
 * isAdmin and isOwner flags, appends button placeholder entries and sizes each grid to its rows.
 * Subclasses supply the group id and fill their own rows through initChildInfoList, which runs
 * after the member count is shown.
 */
package com.galnovex.sns.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.ChatGroupGridViewAdapter;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMembers;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatGroupBaseActivity extends SimpleTopbarActivity implements View.OnClickListener {

    // 最大群成员数
    final static public int EXTRA_CHAT_MAX_MEMBER = 38;

    /**
     * Request code used when onClick opens the all-member page for a result.
     */
    final static public int REQUEST_CODE_ALL_MEMBER = 4;

    /**
     * INVITE_MARK and CLICK_MARK are stored under the MARK extend key on placeholder members to
     * tag the add and kick entries of a grid; the two values must stay distinct for the entries to
     * be told apart.
     */
    public static int INVITE_MARK = 1;

    public static int CLICK_MARK = 2;

    public static String MARK = "mark";

    /**
     * Set by initMemberInfo and null until the first load finishes, which is why onClick and
     * initChatGroupInfoList check it before use.
     */
    protected YYChatGroup chatGroup;

    protected GridView mMemberGridView;

    protected GridView adminGridView;

    protected LinearLayout allMemberLL;

    protected TextView allMemberTV;

    /**
     * Recomputed on every initMemberInfo run from the admin list; isOwner can only become true
     * together with isAdmin, since both are set inside the same match on the current user's id.
     */
    protected boolean isAdmin = false;

    protected boolean isOwner = false;

    /**
     * One instance is shared by all three broadcast registrations made in init and is unregistered
     * in onDestroy.
     */
    private MemberChangeReceiver receiver = new MemberChangeReceiver();

    @Override
    protected void init(Bundle savedInstanceState) {
        adminGridView = (GridView) findViewById(R.id.chatgroup_info_admin_gridview);
        mMemberGridView = (GridView) findViewById(R.id.chatgroup_info_gridview);
        allMemberLL = (LinearLayout) findViewById(R.id.chatgroup_info_all_member_item);
        allMemberTV = (TextView) findViewById(R.id.chatgroup_info_all_member);
        // Each of these broadcasts reloads the grids through MemberChangeReceiver; the receiver
        // decides whether the info list is refreshed too.
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.MEMBER_CHANGE));
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.USER_CHANGE));
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.CHAT_GROUP_CHANGE));

        // Adapters must be attached before initMemberInfo, whose UI step casts each grid's adapter
        // to ChatGroupGridViewAdapter and calls setData on it.
        initAdminGridView();
        initMemberGridView();
        // true so the member count and the subclass rows are filled after the first load.
        initMemberInfo(true);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 初始化群主/管理员区
     */
    private void initAdminGridView() {
        ChatGroupGridViewAdapter adapter = new ChatGroupGridViewAdapter(this);
        adapter.setListener(new ChatGroupGridViewAdapter.MemberOptListener() {
            @Override
            public void onAddClick() {
                openAddAdminPage();
            }

            @Override
            public void onKickClick() {
                openKickAdminPage();
            }
        });
        adminGridView.setAdapter(adapter);
    }

    // 踢出管理员
    private void openKickAdminPage() {
        // The current user's id is passed as the preselected list, as in every
        // ChooseMemberActivity launch here; the token string names the operation.
        List<String> selectIds = new ArrayList<String>();
        selectIds.add(YYIMSessionManager.getInstance().getUserId());
        ChooseMemberActivity.start(this, getChatGroupId(), "kick_admin", selectIds);
    }

    // 添加管理员
    private void openAddAdminPage() {

        List<String> selectIds = new ArrayList<String>();
        selectIds.add(YYIMSessionManager.getInstance().getUserId());
        // Stays 0 when the user is neither owner nor admin. The adapter count includes placeholder
        // entries: an owner of a non-deal group with 5 admins has 5 + 2 buttons = 7 items, so 22 -
        // 7 = 15 may be selected.
        int max_selected = 0;
        // 可选数量为上限减去管理员区当前项数
        if (isOwner) {
            max_selected = 22 - adminGridView.getAdapter().getCount();

        } else if (isAdmin) {
            max_selected = 20 - adminGridView.getAdapter().getCount();
        }
        ChooseMemberActivity.start(this, getChatGroupId(), "add_admin", max_selected, selectIds);

    }

    /**
     * 初始化群成员区域
     */
    private void initMemberGridView() {
        ChatGroupGridViewAdapter adapter = new ChatGroupGridViewAdapter(this);
        adapter.setListener(new ChatGroupGridViewAdapter.MemberOptListener() {
            @Override
            public void onAddClick() {
                openInviteUser();
            }

            @Override
            public void onKickClick() {
                openKickMemberPage();
            }
        });
        mMemberGridView.setAdapter(adapter);
    }

    /**
     * 初始化群成员信息
     */
    private void initMemberInfo(final boolean isUpdateInfo) {

        // Both member queries, the role check and the group lookup run inside one
        // excuteTransaction call, while the grid updates are posted with runOnUiThread.
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {
                // Reset first so a user who lost the admin role is not left flagged from an
                // earlier load.
                isAdmin = false;
                isOwner = false;
                // The query with true feeds the member grid and the one with false the admin grid;
                // both lists are modified below when placeholders are appended.
                final List<YYChatGroupMember> members = YYIMChatManager.getInstance().getChatGroupMembers(getChatGroupId(), true,
                        EXTRA_CHAT_MAX_MEMBER);
                final List<YYChatGroupMember> admins = YYIMChatManager.getInstance().getChatGroupMembers(getChatGroupId(), false,
                        EXTRA_CHAT_MAX_MEMBER);
                // An entry whose id equals the session user's id makes the user an admin, and also
                // the owner if that entry reports isOwner.
                for (YYChatGroupMember member : admins) {
                    if (member.getId().equals(YYIMSessionManager.getInstance().getUserId())) {
                        isAdmin = true;
                        if (member.isOwner()) {
                            isOwner = true;
                        }
                    }
                }
                chatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
                // A group that can no longer be found closes the screen and skips every UI update.
                if (chatGroup == null) {
                    finish();
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Placeholders carry only a MARK value and no id, and are appended
                            // after the real entries with invite before kick. In a scene group no
                            // kick entry is ever added and the admin grid gets no placeholders at
                            // all.
                            if (!isSenceGroup()) {
                                // 非情境群组 (成员都有邀请按钮，管理员另有踢人按钮)
                                YYChatGroupMember invitMember = new YYChatGroupMember();
                                invitMember.setExtendValue(MARK, INVITE_MARK);
                                members.add(invitMember);
                                if (isAdmin) {
                                    YYChatGroupMember clickMember = new YYChatGroupMember();
                                    clickMember.setExtendValue(MARK, CLICK_MARK);
                                    members.add(clickMember);

                                }

                                if (isOwner  && !isDealGroup()) {
                                    // 非交易组群主可以新增管理员(有按钮)
                                    YYChatGroupMember inviteAdmin = new YYChatGroupMember();
                                    inviteAdmin.setExtendValue(MARK, INVITE_MARK);
                                    admins.add(inviteAdmin);

                                    YYChatGroupMember clickAdmin = new YYChatGroupMember();
                                    clickAdmin.setExtendValue(MARK, CLICK_MARK);
                                    admins.add(clickAdmin);
                                }
                            } else {// 情境群组群主可以邀请成员(有按钮)
                                if (isOwner) {
                                    YYChatGroupMember invitMember = new YYChatGroupMember();
                                    invitMember.setExtendValue(MARK, INVITE_MARK);
                                    members.add(invitMember);
                                }
                            }

                            // Heights are set after setData because setGridViewHeight reads the
                            // adapter's count, placeholders included.
                            if (mMemberGridView != null) {
                                ((ChatGroupGridViewAdapter) mMemberGridView.getAdapter()).setData(members);
                                setGridViewHeight(mMemberGridView);
                            }
                            if (adminGridView != null) {
                                ((ChatGroupGridViewAdapter) adminGridView.getAdapter()).setData(admins);
                                setGridViewHeight(adminGridView);
                            }
                            // Only loads that pass true refresh the member count and the subclass
                            // rows; a load with false redraws just the grids.
                            if (chatGroup != null && isUpdateInfo) {
                                initChatGroupInfoList();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fixes the grid's height so all rows show. Columns = (screen width - spacing) / (spacing +
     * image size): width 1080, spacing 20 and image 150 give 1060 / 170 = 6 columns. Both branches
     * compute rows = ceil(count / columns), so 14 items give 14 / 6 + 1 = 3 rows and height = 3 *
     * item height + 4 * vertical spacing.
     */
    private void setGridViewHeight(GridView gridv) {
        int spacing = getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_horizatal_spacing);
        float heightItem = getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_item_height);
        float verticalSpacing = getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_vertical_spacing);

        int widthGrid = getResources().getDisplayMetrics().widthPixels - spacing;
        int column = spacing + getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_image_size);
        int mul = widthGrid / column;
        gridv.setNumColumns(mul);
        int count = gridv.getAdapter().getCount();
        int yule = count % mul;
        float height;
        if (yule == 0) {
            yule = count / mul;
            height = heightItem * yule + verticalSpacing * (yule + 1);

        } else {
            yule = (count / mul) + 1;
            height = heightItem * yule + verticalSpacing * (yule + 1);
        }
        ViewGroup.LayoutParams params = gridv.getLayoutParams();

        params.height = (int) height;

        gridv.setLayoutParams(params);
    }

    // 添加群成员
    private void openInviteUser() {
        // Does nothing while isShowDialog is set.
        if (!isShowDialog) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on CommonThreadPoolExecutor. The locally stored members are used only
                    // when their number equals the group's member count, so 12 stored against a
                    // count of 15 forces a reload from the handler.
                    final List<YYChatGroupMember> members = YYIMChatManager.getInstance().getChatGroupMemberByid(getChatGroupId());
                    final YYChatGroup group = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
                    if (group != null && members != null && members.size() == group.getMemberCount()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processOpenUser(members);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog("");
                            }
                        });
                        // On success the list is read again from local storage instead of from the
                        // callback result; on error only the dialog is dismissed and no selector
                        // opens.
                        ChatGroupHandler.getInstance().loadChatGroupMembers(getChatGroupId(), 0L, new YYIMCallBack<YYChatGroupMembers>() {
                            @Override
                            public void onSuccess(YYChatGroupMembers result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        processOpenUser(YYIMChatManager.getInstance().getChatGroupMemberByid(getChatGroupId()));
                                        dismissProgressDialog();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                            }

                            @Override
                            public void onError(int code, String msg) {

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                });
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * selectorId is the current time in milliseconds as text; the same value goes to
     * startSelectUser and into the extras as extra_selector_id.
     */
    private void processOpenUser(List<YYChatGroupMember> selectedUser) {
        Bundle extras = new Bundle();
        String selectorId = String.valueOf(System.currentTimeMillis());
        // In this branch every member id is parsed with Integer.valueOf, so ids must be decimal
        // integer text or a NumberFormatException is thrown before the selector opens.
        if (ESNUrlConstants.ISYINGXIAO) {
            ArrayList<Integer> selectIds = new ArrayList<Integer>();
            for (YYChatGroupMember item : selectedUser) {
                selectIds.add(Integer.valueOf(item.getId()));
            }
            extras.putString("title", getString(R.string.im_select_workmate));
            /** 类型 */
            extras.putInt("type", 1003);
            /** 返回方式 */
            extras.putString("return_way", "ids");
            /** 当前用户 */
            extras.putInt("owner", UserInfoManager.getInstance().getMuserId());
            /** 已选择列表 */
            extras.putIntegerArrayList("selectIds", selectIds);
            startSelectUser(selectorId);
        } else {
            // 模式
            extras.putInt("model", 1);
            // 最大可选人数
            if (chatGroup.getMaxMemberCount() > 0) {
                extras.putInt("max_num", chatGroup.getMaxMemberCount());
            }
            // 已选列表
            List<ISelectUser> temps = new ArrayList<ISelectUser>();
            for (YYChatGroupMember member : selectedUser) {
                SimpleSelectUser u = new SimpleSelectUser();
                u.setAvatar(member.getIcon());
                u.setId(member.getId());
                u.setName(member.getName());
                temps.add(u);
            }
            startSelectUser(selectorId, temps);
        }
        extras.putString("extra_selector_id", selectorId);
        // A positive qzid adds scope 3 and the space id to the extras; zero or a negative value
        // sends neither.
        if (JUMPHelper.getQzid(getChatGroupId()) > 0) {
            extras.putInt("extra_scope", 3);
            extras.putInt("extra_space_id", JUMPHelper.getQzid(getChatGroupId()));
        }
        // The dispatcher builds the intent and hands it back through the callback, which starts it
        // so the chosen users return under REQUEST_SELECT_USER.
        DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, this, extras, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                startActivityForResult(intent, REQUEST_SELECT_USER);
            }
        });
    }

    // 踢出成员
    private void openKickMemberPage() {
        // 踢人功能抽出选择页面
        List<String> selectIds = new ArrayList<String>();
        selectIds.add(YYIMSessionManager.getInstance().getUserId());
        ChooseMemberActivity.start(this, getChatGroupId(), "delete_member", selectIds);
    }

    /**
     * 是否是情境群
     */
    protected boolean isSenceGroup() {
        return JUMPHelper.isSenceGroup(getChatGroupId());
    }

    /**
     * 是否是交易组<br/>
     *
     */
    protected boolean isDealGroup() {
        return JUMPHelper.isDealChatGroup(getChatGroupId());
    }

    abstract protected String getChatGroupId();

    abstract protected void initChildInfoList();

    /**
     * Called from initMemberInfo's UI step only when a load passes true; the click listener is set
     * here, so the all-member row does nothing before the first such load.
     */
    protected void initChatGroupInfoList() {
        if (chatGroup != null) {
            allMemberTV.setText(String.valueOf(chatGroup.getMemberCount()));
        }
        allMemberLL.setOnClickListener(this);
        initChildInfoList();
    }

    @Override
    public void onClick(View v) {
        // 查看群成员
        if (v.getId() == R.id.chatgroup_info_all_member_item && chatGroup != null) {
            Intent it = new Intent(this, ChooseMemberActivity.class);
            it.putExtra("EXTRA_TOKEN", "all_member");
            it.putExtra("EXTRA_CHAT_GROUP_ID", chatGroup.getId());
            startActivityForResult(it, REQUEST_CODE_ALL_MEMBER);
        }
    }

    private class MemberChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Group and member changes reload with the info list refreshed; any other action,
            // which among the registered filters is only USER_CHANGE, reloads just the grids.
            if (intent.getAction().equals(YYIMDBNotifier.CHAT_GROUP_CHANGE) || intent.getAction().equals(YYIMDBNotifier.MEMBER_CHANGE)) {
                initMemberInfo(true);
            } else {
                initMemberInfo(false);
            }
        }
    }

}
