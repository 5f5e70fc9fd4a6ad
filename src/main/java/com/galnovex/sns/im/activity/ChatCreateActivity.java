/*
 * Offers three ways to start a conversation: a group flow handed to GroupCreateSelectPresenter, a
 * discussion flow that opens the contact picker through ContactSelectManager, and a face-to-face
 * flow handed to the page provider when one is set. For the discussion flow, startSelectUser
 * re-arms the shared SelectWatcher with a fresh watcher id and the caller's process id. Each
 * picked item then comes back through the processor on a pool thread, where groups are flattened
 * into single users. When the final item arrives, a DialogEvent hides the progress dialog, and
 * createChatGroup opens a single chat for one user or creates a chat group for several. The
 * progress dialog is shown and hidden through DialogEvent posts on EventBus, and isShowDialog
 * records whether it should stay visible when the page resumes.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.ISelectGroup;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.SelectBean;
import com.galnovex.chaoke.base.esn.events.DialogEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactSelectManager;
import com.galnovex.chaoke.base.esn.manager.ISelectFilter;
import com.galnovex.chaoke.base.esn.manager.ISelectProcesser;
import com.galnovex.chaoke.base.esn.manager.SelectWatcher;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.common.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 发起聊天
 */
public class ChatCreateActivity extends MFragmentActivity2 {
    private View createDiscussion;
    private View createGroup;
    private View createFace2Face;
    private TextView createDiscussionText;
    private TextView createDiscussionInfo;
    private View discussionDivide;
    private View groupDivide;
    /**
     * Built lazily on the first group-create click, reused for later clicks and cleared in
     * onDestroy.
     */
    private GroupCreateSelectPresenter mGroupCreateSelectPresenter;

    /**
     * Flattened users of the current discussion selection. It is emptied at the start of each
     * selection and filled from the processor's pool thread, so a user reached through two groups
     * appears twice.
     */
    private List<ISelectUser> selectUserList = new ArrayList<>();

    /**
     * Space id of the last picked item whose getSpaceId is not zero. Later items overwrite earlier
     * ones, and a zero keeps the previous value; when not zero it is passed as "qz_id" to
     * CreateGroupActivity.
     */
    private int crossSpaceId;// 所选用户所在的其他空间id
    /**
     * Request code checked in onActivityResult to drop the progress dialog when that request
     * returns without RESULT_OK.
     */
    private static int REQUEST_SELECT_USER = 1;
    /**
     * Set by DialogEvent handling; onResume dismisses the progress dialog unless this is true.
     */
    private boolean isShowDialog = false;//是否显示对话框
    /**
     * One watcher instance for the whole page lifetime: startSelectUser replaces its id, filter
     * and processor on each selection, and onDestroy unregisters it.
     */
    private SelectWatcher watcher = SelectWatcher.newInstance();
    /**
     * Set to the current time in milliseconds at each selection start; the filter compares
     * incoming watcher ids against this field, so results addressed to an older selection do not
     * match.
     */
    private String wId = "";//当前选人监听的标识
    private String processId = "";//当前操作事件唯一标示
    /**
     * Comma-joined ids with a leading comma, e.g. users 7 and 9 give ",7,9"; substring(1) strips
     * the first comma before the value is used.
     */
    private String memberIds = "";


    /**
     * Routes clicks by view id; the base listener decides when a click counts as valid and reaches
     * onValidClick.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            if (v.getId() == R.id.rl_create_group) {
                if (mGroupCreateSelectPresenter == null) {
                    mGroupCreateSelectPresenter = new GroupCreateSelectPresenter(new GroupCreateSelectPresenter.IView() {
                        @Override
                        public Activity getActivity() {
                            return ChatCreateActivity.this;
                        }

                        @Override
                        public void onNoMember() {
                            ToastUtil.showShort(ESNBaseApplication.getContext(), R.string.im_select_member);
                        }
                    });
                }
                mGroupCreateSelectPresenter.startSelectUser();
            } else if (v.getId() == R.id.rl_create_discussion) {
                // Each discussion selection gets a new random process id, which the processor
                // compares with the id passed to every callback.
                startSelectUser(UUID.randomUUID().toString(), R.id.rl_create_discussion);
            } else if (v.getId() == R.id.rl_create_face2face) {
                // Face-to-face does nothing when no page provider is registered.
                if (null != YYIMUIProviderHandler.getInstance().getEsnPageProvider()) {
                    YYIMUIProviderHandler.getInstance().getEsnPageProvider().startFaceToFace(ChatCreateActivity.this);
                }

            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_chat);
        createDiscussion = findViewById(R.id.rl_create_discussion);
        createGroup = findViewById(R.id.rl_create_group);
        createFace2Face = findViewById(R.id.rl_create_face2face);
        createDiscussionText = (TextView) findViewById(R.id.tv_create_discussion);
        createDiscussionInfo = (TextView) findViewById(R.id.tv_create_discussion_info);

        discussionDivide = findViewById(R.id.discussion_divide);
        groupDivide = findViewById(R.id.group_divide);

        createDiscussion.setOnClickListener(mAntiFastClickListener);
        createGroup.setOnClickListener(mAntiFastClickListener);
        createFace2Face.setVisibility(View.VISIBLE);
        createFace2Face.setOnClickListener(mAntiFastClickListener);
        createDiscussionText.setText(R.string.create_chatgroup_title);
        createDiscussionInfo.setText(R.string.create_chatgroup_tip);

        // Until startSelectUser installs its own filter, this one reports no match for any id.
        watcher.setFilter(new ISelectFilter() {

            @Override
            public boolean filt(String id, String wId) {
                return false;
            }
        });

        setProgressCancelable(true);
        // Registers for DialogEvent posts; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 界面恢复时需要检查dialog是否显示过，如果没有则隐藏
        if (!isShowDialog) {
            dismissProgressDialog();
        }
    }

    /**
     * 选中群聊信息结束后的处理。
     */
    public void onEventMainThread(DialogEvent event) {
        // A false flag hides the dialog and a true one shows it with the create-chat-group text;
        // isShowDialog follows so that onResume knows which state to keep.
        if (!event.getProDialogShow()) {
            dismissProgressDialog();
            isShowDialog = false;
        } else {
            showProgressDialog(R.string.im_create_chatgroup_text);
            isShowDialog = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (mGroupCreateSelectPresenter != null) {
            mGroupCreateSelectPresenter.clear();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The watcher is unregistered after super.onDestroy and may still be registered from the
        // last selection.
        ContactSelectManager.getInstance().unregist(watcher);
    }

    /**
     * 发起群聊时选点事件
     */
    private void startSelectUser(final String procId, final int type) {
        // The list is reset in place so results from the previous selection never mix into the new
        // one.
        if (selectUserList != null) {
            selectUserList.clear();
        } else {
            selectUserList = new ArrayList<>();
        }
        // The watcher is detached before its id, filter and processor are swapped, then registered
        // again once fully configured at the end of this method.
        ContactSelectManager.getInstance().unregist(watcher);
        processId = procId;
        wId = String.valueOf(System.currentTimeMillis());
        watcher.setId(wId);
        watcher.setFilter(new ISelectFilter() {
            @Override
            public boolean filt(String id, String wId) {
                // Matches only callbacks that carry the watcher id of the current selection.
                return ChatCreateActivity.this.wId.equals(wId);
            }
        });
        watcher.setProcesser(new ISelectProcesser() {
            @Override
            public void process(ISelectUser member, boolean isFinish, String id) {
                // Callback arguments are copied into finals so that the pool task can read them.
                final String procresserId = id;
                final ISelectUser list = member;
                final boolean procresser = isFinish;
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Items with any other process id are ignored, so a stale picker session
                        // cannot add users to this one.
                        if (procId.equals(procresserId)) {
                            // Discussion items are flattened into selectUserList; any other type
                            // appends ids to memberIds instead.
                            if (type == R.id.rl_create_discussion) {
                                processUserData(list);
                            } else {
                                processUserUserids(list);
                            }

                            // A false finish flag marks the last callback of the selection, so the
                            // dialog is hidden before the result is acted on.
                            if (!procresser) {
                                // 处理结束
                                DialogEvent event = new DialogEvent();
                                event.setProDialogShow(false);
                                EventBus.getDefault().post(event);
                                if (type == R.id.rl_create_discussion) {
                                    // Runs on the pool thread; createChatGroup moves its own UI
                                    // work to the UI thread.
                                    createChatGroup();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Rejects an empty selection and one whose only id is
                                            // the current user. For example, ",42" with current
                                            // user 42 gives "42" and shows the select-member
                                            // toast.
                                            if (StringUtil.isEmptyOrNull(memberIds) || memberIds.substring(1).equals(UserInfoManager.getInstance().getMuserId() + "")) {
                                                ToastUtil.showLong(context, getString(R.string.im_select_member));
                                            } else {
                                                Intent intent = new Intent(ChatCreateActivity.this, CreateGroupActivity.class);
                                                if (crossSpaceId != 0) {
                                                    intent.putExtra("qz_id", crossSpaceId);
                                                }

                                                // memberIds is cleared once passed on, so the next
                                                // selection starts from empty.
                                                if (StringUtil.isNotEmptyOrNull(memberIds)) {
                                                    intent.putExtra("userIds", memberIds.substring(1));
                                                    memberIds = "";
                                                }
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    }
                });
            }
        });
        // The watcher is registered before the picker starts, so it is in place for the first
        // result.
        ContactSelectManager.getInstance().regist(watcher);
        ContactSelectInput input = ContactSelectInput.newInput();
        input.model = 1;
        ContactSelectManager.getInstance().startSelect(wId, procId, input);
    }

    /**
     * 处理栈中的数据。用于群聊信息的处理
     */
    private void processUserData(ISelectUser member) {
        // The space id is read from any SelectBean, group or single user, before the type check.
        if (member instanceof SelectBean) {
            SelectBean selectBean = (SelectBean) member;
            if (selectBean.getSpaceId() != 0) {
                crossSpaceId = selectBean.getSpaceId();
            }
        }
        // 如果为组
        if (ISelectUser.MType.GROUP.equals(member.getType())) {
            // Groups are expanded recursively, so nested groups reduce to their users; a group
            // with null users adds nothing.
            ISelectGroup selectGroup = (ISelectGroup) member;
            List<ISelectUser> users = selectGroup.getUsers();
            if (users != null) {
                for (ISelectUser user : users) {
                    processUserData(user);
                }
            }
        } else {
            // Non-group items are appended as they are, duplicates included.
            selectUserList.add(member);
        }
    }

    /**
     * Same walk as processUserData, but each user id is appended to memberIds behind a comma
     * instead of the user object being collected.
     */
    private void processUserUserids(ISelectUser member) {
        if (member instanceof SelectBean) {
            SelectBean selectBean = (SelectBean) member;
            if (selectBean.getSpaceId() != 0) {
                crossSpaceId = selectBean.getSpaceId();
            }
        }
        // 如果为组
        if (ISelectUser.MType.GROUP.equals(member.getType())) {
            ISelectGroup selectGroup = (ISelectGroup) member;
            List<ISelectUser> users = selectGroup.getUsers();
            if (users != null) {
                for (ISelectUser user : users) {
                    processUserUserids(user);
                }
            }
        } else {
            memberIds = memberIds + "," + member.getId();
        }
    }

    /**
     * 处理选人页面返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-OK return for REQUEST_SELECT_USER clears the dialog; OK results and other
        // codes leave it to DialogEvent.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_SELECT_USER) {
                dismissProgressDialog();
                isShowDialog = false;
            }
        }
    }


    /**
     * 创建群聊 单聊天--->点击选人只选中1人顾默认跳转单聊
     */
    private void createChatGroup() {
        // A null or empty list does nothing here; the caller has already posted the hide event.
        if (selectUserList != null && selectUserList.size() > 0) {
            // Exactly one user opens a single chat with that user's id instead of creating a
            // group.
            if (selectUserList.size() == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatActivity.start(ChatCreateActivity.this, selectUserList.get(0).getId(), "chat");
                        DialogEvent event = new DialogEvent();
                        event.setProDialogShow(false);
                        EventBus.getDefault().post(event);
                        isShowDialog = false;
                    }
                });
            } else {
                // The group id stays empty except in a dealer space, where it becomes "jgroup_",
                // the space id, an underscore and a random UUID; the group name is always empty.
                String chatGroupId = "";
                if (UserInfoManager.getInstance().isDealerSpace()) {
                    chatGroupId = "jgroup_" + UserInfoManager.getInstance().getQzId() + "_" + UUID.randomUUID();
                }
                String chatGroupName = "";
                List<String> members = new ArrayList<>();
                for (ISelectUser user : selectUserList) {
                    members.add(user.getId());
                }

                // On success the result object is cast to String and used as the chat group id for
                // the group chat page. Both callbacks switch to the UI thread, post a hide event
                // and reset isShowDialog.
                YYIMChatManager.getInstance().createChatGroupAndInvite(chatGroupId, chatGroupName, members, new YYIMCallBack() {
                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onSuccess(final Object obj) {
                        // 进入群聊天界面
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ChatActivity.start(ChatCreateActivity.this, (String) obj, "groupchat");
                                DialogEvent event = new DialogEvent();
                                event.setProDialogShow(false);
                                EventBus.getDefault().post(event);
                                isShowDialog = false;
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, final String errorMessage) {
                        // 提示错误信息
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(ChatCreateActivity.this, errorMessage);
                                DialogEvent event = new DialogEvent();
                                event.setProDialogShow(false);
                                EventBus.getDefault().post(event);
                                isShowDialog = false;
                            }
                        });
                    }
                });
            }
        }

    }
}
