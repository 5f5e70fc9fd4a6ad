/*
 * Base settings screen for a group chat, with switches for pin-to-top, do-not-disturb,
 * collect-to-assistant, safe mode and restricting @all to the owner. init binds every view and
 * then hands over to super.init. initChildInfoList reads the stored flags on a worker thread and
 * then, on the UI thread, sets each switch before attaching this activity as its listener. Each
 * user toggle goes to onCheckedChanged, which sends the new value to the server; on failure a
 * toast is shown and flipBack restores the switch without sending another request. Member
 * invitation and in-group message search are also started from here.
 */
package com.galnovex.sns.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.groupbanned.ChatGroupBannedActivity;
import com.galnovex.sns.im.adapter.search.SearchResultTypeEnum;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the change listener for every switch and as the click handler. Both
 * callbacks choose their action by comparing view ids.
 */
public abstract class ChatGroupAttributeBaseActivity extends ChatGroupBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Despite its name, this switch drives pin-to-top: it is filled from IsChatGroupMsgTop and
     * saved through setChatGroupMsgTop.
     */
    protected Switch mPushMessageSwitch;
    /**
     * Do-not-disturb switch. Its checked state also decides whether collectToAssistantRow is
     * visible, both at load time and on every toggle.
     */
    protected Switch mNoMessageSwitch;
    protected Switch collectToAssistant;
    protected Switch onlyOwnerCanAtallSwitch;
    protected Switch memberVerifySwitch;
    protected Switch safeModeSwitch;

    protected View searchBtnView;
    protected View onlyOwnerCanAtAllRow;
    protected View collectToAssistantRow;
    protected TextView memberVerifyText;
    protected TextView memberVerifyTip;
    protected View memberVerifyRow;
    protected TextView safeModeText;
    protected TextView safeModeTip;

    protected TextView mBannedTips;
    protected View mLlChatInfoListNotTalking; //聊天设置—群成员禁言
    protected View mLlTeamSizeUpgrade;

    @Override
    protected void init(Bundle savedInstanceState) {

        mPushMessageSwitch = (Switch) findViewById(R.id.chatgroup_info_list_item_push_chatgroup_switch);
        mNoMessageSwitch = (Switch) findViewById(R.id.chatgroup_info_list_no_message_switch);
        collectToAssistant = (Switch) findViewById(R.id.chatgroup_collect_to_assistant_switch);
        collectToAssistantRow = findViewById(R.id.chatgroup_collect_to_assistant_switch_row);
        searchBtnView = findViewById(R.id.chatgroup_search_message);
        memberVerifyRow = findViewById(R.id.chatgroup_member_verify_switch_row);
        mLlTeamSizeUpgrade = findViewById(R.id.team_size_upgrade);
        onlyOwnerCanAtAllRow = findViewById(R.id.only_groupowner_can_atall_switch_row);
        onlyOwnerCanAtallSwitch = (Switch) findViewById(R.id.group_only_owner_can_at_all_switch);
        memberVerifySwitch = (Switch) findViewById(R.id.chatgroup_member_verify_switch);
        memberVerifyTip = (TextView) findViewById(R.id.chatgroup_member_verify_tip);
        memberVerifyText = (TextView) findViewById(R.id.chatgroup_member_verify_text);
        safeModeSwitch = (Switch) findViewById(R.id.chatgroup_chatgroup_safe_mode_switch);
        safeModeTip = (TextView) findViewById(R.id.safe_mode_tip);
        safeModeText = (TextView) findViewById(R.id.chatgroup_chatgroup_safe_mode_text);

        mLlChatInfoListNotTalking = findViewById(R.id.chatgroup_info_list_not_talking);
        mBannedTips = (TextView) findViewById(R.id.chatgroup_info_list_chatgroup_not_talking_tips);
        super.init(savedInstanceState);
    }

    @Override
    protected void initChildInfoList() {
        //查询是否群消息置顶，群消息免打扰，是否群会话收藏到小助手
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean isTop = YYIMChatManager.getInstance().IsChatGroupMsgTop(getChatGroupId());
                final boolean isChatGroupMsgNoDistub = YYIMChatManager.getInstance().IsChatGroupMsgNoDistub(getChatGroupId());
                final boolean isCollecyToAssastant = YYIMChatManager.getInstance().isChatGroupMsgCollectToAssastant(getChatGroupId());
                // The banned lookup takes the full id built by JUMPHelper.getFullId, while the
                // three calls above pass the plain group id.
                final boolean isBanned = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().querySwBannedByGroupId(JUMPHelper.getFullId(getChatGroupId()));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The stored value is applied before the listener is attached, so loading
                        // the initial state does not count as a user toggle and sends nothing to
                        // the server.
                        if (mPushMessageSwitch != null) {
                            mPushMessageSwitch.setChecked(isTop);
                            mPushMessageSwitch.setOnCheckedChangeListener(ChatGroupAttributeBaseActivity.this);
                        }

                        if (mNoMessageSwitch != null) {
                            mNoMessageSwitch.setChecked(isChatGroupMsgNoDistub);
                            mNoMessageSwitch.setOnCheckedChangeListener(ChatGroupAttributeBaseActivity.this);
                        }

                        if (collectToAssistant != null) {
                            collectToAssistant.setChecked(isCollecyToAssastant);
                            collectToAssistant.setOnCheckedChangeListener(ChatGroupAttributeBaseActivity.this);
                        }

                        // Collect-to-assistant applies only to muted groups. If do-not-disturb is
                        // false, the row is hidden whatever isCollecyToAssastant holds.
                        if (collectToAssistantRow != null) {
                            collectToAssistantRow.setVisibility(isChatGroupMsgNoDistub ? View.VISIBLE : View.GONE);
                        }

                        // The tip under the mute-members row depends on the banned flag, and is
                        // left unchanged when mBannedTips is null.
                        if (isBanned && mBannedTips != null) {
                            mBannedTips.setText(getString(R.string.chatgroup_open_banned_tips));
                        } else if (mBannedTips != null) {
                            mBannedTips.setText(getString(R.string.chatgroup_not_talking_tips));
                        }

                    }
                });
            }
        });

        // Unlike the views in the async block, searchBtnView and the safe-mode views below are
        // used without a null check, so the layout must contain them.
        searchBtnView.setOnClickListener(this);
        searchBtnView.setVisibility(View.VISIBLE);

        //是否管理员
        if (isAdmin) {
            safeModeTip.setText(R.string.im_safe_mode_admin_tip);
            safeModeText.setVisibility(View.GONE);
            safeModeSwitch.setVisibility(View.VISIBLE);
            // A null chatGroup shows the switch as off. The listener is attached after setChecked,
            // so that initial value is not sent.
            safeModeSwitch.setChecked(chatGroup != null ? chatGroup.isSafeMode() : false);
            safeModeSwitch.setOnCheckedChangeListener(this);
        } else {
            safeModeTip.setText(R.string.im_safe_mode_admin_tip);
            safeModeSwitch.setVisibility(View.GONE);
            safeModeText.setVisibility(View.VISIBLE);
            // The read-only text reuses the member-verify open/close strings. A null chatGroup
            // shows the closed string.
            safeModeText.setText(chatGroup != null ? (chatGroup.isSafeMode() ? R.string.im_member_verify_open : R.string.im_member_verify_close) : R.string.im_member_verify_close);
        }
        setAtAllBannedSwitch();
    }

    public void setAtAllBannedSwitch() {
        if (isOwner) {
            onlyOwnerCanAtAllRow.setVisibility(View.VISIBLE);
            // The switch shows the inverse of isIsmemberAtAll. If members may @all (true), the
            // "only owner" switch is off; a null chatGroup also leaves it off.
            onlyOwnerCanAtallSwitch.setChecked(chatGroup != null ? !chatGroup.isIsmemberAtAll() : false);
            onlyOwnerCanAtallSwitch.setOnCheckedChangeListener(this);
            mLlChatInfoListNotTalking.setVisibility(View.VISIBLE);
            mLlChatInfoListNotTalking.setOnClickListener(this);
        } else {
            onlyOwnerCanAtAllRow.setVisibility(View.GONE);
            mLlChatInfoListNotTalking.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The parent's handling runs first, and the two ids below add this screen's own actions.
        super.onClick(v);
        if (v.getId() == R.id.chatgroup_search_message) {
            searchMessageInGroup();
        } else if (v.getId() == R.id.chatgroup_info_list_not_talking) {
            openSettingNotTalking();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.chatgroup_info_list_item_push_chatgroup_switch) {
            switchMessagePush();
        } else if (buttonView.getId() == R.id.chatgroup_info_list_no_message_switch) {
            switchNoMessage();
        } else if (buttonView.getId() == R.id.chatgroup_collect_to_assistant_switch) {
            switchCollectGroupAssistant();
        } else if (buttonView.getId() == R.id.chatgroup_chatgroup_safe_mode_switch) {
            switchSafeMode();
        } else if (buttonView.getId() == R.id.group_only_owner_can_at_all_switch) {
            switchAtAll();
        }
    }

    private void openSettingNotTalking() {
        ChatGroupBannedActivity.startActivity(this, getChatGroupId(), getExtraQzId());
    }

    /**
     * Sends the switch's current value. Success needs no UI work because the switch already shows
     * it; on error the switch is restored on the UI thread.
     */
    private void switchAtAll() {
        ChatGroupHandler.getInstance().setAtAll(getChatGroupId(), onlyOwnerCanAtallSwitch.isChecked(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object resp) {

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String errmsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(ChatGroupAttributeBaseActivity.this, errmsg);
                        flipBack(onlyOwnerCanAtallSwitch);
                    }
                });
            }
        });
    }

    /**
     * Safe-mode toggle, reached only by admins because the switch is hidden for others. It has the
     * same send, then restore-on-error flow as switchAtAll.
     */
    private void switchSafeMode() {
        ChatGroupHandler.getInstance().setChatGroupSafeMode(getChatGroupId(), safeModeSwitch.isChecked(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object resp) {
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String errmsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(ChatGroupAttributeBaseActivity.this, errmsg);
                        flipBack(safeModeSwitch);
                    }
                });
            }
        });
    }

    /**
     * Pin-to-top goes through YYIMChatManager, not ChatGroupHandler, but uses the same
     * restore-on-error pattern.
     */
    private void switchMessagePush() {
        YYIMChatManager.getInstance().setChatGroupMsgTop(getChatGroupId(), mPushMessageSwitch.isChecked(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, final String errmsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(ChatGroupAttributeBaseActivity.this, errmsg);
                        flipBack(mPushMessageSwitch);
                    }
                });
            }
        });
    }

    private void switchNoMessage() {
        // The row is shown or hidden at once, before the server replies. The error path recomputes
        // it once the switch has been restored.
        collectToAssistantRow.setVisibility(mNoMessageSwitch.isChecked() ? View.VISIBLE : View.GONE);
        YYIMChatManager.getInstance().setChatGroupMsgDistub(getChatGroupId(), mNoMessageSwitch.isChecked(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                // This reads the switch when the reply arrives, not the value that was sent.
                // Turning do-not-disturb off also turns off collect-to-assistant on the server. A
                // failure of that second call is shown as a toast.
                if (!mNoMessageSwitch.isChecked()) {
                    YYIMChatManager.getInstance().setGroupMessageToAssistant(getChatGroupId(), false, new YYIMCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener is still attached here, so if the switch was
                                    // on, turning it off also passes through onCheckedChanged.
                                    collectToAssistant.setChecked(false);
                                }
                            });
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }

                        @Override
                        public void onError(int i, final String s) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(ChatGroupAttributeBaseActivity.this, s);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, final String errmsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(ChatGroupAttributeBaseActivity.this, errmsg);
                        flipBack(mNoMessageSwitch);
                        // Runs after flipBack, so the row follows the restored do-not-disturb
                        // value. Example: the user turns mute on and the row appears; the request
                        // fails, the switch returns to off and the row is hidden again.
                        collectToAssistantRow.setVisibility(mNoMessageSwitch.isChecked() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Saves the collect-to-assistant choice for this group and restores the switch if the request
     * fails.
     */
    private void switchCollectGroupAssistant() {
        YYIMChatManager.getInstance().setGroupMessageToAssistant(getChatGroupId(), collectToAssistant.isChecked(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, final String errmsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(ChatGroupAttributeBaseActivity.this, errmsg);
                        flipBack(collectToAssistant);
                    }
                });
            }
        });
    }

    /**
     * Restores a switch after a failed request. The listener is detached meanwhile, so the restored
     * value is not sent to the server again.
     */
    private void flipBack(CompoundButton button) {
        button.setOnCheckedChangeListener(null);
        // The new value is the inverse of the current one. This relies on the switch still holding
        // the value the user chose: a failed attempt to turn a switch on leaves isChecked true,
        // which flips back to false.
        button.setChecked(!button.isChecked());
        button.setOnCheckedChangeListener(this);
    }

    @Override
    protected void processUserSelect(List<ISelectUser> selecteds) {
        // A null or empty selection sends no request, and the progress dialog and isShowDialog are
        // not touched here.
        if (selecteds != null && selecteds.size() > 0) {

            List<String> resultlist = new ArrayList<String>();

            for (final ISelectUser selectUser : selecteds) {
                // Only the ids are sent, in selection order. Duplicate ids in the selection are
                // passed on as they are.
                resultlist.add(selectUser.getId());
            }

            YYIMChatManager.getInstance().invitationUser(getChatGroupId(), resultlist, new YYIMCallBack() {
                @Override
                public void onSuccess(Object o) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(ChatGroupAttributeBaseActivity.this, getString(R.string.im_invite_success));
                            // Success and error both dismiss the dialog and clear isShowDialog, so
                            // the screen is not left waiting whichever way the call ends.
                            dismissProgressDialog();
                            isShowDialog = false;
                        }
                    });
                }

                @Override
                public void onProgress(int i, String s) {

                }

                @Override
                public void onError(int i, final String errmsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(ChatGroupAttributeBaseActivity.this, errmsg);
                            dismissProgressDialog();
                            isShowDialog = false;
                        }
                    });
                }
            });
        }
    }

    private void searchMessageInGroup() {
        // 群内搜索
        Intent intent = new Intent(this, SearchMessageInGroupActivity.class);
        // The search type is passed as an enum ordinal, so the receiving screen must map it back
        // by position. Reordering SearchResultTypeEnum would change the value sent.
        intent.putExtra("SEARCH_TYPE", SearchResultTypeEnum.MESSAGE.ordinal());
        intent.putExtra("CHATGROUP_ID", getChatGroupId());
        // The group id and the fixed chat type "groupchat" limit the search to this group's
        // messages.
        intent.putExtra("CHAT_TYPE", "groupchat");
        startActivity(intent);
    }
}
