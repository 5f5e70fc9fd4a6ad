/*
 * Base fragment for a pull-to-refresh list of feed items (feeds, diary logs and votes) backed by a
 * FeedAdapter. Subclasses supply getFeedTypes and may override the empty hooks. onAttach picks up
 * the host activity's progress dialog and nav bar, onCreate builds the adapter and registers on
 * the default EventBus, and onCreateView wires the list, the empty layout and the send-status bar
 * to this fragment as their listener. Clicks from the list, adapter, status bar and vote views
 * either open detail screens (for results with codes 8192, 8194 or 8196) or show toasts. The
 * adapter's job list drives the empty state, and change events funnel into onDataChanged.
 */
package com.selrivo.youpu.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.vote.VoteDetailActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.user.DraftActivity;
import com.selrivo.youpu.view.FeedSendStatusView;
import com.selrivo.youpu.view.VoteView;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import java.util.HashMap;
import java.util.Map;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomToast;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.FeedLog;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.sns.im.util.JUMPHelper;

import de.greenrobot.event.EventBus;

/**
 * 动态
 */
public abstract class BaseFeedFragment extends BaseStatFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, FeedAdapter.FeedClickListener,
        FeedSendStatusView.FeedStatusListener, VoteView.VoteActionListener, FeedAdapter.FeedTopListener {
    /**
     * 进度
     */
    protected IProgressDialog progressDialog;
    /**
     * 异步加载任务
     */
    protected MAsyncTask loadTask;
    /**
     * 适配器
     */
    protected FeedAdapter adapter;
    private View rootView;
    protected PullToRefreshListView listView;
    protected RelativeLayout emptyLayout;
    protected EmptyView emptyView;
    protected FeedSendStatusView sendStatusView;
    /**
     * 头部
     */
    protected INavBar navBar;
    /**
     * 请求代码
     */
    protected final int requestCode = 8193;

    /**
     * Either field stays null when the host activity does not implement that interface, so any use
     * of progressDialog or navBar needs a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IProgressDialog) {
            progressDialog = (IProgressDialog) activity;
        }
        if (activity instanceof INavBar) {
            navBar = (INavBar) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance, before any view exists, with this
        // fragment passed as both constructor arguments and also set as its pin listener.
        adapter = new FeedAdapter(BaseFeedFragment.this, this);
        adapter.setTopListener(this);
        // Pairs with the unregister in onDestroy, so events keep arriving while the view is torn
        // down and rebuilt; onEventMainThread is the receiving method.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated only on the first call and reused afterwards, so the list, empty
        // and status views survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，
        // 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Views are looked up and listeners set again on every call, even for a cached rootView;
        // the same objects come back each time.
        listView = (PullToRefreshListView) rootView.findViewById(R.id.xListView);
        listView.getRefreshableView().setHeaderDividersEnabled(true);// 头部分割线显示
        listView.setOnRefreshListener(this);
        listView.getRefreshableView().setId(R.id.feed_list);
        listView.setOnItemClickListener(this);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty);
        sendStatusView = (FeedSendStatusView) rootView.findViewById(R.id.v_feed_fail);
        sendStatusView.setFeedStatusViewClickListener(this);
        return rootView;
    }

    /**
     * Empty here, yet onSuccessClick calls it to reload, so a reload only happens when a subclass
     * overrides it.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up only sets the "last updated" label to the current date and time in abbreviated
        // form; no data is loaded here.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    /**
     * 更新空状态
     */
    protected void updateEmptyState() {
        // A null list and an empty list both show the placeholder; only a list with at least one
        // job hides it.
        if (adapter.getJobs() != null && adapter.getJobs().size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            showEmptyView();
        }
    }

    /**
     * 展示数据为空
     */
    public void showEmptyView() {
        // Does not consult the adapter, so calling it directly shows the placeholder even when
        // jobs are present.
        emptyView.setTipText(getString(R.string.feed_title_none_tip));
        emptyView.setTipImage(R.drawable.icon_dynamic);
        emptyView.setEmptyDesc(getString(R.string.feed_content_none_tip));
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 展示发送状态
     */
    protected void showSendStatus(int status) {
        // The null check covers calls made before onCreateView has set this view.
        if (sendStatusView != null) {
            sendStatusView.setStatus(status);
            sendStatusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels any running load task and ends the refresh animation, so the spinner is
        // not left showing after an interrupted refresh.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any Throwable from unregistering is printed rather than propagated, so onDestroy
        // completes even if unregistering fails.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 获取 feed模式
     */
    protected abstract int[] getFeedTypes();

    /**
     * 是否允许显示item尾部信息
     */
    @Override
    public boolean isShowFooter() {
        return false;
    }

    /**
     * 是否显示置顶
     */
    @Override
    public boolean isShowTopJobs() {
        return false;
    }

    /**
     * 是否显示操作
     */
    @Override
    public boolean isShowActions() {
        return false;
    }

    /**
     * 获取 feed类型
     */
    @Override
    public int getFeedType() {
        // onTopChanged sends this value as topicId, so subclasses that keep the default send 0.
        return 0;
    }

    /**
     * Pins or unpins a feed (the list's "top" action): on success the feed's state flips and
     * onJobHidden tells the user.
     */
    @Override
    public void onTopChanged(final BaseJob job) {
        // fid is the job's id and topicId comes from getFeedType().
        Map<String, String> topParams = new HashMap<String, String>();
        topParams.put("fid", String.valueOf(job.getId()));
        topParams.put("topicId", String.valueOf(getFeedType()));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.AGGREGATION, ESNConstants.RequestInterface.INVOKE_FEED_SET_TOP, topParams,
                new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method) {
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method, String response) {
                        Jmodel jmodel = GsonUtils.getJmodel(response, null);
                        // Error code "0" means success; the pin flag is then flipped locally
                        // between 1 and 0, so a job whose isTop() was true becomes 0.
                        if ("0".equals(jmodel.getError_code())) {
                            job.setTop(job.isTop() ? 0 : 1);
                            // The response can arrive after the fragment is detached; the job is
                            // still updated, but the message is shown only while the fragment is
                            // added.
                            if (isAdded()) {
                                onJobHidden(job);
                            }
                        } else if (getContext() != null) {
                            ToastUtil.showToast(getContext(), jmodel.getError_description());
                        }
                    }
                });
    }

    @Override
    public void onJobHidden(BaseJob job) {
        // The message is chosen from the already-flipped flag: isTop() true here means the job was
        // just pinned.
        if (job.isTop()) {
            new CustomToast(getContext()).show(getString(R.string.feed_top_success), 0);
        } else {
            new CustomToast(getContext()).show(getString(R.string.feed_cancel_top_success), 0);
        }
    }

    @Override
    public void onShareClicked(BaseJob job) {
        // The job is passed as its string form, with its qz_id parsed to an int as crossSpaceId
        // and view mode 2; the result comes back under request code 8194.
        Intent intent = new Intent(getActivity(), FeedOperateActivity.class);
        intent.putExtra("KEY_SHARE_INFO", job.toString()); // 分享内容
        intent.putExtra("crossSpaceId", JUMPHelper.safeParseInt(job.getQz_id()));
        intent.putExtra("KEY_VIEW_MODE", 2);
        startActivityForResult(intent, 8194);
    }

    @Override
    public void onPraiseClicked(BaseJob job) {
    }

    @Override
    public void onFeedLogClicked(FeedLog log) {
    }

    @Override
    public void onReplyClicked(BaseJob job, ReplyData reply) {
        // Diary logs open in the web browser screen and FeedData opens the detail screen; any
        // other job type is ignored.
        if (job instanceof FeedLog) {
            FeedLog log = (FeedLog) job;
            Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
            // The URL carries the access token and the log's resource id and goes through
            // EncryptUtil.sortUrlWithKT before use.
            String url = ESNConstants.DIARY_DETAIL_URL + "?token=" + UserInfoManager.getInstance().getAccessToken() + "&id=" + log.getResourceId();
            url = EncryptUtil.sortUrlWithKT(url, true);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
        } else if (job instanceof FeedData) {
            FeedData feed = (FeedData) job;
            Intent i = new Intent(getActivity(), FeedDetailActivity.class);
            i.putExtra("KEY_FEED_DETAIL", feed.toString());
            // model is 3 when the feed has no replies and 2 otherwise, so replyNum 0 gives 3 and
            // replyNum 5 gives 2.
            i.putExtra("model", (feed.getReplyNum() == 0 ? 3 : 2));
            // Request code 8192 is also used by onJobDetailClicked and onItemClick when they open
            // FeedData details.
            startActivityForResult(i, 8192);
        }
    }

    @Override
    public void onFavToggled(BaseJob job) {
        // The fav flag is read after it has changed, so isFav() true means the feed was just added
        // to favourites; jobs that are not FeedData get no message.
        if (job instanceof FeedData) {
            FeedData feedData = (FeedData) job;
            if (feedData.isFav()) {
                new CustomToast(getContext()).show(getString(R.string.feed_fav_success), 0);
            } else {
                new CustomToast(getContext()).show(getString(R.string.feed_cancel_fav_success), 0);
            }
        }
    }

    @Override
    public void onJobDeleted(BaseJob job) {
        // After removal the empty state is rechecked, so deleting the last item shows the
        // placeholder.
        adapter.removeJob(job);
        new CustomToast(getContext()).show(getString(R.string.feed_del_success), 0);
        this.updateEmptyState();
    }

    @Override
    public void onJobDetailClicked(BaseJob job) {
        // Unlike onReplyClicked, this diary page also gets a nav title and hides the nav bar's
        // right button.
        if (job instanceof FeedLog) {
            FeedLog log = (FeedLog) job;
            Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
            String url = ESNConstants.DIARY_DETAIL_URL + "?token=" + UserInfoManager.getInstance().getAccessToken() + "&id=" + log.getResourceId();
            url = EncryptUtil.sortUrlWithKT(url, true);
            intent.putExtra("url", url);
            intent.putExtra("nav_title", getActivity().getResources().getString(R.string.diary_detail));
            intent.putExtra("extra_nav_hidden_right", true);
            getActivity().startActivity(intent);
        } else if (job instanceof FeedData) {
            Intent i = new Intent(getActivity(), FeedDetailActivity.class);
            i.putExtra("KEY_FEED_DETAIL", job.toString());
            startActivityForResult(i, 8192);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose adapter id is negative are skipped; the id is cast to int before the sign
        // test.
        if ((int) parent.getAdapter().getItemId(position) < 0) {
            return;
        } else {
            BaseJob job = (BaseJob) parent.getAdapter().getItem(position);
            // A job with any non-zero status is treated as not yet published and only shows a
            // toast.
            if(job.getStatus() != 0){
                ToastUtil.showToast(getActivity(), getString(R.string.feed_no_pub_success));
                return;
            }
            if (job instanceof FeedLog) {
                FeedLog log = (FeedLog) job;
                Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                intent.putExtra("extra_nav_hidden_right", true);
                String url = ESNConstants.DIARY_DETAIL_URL + "?token=" + UserInfoManager.getInstance().getAccessToken() + "&id=" + log.getResourceId();
                // This path alone adds the login sn to the diary URL, and it does so before
                // sortUrlWithKT processes the URL.
                url = url + "&sn=" + UserInfoManager.getInstance().getLoginInfo().getSn();
                url = EncryptUtil.sortUrlWithKT(url, true);
                intent.putExtra("url", url);
                getActivity().startActivity(intent);
            } else if (job instanceof FeedData) {

                Intent i = new Intent(getActivity(), FeedDetailActivity.class);
                i.putExtra("KEY_FEED_DETAIL", job.toString());
                startActivityForResult(i, 8192);
            } else if (job instanceof Vote) {
                Intent intent = new Intent(getActivity(), VoteDetailActivity.class);
                intent.putExtra("vote_id", ((Vote) job).getFid());
                startActivityForResult(intent, 8196);
            }
        }
    }

    /**
     * 监听数据是否有变化
     */
    public void onEventMainThread(EventFactory.Event mEvent) {
        // Modes 1, 2 and 3 trigger onDataChanged and any other mode is ignored; delivery runs on
        // the main thread, so overrides may touch views.
        if (mEvent.getMode() == 1
                || mEvent.getMode() == 3
                || mEvent.getMode() == 2
                ) {
            this.onDataChanged();
        }

    }

    /**
     * Hook for subclasses to reload after a change event; empty here.
     */
    protected void onDataChanged() {
    }

    @Override
    public void onFailClick() {
        // Tapping the failed-send status opens the drafts screen.
        startActivity(new Intent(getContext(), DraftActivity.class));
    }

    @Override
    public void onSuccessClick() {
        // Reloads through onPullDownToRefresh, which does nothing here unless overridden, then
        // scrolls the list back to its first row.
        onPullDownToRefresh(listView);
        listView.getRefreshableView().setSelection(0);
    }

    @Override
    public void onVoteUpdated(Vote vote) {
    }

    @Override
    public void onVoteDeleted(Vote vote) {
        // A deleted vote takes the same path as any deleted job: it is removed from the adapter, a
        // toast is shown and the empty state is rechecked.
        onJobDeleted(vote);
    }
}
