/*
 * Shows one announcement, fetched by the id passed in the intent, as two tabs: an HTML body with
 * an attachment list, and a pull-to-refresh list of replies. init builds the views and requests
 * the announcement info. The shared taskListener receives every server response. It binds the
 * header, loads the body URL into the WebView, fills the attachments and then requests the reply
 * count. The radio buttons switch tabs, and replies are paged 50 at a time. Posting a reply,
 * deleting a reply or receiving a mode-4 PostedFeedOrMemailEvent reloads the first page and the
 * count, either at once or, when the screen is not visible, on the next onResume.
 */
package com.selrivo.youpu.app.announce;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.ReplyAdapter;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.selrivo.youpu.library.LibraryContentActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.attachment.adapter.FileAdapter;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ActionSheet;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Announce;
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
 * Acts as its own tab content factory, radio-group listener, attachment item listener and
 * ActionSheet listener, so each of those callbacks below branches on a view id, tab tag or button
 * index.
 */
public class AnnounceDetailActivity extends MFragmentActivity2 implements
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        TabHost.TabContentFactory, ActionSheet.ActionSheetListener {
    /**
     * Request code passed with every FeedOperateActivity launch from this screen.
     */
    private final int requestCode = 1041;

    private LinearLayout menuLayout;
    private View menuLine;
    private TextView announceNameView;
    private TextView announceDeptView;
    private TextView releaseTimeView;
    private RadioButton shareButton;
    private RadioButton likeButton;
    private TabHost tabHost;

    // Tab content going to web
    private WebView webView;
    private ListView attachmentList;
    private FileAdapter fileAdapter;

    // Tab content going to replys
    private PullToRefreshListView replyListView;
    private ReplyAdapter replyAdapter;

    /**
     * Stays null until the info response arrives; loadReplies does nothing while it is null.
     */
    private Announce announce;
    /**
     * Remembered when the admin action sheet opens, because onOtherButtonClick receives only the
     * button index, not the reply.
     */
    private int selectedReplyId;

    /**
     * Set when a reply event arrives while the screen is not visible; onResume then does the
     * reload and clears it.
     */
    private boolean pendingReload;

    /**
     * Each tag is used both to identify the tab and as its indicator text, and createTabContent
     * matches on it.
     */
    private final String detailTabTag = "announce_detail";
    private final String replyTabTag = "announce_reply_list";

    /**
     * Ends the activity straight away when no announce_id extra was given; -1 is the default that
     * marks it missing. In that case EventBus registration is skipped as well.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_announce_detail);
        Intent intent = getIntent();
        int announceId = intent.getIntExtra("announce_id", -1);
        if (announceId == -1) {
            finish();
            return;
        }

        // Views must exist before the request starts, since the response handler writes into the
        // header views, webView and fileAdapter.
        initViews();
        loadAnnounce(announceId);

        EventBus.getDefault().register(this);
    }

    private void initViews() {
        final NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);

        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        menuLine = findViewById(R.id.tv_menu_line);
        announceNameView = (TextView) findViewById(R.id.announce_name);
        announceDeptView = (TextView) findViewById(R.id.announce_dept);
        releaseTimeView = (TextView) findViewById(R.id.announce_release_time);

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.announce_radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        shareButton = (RadioButton) findViewById(R.id.share_button);
        likeButton = (RadioButton) findViewById(R.id.like_button);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // TabHost needs setup() before tabs can be added when it is not hosted in a TabActivity.
        tabHost.setup();
        // The first tab added becomes current, so its content (webView and attachment list) is
        // created here, inside initViews. The reply tab's content is only built the first time it
        // is selected, which is why replyListView and replyAdapter can be null elsewhere.
        tabHost.addTab(tabHost.newTabSpec(detailTabTag).setIndicator(detailTabTag)
                .setContent(this));
        tabHost.addTab(tabHost.newTabSpec(replyTabTag)
                .setIndicator(replyTabTag).setContent(this));

        findViewById(R.id.reply_button).setOnClickListener(clickListener);
    }

    /**
     * Fills the header from the loaded announcement. The like/share menu and its divider stay
     * hidden unless comments are allowed.
     */
    private void bindAnnounce() {
        if (announce != null) {

            announceNameView.setText(announce.getTitle());
            // A null department name shows as an empty value after the label instead of the text
            // "null".
            String dept = "发布部门: "
                    + (announce.getDept_name() == null ? "" : announce
                    .getDept_name());
            announceDeptView.setText(dept);

            String releaseTime = "发布时间: "
                    + RelativeDateFormat.format(announce.getCreated());
            releaseTimeView.setText(releaseTime);


            // Only the exact string "1" enables comments; any other value, including null, leaves
            // the menu hidden.
            if ("1".equals(announce.getAllowcomment())) {
                menuLine.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.VISIBLE);
                Util.setMBackground(likeButton, getResources(), R.drawable.app_announce_detail_gr_left_bg);
            }
        }
    }

    /**
     * like_button shows the detail tab and share_button shows the replies tab; share_button also
     * displays the reply count.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.like_button:
                tabHost.setCurrentTabByTag(detailTabTag);
                break;
            case R.id.share_button:
                tabHost.setCurrentTabByTag(replyTabTag);
                break;
        }
    }

    /**
     * Called by TabHost once per tag. The detail branch builds the WebView and attachment list.
     * The reply branch builds the refreshable list and immediately requests the first page.
     */
    @Override
    public View createTabContent(String tag) {
        View view = null;
        if (tag.equals(detailTabTag)) { // Go to web
            view = LayoutInflater.from(this).inflate(R.layout.app_announce_info, null);
            // Go to web
            webView = (WebView) view.findViewById(R.id.web_view);
            // UTF-8 is the default encoding, matching the charset given to loadDataWithBaseURL for
            // the content response.
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            // setMixedContentMode exists only from API 21. Compatibility mode lets plain-HTTP images
            // load inside an HTTPS page but blocks plain-HTTP scripts.
            if (Build.VERSION.SDK_INT >= 21) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.setWebViewClient(new WebViewClient() {
                public void onReceivedSslError(WebView view,
                                               final SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });

            // Any link tapped inside the body opens in WebBrowserActivity; returning true stops
            // the WebView from navigating itself.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(AnnounceDetailActivity.this, WebBrowserActivity.class);
                    intent.putExtra("extra_nav_hidden_right", false);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
            });

            // Go to attachments
            attachmentList = (ListView) view.findViewById(R.id.attachment_lv);
            // Attachments are added to this adapter when the info response arrives, which needs
            // this tab to have been created first.
            fileAdapter = new FileAdapter(this);
            attachmentList.setAdapter(fileAdapter);
            attachmentList.setOnItemClickListener(this);
        } else if (tag.equals(replyTabTag)) { // Go to replies
            view = LayoutInflater.from(this).inflate(R.layout.refresh_listview, null);
            replyListView = (PullToRefreshListView) view.findViewById(R.id.list);
            // Pull down reloads from offset 0, replacing the list. Pull up requests from the
            // current row count, appending to it. Both pass isRefresh true, so no progress dialog
            // appears, and both refresh the count.
            replyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(AnnounceDetailActivity.this,
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    loadReplies(0, true);
                    loadReplyCount(announce.getFeed_id());
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(AnnounceDetailActivity.this,
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // Using getCount as the offset makes the next page follow the rows already
                    // shown; for example, 50 rows gives page 2.
                    loadReplies(replyAdapter.getCount(), true);
                    loadReplyCount(announce.getFeed_id());
                }
            });
            // Tapping a reply routes through showReplyOptions, which decides between the admin
            // action sheet and a direct reply.
            replyAdapter = new ReplyAdapter(this, new ReplyAdapter.ReplyClickListener() {
                @Override
                public void onReplyClick(ReplyData reply) {
                    showReplyOptions(reply);
                }
            });
            replyListView.setAdapter(replyAdapter);
            // The first load passes isRefresh false, so onPreExecute shows the progress dialog.
            loadReplies(0, false);
        }
        return view;
    }

    /**
     * Uses AntiFastClickListener so that only clicks it accepts reach onValidClick.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.reply_button:
                    Intent replyIntent = new Intent(AnnounceDetailActivity.this,
                            FeedOperateActivity.class);
                    // View mode 4 is the same mode that onEventMainThread reacts to when the
                    // posted reply comes back as an event.
                    replyIntent.putExtra("KEY_VIEW_MODE", 4);
                    replyIntent.putExtra("KEY_SHARE_INFO", GsonUtils.toJson(announce));
                    startActivityForResult(replyIntent, requestCode);
                    break;
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * One listener for every request this screen makes; each callback switches on the request
     * type.
     */
    private MAsyncTask.OnTaskListener taskListener = new MAsyncTask.OnTaskListener() {
        @Override
        public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface request) {
            switch (request) {
                case INVOKE_ANNOUNCE_GET_ANNOUNCE_INFO_BY_ID:
                    showProgressDialog(R.string.load_data);
                    break;

                case INVOKE_FEED_GET_FEED_REPLY_LIST_IN_QZ:
                    // msg.obj carries the isRefresh flag given to loadReplies; pull refreshes skip
                    // the dialog because the list shows its own indicator.
                    if (!(Boolean) msg.obj) {
                        showProgressDialog(R.string.load_data);
                    }
                    break;
                case INVOKE_ANNOUNCE_GET_ANNOUNCE_CONTENT_BY_ID:
                    showProgressDialog(R.string.load_data);
                    break;
            }
        }

        @Override
        public void onPostExecute(MAsyncTask.TaskMessage msg,
                                  ESNConstants.RequestInterface request, String data) {
            // Runs for every response type, so the dialog and any pull indicator are always
            // cleared before the result is handled.
            dismissProgressDialog();
            if (replyListView != null) {
                replyListView.onRefreshComplete();
            }
            try {
                MAsyncTask.TaskMessage message = msg;
                switch (request) {
                    case INVOKE_ANNOUNCE_GET_ANNOUNCE_INFO_BY_ID:
                        // A response that does not parse into an Announce is treated as a deleted
                        // announcement: a toast is shown and the screen closes.
                        announce = GsonUtils.toObject(data, Announce.class);
                        if (announce == null) {
                            ToastUtil
                                    .showToast(getApplicationContext(),
                                            "公告已被删除");
                            finish();
                        } else {
                            bindAnnounce();

                            StringBuilder builder = new StringBuilder();
                            // Builds the content endpoint URL from the invoke base, the ANNOUNCE
                            // category, the content interface name, the access token and the
                            // announcement id.
                            builder.append(ESNConstants.URL_INVOKE)
                                    .append(ESNConstants.InvokeRequestCategory.ANNOUNCE.getValue())
                                    .append("/")
                                    .append(ESNConstants.RequestInterface.INVOKE_ANNOUNCE_GET_ANNOUNCE_CONTENT_BY_ID.getValue())
                                    .append(".json?").append("&access_token=")
                                    .append(UserInfoManager.getInstance().getAccessToken())
                                    .append("&id=")
                                    .append(announce.getAnnounce_id());
                            // The built URL passes through EncryptUtil.sortUrlWithKT before the
                            // WebView loads it, so the page is fetched by the WebView itself
                            // rather than through MAsyncTask.
                            String url = EncryptUtil.sortUrlWithKT(builder.toString(), true);
                            webView.loadUrl(url);
                            List<MemailFile> files = announce.getFiles();
                            if (files != null && files.size() > 0) {
                                for (MemailFile file : files) {
                                    // Each attachment is copied into a new MemailFile holding only
                                    // id, name, path, size and extension before being added.
                                    fileAdapter.addItem(new MemailFile(file.getId(), file.getName(), file.getFilepath(), file.getFilesize(), file.getFileext()));
                                }
                            }
                            // Height adjustment runs only when at least one attachment was added.
                            if (fileAdapter.getCount() > 0) {
                                Util.setListViewHeightBasedOnChildren(attachmentList);
                            }
                            // The reply count is fetched only after the announcement is known,
                            // since it needs the feed id.
                            loadReplyCount(announce.getFeed_id());
                        }
                        break;
                    case INVOKE_ANNOUNCE_GET_ANNOUNCE_CONTENT_BY_ID:
                        // Renders a returned HTML string directly, with no base URL, as UTF-8.
                        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                        break;
                    case INVOKE_FEED_GET_REPLY_COUNT:
                        // A missing "count" field reads as 0, so the button shows "评论(0)".
                        int count = new JSONObject(data).optInt("count");
                        String text = "评论(" + count + ")";
                        shareButton.setText(text);
                        break;
                    case INVOKE_FEED_GET_FEED_REPLY_LIST_IN_QZ:
                        // Reply rows are only applied when the response's error_code is the string
                        // "0"; otherwise the list is left as it was.
                        if ("0".equals(GsonUtils.getJmodel(data, null).getError_code())) {
                            // msg.what holds the offset passed to loadReplies: 0 means a fresh
                            // first page, and anything else is a following page.
                            int start = message.what;
                            List<ReplyData> datas = new ArrayList<ReplyData>();
                            JSONArray array = new JSONObject(data)
                                    .optJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                ReplyData r = GsonUtils
                                        .toObject(array.optJSONObject(i)
                                                .toString(), ReplyData.class);
                                datas.add(r);
                            }
                            if (start == 0) {
                                replyAdapter.setData(datas);
                            } else {
                                replyAdapter.addData(datas);
                            }
                        }
                        break;

                    // After a successful delete, the list is reloaded from offset 0 and the count
                    // is refreshed so both reflect the removal.
                    case INVOKE_FEED_DELETE_REPLY:
                        ToastUtil.showToast(context, "删除成功");
                        loadReplies(0, true);
                        loadReplyCount(announce.getFeed_id());
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the announcement id together with the current user's qzid.
     */
    private void loadAnnounce(int announceId) {
        final Map<String, String> maps = new HashMap<String, String>();
        maps.put("id", String.valueOf(announceId));
        maps.put("qzid",
                String.valueOf(UserInfoManager.getInstance().getQzId()));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.ANNOUNCE,
                ESNConstants.RequestInterface.INVOKE_ANNOUNCE_GET_ANNOUNCE_INFO_BY_ID,
                maps, taskListener);
    }

    /**
     * Requests a 50-row page of replies for the announcement's feed. The offset and refresh flag
     * travel in the TaskMessage, and taskListener reads them back.
     */
    private void loadReplies(int start, boolean isRefresh) {
        if (announce != null) {
            final HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("fid", String.valueOf(announce.getFeed_id()));
            maps.put("count", String.valueOf(50));
            // Converts the row offset to a 1-based page. Start 0 gives ceil(0)+1 and start 50
            // gives ceil(1)+1. The sum is a double, so the parameter is sent as "1.0" or "2.0".
            maps.put("page", String.valueOf(Math.ceil(start / 50.0F) + 1.0));
            MAsyncTask.invokeApi(
                    new MAsyncTask.TaskMessage(start, isRefresh),
                    ESNConstants.InvokeRequestCategory.FEED,
                    ESNConstants.RequestInterface.INVOKE_FEED_GET_FEED_REPLY_LIST_IN_QZ,
                    maps, taskListener);
        }
    }

    /**
     * Its response sets the reply tab's button text to the count.
     */
    private void loadReplyCount(int feedId) {
        final HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("fid", String.valueOf(feedId));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.FEED,
                ESNConstants.RequestInterface.INVOKE_FEED_GET_REPLY_COUNT, maps,
                taskListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the attachment list registers this listener. The tapped MemailFile's id is passed as a
     * string to LibraryContentActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View itemview,
                            int position, long id) {
        switch (adapter.getId()) {
            case R.id.attachment_lv: // Attachment clicked
                LibraryContentActivity.startLibraryContentActivity(AnnounceDetailActivity.this, String.valueOf(((MemailFile) adapter.getAdapter().getItem(position)).getId()));
                break;

            default:
                break;
        }
    }

    /**
     * Admins get an action sheet with reply (index 0) and delete (index 1). Other users go
     * straight to FeedOperateActivity to reply to that reply, with its id in "rid".
     */
    private void showReplyOptions(ReplyData reply) {
        if (reply == null) {
            return;
        }
        final boolean isAdmin = UserInfoManager.getInstance().isAdmin();
        if (isAdmin) {
            selectedReplyId = reply.getId();
            List<String> titleList = new ArrayList<String>();
            titleList.add("评论");
            titleList.add("删除");
            ActionSheet
                    .createBuilder(context, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles(
                            titleList.toArray(new String[0]))
                    .setCancelableOnTouchOutside(true).setListener(this).show();
        } else {
            Intent replyIntent = new Intent(AnnounceDetailActivity.this,
                    FeedOperateActivity.class);
            replyIntent.putExtra("KEY_SHARE_INFO", GsonUtils.toJson(announce));
            replyIntent.putExtra("rid", reply.getId());
            replyIntent.putExtra("KEY_VIEW_MODE", 4);
            startActivityForResult(replyIntent, requestCode);

        }
    }

    /**
     * Index 0 starts a reply to the remembered reply. Index 1 sends the delete request, whose
     * response refreshes the list.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                Intent replyIntent = new Intent(AnnounceDetailActivity.this,
                        FeedOperateActivity.class);
                replyIntent.putExtra("KEY_SHARE_INFO", GsonUtils.toJson(announce));
                replyIntent.putExtra("rid", selectedReplyId);
                replyIntent.putExtra("KEY_VIEW_MODE", 4);
                startActivityForResult(replyIntent, requestCode);
                break;
            case 1:
                final Map<String, String> maps = new HashMap<String, String>();
                maps.put("rid", String.valueOf(selectedReplyId));
                MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.FEED,
                        ESNConstants.RequestInterface.INVOKE_FEED_DELETE_REPLY, maps,
                        taskListener);
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * Performs a reload deferred by onEventMainThread. The list is reloaded only if the reply tab
     * was ever built, while the count is always reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (pendingReload) {
            if (replyListView != null) {
                loadReplies(0, false);
            }
            loadReplyCount(announce.getFeed_id());
            pendingReload = false;
        }
    }

    /**
     * unregister is wrapped so that any Throwable from it is only printed and does not escape
     * onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * EventBus delivers this on the main thread. Only mode 4 events count. When the screen is
     * visible the reload happens now; otherwise it is deferred through pendingReload.
     */
    public void onEventMainThread(PostedFeedOrMemailEvent event) {
        if (event.getMode() == 4) {
            if (isVisible()) {
                if (replyListView != null) {
                    loadReplies(0, false);
                }
                loadReplyCount(announce.getFeed_id());
            } else {
                pendingReload = true;
            }
        }
    }
}
