/*
 * Shows one announcement: start() passes an announcement id and optional circle id, init() rejects
 * a missing id and asks the server for the announcement, and the shared taskListener handles both
 * server replies. When the announcement arrives, loadWebFragment() picks or builds its page URL
 * and puts a WebBrowserFragment into the container, and loadReplyCount() fetches the reply count
 * shown on the share button. The reply count is fetched again in three cases: after either
 * launched screen returns with requestCode, right away for a mode-4 post event while visible, or
 * in onResume when a deferred refresh is pending.
 */
package com.selrivo.youpu.app.announce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.selrivo.youpu.library.LibraryContentActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Announce;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情
 */
public class AnnounceDetail2Activity extends MFragmentActivity2 implements AdapterView.OnItemClickListener {
    private final String tag = AnnounceDetail2Activity.class.getSimpleName();
    /**
     * Null until the announcement-info reply parses; click handlers and onActivityResult check it
     * before use.
     */
    private Announce announce;
    /**
     * Defaults to -1 when the extra is absent, and init() treats -1 as invalid.
     */
    private int announceId;
    private LinearLayout menuLayout;
    private Button replyButton;
    private Button shareButton;

    //动态相关
    private final int requestCode = 1041;
    private boolean refreshPending; //是否需要执行刷新操作

    /**
     * Created in init() but only attached once the announcement arrives, so arguments are set just
     * before the transaction commits.
     */
    private WebBrowserFragment webFragment;
    private String qzId;
    private FragmentManager fragmentManager;
    /**
     * Begun in init() and committed at most once, inside loadWebFragment().
     */
    private FragmentTransaction transaction;


    /**
     * 启动当前Activity
     *
     * @param context
     * @param announceId
     * @param qzId
     */
    public static void start(Context context, int announceId, String qzId) {
        // The extra keys here must match the ones init() reads.
        Intent intent = new Intent(context, AnnounceDetail2Activity.class);
        intent.putExtra("qz_id", qzId);
        intent.putExtra("announce_id", announceId);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_announce_detail2);
        qzId = getIntent().getStringExtra("qz_id");
        announceId = getIntent().getIntExtra("announce_id", -1);
        // Finishing here returns before EventBus registration, so onDestroy may run for an
        // instance that never registered.
        if (announceId == -1) {
            finish(); //*公告id非法，结束当前Activity
            return;
        }
        initViews();
        fragmentManager = getSupportFragmentManager();
        // Opened early but used only after the asynchronous announcement request succeeds.
        transaction = fragmentManager.beginTransaction();
        webFragment = new WebBrowserFragment();
        //2. 加载公告
        loadAnnounce(announceId);
        // Registration enables onEventMainThread; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        //1. 设置导航栏
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        // Back clicks from the nav bar reach clickListener under the nav_left_bt id.
        navBar.setOnClickListener(clickListener);
        navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.announce_red));
        navBar.setAllTextColor(getResources().getColor(R.color.color_white));

        //功能菜单栏
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        //评论按钮
        replyButton = (Button) findViewById(R.id.reply_button);
        replyButton.setOnClickListener(clickListener);
        //回复按钮
        shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the layout lacks the fragment container the activity finishes, and loadWebFragment
        // checks for the same container.
        if (findViewById(R.id.fl_announce_fragment_container) == null) {
            this.finish();
        }
    }

    private void loadWebFragment() {
        // Guards against being reached before an announcement has been parsed.
        if (announce == null) {
            return;
        }
        //功能菜单栏，允许评论显示底部的功能菜单栏
        if ("1".equals(announce.getAllowcomment())) {
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.GONE);
        }
        // Falls back to an empty URL in the cases neither branch takes: for example urltype "1"
        // with an empty docurl fails the first test and is not "0", and urltype "2" or "" also
        // ends with "".
        String url = "";
        //urltype为1时直接使用文档地址
        if (!TextUtils.isEmpty(announce.getUrltype()) && !TextUtils.isEmpty(announce.getDocurl()) && announce.getUrltype().equals("1")) {
            // Only urltype "1" with a non-empty document address uses that address as-is.
            url = announce.getDocurl();
        } else if (announce.getUrltype() == null || (!TextUtils.isEmpty(announce.getUrltype()) && announce.getUrltype().equals("0"))) {
            //拼接公告页面地址
            StringBuilder uuid = new StringBuilder();
            // A null urltype or "0" builds the portal page URL from the portal.server.url system
            // property (or its built-in default), the announcement id, the access token and the sn
            // value.
            uuid.append(System.getProperty("portal.server.url", "https://portal.example")).append("/")
                    .append("html/")
                    .append(ESNConstants.InvokeRequestCategory.ANNOUNCE.getValue())
                    .append("/index.html?aid=")
                    .append(announce.getAnnounce_id())
                    .append("&token=")
                    .append(UserInfoManager.getInstance().getAccessToken())
                    .append("&sn=")
                    .append(EncryptUtil.getSn());

            // The assembled URL is passed through sortUrlWithKT with true, and its result is what
            // the fragment loads.
            url = EncryptUtil.sortUrlWithKT(uuid.toString(), true);
        }

        //1. frameLayout不为空， 且容器中不存在WebFragment
        if (findViewById(R.id.fl_announce_fragment_container) != null
                && fragmentManager.findFragmentByTag("announce_web_fragment") == null) {

            // Only adds the fragment when the container exists and no fragment tagged
            // "announce_web_fragment" is present, so repeated calls do not add a second one.
            try {
                //URL
                Bundle arguments = createArguments(url);
                webFragment.setArguments(arguments);
                transaction.replace(R.id.fl_announce_fragment_container, webFragment, "announce_web_fragment");
                transaction.commit();

            } catch (Exception e) {
                // Any failure while attaching is logged by message and otherwise ignored, leaving
                // the container empty.
                MLog.e(tag, e.getMessage());
            }
        }
    }

    /**
     * 根据公告id，加载公告
     *
     * @param announceId
     */
    private void loadAnnounce(int announceId) {
        Map<String, String> params = new HashMap<>();
        // The id is sent as a decimal string, e.g. 42 becomes "42".
        params.put("id", String.valueOf(announceId));
        //指定了qzId时使用指定qzId加载
        String qz_id = TextUtils.isEmpty(qzId) ?
                String.valueOf(UserInfoManager.getInstance().getQzId())
                : qzId;
        // A null or empty qzId falls back to the logged-in user's circle id from UserInfoManager.
        params.put("qzid", qz_id);
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.ANNOUNCE, ESNConstants.RequestInterface.INVOKE_ANNOUNCE_GET_ANNOUNCE_INFO_BY_ID, params, taskListener);
    }


    /**
     * The reply comes back through taskListener as INVOKE_FEED_GET_REPLY_COUNT and updates the
     * share button text.
     */
    private void loadReplyCount(int fid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fid", String.valueOf(fid));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.FEED, ESNConstants.RequestInterface.INVOKE_FEED_GET_REPLY_COUNT, params, taskListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //附件
        if (parent.getId() == R.id.attachment_lv) {
            // Only items from the attachment_lv list are handled; each is cast to MemailFile, and
            // its id opens the library content screen.
            MemailFile attachment = (MemailFile) parent.getAdapter().getItem(position);
            //启动附件预览Activity
            LibraryContentActivity.startLibraryContentActivity(this, String.valueOf(attachment.getId()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both buttons launch with this requestCode, so returning from either screen refreshes the
        // count, whatever the result code.
        if (requestCode == this.requestCode && announce != null) {
            loadReplyCount(announce.getFeed_id()); //重新加载回复数
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set by onEventMainThread when a post event arrived while isVisible() reported false; the
        // deferred count reload happens here and the flag is cleared.
        if (refreshPending) {
            loadReplyCount(announce.getFeed_id()); //重新加载回复数
            refreshPending = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any Throwable from unregistering is printed and swallowed so destruction continues.
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 评论/回复 第一时间刷新评论数
     *
     * @param event
     */
    public void onEventMainThread(PostedFeedOrMemailEvent event) {
        // Only mode 4 events matter, the same mode the reply button sends to FeedOperateActivity.
        if (event.getMode() == 4) {
            if (this.isVisible()) {
                loadReplyCount(announce.getFeed_id());
            } else {
                refreshPending = true;
            }
        }
    }

    private MAsyncTask.OnTaskListener taskListener = new MAsyncTask.OnTaskListener() {
        @Override
        public void onPreExecute(MAsyncTask.TaskMessage tm, ESNConstants.RequestInterface requestInterface) {
            switch (requestInterface) {
                case INVOKE_ANNOUNCE_GET_ANNOUNCE_INFO_BY_ID:
                    // A progress dialog appears only for the announcement request, though
                    // onPostExecute dismisses it after every reply.
                    showProgressDialog(R.string.load_data); //显示进度访问弹窗
                    break;
            }
        }

        @Override
        public void onPostExecute(MAsyncTask.TaskMessage tm, ESNConstants.RequestInterface requestInterface, String jsonString) {
            // Dismissed before parsing so that a parse failure never leaves the dialog showing.
            dismissProgressDialog();
            try {
                switch (requestInterface) {
                    case INVOKE_ANNOUNCE_GET_ANNOUNCE_INFO_BY_ID:
                        // A null parse result is treated as a deleted announcement: a toast is
                        // shown and the screen closes.
                        announce = GsonUtils.toObject(jsonString, Announce.class);
                        if (announce == null) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.announce_has_deleted));
                            finish();
                        } else {
                            //加载公告
                            loadWebFragment();
                            //加载回复数
                            loadReplyCount(announce.getFeed_id());
                        }
                        break;
                    case INVOKE_FEED_GET_REPLY_COUNT:
                        // optInt yields 0 when "count" is missing, so the label then reads as the
                        // reply text followed by "(0)"; a body that is not a JSON object throws
                        // JSONException, which is printed and leaves the label unchanged.
                        int count = new JSONObject(jsonString).optInt("count");
                        String share_label = getString(R.string.app_announc_reply)
                                + "(" + count + ")";
                        //设置分享按钮文字
                        shareButton.setText(share_label);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Packs the page address under "url" with "extra_nav_hidden" set to true for
     * WebBrowserFragment.
     */
    private Bundle createArguments(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putBoolean("extra_nav_hidden", true);
        return arguments;
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            // Clicks are dispatched by view id; the two action buttons do nothing until the
            // announcement has loaded.
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.share_button:
                    if (announce != null) {
                        // The share button opens AnnounceReplyActivity for the announcement's feed
                        // id, and the button's label carries the reply count.
                        Intent intent = new Intent(AnnounceDetail2Activity.this, AnnounceReplyActivity.class);
                        intent.putExtra("feed_id", announce.getFeed_id());
                        startActivityForResult(intent, requestCode);
                    }
                    break;
                case R.id.reply_button:
                    if (announce != null) {
                        Intent intent = new Intent(AnnounceDetail2Activity.this, FeedOperateActivity.class);
                        // The reply button opens FeedOperateActivity in view mode 4 for the
                        // announcement's feed id.
                        intent.putExtra("KEY_VIEW_MODE", 4);
                        intent.putExtra("feed_id", announce.getFeed_id());
                        startActivityForResult(intent, requestCode);
                    }
                    break;
            }
        }
    };
}
