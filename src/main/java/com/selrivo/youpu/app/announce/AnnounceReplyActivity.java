/*
 * Shows the replies to one feed item in a pull-to-refresh list, loaded from the feed reply API in
 * pages of 50. List loads and reply deletes both report to one shared task listener. When the
 * request offset is 0 that listener replaces the adapter's rows, and otherwise it appends them.
 * Tapping a reply opens a bottom action sheet to answer it, or to delete it if the user is an
 * admin or its author; a delete reloads the list from the start. Posted-reply events reload the
 * list at once while isVisible() is true, and otherwise a flag defers the reload to onResume.
 */
package com.selrivo.youpu.app.announce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.ReplyAdapter;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.selrivo.youpu.library.LibraryContentActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息回复
 */
public class AnnounceReplyActivity extends MFragmentActivity2 implements
        AdapterView.OnItemClickListener {

    private final String tag = AnnounceReplyActivity.class.getSimpleName();
    /*
     * intet启动Activity的参数
     */
    private int feedId = -1;
    private PullToRefreshListView listView;
    private EmptyView emptyView;
    private ReplyAdapter adapter;
    private boolean refreshPending;// 数据是否已变更需要在onResume时更新回复列表

    /**
     * Rebuilt for each tapped reply, so it always refers to the most recently shown sheet.
     */
    private DialogAdapter replyDialog;
    /**
     * Request code for the reply composer; the same number is passed to setResult in onDestroy.
     */
    private final int REQUEST_CODE_FEED = 1041;

    /**
     * The "feed_id" key written here is the one init reads, and init calls finish() when it is
     * missing.
     */
    public static void start(Context context, String qzId, int feedId) {
        Intent intent = new Intent(context, AnnounceReplyActivity.class);
        intent.putExtra("qz_id", qzId);
        intent.putExtra("feed_id", feedId);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_announce_reply);
        feedId = getIntent().getIntExtra("feed_id", -1);
        if (feedId == -1)
            finish();
        initViews();
        // The first load starts at offset 0 and passes false, which makes onPreExecute show the
        // blocking progress dialog.
        loadReplies(0, false);
        // Registration lets onEventMainThread receive posted-reply events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);
        navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.announce_red));
        navBar.setAllTextColor(getResources().getColor(R.color.color_white));
        findViewById(R.id.reply_button).setOnClickListener(clickListener);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // OnRefreshListener2 gives separate callbacks for pulling down and pulling up, so each end
        // of the list can ask for different data.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 下拉加载更新
                String label = DateUtils.formatDateTime(
                        AnnounceReplyActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pulling down reloads from offset 0, so onPostExecute replaces the rows; true
                // skips the progress dialog because the pull header already shows progress.
                loadReplies(0, true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                String label = DateUtils.formatDateTime(
                        AnnounceReplyActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pulling up uses the number of loaded rows as the offset, so the result is
                // appended; with 50 rows loaded this requests page 2.
                loadReplies(adapter.getCount(), true);
            }
        });
        // Tapping a reply row in the adapter goes to showReplyDialog with that row's ReplyData.
        adapter = new ReplyAdapter(AnnounceReplyActivity.this,
                new ReplyAdapter.ReplyClickListener() {

                    @Override
                    public void onReplyClick(ReplyData reply) {
                        showReplyDialog(reply);
                    }
                });
        listView.setAdapter(adapter);
        emptyView = (EmptyView) findViewById(R.id.empty);
    }

    /**
     * Converts an item offset into a 1-based page of 50. Offset 0 gives page 1, offset 50 gives
     * page 2, and offset 70 gives ceil(1.4)+1 = 3. The offset and the flag travel in the
     * TaskMessage so the listener can read them back when the response arrives.
     */
    private void loadReplies(int offset, boolean showProgress) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fid", String.valueOf(feedId));
        params.put("count", String.valueOf(50));
        params.put("page",
                String.valueOf((int) Math.ceil(offset / 50.0F) + 1));
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(offset, showProgress),
                ESNConstants.InvokeRequestCategory.FEED,
                ESNConstants.RequestInterface.INVOKE_FEED_GET_FEED_REPLY_LIST_IN_QZ, params,
                taskListener);
    }

    /**
     * Shared by list loads and reply deletes; the requestInterface argument of each callback tells
     * them apart.
     */
    private MAsyncTask.OnTaskListener taskListener = new MAsyncTask.OnTaskListener() {

        @Override
        public void onPreExecute(MAsyncTask.TaskMessage taskMessage,
                                 ESNConstants.RequestInterface requestInterface) {
            switch (requestInterface) {
                case INVOKE_FEED_GET_FEED_REPLY_LIST_IN_QZ:
                    // obj carries the showProgress argument of loadReplies. The dialog appears
                    // only when it is false, that is, for the first load and for event-driven
                    // reloads.
                    if (!(Boolean) taskMessage.obj) {
                        showProgressDialog(R.string.load_data);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
                                  ESNConstants.RequestInterface requestInterface, String result) {
            // Runs for every response, whatever its type or outcome, so neither the dialog nor the
            // pull indicator stays up after a request ends.
            dismissProgressDialog();
            if (listView != null) {
                listView.onRefreshComplete();
            }
            try {
                switch (requestInterface) {
                    case INVOKE_FEED_GET_FEED_REPLY_LIST_IN_QZ:
                        // Only a response whose error_code is "0" changes the list; with any other
                        // code the current rows and the empty view stay as they were.
                        if ("0".equals(GsonUtils.getJmodel(result, null).getError_code())) {
                            // what holds the offset given to loadReplies, and it decides between
                            // replacing and appending.
                            int offset = taskMessage.what;
                            List<ReplyData> list = new ArrayList<ReplyData>();
                            JSONArray array = new JSONObject(result)
                                    .optJSONArray("data");
                            // Each element of the "data" array is turned back into a JSON string
                            // and parsed into a ReplyData through Gson.
                            for (int i = 0; i < array.length(); i++) {
                                list.add(GsonUtils.toObject(array
                                        .optJSONObject(i).toString(),
                                        ReplyData.class));
                            }
                            if (offset == 0) {
                                adapter.setData(list);
                            } else {
                                adapter.addData(list);
                            }
                            // Checked after the merge, so an empty page appended to existing rows
                            // keeps the empty view hidden.
                            if (adapter.getCount() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case INVOKE_FEED_DELETE_REPLY:
                        ToastUtil.showToast(
                                context,
                                getString(R.string.delete_success));

                        // Reloads from page 1 so the deleted reply disappears; true keeps the
                        // blocking dialog from showing.
                        loadReplies(0, true);
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.reply_button:
                    Intent intent = new Intent(AnnounceReplyActivity.this,
                            FeedOperateActivity.class);
                    // View mode 4 is also the event mode that onEventMainThread reacts to.
                    intent.putExtra("KEY_VIEW_MODE", 4);
                    intent.putExtra("feed_id", feedId);
                    startActivityForResult(intent, REQUEST_CODE_FEED);
                    break;
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the attachment list is handled: the tapped MemailFile's id, as a string, opens its
        // library content.
        switch (parent.getId()) {
            case R.id.attachment_lv:
                MemailFile mailFile = (MemailFile) parent.getAdapter().getItem(
                        position);
                LibraryContentActivity.startLibraryContentActivity(this,
                        String.valueOf(mailFile.getId()));
                break;

            default:
                break;
        }
    }

    /**
     * A null reply shows nothing. The listener captures the reply it was built for, which is why a
     * new dialog is created on each tap.
     */
    private void showReplyDialog(final ReplyData reply) {
        if (reply != null) {
            // 每次按当前回复重新创建对话框
            replyDialog = new ReplyDialog(context, reply, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_cancel:
                            replyDialog.dismissDialog();
                            break;
                        case R.id.tv_delete:
                            replyDialog.dismissDialog();
                            Map<String, String> params = new HashMap<String, String>();
                            // Sent with no TaskMessage, since the delete branch of the listener
                            // reads none.
                            params.put("rid", String.valueOf(reply.getId()));
                            MAsyncTask.invokeApi(
                                    ESNConstants.InvokeRequestCategory.FEED,
                                    ESNConstants.RequestInterface.INVOKE_FEED_DELETE_REPLY,
                                    params, taskListener);
                            break;
                        case R.id.tv_reply:
                            Intent intent = new Intent(AnnounceReplyActivity.this, FeedOperateActivity.class);
                            intent.putExtra("feed_id", feedId);
                            // Passing rid as well as feed_id makes the composer target this reply
                            // rather than the feed itself.
                            intent.putExtra("rid", reply.getId());
                            intent.putExtra("KEY_VIEW_MODE", 4);
                            startActivityForResult(intent, REQUEST_CODE_FEED);
                            replyDialog.dismissDialog();
                            break;
                        default:
                            break;
                    }
                }
            });
            replyDialog.showDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is handled here; the list refresh after posting relies on
        // PostedFeedOrMemailEvent instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by onEventMainThread while the screen was not visible. It is cleared after one
        // reload so that later resumes do not fetch again.
        if (refreshPending) {
            if (listView != null) {
                loadReplies(0, false);
            }
            refreshPending = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any throwable from the event bus during unregister is only logged, so teardown still
        // completes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The result code carries the same number as REQUEST_CODE_FEED.
        setResult(1041);
    }

    /**
     * Bottom action sheet for a single reply: full screen width, content height, with the
     * action_sheet theme and animation.
     */
    class ReplyDialog extends DialogAdapter {

        private View.OnClickListener listener;
        private ReplyData reply;

        public ReplyDialog(Context ctx, ReplyData reply, View.OnClickListener listener) {
            super(ctx);
            this.listener = listener;
            this.reply = reply;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            View view = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.dialog_announce_reply,
                            null);
            // All three buttons share the listener from showReplyDialog, which switches on the
            // view id.
            view.findViewById(R.id.tv_reply).setOnClickListener(listener);
            view.findViewById(R.id.tv_delete).setOnClickListener(listener);
            view.findViewById(R.id.tv_cancel).setOnClickListener(listener);
            //自己或管理员
            if (!UserInfoManager.getInstance().isAdmin() && UserInfoManager.getInstance().getUserId() != reply.getUid()) {
                // The check compares the current user id with the reply's uid; the reply and
                // cancel buttons stay visible for everyone.
                view.findViewById(R.id.tv_delete).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public int getWindowAnimations() {
            return R.style.action_sheet_animation;
        }

        @Override
        public int getWidth() {
            return WindowManager.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getHeight() {
            return WindowManager.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getGravity() {
            return Gravity.BOTTOM;
        }
    }

    /**
     * Mode 4 matches the KEY_VIEW_MODE this screen sends to FeedOperateActivity; any other mode is
     * ignored.
     */
    public void onEventMainThread(PostedFeedOrMemailEvent event) {
        switch (event.getMode()) {
            case 4:
                // While visible, the list reloads from offset 0 with the progress dialog;
                // otherwise refreshPending hands the reload to onResume.
                if (isVisible()) {
                    if (listView != null) {
                        loadReplies(0, false);
                    }
                } else {
                    refreshPending = true;
                }
                break;

            default:
                break;
        }
    }
}
