/*
 * Shows the feed of one topic, optionally under a header with the topic logo, counts, introduction
 * and follow control. On creation it requests the topic detail over the network and starts a
 * loader that reads feeds cached in the local database. When the loader finishes, the cached items
 * are shown and the first network page is requested; that page replaces the adapter contents and
 * rewrites the cache. Every network reply arrives in onPostExecute, which dispatches on the
 * request interface to fill the header, apply a follow change, or set or append feeds. The shared
 * topicInfo stays null until a detail reply succeeds, and the click handlers do nothing while it
 * is null.
 */
package com.selrivo.youpu.app.topic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.vote.VoteActivity;
import com.selrivo.youpu.contacts.ContactsGroupMemberActivity;
import com.selrivo.youpu.feed.BaseFeedFragment;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailFragment extends BaseFeedFragment implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener,
        MAsyncTask.OnTaskListener {

    /**
     * Decimal topic id as text. Integer.valueOf is applied to it in several places, so it must be
     * numeric by the time those run. It is overwritten from each successful detail reply.
     */
    private String topicId;
    private String topicName;
    /**
     * When false, no header is inflated and every header view field stays null, which the null
     * checks in the reply handlers rely on.
     */
    private boolean showHeader;
    /**
     * Sent as 1 or 0 with the detail request and replaced by the server's value when the reply
     * arrives.
     */
    private boolean isSubject;

    private View headerView;
    private ImageView logoView;
    private TextView feedCountView;
    private TextView fansCountView;
    private TextView documentsCountView;
    private TextView votesCountView;
    private TextView introductionView;
    private ImageView followIconView;
    private TextView followTextView;

    private Drawable topicBackground;
    /**
     * These resources are loaded only while the fragment is added, because getResources needs an
     * attached fragment.
     */
    private int whiteTranslucentColor;
    private int grayColor;

    /**
     * Null until the first successful detail reply. Nothing else assigns it.
     */
    private TopicInfo topicInfo;

    private Dialog followSheetDialog;
    private View followSheetView;
    /**
     * Set when the edit screen reports isModified 1, and handed back through getResultIntent.
     */
    private boolean modified;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listView and adapter are used below, after the base class has built the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        topicId = getArguments().getString("topic_id");
        topicName = getArguments().getString("topic_name");
        showHeader = getArguments().getBoolean("show_header");
        isSubject = getArguments().getBoolean("is_subject");

        // Records a view event for this topic. The string concatenation turns a null id into the
        // text "null" rather than throwing.
        DataCollectionManager.getInstance().batchCollectionData("-4", "view", "" + topicId);
        if (isAdded()) {
            topicBackground = Util.getMDrawable(getResources(), R.drawable.group_change_bg);
            whiteTranslucentColor = Util.getMColor(getResources(), R.color.topic_traslate_white_10);
            grayColor = Util.getMColor(getResources(), R.color.gray);
        }

        if (showHeader) {
            headerView = View.inflate(getActivity(), R.layout.app_topic_detail_header, null);
            // The header goes in before setAdapter further down, because ListView on older
            // platform versions refuses addHeaderView once an adapter is set.
            listView.getRefreshableView().addHeaderView(headerView);
            listView.setOnScrollListener(this);
            initHeaderViews();
        }

        listView.setAdapter(adapter);

        loadInitialData();
        return view;
    }

    /**
     * The detail request is sent only when a header is shown. Cached feeds are read through loader
     * 0 only if the id is already known; for a name-only topic, the detail reply starts the loader
     * once it supplies the id.
     */
    private void loadInitialData() {
        if (showHeader) {
            requestTopicDetail();
        }
        if (!TextUtils.isEmpty(topicId)) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    private void initHeaderViews() {
        headerView.findViewById(R.id.ll_feed).setOnClickListener(clickListener);
        headerView.findViewById(R.id.ll_fans).setOnClickListener(clickListener);
        headerView.findViewById(R.id.ll_docs).setOnClickListener(clickListener);
        headerView.findViewById(R.id.ll_vote).setOnClickListener(clickListener);
        headerView.findViewById(R.id.tv_pic).setOnClickListener(clickListener);
        headerView.findViewById(R.id.introduction_rl).setOnClickListener(clickListener);
        logoView = (ImageView) headerView.findViewById(R.id.topic_feed_logo);

        RelativeLayout rl = (RelativeLayout) headerView.findViewById(R.id.topic_detail_icon);
        int x = Util.getWindowWidth(getActivity());
        // The header image area takes the full window width and half that as height. For example,
        // a 1080 px wide window gives a 1080 by 540 area.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(x, x / 2);
        rl.setLayoutParams(llp);

        // On first creation topicInfo is normally still null here, so the logo is filled in later
        // by the detail reply.
        if (topicInfo != null) {
            ImageLoader.getInstance().displayImage(topicInfo.getLogo(), logoView,
                    ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
        }
        feedCountView = (TextView) headerView.findViewById(R.id.tv_feed_count);
        fansCountView = (TextView) headerView.findViewById(R.id.tv_fans_count);
        documentsCountView = (TextView) headerView.findViewById(R.id.tv_documents_count);
        votesCountView = (TextView) headerView.findViewById(R.id.tv_votes_count);
        introductionView = (TextView) headerView.findViewById(R.id.introduction_tv);
        headerView.findViewById(R.id.ll_create_feed).setOnClickListener(clickListener);
        headerView.findViewById(R.id.ll_follow).setOnClickListener(clickListener);
        followIconView = (ImageView) headerView.findViewById(R.id.iv_follow_icon);
        followTextView = (TextView) headerView.findViewById(R.id.tv_follow);
        updateNavBar();
        loadLogo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // updateTitle only acts once topicInfo is set, so on first creation the title usually
        // comes from the detail reply instead.
        if (!TextUtils.isEmpty(topicId)) {
            updateTitle();
        }
        // The right button starts as a search icon. updateNavBar may later switch it to the
        // settings icon or disable it.
        if (navBar != null && navBar.getNavBar() != null) {
            navBar.getNavBar().setRightMode(NavBar.RightMode.BUTTON);
            navBar.getNavBar().setRightDrawable(R.drawable.icon_search);
            navBar.getNavBar().setNavNewsRightSign(false);
        }
    }
    private void updateTitle() {
        if (navBar != null && navBar.getNavBar() != null && topicInfo != null) {
            navBar.getNavBar().setTitle(topicInfo.getName());
        }
    }

    /**
     * Fetches the topic logo through the image loader. All four listener callbacks are empty, so
     * the fetched bitmap is not used here.
     */
    private void loadLogo() {
        if (topicInfo != null) {
            ImageLoader.getInstance().loadImage(topicInfo.getLogo(),
                    ImageLoaderUtil.getCommonSimpleDisplayImageOptions(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }

                    });
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A null key is sent as "0" with what 0, so the reply replaces the whole list.
        loadFeedList((String) null);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullUpToRefresh(refreshView);
        // Paging continues from the last item's key. If that item is pinned, Integer.MAX_VALUE is
        // sent instead, so a list ending in a pinned item requests key "2147483647".
        if (adapter.getJobs() == null || adapter.getJobs().size() == 0) {
            loadFeedList((String) null);
        } else {
            FeedData feed = (FeedData) adapter.getJobs().get(adapter.getJobs().size() - 1);
            loadFeedList(feed.isTop() ? String.valueOf(Integer.MAX_VALUE) : feed.getKey());
        }
    }

    /**
     * Cancels any running list request so only one is in flight. It asks for 10 items of type 15.
     * The TaskMessage what is 0 for a first page (null key) and 1 otherwise, and the reply handler
     * uses that to choose between replacing and appending.
     */
    private void loadFeedList(String key) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(15));
        map.put("count", String.valueOf(10));
        map.put("topic_id", String.valueOf(topicId));
        map.put("key", key == null ? "0" : key);
        loadTask = MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(key == null ? 0 : 1, null),
                ESNConstants.InvokeRequestCategory.TOPIC, ESNConstants.RequestInterface.INVOKE_TOPIC_GET_FEED_LIST, map, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED causes no refresh; any other result code does.
        if (resultCode != Activity.RESULT_CANCELED) {
            // Code 9 comes back from the introduction screen and 8196 from the edit screen.
            // Request code 8193, used for creating a feed, is not matched in this switch.
            switch (requestCode) {
                case 9:
                    requestTopicDetail();
                    loadFeedList((String) null);
                    break;
                case 8192:
                    // Result code 258 carries the id of a removed item, which is dropped locally
                    // without a reload. An id of -1 is used when the extra is absent. Any other
                    // result reloads the first page.
                    if (resultCode == 258) {
                        int jobId = data.getIntExtra("id", -1);
                        adapter.removeJobById(jobId);
                        updateEmptyState();
                    } else {
                        loadFeedList((String) null);
                    }
                    requestTopicDetail();
                    break;
                case 8196:
                    if (data != null) {
                        int modified = data.getIntExtra("isModified", 0);
                        // The change is passed on to the hosting activity as RESULT_OK with
                        // an int isModified of 1.
                        if (modified == 1) {
                            this.modified = true;
                            Intent intent = new Intent();
                            intent.putExtra("isModified", 1);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                        }
                    }
                    requestTopicDetail();
                    loadFeedList((String) null);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Here isModified is put as a boolean, whereas onActivityResult sets it as an int, so a reader
     * must use the matching getter. topicInfo may still be null here.
     */
    public Intent getResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("isModified", this.modified);
        intent.putExtra("topic", topicInfo);
        return intent;
    }

    @Override
    protected void onDataChanged() {
        // After the base class handles the change, the topic detail and the first feed page are
        // both fetched again.
        super.onDataChanged();
        requestTopicDetail();
        loadFeedList((String) null);
    }

    @Override
    protected void updateEmptyState() {
        // With items present, the header title strip turns gray. With no items and a header shown,
        // the empty layout stays hidden and the strip is made transparent. Only a header-less list
        // shows the empty tip.
        if (adapter.getJobs() != null && adapter.getJobs().size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            if(headerView != null) {
                headerView.findViewById(R.id.topic_feed_title_bg).setBackgroundColor(grayColor);
            }
        } else {
            if (showHeader) {
                emptyLayout.setVisibility(View.GONE);
                if(headerView != null) {
                    headerView.findViewById(R.id.topic_feed_title_bg).setBackgroundColor(Util.getMColor(getActivity().getResources(), android.R.color.transparent));
                }
            } else {
                emptyView.setTipText(getResources().getString(R.string.common_empty_txt));
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateNavBar() {
        // Because && binds tighter than ||, this reads as: the current user hosts the topic and
        // is_subject is 1 or 0, or the current user is an admin. A topic with any other is_subject
        // value qualifies only through admin.
        if (topicInfo != null && (topicInfo.getIs_subject() == 1) && topicInfo.getHost() != null && topicInfo.getHost().getMuid() == UserInfoManager.getInstance().getMuserId() || (topicInfo != null && topicInfo.getIs_subject() == 0) && topicInfo.getHost() != null && topicInfo.getHost().getMuid() == UserInfoManager.getInstance().getMuserId()
                || UserInfoManager.getInstance().isAdmin()) {
            if (navBar != null && navBar.getNavBar() != null) {
                navBar.getNavBar().setRightMode(NavBar.RightMode.BUTTON);
                navBar.getNavBar().setRightDrawable(R.drawable.topic_detail_set);
                // This listener handles both nav buttons. The left one goes back, and the right
                // one opens the edit screen with topicInfo as JSON under request code 8196, whose
                // result triggers a refresh.
                navBar.getNavBar().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.nav_left_bt:
                                getActivity().onBackPressed();
                                break;
                            case R.id.nav_right_bt:
                                Intent intent = new Intent(getActivity(), TopicEditActivity.class);
                                intent.putExtra("topic", GsonUtils.toJson(topicInfo));
                                startActivityForResult(intent, 8196);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        } else {
            if (navBar != null && navBar.getNavBar() != null) {
                navBar.getNavBar().setRightMode(NavBar.RightMode.DISABLED);
            }
        }
    }

    /**
     * 查询话题信息
     */
    private void requestTopicDetail() {

        // At least one of name or id is required. what is 0 when only the name is known and 1 when
        // an id is present; the reply uses what 0 to start the cache loader once the id is
        // learned.
        if (!TextUtils.isEmpty(topicName) || !TextUtils.isEmpty(topicId)) {
            Map<String, String> map = new HashMap<String, String>();
            if (!TextUtils.isEmpty(topicName)) {
                map.put("name", topicName);
            }
            if (!TextUtils.isEmpty(topicId)) {
                map.put("id", topicId);
            }
            map.put("is_subject", String.valueOf(isSubject ? 1 : 0));

            MAsyncTask.invokeApi(new MAsyncTask.TaskMessage((TextUtils.isEmpty(topicId) ? 0 : 1), null),
                    ESNConstants.InvokeRequestCategory.TOPIC, ESNConstants.RequestInterface.INVOKE_TOPIC_GET_TOPIC_DETAIL, map, this);
        }

    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface action) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface action, String result) {
        // A reply can arrive after the fragment is detached, so it stops when there is no
        // activity, since every handler below needs one.
        if (progressDialog != null) {
            progressDialog.dismissProgressDialog();
        }
        if (getActivity() == null) {
            return;
        }

        switch (action) {
            case INVOKE_TOPIC_GET_TOPIC_DETAIL:
                {
                    // The reply is parsed as an envelope whose data is a TopicInfo. Error code "0"
                    // means success.
                    Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<TopicInfo>() {
                    }.getType());
                    if ("0".equals(jmodel.getError_code())) {
                        topicInfo = (TopicInfo) jmodel.getData();
                        if (topicInfo != null) {
                            // Id, name and subject flag are replaced with the server's values so
                            // later requests use them. A null server name becomes the text "null"
                            // here.
                            topicId = String.valueOf(topicInfo.getId());
                            topicName = "" + topicInfo.getName();
                            isSubject = topicInfo.getIs_subject() > 0;

                            updateTitle();
                            loadLogo();

                            if (logoView != null) {
                                ImageLoader.getInstance().displayImage(topicInfo.getLogo(), logoView,
                                        ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                            }
                            if (feedCountView != null) {
                                feedCountView.setText(String.valueOf(topicInfo.getSpeech_count()));
                            }
                            if (fansCountView != null) {
                                fansCountView.setText(String.valueOf(topicInfo.getFans_count()));
                            }
                            if (documentsCountView != null) {
                                documentsCountView.setText(String.valueOf(topicInfo.getFiles_count()));
                            }
                            if (votesCountView != null) {
                                votesCountView.setText(String.valueOf(topicInfo.getVote_count()));
                            }
                            if (this.introductionView != null) {
                                this.introductionView.setText(TextUtils.isEmpty(topicInfo.getDesc()) ? getString(R.string.feed_topic_has_no_desc) : topicInfo.getDesc());
                            }

                            updateNavBar();
                            updateFollowView();

                            // what 0 means the lookup went by name, so loadInitialData skipped the
                            // loader. It is started now, with the id just learned.
                            if (message != null && message.what == 0 && getActivity() != null) {
                                getLoaderManager().initLoader(0, null, this);
                            }
                        }
                    } else if ("7".equals(jmodel.getError_code())) {
                        // Error code "7" leaves the screen, but only if the fragment is visible.
                        if (isVisible()) {
                            getActivity().onBackPressed();
                        }
                    }
                    // Called for every detail reply, successful or not. What it shows depends on
                    // the envelope.
                    HttpResultUtil.showErrorByTipLevel(getActivity(), jmodel);
                }
                break;
            case INVOKE_TOPIC_CHANGE_FOLLOW:
                try {
                    // The data field is read as text and parsed again as its own JSON object. A
                    // topicFollowStatus of 0 means unfollowed, which closes the confirmation
                    // sheet.
                    JSONObject jsonObject = new JSONObject(result);
                    String data = jsonObject.optString("data");
                    JSONObject dataObj = new JSONObject(data);
                    int status = dataObj.optInt("topicFollowStatus");
                    if (status == 0) {
                        dismissFollowSheet();
                    }
                    // topicInfo is non-null here because the follow clicks that send this request
                    // only act once it is set.
                    topicInfo.setFollow_status(status);
                    ToastUtil.showToast(getActivity(), getActivity().getString(status == 1 ? R.string.topic_follow_success
                            : R.string.topic_cancle_follow_success));
                    // Detail is fetched again so the counts and the follow button reflect the
                    // change.
                    requestTopicDetail();
                } catch (JSONException e) {
                	ToastUtil.showToast(getActivity(), getActivity().getString(R.string.network_unavailable));
                }
                break;
            case INVOKE_TOPIC_GET_FEED_LIST:
                {
                    Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<List<FeedData>>() {
                    }.getType());
                    if ("0".equals(jmodel.getError_code())) {
                        List<FeedData> dataList = (List<FeedData>) jmodel.getData();
                        // The size test passes for any non-null list, so an empty first page
                        // clears the adapter.
                        if (dataList != null && dataList.size() >= 0) {
                            final List<BaseJob> list = new ArrayList<BaseJob>();
                            for (FeedData feedData : (List<FeedData>) jmodel.getData()) {
                                list.add(feedData);
                            }
                            // A first page replaces the adapter and rewrites the cache for this
                            // topic's type pair. Later pages are appended and not cached.
                            if (message.what == 0) {
                                adapter.setJobs(list);
                                final int[] types = getFeedTypes();
                                // Deletion runs on this thread before the insert is queued, so the
                                // background insert always follows its own delete.
                                FeedInfo.deleteFeeds(types[0], types[1]);
                                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                       FeedInfo.batchInsert(list, types[0], 0, types[1]);
                                    }
                                });
                                
                            } else {
                                adapter.appendJobs(list);
                            }
                        }
                        updateEmptyState();
                    } else {
                    	// Any error code other than "0" shows the network-unavailable toast.
                    	ToastUtil.showToast(getActivity(), getActivity().getString(R.string.network_unavailable));
                    }
                }
                break;
            default:
                break;
        }

        // Runs after every kind of reply so the pull-to-refresh indicator always stops.
        if (this.listView != null) {
            this.listView.onRefreshComplete();
        }
    }

    private void showFollowSheet() {
        // Each call inflates a new sheet and dialog and replaces the previous references. Both
        // buttons go through the shared click listener.
        followSheetView = LayoutInflater.from(getActivity()).inflate(R.layout.user_follow_cancel_sheet, null);
        followSheetView.findViewById(R.id.cancle_tv).setOnClickListener(clickListener);
        followSheetView.findViewById(R.id.follow_cancel).setOnClickListener(clickListener);

        followSheetDialog = new Dialog(getActivity(), R.style.action_sheet);
        followSheetDialog.setContentView(followSheetView);
        // Touches outside do not close the sheet, so it closes through its cancel button or the
        // follow reply.
        followSheetDialog.setCanceledOnTouchOutside(false);

        Window window = followSheetDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.action_sheet_animation;
        window.setGravity(Gravity.BOTTOM);
        followSheetDialog.show();
    }

    /**
     * Plays the slide-out animation first and dismisses 400 ms later, so the dialog is not removed
     * before the animation ends.
     */
    private void dismissFollowSheet() {
        if (followSheetDialog != null && followSheetDialog.isShowing()) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.action_sheet_out);
            followSheetView.startAnimation(animation);
            followSheetView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    followSheetDialog.dismiss();
                }
            }, 400);
        }
    }

    private void updateFollowView() {
        // followTextView is null when there is no header. A follow status of 1 shows the followed
        // state, and any other value shows the follow prompt.
        if (followTextView != null) {
            if (topicInfo.getFollow_status() == 1) {
                followTextView.setText(R.string.follow_already);
                followIconView.setImageResource(R.drawable.user_info_followed);
            } else {
                followTextView.setText(R.string.follow);
                followIconView.setImageResource(R.drawable.user_info_follow);
            }
        }
    }

    /**
     * A status of 1 follows and 0 unfollows. No TaskMessage is passed; the reply is handled in the
     * INVOKE_TOPIC_CHANGE_FOLLOW case.
     */
    private void changeFollow(int status) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", String.valueOf(topicId));
        map.put("followstate", String.valueOf(status));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOPIC, ESNConstants.RequestInterface.INVOKE_TOPIC_CHANGE_FOLLOW, map,
                this);
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            // Clicks from the header and the follow sheet are ignored until both the id and
            // topicInfo are set. Cases that only build an intent are started at the end without a
            // result, while others start their own screens for a result.
            if (!TextUtils.isEmpty(topicId) && topicInfo != null) {
                Intent intent = null;
                switch (v.getId()) {
                    case R.id.ll_feed:
                        // Opens the same feed screen without a header, keyed by the current id and
                        // name.
                        intent = new Intent(getActivity(), TopicFeedActivity.class);
                        Bundle extra = new Bundle();
                        extra.putString("topic_id", topicId);
                        extra.putString("topic_name", topicName);
                        extra.putBoolean("show_header", false);
                        intent.putExtras(extra);
                        break;
                    case R.id.ll_fans:
                        intent = new Intent(getActivity(), ContactsGroupMemberActivity.class);
                        intent.putExtra("type", 7);
                        // Integer.valueOf throws NumberFormatException if the id is not numeric.
                        intent.putExtra("id", Integer.valueOf(topicId));

                        break;
                    case R.id.ll_docs:
                        intent = new Intent(getActivity(), TopicDocsActivity.class);
                        intent.putExtra("topic_id", Integer.valueOf(topicId));
                        break;
                    case R.id.ll_vote:
                        intent = new Intent(getActivity(), VoteActivity.class);
                        intent.putExtra("topic_id", Integer.valueOf(topicId));
                        intent.putExtra("nav_bar_color", R.color.nav_bg);
                        intent.putExtra("extra_has_create", false);
                        break;
                    case R.id.tv_pic:
                        intent = new Intent(getActivity(), TopicPicActivity.class);
                        intent.putExtra("topic_id", Integer.valueOf(topicId));
                        break;
                    case R.id.introduction_rl:
                        Intent intentDesc = new Intent(getActivity(), DeleteSubjectActivity.class);
                        intentDesc.putExtra("topicInfo", topicInfo);
                        // Request code 9 makes onActivityResult refresh both the detail and the
                        // list.
                        startActivityForResult(intentDesc, 9);
                        break;
                    case R.id.ll_create_feed:
                        // The create screen receives the topic name as its preset title and is
                        // skipped when the name is empty.
                        if (!TextUtils.isEmpty(topicInfo.getName())) {
                            Intent intentCreateFeed = new Intent(getActivity(), FeedOperateActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("KEY_VIEW_MODE", 1);
                            bundle.putString("extra_topic_title", topicInfo.getName());
                            intentCreateFeed.putExtras(bundle);
                            startActivityForResult(intentCreateFeed, 8193);
                        }
                        break;
                    case R.id.ll_follow:
                        // A status of 0 follows immediately. Any other status asks for
                        // confirmation in the sheet before unfollowing.
                        if (topicInfo.getFollow_status() == 0) {
                            changeFollow(1);
                        } else {
                            showFollowSheet();
                        }
                        break;
                    case R.id.cancle_tv:
                        dismissFollowSheet();
                        break;
                    case R.id.follow_cancel:
                        changeFollow(0);
                        break;
                    default:
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @TargetApi(11)
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(navBar != null) {
            if (navBar.getNavBar() == null) {
            }
        }
    }

    @Override
    public Loader onCreateLoader(int arg0, Bundle arg1) {
        // Builds a loader over the cached feeds for the topic id and type 5, the same pair used
        // when the cache is written.
        return new FeedListLoader(getActivity(), getFeedTypes()[0], getFeedTypes()[1]);
    }

    @Override
    public void onLoadFinished(Loader arg0, Object data) {
        // Cached items are shown right away, then the first network page is requested, and its
        // reply replaces them.
        List feeds = (List) data;
        adapter.setJobs(feeds);
        if (listView != null) {
            listView.onRefreshComplete();
        }
        loadFeedList((String) null);
    }

    @Override
    public void onLoaderReset(Loader arg0) {

    }

    @Override
    protected int[] getFeedTypes() {
        // This id and type pair keys the cached feeds for delete, insert and query.
        // Integer.valueOf throws if the id is not numeric.
        return new int[] { Integer.valueOf(topicId), 5 };
    }

    /**
     * Declared static, so it holds only the context and the two numbers, with no reference to the
     * fragment.
     */
    protected static class FeedListLoader extends MAsyncTaskLoader {
        protected int topicId;
        protected int feedType;

        @Override
        public Object loadInBackground() {
            return queryFeeds();
        }

        public FeedListLoader(Context context, int topicId, int feedType) {
            super(context);
            this.topicId = topicId;
            this.feedType = feedType;
        }

        public List<BaseJob> queryFeeds() {
            // Passes the topic id, Long.MAX_VALUE, 0 and the feed type to the cache query, and
            // returns its result as the loader data.
            return FeedInfo.queryFeedListWithCache(topicId, Long.MAX_VALUE, 0, feedType);
        }
    }

    @Override
    public boolean isShowFooter() {
        return true;
    }

    @Override
    public boolean isShowActions() {
        // Item actions are shown only to admins.
        return UserInfoManager.getInstance().isAdmin();
    }

    @Override
    public int getFeedType() {
        // The numeric topic id doubles as the feed type reported to the base class.
        return Integer.valueOf(topicId);
    }

    @Override
    public void onJobHidden(BaseJob job) {
        super.onJobHidden(job);
        // Hiding an unpinned item reloads the first page. A pinned item is removed and added to
        // the adapter again instead of reloading.
        if (!job.isTop()) {
            loadFeedList((String) null);
        } else {
            adapter.removeJob(job);
            adapter.addJob(job);
        }
    }
}
