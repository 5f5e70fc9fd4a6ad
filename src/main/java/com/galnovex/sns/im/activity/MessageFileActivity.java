/*
 * Lists the files shared in one chat, pulled page by page from YYIMChatManager, and opens a tapped
 * file in a document viewer. The chat id and type come from the intent extras that start sets, and
 * every request reads them again. init asks for the first page of 20. Pulling up asks for the next
 * page, using the adapter count as the offset. A MESSAGE_CHANGE broadcast reloads from offset 0.
 * Results are applied on the UI thread: offset 0 replaces the adapter data and any other offset
 * appends to it. Files picked in LocalFileActivity are each sent as a file message.
 */
package com.galnovex.sns.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.MessageFileAdapter;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.MediaType;
import com.galnovex.sns.im.entity.FileItem;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.MD5Util;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.List;

public class MessageFileActivity extends SimpleTopbarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Extra keys read back by getChatGroupId and getChatType.
     */
    public static final String CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";
    public static final String CHAT_TYPE = "CHAT_TYPE";
    /**
     * Request code that onActivityResult matches to handle files picked in LocalFileActivity.
     */
    public static final int REQUEST_UPLOAD_FILE = 0;
    private PullToRefreshListView refreshListView;
    private MessageFileAdapter mAdapter;
    /**
     * Registered at the end of init and unregistered in onDestroy, so each of these runs once per
     * activity instance.
     */
    private ChatFileReceiver receiver = new ChatFileReceiver();

    public static void start(Context context, String chatGroupId, String chatType) {
        Intent intent = new Intent(context, MessageFileActivity.class);
        intent.putExtra(CHAT_GROUP_ID, chatGroupId);
        intent.putExtra(CHAT_TYPE, chatType);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_file_list);
        refreshListView = (PullToRefreshListView) findViewById(R.id.file_listView);
        // Only pulling from the end is enabled, so the gesture reaches onPullUpToRefresh (load
        // more). onPullDownToRefresh is kept for the listener interface.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ListView listView = refreshListView.getRefreshableView();
        listView.setEmptyView(findViewById(R.id.empty));

        findViewById(R.id.upload_file).setVisibility(View.GONE);
        findViewById(R.id.upload_file).setOnClickListener(this);
        // First page at offset 0, with no refresh view to complete afterwards.
        getFileData(0, null);
        mAdapter = new MessageFileAdapter(this);
        listView.setAdapter(mAdapter);
        refreshListView.setOnRefreshListener(this);

        listView.setOnItemClickListener(this);

        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.MESSAGE_CHANGE));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected Object getTopbarTitle() {
        return getString(R.string.chat_file_list);
    }

    private String getChatGroupId() {
        return getIntent().getStringExtra(CHAT_GROUP_ID);
    }

    private String getChatType() {
        return getIntent().getStringExtra(CHAT_TYPE);
    }

    /**
     * start is the item offset and each page holds 20 items. refreshView is null when no pull
     * gesture needs finishing. For example, with 40 files shown, a pull-up requests start 40 and
     * the results are appended.
     */
    private void getFileData(final int start, final PullToRefreshBase<ListView> refreshView) {
        YYIMChatManager.getInstance().getChatMediasById(getChatGroupId(), getChatType(), MediaType.file, start, 20, new YYIMSimpleCallBack<YYChatGroupMedias>() {
            @Override
            public void onSuccess(final YYChatGroupMedias yyChatGroupMedias) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (yyChatGroupMedias != null) {
                            List<YYChatGroupMedias.Media> data = yyChatGroupMedias.getList();
                            // An offset of 0 replaces the list instead of appending, so reloads
                            // from the broadcast or init don't duplicate rows.
                            if (start == 0)
                                mAdapter.setData(data);
                            else
                                mAdapter.addData(data);
                        }
                        // Finishes the pull indicator even when the result was null.
                        if (refreshView != null) refreshView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onError(int code, final String desc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's error description is shown as is, and any pull in progress
                        // is ended as well.
                        ToastUtil.showLong(MessageFileActivity.this, desc);
                        if (refreshView != null) refreshView.onRefreshComplete();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.upload_file) {
            Intent intent = new Intent(MessageFileActivity.this, LocalFileActivity.class);
            startActivityForResult(intent, REQUEST_UPLOAD_FILE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter index is position minus one, the list's first row being the pull-to-refresh
        // header. Items not found or with an empty attach id are ignored.
        YYChatGroupMedias.Media media = (YYChatGroupMedias.Media) mAdapter.getItem(position - 1);
        if (media != null && !TextUtils.isEmpty(media.getAttachId())) {
            FileModel fileModel = new FileModel();
            // The viewer's file id is the MD5 of the attach id, so the same attachment always maps
            // to the same fid. The attach id also serves as the download URL.
            fileModel.setFid(MD5Util.encodeByMD5(media.getAttachId()));
            fileModel.setCanDownload(1);
            fileModel.setFileDownUrl(media.getAttachId());
            fileModel.setFilename(media.getFileName());
            fileModel.setFileext(media.getSuffix());
            // Must follow setFileext, because changeExt derives the flag from the extension just
            // set.
            fileModel.setExtflag(fileModel.changeExt());
            fileModel.setCreated(media.getTs());
            // A size beyond the int range is capped at Integer.MAX_VALUE.
            fileModel.setFileSize((int) Math.min(media.getFileSize(), Integer.MAX_VALUE));
            // Only group chats that are scene groups or team groups get a cid and cname. Scene
            // groups use the parsed apply id and team groups use the team id.
            if (getChatType().equals("groupchat")) {
                YYChatGroup yyChatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
                if (yyChatGroup != null && (JUMPHelper.isSenceGroup(yyChatGroup.getId()) || JUMPHelper.isTeamChatGroup(yyChatGroup.getId()))) {
                    fileModel.setCid(JUMPHelper.isSenceGroup(yyChatGroup.getId()) ? JUMPHelper.safeParseInt(JUMPHelper.getSgroupApplyId(yyChatGroup.getId())) : JUMPHelper.getTeamId(yyChatGroup.getId()));
                    fileModel.setCname(yyChatGroup.getName());
                }
            }
            YYUser yyUser = YYIMChatManager.getInstance().queryUser(media.getCreator());
            // The uploader's name is empty when the creator is not found by queryUser.
            fileModel.setUname(yyUser != null ? yyUser.getName() : "");
            RedirectHelper.startDocView(this, 4, fileModel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_UPLOAD_FILE:
                    if (data != null) {
                        // Each picked FileItem is sent as its own file message to this chat, in
                        // list order.
                        List<FileItem> peoples = (List<FileItem>) data.getSerializableExtra("LOCAL_FILE_LIST");
                        for (FileItem fileItem : peoples) {
                            YYIMChatManager.getInstance().sendFileMessage(getChatGroupId(), fileItem.getFilePath(), getChatType());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getFileData(0, refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The adapter count is the next offset: with 20 items shown, the next request starts at
        // 20.
        getFileData(mAdapter.getCount(), refreshView);
    }

    /**
     * 消息广播接收器
     */
    private class ChatFileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // Any message change reloads the first page and replaces the list, dropping pages
            // loaded further down.
            if (YYIMDBNotifier.MESSAGE_CHANGE.equals(data.getAction())) {
                getFileData(0, null);
            }
        }
    }
}
