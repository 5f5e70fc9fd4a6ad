/*
 * Shows the detail screen for a one-to-one, public-account or system chat, keyed by the id passed
 * as EXTRA_CHAT_GROUP_ID. A grid shows the chat peer and an add button, and it is hidden for
 * public-account and system chats. The add button opens a contact picker; processUserSelect then
 * either reopens the single chat or creates a group from the peer and the chosen users. Two
 * switches load the top and do-not-disturb flags on a worker thread and write changes back through
 * YYIMChatManager, flipping back on failure. A search button opens message search within this
 * chat.
 */
package com.galnovex.sns.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.search.SearchResultTypeEnum;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.ui.widget.CustomDialog;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 单人、公众号、系统消息聊天详情
 */
public class ChatInfoActivity extends SimpleTopbarActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Intent keys read by getChatGroupId and by the chat-type checks. The type extra is compared
     * against "pubaccountchat" and "systemchat".
     */
    public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";
    public static final String EXTRA_CHAT_GROUP_TYPE = "EXTRA_CHAT_GROUP_TYPE";

    private View mSearchButton;//搜索消息按钮
    private GridView mMemberGridView;
    private String chatgroupId;
    /**
     * Filled by getMembersInfo. Index 0 is the chat peer, and the last entry is an empty YYUser
     * whose cell the adapter draws as the add button, so the list holds two entries once loaded.
     */
    private List<IUser> mUserGridViewList = new ArrayList<>();

    private Switch mPushMessageSwitch;
    private Switch mNoMessageSwitch;

    private AvatarManager avatarManager;//头像管理类

    @Override protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chatinfo);

        AvatarBuild avatarBuild = new AvatarBuild(this);
        // The avatar radius comes from the grid image size dimension, the same dimension
        // setGridViewHeight uses for the column width.
        avatarBuild.setDefaultUserIcon().setAvatarRadius((int)getResources().getDimension(R.dimen.chatgroup_info_grid_image_size));
        avatarManager = avatarBuild.build();
        init();
    }

    public boolean isPubAccountChat() {

        // Calling equals on the literal makes a missing extra give false instead of throwing.
        return  "pubaccountchat".equals(getIntent().getStringExtra(
                EXTRA_CHAT_GROUP_TYPE));
    }

    public boolean isSystemChat() {

        return  "systemchat".equals(getIntent().getStringExtra(
                EXTRA_CHAT_GROUP_TYPE));
    }

    private void init() {
        mSearchButton = findViewById(R.id.search_message_in_group);
        mSearchButton.setOnClickListener(this);
        mSearchButton.setVisibility(View.VISIBLE);
        initMemberGridView();//初始化成员view
        initChatInfoList();//初始化聊天信息开关
    }

    //初始化消息点击相关事件
    private void initChatInfoList() {
        mPushMessageSwitch = (Switch) findViewById(R.id.chat_info_list_item_push_chat_switch);
        mNoMessageSwitch = (Switch) findViewById(R.id.chat_info_list_no_message_switch);

        // Both flags are read on the shared pool, off the UI thread, and then applied on the UI
        // thread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override public void run() {
                final boolean isTop = YYIMChatManager.getInstance().IsChatMsgTop(getChatGroupId());
                final boolean isNoDistub = YYIMChatManager.getInstance().IsChatMsgNoDistub(getChatGroupId());
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (mPushMessageSwitch != null) {
                            // Each switch gets its value before its listener is attached, so
                            // loading the stored value does not fire onCheckedChanged and send it
                            // back to the server.
                            mPushMessageSwitch.setChecked(isTop);
                            mPushMessageSwitch.setOnCheckedChangeListener(ChatInfoActivity.this);
                        }
                        if (mNoMessageSwitch != null) {
                            mNoMessageSwitch.setChecked(isNoDistub);
                            mNoMessageSwitch.setOnCheckedChangeListener(ChatInfoActivity.this);
                        }
                    }
                });
            }
        });
    }

    private void initMemberGridView() {
        chatgroupId = getChatGroupId();
        mMemberGridView = (GridView)findViewById(R.id.chat_info_gridview);

        // Public-account and system chats both hide the grid; only ordinary one-to-one chats show
        // it.
        if (isPubAccountChat()){//公众号 不需要 邀请群成员
            mMemberGridView.setVisibility(View.GONE);
        } else if (isSystemChat()){
            mMemberGridView.setVisibility(View.GONE);
        } else {
            mMemberGridView.setVisibility(View.VISIBLE);
        }

        mUserGridViewList = getMembersInfo();
        MemberGridViewAdapter memberGridViewAdapter = new MemberGridViewAdapter();
        mMemberGridView.setAdapter(memberGridViewAdapter);
        // The height is set after the adapter is attached, because setGridViewHeight reads the
        // item count from it.
        setGridViewHeight(mMemberGridView);
        memberGridViewAdapter.notifyDataSetChanged();
    }

    private void setGridViewHeight(GridView gridView) {
        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_horizatal_spacing);
        float itemHeight = getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_item_height);
        float verticalSpacing = getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_vertical_spacing);
        // The column count is how many image-plus-spacing cells fit in the screen width after one
        // leading spacing. For example, width 1080 px, spacing 20 and image 150 give
        // (1080-20)/(20+150)=6 columns.
        int numColumns = (getResources().getDisplayMetrics().widthPixels - horizontalSpacing)
                / (horizontalSpacing + getResources().getDimensionPixelSize(R.dimen.chatgroup_info_grid_image_size));
        mMemberGridView.setNumColumns(numColumns);
        int itemCount = gridView.getAdapter().getCount();
        int line = 0;
        // Rows round up: 2 items in 6 columns give 1 row, and 7 items give 2.
        if (itemCount % numColumns == 0){
            line = itemCount / numColumns;
        } else {
            line = (itemCount / numColumns) + 1;
        }
        // The height adds one vertical spacing above each row plus one below the last. For
        // example, 1 row of 200 px items with 16 px spacing gives 200+2*16=232 px.
        float height = (line*itemHeight) + ((line+1) * verticalSpacing);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = (int) (height);
        gridView.setLayoutParams(params);
    }

    @Override
    protected void processUserSelect(List<ISelectUser> users) {
        super.processUserSelect(users);
        // A null list is ignored. An empty list means nobody was picked, and the one-to-one chat
        // with the peer is reopened.
        if (null != users) {
            if (users.size() == 0){
                //未选择邀请用户则跳转到当前的单人聊天页
                ChatActivity.start(this, mUserGridViewList.get(0).getId(), "chat");
            } else {
                //选择了用户则创建群聊并跳转到群聊页
                List<String> memberIds = new ArrayList<>();
                // Members are ordered peer first, then each selected user, then the chat id
                // itself. The group is created with an empty name.
                memberIds.add(mUserGridViewList.get(0).getId());
                for (ISelectUser user : users) {
                    memberIds.add(user.getId());
                }
                memberIds.add(getChatGroupId());
                YYIMChatManager.getInstance().createChatGroupAndInvite("", memberIds, new YYIMCallBack() {
                    @Override public void onSuccess(final Object data) {
                        runOnUiThread(new Runnable() {
                            @Override public void run() {

                                // The success payload is cast to String and used as the new
                                // group's id when opening the group chat screen.
                                ChatActivity.start(ChatInfoActivity.this, (String)data, "groupchat");
                                dismissProgressDialog();//移除等待进度条
                                isShowDialog = false;
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override public void onError(int code, final String errmsg) {
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                // The error path mirrors the success path: it toasts the server
                                // message, dismisses the progress dialog and clears isShowDialog
                                // on the UI thread.
                                ToastUtil.showShort(ChatInfoActivity.this, errmsg);
                                dismissProgressDialog();//移除等待进度条
                                isShowDialog = false;
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 打开通讯录选择联系人邀请
     */
    private void openInviteUser () {
        Bundle bundle = new Bundle();
        // The current time in milliseconds is the selector id for this request. The same value is
        // registered through startSelectUser and passed in the bundle under extra_selector_id.
        String selectId = String.valueOf(System.currentTimeMillis());
        startSelectUser(selectId);
        // The two branches build different bundles for the contact picker. This one passes the
        // peer's id as an Integer in selectIds, with type 1003 and the current user as owner; a
        // non-numeric peer id throws NumberFormatException.
        if (ESNUrlConstants.ISYINGXIAO) {
            ArrayList<Integer> uidList = new ArrayList<>();
            uidList.add(Integer.valueOf(mUserGridViewList.get(0).getId()));

            bundle.putString("title", getString(R.string.im_select_workmate));
            bundle.putInt("type", 1003);
            bundle.putString("return_way", "ids");
            bundle.putInt("owner", UserInfoManager.getInstance().getMuserId());
            bundle.putIntegerArrayList("selectIds", uidList);
        }else {
            // The other branch preselects the peer and the current user as serialized strings,
            // with extra_selected_del set to false.
            ArrayList<String> users = new ArrayList<String>();

            UserData user = null;
            IUser temp = mUserGridViewList.get(0);
            // If building the peer's UserData throws JSONException, the peer is left out and only
            // the current user is preselected.
            try {
                user = UserData.newInstance(Integer.valueOf(temp.getId()), "", temp.getName(), temp.getIcon());
            } catch (JSONException e) {
            }
            if (user != null) {
                users.add(user.toString());
            }

            users.add(UserInfoManager.getInstance().getUserInfo().toString());
            bundle.putInt("model", 1);
            bundle.putBoolean("extra_selected_del", false);
            bundle.putStringArrayList("extra_selected_list", users);
        }
        bundle.putString("extra_selector_id", selectId);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, this, bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                // The picker is started for REQUEST_SELECT_USER once the dispatcher hands back the
                // intent.
                startActivityForResult(intent, REQUEST_SELECT_USER);
            }
        });
    }

    private List<IUser> getMembersInfo() {
        List<IUser> ids= new ArrayList<>();
        // A roster entry with a non-empty id is preferred; otherwise the user is looked up through
        // the chat manager.
        YYRoster rosterById = YYIMRosterManager.getInstance().getRosterById(getChatGroupId());
        if (null != rosterById && !TextUtils.isEmpty(rosterById.getId())){
            ids.add(rosterById);
        } else {
            IUser user = YYIMChatManager.getInstance().queryUser(getChatGroupId());
            ids.add(user);
        }
        //第一个为聊天对象、最后一个为添加按钮占位
        ids.add(new YYUser());
        // The trailing empty YYUser becomes the add button cell. Each branch adds exactly one
        // entry before it, so the list always has two entries.
        return ids;
    }

    private String getChatGroupId() {
        // Read from the intent on every call. The same id is used for roster and user lookups and
        // as the chat key for flags, search and deletion.
        return getIntent().getStringExtra(EXTRA_CHAT_GROUP_ID);
    }

    //移除聊天记录
    private void removeChatHistoryDialog(final String chatgroupId, String chatName) {

        // Only the positive button calls deleteChatById; the negative listener is empty.
        new CustomDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(getResources().getString(R.string.deleteChatHistory_text, chatName))
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                YYIMChatManager.getInstance().deleteChatById(chatgroupId);
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch is matched by view id, and its current checked state is sent as the new
        // value. Success needs no UI change, because the switch already shows that value.
        if (buttonView.getId() == R.id.chat_info_list_item_push_chat_switch) {
            YYIMChatManager.getInstance().setChatMsgTop(getChatGroupId(), mPushMessageSwitch.isChecked(), new YYIMCallBack() {
                @Override public void onSuccess(Object o) {

                }

                @Override public void onProgress(int i, String s) {
                }

                @Override public void onError(int i, final String s) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            ToastUtil.showShort(ChatInfoActivity.this, s);
                            // On failure the switch is flipped back. The listener is detached
                            // while doing so, so the restored value is not sent again.
                            mPushMessageSwitch.setOnCheckedChangeListener(null);
                            mPushMessageSwitch.setChecked(!mPushMessageSwitch.isChecked());
                            mPushMessageSwitch.setOnCheckedChangeListener(ChatInfoActivity.this);
                        }
                    });

                }
            });
        } else if (buttonView.getId() == R.id.chat_info_list_no_message_switch) {
            YYIMChatManager.getInstance().setChatMsgDistub(getChatGroupId(), mNoMessageSwitch.isChecked(), new YYIMCallBack() {
                @Override public void onSuccess(Object o) {
                }

                @Override public void onProgress(int i, String s) {
                }

                @Override public void onError(int i,final String s) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            ToastUtil.showShort(ChatInfoActivity.this, s);
                            // Same rollback as the top switch: the listener is detached, the value
                            // inverted, then the listener reattached.
                            mNoMessageSwitch.setOnCheckedChangeListener(null);
                            mNoMessageSwitch.setChecked(!mNoMessageSwitch.isChecked());
                            mNoMessageSwitch.setOnCheckedChangeListener(ChatInfoActivity.this);
                        }
                    });
                }
            });
        }
    }

    @Override public void onClick(View v) {
        if(v.getId() == R.id.search_message_in_group) {
            searchMessageInGroup();
        }
    }

    private void searchMessageInGroup() {
        Intent intent = new Intent(this, SearchMessageInGroupActivity.class);
        // The search screen receives the message search type as an enum ordinal, the chat id
        // cached by initMemberGridView, and a fixed chat type of "chat".
        intent.putExtra("SEARCH_TYPE", SearchResultTypeEnum.MESSAGE.ordinal());
        intent.putExtra("CHATGROUP_ID", chatgroupId);
        intent.putExtra("CHAT_TYPE", "chat");
        startActivity(intent);
    }

    @Override
    protected Object getTopbarTitle() {
        return getResources().getString(R.string.chat_info_title);
    }

    private class MemberGridViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mUserGridViewList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserGridViewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A view is inflated only when no recycled one is given. Contents and listeners are
            // rebound on every call, so a reused cell never keeps another position's click target.
            if (null == convertView){
                convertView = LayoutInflater.from(ChatInfoActivity.this).inflate(R.layout.chat_group_info_grid_item, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.chatgroup_info_grid_item_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.chatgroup_info_grid_item_text);
            View clickMarkView = convertView.findViewById(R.id.click_member_mark);

            // The last position is always the add-member cell: the click mark is hidden, the text
            // is emptied, and a click opens the contact picker.
            if (position == getCount() - 1) {//最后一项为添加成员按钮
                clickMarkView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.selector_chatgroup_info_add_member);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        openInviteUser();
                    }
                });
                textView.setText("");
            } else {//成员头像名称,点击跳转到用户资料
                // Other cells show the member's avatar and name. A click opens that member's
                // profile, with the id parsed by JUMPHelper.safeParseInt.
                avatarManager.loadAvatarOnRoute(mUserGridViewList.get(position), AvatarType.user, imageView);
                textView.setText(mUserGridViewList.get(position).getName());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                    	//跳转详情
                    	RedirectHelper.startUserInfo(ChatInfoActivity.this,JUMPHelper.safeParseInt(mUserGridViewList.get(position).getId()));
                    }
                });
            }

            return convertView;
        }
    }

}
