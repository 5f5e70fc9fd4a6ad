/*
 * Lists the individual messages packed inside one combined, forwarded chat message, with a
 * watermark on top when the content is in safe mode. Both start overloads put the serialized
 * content, a pid, a title and a chat group id into the intent, and every later getter reads them
 * back from there. init fills an empty adapter and then starts loadData. loadData queries the
 * combined messages by pid on a worker thread and posts the list to the adapter on the UI thread.
 * While the list is still being set up, each load also starts media downloads and, if nothing was
 * found, stores the content's messages in the database. The receiver is registered in init and
 * removed in onDestroy, and every broadcast it receives runs loadData again.
 */
package com.galnovex.sns.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.RotateTextView;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.CombineMessageAdapter;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.ui.component.topbar.CombineRightFunc;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;

import java.util.List;

/**
 * 合并转发消息界面
 */
public class CombineMessageActivity extends SimpleTopbarActivity {

    /**
     * 消息内容
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * 消息ID
     */
    public static final String EXTRA_PID = "EXTRA_PID";

    /**
     * 标题
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    /**
     * Private key. The message overload of start stores the message's chat group id here, and the
     * content overload stores an empty string; getChatGroupId passes this value to every download
     * call.
     */
    private static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";

    private ListView listView;

    private CombineMessageAdapter adapter;

    /**
     * A single instance is registered for two actions, so the one unregisterReceiver call in
     * onDestroy removes it for both.
     */
    private CombineReceiver receiver = new CombineReceiver();

    private RotateTextView waterMark;

    /**
     * Stays true until a load returns a non-empty list. While it is true, each load starts
     * downloads and, on an empty result, inserts the content's messages into the database.
     */
    private boolean isInit = true;

    /**
     * 合并转发消息详情
     */
    public static void start(Context context, YYMessage message) {
        Intent intent = new Intent(context, CombineMessageActivity.class);
        // Stores the message's chat content as the serializable extra that getContent reads. The
        // empty title below makes getTopbarTitle derive the title from that content.
        intent.putExtra(EXTRA_MESSAGE, message.getChatContent());
        intent.putExtra(EXTRA_PID, message.getPid());
        intent.putExtra(EXTRA_TITLE, "");
        intent.putExtra(EXTRA_CHAT_GROUP_ID, message.getChatGroupId());
        context.startActivity(intent);
    }

    /**
     * 按消息内容打开详情
     */
    public static void start(Context context, YYMessageContent messageContent, String pid, String title) {
        Intent intent = new Intent(context, CombineMessageActivity.class);
        intent.putExtra(EXTRA_MESSAGE, messageContent);
        intent.putExtra(EXTRA_PID, pid);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CHAT_GROUP_ID, "");
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_combine_message);
        listView = (ListView) findViewById(R.id.listView);
        waterMark = (RotateTextView) findViewById(R.id.combine_watermark);
        adapter = new CombineMessageAdapter(this, null);
        listView.setAdapter(adapter);
        // Safe mode is the value 1 on the content. getSafeMode is called on getContent's result,
        // so the intent must carry EXTRA_MESSAGE here.
        initWaterMark(getContent().getSafeMode() == 1);
        loadData();
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.COMBINE_MESSAGE));
        registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.USER_CHANGE));
    }

    /**
     * Reads the current user on a worker thread and then sets the watermark on the UI thread. The
     * text is the user's name followed by IMHelper.getPreText of their mobile and email. It is
     * shown only when a user exists and safe mode is on; otherwise the view is hidden.
     */
    private void initWaterMark(final boolean isSafeMode){
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final UserData user = UserInfoManager.getInstance().getUserInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(user != null && isSafeMode && waterMark != null){
                            waterMark.setText(user.getName() + IMHelper.getPreText(user.getMobile(), user.getEmail()));
                            waterMark.setVisibility(View.VISIBLE);
                        }else if(waterMark != null) {
                            waterMark.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        return new Class<?>[]{CombineRightFunc.class};
    }

    @Override
    protected Object getTopbarTitle() {
        // Null or empty when the message overload of start was used, because it passes "".
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (TextUtils.isEmpty(title)) {
            //默认取消息标题,失败时为"聊天记录"
            try {
                // replaceAll treats the resource string as a regular expression and removes every
                // match from the content title. Any exception, such as a missing content or title,
                // falls back to the chat history string.
                title = getContent().getTitle().replaceAll(getString(R.string.im_combine_title1), "");
            } catch (Exception e) {
                title = getString(R.string.im_chat_history);
            }
        }
        return title;
    }

    /**
     * 聊天记录转发
     */
    public void forwardMessage() {
        // Sends the same serialized content read from the intent to ShareActivity, together with
        // the integer share mark, in one bundle.
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("MESSAGE_CONTENT_MARK", getContent());
        bundle.putInt("SHARE_MARK", 9);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private YYMessageContent getContent() {
        // Deserializes the extra again on each call, so the callers in loadData get it from the
        // intent every time.
        return (YYMessageContent) getIntent().getSerializableExtra(EXTRA_MESSAGE);
    }

    private String getPid() {
        return getIntent().getStringExtra(EXTRA_PID);
    }

    private void loadData() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (getContent() != null) {
                    // Looks up the stored combined messages by pid, not by content, so the result
                    // depends on what has already been inserted under that pid.
                    final List<YYCombineMessage> list = MessageHandler.getInstance().getCombineMessages(getPid());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread because the adapter backs the ListView. A
                            // null result is passed to the adapter unchanged.
                            adapter.setList(list);
                        }
                    });
                    // Example: the first load finds 0 rows. The downloads have nothing to do, the
                    // content's messages are inserted, and isInit stays true. The next load
                    // triggered by a broadcast finds, say, 3 rows, starts their downloads and sets
                    // isInit to false, so later loads only refresh the list.
                    if (isInit) {
                        batchDownloadResource(list);
                        if (list != null && list.size() > 0) {
                            isInit = false;
                        } else {
                            YYIMChatDBUtil.insertCombineMessages(getContent(), getPid());
                        }
                    }
                }
            }
        });
    }

    //下载资源文件
    private void batchDownloadResource(final List<YYCombineMessage> list) {
        // Runs as its own executor task, so the load task is not kept waiting on the download
        // loop.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    for (YYCombineMessage message : list) {
                        // Only images whose file is missing locally are requested. The compressed
                        // version is the default.
                        if (message.getContentType() == YYMessage.CONTENT_IMAGE && !FileUtils.isFileExist(message.getResPath())) {
                            final YYMessageContent messageContent = message.getMessageContent();
                            int downLoadMark = MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal();
                            // A GIF under 500 * 1024 bytes is fetched at full size. For example,
                            // 300 KB (307200 bytes) is under 524288, so the original is fetched;
                            // 600 KB is not, so the compressed version stays.
                            if (messageContent != null && JUMPHelper.isGif(messageContent.getFileExtension()) && messageContent.getFileSize() < 500 * 1024) {
                                downLoadMark = MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal();
                            }
                            MessageResDownloadTask.getInstance().downLoad(getChatGroupId(), message, downLoadMark, null);
                        } else if (message.getContentType() == YYMessage.CONTENT_MICROVIDEO && !FileUtils.isFileExist(message.getThumPath())) {
                            MessageResDownloadTask.getInstance().downLoad(
                                    getChatGroupId(), message, MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal(), null);
                        }
                    }
                }
            }
        });
    }

    public String getChatGroupId() {
        return getIntent().getStringExtra(EXTRA_CHAT_GROUP_ID);
    }

    private class CombineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Either registered action leads to a full reload. Repeated broadcasts each queue
            // another query.
            loadData();
        }
    }
}
