/*
 * Hosts one group-member list fragment and keeps the running selection that the fragment reports
 * back through the selection-listener callbacks. The Intent extras carry an operation token, ids
 * to hide and an optional selection cap. The token decides whether the fragment shows checkboxes
 * or opens a profile on tap, whether the topbar gets an add-member function, and whether the
 * confirm bar is shown. Every selection change updates selectedUsers and then, on the UI thread,
 * redraws the count and the confirm button. In delete mode, confirming removes the selection
 * through the presenter, posts a GroupMemberEvent and closes the screen.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.events.GroupMemberEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.ChooseInnerGroupMemberFragment;
import com.galnovex.sns.im.activity.fragment.UserFragment;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.IUserSelectListener;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYInnerGroupMember;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.ui.component.topbar.AddInnerGroupMemberFuc;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ChooseInnerGroupActivity
 * @Description: 群资源-选择群成员与已添加群成员
 */
public class ChooseInnerGroupActivity extends SimpleTopbarActivity implements IUserSelectListener {

    /**
     * Key for the preselected members; this class never reads it and passes it on only as part of
     * the fragment arguments built from the whole extras bundle.
     */
    public final static String EXTRA_SELECTED_IUSERS = "EXTRA_SELECTED_IUSERS";
    public final static String EXTRA_HIDDEN_USER = "EXTRA_HIDDEN_USER";// 用户操作时，用于隐藏不能选择的人
    /**
     * Read by getMaxSelectedNum; start never puts it, so screens opened through start get the
     * default -1, meaning no cap.
     */
    public final static String EXTRA_SELECTED_MAX_NUM = "EXTRA_SELECTED_MAX_NUM";
    /**
     * Every mode check calls equals on the value stored under this key, so the launching Intent
     * must carry it.
     */
    public final static String EXTRA_TOKEN = "EXTRA_TOKEN";// 判断从哪里来的
    public static final String TOKEN_ALL_MEMEBER = "all_member";// 群成员界面
    public static final String TOKEN_DETELE_MEMBER = "delete_member";// 删除群成员界面
    /**
     * Lets changeFragment find an instance the fragment manager already holds, so a second copy is
     * not added.
     */
    public static final String FRAGMENT_TAG_MEMEBER_CHOOSE = "member_choose";// 选择群成员
    private ContactsSelectHelper mContactsSelectHelper;
    private final static int REQUEST_CODE_SELECT_USERS = 1;

    private View confirmView;
    private TextView selectNum; // 已选中人员数量
    private TextView confirmBtn; // 完成
    /**
     * Owned by this activity; selectAll may replace it with the list object passed in by the
     * fragment.
     */
    private ArrayList<IUser> selectedUsers;

    /**
     * The lists are cast to Serializable, so their runtime classes must implement it, or the cast
     * throws ClassCastException; null lists pass through as null extras.
     */
    public static void start(Context context, String operate, List<String> hiddenUsers, List<YYInnerGroupMember> seletedUsers) {
        Intent intent = new Intent(context, ChooseInnerGroupActivity.class);
        intent.putExtra(EXTRA_TOKEN, operate);
        intent.putExtra(EXTRA_HIDDEN_USER, (Serializable) hiddenUsers);
        intent.putExtra(EXTRA_SELECTED_IUSERS, (Serializable) seletedUsers);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Views and selectedUsers are set before refreshComfirmView runs, because that method
        // reads both.
        setContentView(R.layout.activity_choose_member);
        setProgressCancelable(true);
        confirmView = findViewById(R.id.confirm_view);
        selectNum = (TextView) findViewById(R.id.select_num);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        selectedUsers = new ArrayList<IUser>();
        // The full extras bundle becomes the fragment arguments, so the fragment sees the token,
        // hidden ids and preselected members.
        changeFragment(getIntent().getExtras());
        refreshComfirmView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any progress dialog still showing when the screen returns to the foreground.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unchecked cast of the extra; returns null when the caller passed no hidden list, which
     * isAlreadyExistsMembers handles.
     */
    public List<String> getHiddenUsers() {
        return (List<String>) getIntent().getSerializableExtra(EXTRA_HIDDEN_USER);
    }

    /**
     * Reuses the tagged fragment when one is found, attaching it again if it is detached. Otherwise
     * a new instance is added under the tag.
     */
    private void changeFragment(Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ChooseInnerGroupMemberFragment fragmentMember = (ChooseInnerGroupMemberFragment) fragmentManager
                .findFragmentByTag(FRAGMENT_TAG_MEMEBER_CHOOSE);
        // A found instance gets this activity as its listener and its mode again, so it reports to
        // the current activity.
        if (fragmentMember != null) {
            fragmentMember.setUserSelectListener(this);
            fragmentMember.setSelect(true);
            fragmentMember.setCustomClick(false);
            // chooseUserMode sets both flags in every branch, so the two calls before it are
            // always overwritten.
            chooseUserMode(fragmentMember);
            if (fragmentMember.isDetached()) {
                transaction.attach(fragmentMember);
            }
        } else {
            fragmentMember = new ChooseInnerGroupMemberFragment();
            fragmentMember.setSelect(true);
            fragmentMember.setCustomClick(false);
            fragmentMember.setUserSelectListener(this);
            chooseUserMode(fragmentMember);
            fragmentMember.setArguments(bundle);
            transaction.add(R.id.fragment_container, fragmentMember, FRAGMENT_TAG_MEMEBER_CHOOSE);
        }
        transaction.commit();
    }

    /**
     * Only the delete token turns checkboxes on; the all-member token and any other value get the
     * same non-selecting, custom-click setup.
     */
    private void chooseUserMode(ChooseInnerGroupMemberFragment fragmentMember) {
        if (getOperateType().equals(TOKEN_DETELE_MEMBER)) {
            fragmentMember.setSelect(true);
            fragmentMember.setCustomClick(false);
        } else if (getOperateType().equals(TOKEN_ALL_MEMEBER)) {
            fragmentMember.setSelect(false);
            fragmentMember.setCustomClick(true);
        } else {
            fragmentMember.setSelect(false);
            fragmentMember.setCustomClick(true);
        }
    }

    /**
     * Returns null when the extra is missing.
     */
    public String getOperateType() {
        return getIntent().getStringExtra(EXTRA_TOKEN);
    }

    /**
     * -1 is the no-cap sentinel checked by selectChange and selectAll.
     */
    public int getMaxSelectedNum() {
        return getIntent().getIntExtra(EXTRA_SELECTED_MAX_NUM, -1);
    }

    @Override
    protected Object getTopbarTitle() {
        // Every branch loads the same string resource, so the title is identical for all tokens.
        String title = getString(R.string.group_all_member);
        if (getOperateType().equals(TOKEN_DETELE_MEMBER)) {
            title = getString(R.string.group_all_member);
        } else if (getOperateType().equals(TOKEN_ALL_MEMEBER)) {
            title = getString(R.string.group_all_member);
        }
        return title;
    }

    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        // Only the all-member screen offers the add-member function; every other token returns
        // null.
        if (getOperateType().equals(TOKEN_ALL_MEMEBER)) {
            return new Class<?>[]{AddInnerGroupMemberFuc.class};
        } else {
            return null;
        }
    }

    /**
     * Runs at startup and after every selection change, registering a fresh click listener each
     * time. Example in delete mode with two users selected: the count line and the button text are
     * both formatted with 2, and the button is enabled. With zero selected, the button shows a
     * text without a number and is disabled.
     */
    private void refreshComfirmView() {
        if (getOperateType().equals(TOKEN_DETELE_MEMBER)) {
            confirmView.setVisibility(View.VISIBLE);
            confirmBtn.setOnClickListener(new AntiFastClickListener() {
                @Override
                protected void onValidClick(View v) {
                    // 删除特定的组成员
                    if (getOperateType().equals(TOKEN_DETELE_MEMBER)) {
                        List<ISelectUser> selectUsers = new ArrayList<>();
                        // An empty selection does nothing here; the button is disabled in that
                        // state anyway.
                        if (selectedUsers != null && selectedUsers.size() > 0) {

                            for (final IUser iUser : selectedUsers) {
                                // Adapts each IUser to ISelectUser so the presenter can match
                                // members by id; the icon is exposed as the avatar and the type is
                                // left null.
                                selectUsers.add(new ISelectUser() {
                                    @Override
                                    public String getId() {
                                        return iUser.getId();
                                    }
                                    @Override
                                    public String getName() {
                                        return iUser.getName();
                                    }
                                    @Override
                                    public String getAvatar() {
                                        return iUser.getIcon();
                                    }
                                    @Override
                                    public MType getType() {
                                        return null;
                                    }
                                });
                            }

                            // Removal happens before the event is posted, so subscribers that
                            // reload see the shortened list; the screen closes afterwards.
                            GroupCreateSelectPresenter.removeSelectUser(selectUsers);
                            EventBus.getDefault().post(new GroupMemberEvent());
                            finish();
                        }
                    }
                }
            });
        } else {
            confirmView.setVisibility(View.GONE);
        }
        if (selectNum != null) {
            selectNum.setText(getResources().getString(R.string.im_already_select_memebr, selectedUsers.size()));
        }
        if (confirmBtn != null) {
            if (getOperateType().equals(TOKEN_DETELE_MEMBER)) {
                if (selectedUsers.size() > 0) {
                    confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num3, selectedUsers.size()));
                } else {
                    confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num4));
                }
            } else {
                if (selectedUsers.size() > 0) {
                    confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num, selectedUsers.size()));
                } else {
                    confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num5));
                }
            }
            confirmBtn.setEnabled(selectedUsers.size() > 0);
        }
    }

    @Override
    public boolean isUserSelected(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (IUser user : selectedUsers) {
                if (id.equals(user.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onUserclick(IUser user) {
        if (getOperateType().equals(TOKEN_ALL_MEMEBER)) {
            RedirectHelper.startUserInfo(ChooseInnerGroupActivity.this, JUMPHelper.safeParseInt(user.getId()));
        }
    }

    //true为可以选中，false需要提示
    @Override
    public boolean selectChange(IUser user, boolean isSelect) {
        boolean isDisplay = true;
        if (isSelect) {
            if (getMaxSelectedNum() == -1 || getMaxSelectedNum() > selectedUsers.size()) {
                if (!isUserSelected(user.getId())) {
                    selectedUsers.add(user);
                } else {
                    isDisplay = false;
                }
            } else {
                // The toast and the redraw are posted through runOnUiThread, so this callback may
                // be invoked off the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showShort(ChooseInnerGroupActivity.this, getString(R.string.im_max_select_user_tip, String.valueOf(getMaxSelectedNum())));
                    }
                });
                isDisplay = false;
            }
        } else {
            removeUser(user.getId());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshFuncView();
                refreshComfirmView();
            }
        });
        return isDisplay;
    }

    @Override
    public boolean selectAll(ArrayList<IUser> users, boolean isSelect) {
        boolean isSelectAll = true;
        if (!isSelect || getMaxSelectedNum() == -1 || getMaxSelectedNum() > selectedUsers.size()) {
            if (isSelect) {
                selectedUsers = users;
            } else {
                selectedUsers = new ArrayList<>();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFuncView();
                    refreshComfirmView();
                }
            });
        } else {
            isSelectAll = false;
        }
        return isSelectAll;
    }

    @Override
    public void changeFragment(UserFragment fragment, String key) {
    }

    @Override
    public boolean isAlreadyExistsMembers(String id) {
        if (getHiddenUsers() != null) {
            for (String user : getHiddenUsers()) {
                if (id.equals(user)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 跳转到选择联系人页面
     */
    public void openInviteUser() {
        // The current time in milliseconds serves as the selector id, shared by the selector
        // helper calls and the dispatched bundle.
        Bundle bundle = new Bundle();
        String selectorId = String.valueOf(System.currentTimeMillis());
        startSelectUser(selectorId);
        List<YYChatGroupMember> users = YYIMChatManager.getInstance().getChatGroupMemberByid("");//获取群内成员
        if (ESNUrlConstants.ISYINGXIAO) {
            // The member ids go through Integer.valueOf, so a non-numeric id throws
            // NumberFormatException here.
            ArrayList<Integer> selectIds = new ArrayList<>();
            for (YYChatGroupMember user : users) {
                selectIds.add(Integer.valueOf(user.getId()));
            }
            bundle.putString("title", getString(R.string.im_select_workmate));
            bundle.putInt("type", 1003);
            bundle.putString("return_way", "ids");
            bundle.putInt("owner", UserInfoManager.getInstance().getMuserId());
            bundle.putIntegerArrayList("selectIds", selectIds);
        } else {
            bundle.putInt("model", 1);//只能多选
            List<ISelectUser> selectUsers = new ArrayList<>();
            for (YYChatGroupMember user : users) {
                SimpleSelectUser selectUser = new SimpleSelectUser();
                selectUser.setAvatar(user.getIcon());
                selectUser.setId(user.getId());
                selectUser.setName(user.getName());
                selectUsers.add(selectUser);
            }
            bundle.putBoolean("extra_selected_del", false);
            startSelectUser(selectorId, selectUsers);
        }
        bundle.putString("extra_selector_id", selectorId);
        bundle.putInt("extra_scope", 3);//只能组内人员
        bundle.putInt("extra_space_id", UserInfoManager.getInstance().getQzId());//空间id
        // The dispatcher builds the contact-picker Intent, and the callback launches it for a
        // result.
        DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, ChooseInnerGroupActivity.this, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                startActivityForResult(intent, REQUEST_SELECT_USER);
            }
        });
    }

    public void startSelectUser() {
        // The helper is created once and reused on later calls.
        if (mContactsSelectHelper == null) {
            mContactsSelectHelper = new ContactsSelectHelper();
        }
        mContactsSelectHelper.startSelectUser(GroupCreateSelectPresenter.getSelectUserList(),
                getString(R.string.group_invite),
                getString(R.string.cancel),
                this,
                false,
                0,
                new ICallback<List<ISelectUser>>() {
                    @Override
                    public void onResult(List<ISelectUser> selectUsers) {
                        // On the helper's result, picks are merged into the presenter's list,
                        // subscribers are notified, and the screen closes.
                        GroupCreateSelectPresenter.mergeSelectUser(selectUsers);
                        EventBus.getDefault().post(new GroupMemberEvent());
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact-selection request code is handled; the result key read is "ids" or
        // "data", depending on the same flag used when building the request.
        switch (requestCode) {
            case REQUEST_CODE_SELECT_USERS: {
                if (resultCode == RESULT_OK) {
                    String ids;
                    if (ESNUrlConstants.ISYINGXIAO) {
                        ids = data.getStringExtra("ids");
                    } else {
                        ids = data.getStringExtra("data");
                    }
                    if (!TextUtils.isEmpty(ids)) {
                    }
                }
                break;
            }
        }
    }

    /**
     * Keeps the last matching entry; with no match, remove(null) finds nothing and the list is
     * unchanged.
     */
    private void removeUser(String id) {
        if (!TextUtils.isEmpty(id)) {
            IUser remove = null;
            for (IUser user : selectedUsers) {
                if (id.equals(user.getId())) {
                    remove = user;
                }
            }
            selectedUsers.remove(remove);
        }
    }
}
