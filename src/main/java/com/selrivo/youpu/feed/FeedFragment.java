/*
 * A feed screen built on BaseFeedFragment2 that puts a header above a pull-to-refresh feed list
 * and lets the user filter that list by category or by follow group through a popup. The header
 * holds a search entry, a type view, a multi-login banner, an auto-scrolling pager of recommended
 * topics and a pinned-feed area. onCreate builds the adapters and the header and loads feeds, and
 * onCreateView attaches the header to the list. onResume, onHiddenChanged and pull-down then
 * re-request follow groups and recommendation data. The pair feedRange and feedTypePosition is the
 * state shared by startLoader (server parameters), getFeedTypes (local query keys) and
 * fetchFeedSrl (whether pinned feeds show). topFeeds is filled by renderRecommend and edited by
 * the hide, delete and vote callbacks. Each recommendation response is kept as a snapshot in
 * ACacheUtil and compared with the next one, so an unchanged response skips re-rendering.
 */
package com.selrivo.youpu.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.topic.TopicApi;
import com.selrivo.youpu.app.topic.TopicDetailActivity;
import com.selrivo.youpu.app.vote.VoteDetailActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.contacts.FollowGroupManagerActivity;
import com.selrivo.youpu.feed.type.TypeApi;
import com.selrivo.youpu.reg.ScanLoginManagerActivity;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.view.AutoScrollViewPager;
import com.selrivo.youpu.view.FeedContentView;
import com.selrivo.youpu.view.FeedRecommendView;
import com.selrivo.youpu.view.FeedTypeView;
import com.selrivo.youpu.view.FeedVoteView;
import com.selrivo.youpu.view.FeedView;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.QzModule;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.FollowData;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.events.FailedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.events.HasLoginEvent;
import com.galnovex.chaoke.base.esn.events.HasNopushEvent;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.ACacheUtil;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.VoicePlayView;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.FeedLog;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.sns.im.activity.GroupCardActivity;
import com.galnovex.sns.im.core.YYIMChatManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends BaseFeedFragment2 implements View.OnClickListener, QzModule.QzChange {

    /**
     * Request code for FollowGroupManagerActivity. Any result other than cancel reloads the follow
     * groups from DataCache in onActivityResult.
     */
    protected final int followGroupRequestCode = 8195 + 1;
    /**
     * Request code used by the pinned FeedData views. onActivityResult treats it like
     * voteDetailRequestCode: a base pull-down refresh plus a new recommendation request.
     */
    private final int feedDetailRequestCode = 8208;
    /**
     * Request code for VoteDetailActivity opened from a pinned vote. It shares its result branch
     * with feedDetailRequestCode.
     */
    private final int voteDetailRequestCode = 8195 + 14;

    /**
     * Built lazily on the first showFilterPopup call and reused afterwards. Each later call
     * toggles it between shown and dismissed.
     */
    private PopupWindow filterPopup = null;
    private FeedTypeAdapter feedTypeAdapter;
    private View recommendView;
    private LinearLayout recommendLayout;
    private AutoScrollViewPager recommendPager;
    private RadioGroup recommendIndicators;
    private LinearLayout topFeedLayout;
    private View followGroupEntry;
    private ImageView multiLoginIcon;
    private TextView multiLoginText;
    private LinearLayout multiLoginLayout;
    private View multiLoginDivider;
    private FollowGroupAdapter followGroupAdapter;
    /**
     * True from the moment initRecommendHeader inflates recommendView until onCreateView adds it
     * as a list header. Because of this flag the header is added at most once per inflation.
     */
    private boolean headerPending = false;
    /**
     * True only when the last rendered topic list had more than one entry. onResume restarts
     * auto-scroll only in that case, after onPause stopped it.
     */
    private boolean recommendAutoScroll;
    /**
     * Index of the indicator child that onPageSelected last drew as selected. The next page change
     * resets this child to the normal drawable before it highlights the new one.
     */
    private int indicatorPosition = 1;
    /**
     * Set when FeedOperateActivity (request 8193) returns with a result other than cancel.
     * onLoadFinished consumes it on the next first-page load, and updateQz passes its negation to
     * loadFeeds.
     */
    private boolean feedOperated = false;
    /**
     * With feedTypePosition, selects the feed filter. In FOLLOW_TYPE, feedTypePosition is an index
     * into followGroupAdapter rather than into the category list, so the two fields must always be
     * changed together.
     */
    private FeedRange feedRange = FeedRange.FEED_TYPE;
    /**
     * In FEED_TYPE, 0, 1 and 2 map to the "all", "dept" and "relative" categories in startLoader.
     * It is persisted under "sp_feed_type_position" only when a category is picked; picking a
     * follow group stores 0 instead.
     */
    private int feedTypePosition = 0;
    private FeedTypeView feedTypeView;
    /**
     * Replaced on every renderRecommend call. onClick and the page listener index it modulo its
     * size to map pager positions back to topics.
     */
    private List<TopicInfo> topicList = new ArrayList<>();
    /**
     * Pinned feeds parsed from the recommendation feedList, with top set to 1. Besides
     * renderRecommend, it is mutated by onJobHidden, onJobDeleted and onVoteDeleted, and each of
     * these redraws it through fetchFeedSrl.
     */
    private List<BaseJob> topFeeds = new ArrayList<>();
    /**
     * Controls how fetchFeedSrl draws the pinned area: true gives one merged TopMergeView, false
     * gives one view per pinned job. Pull-down and showing the fragment set it true; clicking the
     * merged view sets it false.
     */
    private boolean refreshOnPullDown = true;

    public void onVoteClicked(Vote vote) {
    }

    @Override
    public void onVoteDeleted(Vote vote) {
        // The base class handles the deleted vote first. Then the vote is removed from topFeeds by
        // equals and the pinned area is rebuilt; if the vote was not pinned, the list is unchanged
        // but still redrawn.
        super.onVoteDeleted(vote);
        topFeeds.remove(vote);
        fetchFeedSrl(topFeeds);
    }

    @Override
    protected int getLoaderId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // feedTypeAdapter is created while feedTypePosition still holds its field initial value,
        // before the stored value is read. showFilterPopup re-applies the real position before the
        // list is ever shown.
        super.onCreate(savedInstanceState);
        // Resets the stored recommendation snapshot for this instance, so requestRecommendData
        // cannot treat a response as unchanged just because it matches data stored by an earlier
        // instance.
        ACacheUtil.getInstance().put("INVOKE_TOPIC_GET_TOPIC_RECOMMEND_LIST", "");
        feedTypeAdapter = new FeedTypeAdapter(getActivity(), feedTypePosition);
        followGroupAdapter = new FollowGroupAdapter(getActivity(), R.layout.item_feed_type);
        feedTypePosition = SharedPreferencesUtil.getInt(getActivity(), "sp_feed_type_position", 0);
        // The header is inflated here, before onCreateView runs, so that onCreateView finds
        // recommendView set and headerPending true and can attach it.
        initRecommendHeader();
        refreshFeeds();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Inflates the header only once per recommendView and wires its clicks to onClick. The final
     * null check exists because onDestroy clears recommendPager but keeps recommendView;
     * renderRecommend then calls this method to look the pager up again without re-inflating.
     */
    private void initRecommendHeader() {
        if (recommendView == null) {
            headerPending = true;
            recommendView = LayoutInflater.from(getActivity()).inflate(R.layout.item_feed_recommend, null);
            multiLoginLayout = (LinearLayout) recommendView.findViewById(R.id.multiLogin_item);
            recommendView.findViewById(R.id.fr_search).setOnClickListener(this);
            feedTypeView = (FeedTypeView) recommendView.findViewById(R.id.fsv_type);
            // The type view is shown only when UserInfoManager reports types for the current
            // space. requestRecommendData re-checks this on every call.
            if (hasFeedTypes()) {
                feedTypeView.setVisibility(View.VISIBLE);
            } else {
                feedTypeView.setVisibility(View.GONE);
            }

            multiLoginIcon = (ImageView) recommendView.findViewById(R.id.multiLogin_notify_icon);
            multiLoginDivider = recommendView.findViewById(R.id.multilogin_divider);
            multiLoginText = (TextView) recommendView.findViewById(R.id.multiLogin_txt);
            multiLoginLayout.setOnClickListener(this);
            recommendLayout = (LinearLayout) recommendView.findViewById(R.id.item_recommend_layout);
            recommendPager = (AutoScrollViewPager) recommendView.findViewById(R.id.recommend_viewPager);
            recommendIndicators = (RadioGroup) recommendView.findViewById(R.id.recommend_radioGroup);
            recommendPager.setBorderAnimation(false);
            recommendPager.setInterval(30000);
            recommendLayout.setOnClickListener(this);

            // Container for the pinned feeds. fetchFeedSrl clears and refills it, and
            // updateTopLayoutVisibility hides it for any filter other than category 0.
            topFeedLayout = (LinearLayout) recommendView.findViewById(R.id.lt_top_feed);
        }

        if (recommendPager == null) {
            recommendPager = (AutoScrollViewPager) recommendView.findViewById(R.id.recommend_viewPager);
        }

    }

    @Override
    public void onResume() {
        // Each resume refreshes follow groups, recommendation data and the multi-login banner.
        // Auto-scroll, stopped in onPause, restarts only when more than one topic is shown.
        super.onResume();
        refreshFollowGroups();
        requestRecommendData();
        updateMultiLoginView();
        if (recommendAutoScroll && recommendPager != null) {
            recommendPager.startAutoScroll();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {
            if (navBar != null && navBar.getNavBar() != null) {
                navBar.getNavBar().setVisibility(View.VISIBLE);
                navBar.getNavBar().setTitleImage(R.drawable.icon_nav_drop_down);
                navBar.getNavBar().showTitleIndicator();
                navBar.getNavBar().setTitle(getQzName2());
                navBar.getNavBar().setRightDrawable(R.drawable.icon_filter);
                navBar.getNavBar().setRightMode(NavBar.RightMode.BUTTON);
                navBar.getNavBar().setRightDrawable2(R.drawable.icon_write);
                navBar.getNavBar().setRightDrawable3(-1);
                navBar.getNavBar().getRightBt2RedDot().setVisibility(View.GONE);
                navBar.getNavBar().setNavNewsRightSign(false);
                navBar.getNavBar().setDividerVisibility(View.GONE);
            }
            // refreshOnPullDown is set first so the pinned area comes back in merged form. The
            // super pull-down is called directly instead of this class's override, so
            // requestRecommendData is called explicitly on the next lines.
            setRefreshOnPullDown(true);
            super.onPullDownToRefresh(listView);
            requestRecommendData();
            refreshFollowGroups();
            updateMultiLoginView();
        } else {
            if (navBar != null && navBar.getNavBar() != null) {
                navBar.getNavBar().setDividerVisibility(View.VISIBLE);
            }
            VoicePlayView.VoiceControl.getInstance().stopVoice();
        }
        super.onHiddenChanged(hidden);
    }

    private void refreshFollowGroups() {
        // A non-empty cached list fills the adapter at once, before the network answer arrives. A
        // null or empty cache leaves the adapter as it is, and requestFollowGroups always runs
        // afterwards.
        List<FollowData> followDataList = DataCache.getInstance().getFollowList(UserInfoManager.getInstance().getQzId());
        if (null != followDataList && followDataList.size() != 0) {
            followGroupAdapter.setData(filterFollowGroups(followDataList));
        }
        requestFollowGroups();
    }

    private void requestFollowGroups() {
        UserInfoApiManager.getUserFollowGroup(HttpManager.RequestPolicy.CACHE_AND_NET, "1", new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int resultCode, Object result) {
                handleFollowGroups(resultCode, (Jmodel) result);
            }

            // The progress dialog and the pull-refresh state are ended before the status is
            // checked, so both stop even on failure. Only an accepted status with error_code "0"
            // is parsed; each array element becomes a FollowData. The filtered copy goes to the
            // adapter, but the unfiltered list goes to DataCache, so id-0 groups stay cached and
            // are filtered again on every read. A JSONException leaves the adapter unchanged, and
            // showErrorByTipLevel runs for every accepted status, success included.
            public void handleFollowGroups(int resultCode, Jmodel resultJmodel) {
                if (null != progressDialog) {
                    progressDialog.dismissProgressDialog();
                }
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                if (ResultUtil.checkStatus(ESNBaseApplication.getContext(), resultCode)) {
                    if ("0".equals(resultJmodel.getError_code())) {
                        try {
                            String followGroupJson = resultJmodel.getData().toString();
                            List<FollowData> followList = new ArrayList<FollowData>();
                            JSONArray array = new JSONArray(followGroupJson);
                            for (int i = 0; i < array.length(); i++) {
                                followList.add(new FollowData(array.optJSONObject(i)));
                            }
                            followGroupAdapter.setData(filterFollowGroups(followList));
                            // followGroupEntry stays null until showFilterPopup first builds the
                            // popup. Until then only the adapter is updated, and showFilterPopup
                            // sets the visibility itself.
                            if (followGroupEntry != null) {
                                if (followGroupAdapter.getCount() > 0) {
                                    followGroupEntry.setVisibility(View.VISIBLE);
                                } else {
                                    followGroupEntry.setVisibility(View.GONE);
                                }
                            }

                            DataCache.getInstance().putFollowList(UserInfoManager.getInstance().getQzId(), followList);
                        } catch (JSONException e) {
                        }
                    }
                    HttpResultUtil.showErrorByTipLevel(getContext(), resultJmodel);
                }
            }

        });
    }

    /**
     * Starts two independent requests. The type list is requested only when the space has types,
     * and it is passed to feedTypeView only when error_code is "0". The recommended topics are
     * parsed on the thread pool, and every view change is posted back with runOnUiThread.
     */
    private void requestRecommendData() {
        if(hasFeedTypes()){
            feedTypeView.setVisibility(View.VISIBLE);
            TypeApi.getInstance().getFeedTypes(UserInfoManager.getInstance().getQzId(), new MAsyncTask.NewOnTaskListener() {
                @Override
                public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestInterface) {

                }

                @Override
                public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestInterface, Object result) {
                    handleTypeResult(msg,requestInterface, (Jmodel) result);
                }

                private void handleTypeResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestInterface, Jmodel result){
                    if(result.getError_code().equals("0")){
                       feedTypeView.setSortList((List) result.getData());
                    }
                }
            });
        }else{
            feedTypeView.setVisibility(View.GONE);
        }
        TopicApi.getInstance().getRecommendTopics(HttpManager.RequestPolicy.CACHE_AND_NET, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int resultCode, final Object result) {
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                // Parsing is moved off the main thread. getActivity is checked before each UI
                // post, so a detached fragment drops the result without touching views.
                if (ResultUtil.checkStatus(getContext(), resultCode)) {
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject dataObj = new JSONObject((String) result);
                                int error_code = dataObj.optInt("error_code", -1);
                                if (error_code == 0) {
                                    final JSONObject data = dataObj.getJSONObject("data");
                                    final List<TopicInfo> list = (List<TopicInfo>) GsonUtils.toObject(data.optString("topicList"), new TypeToken<List<TopicInfo>>() {
                                    }.getType());
                                    final String feedList = data.optString("feedList");
                                    String recommend_data_old = ACacheUtil.getInstance().get("INVOKE_TOPIC_GET_TOPIC_RECOMMEND_LIST");
                                    // Treated as unchanged only when the response has topics or a
                                    // non-empty feedList and its data object equals the stored
                                    // snapshot. Then only the pinned area is redrawn, and only
                                    // when refreshOnPullDown is true. Example: a second pull
                                    // returning the same two topics skips renderRecommend. A
                                    // response with no topics and feedList "[]" always takes the
                                    // render branch, which hides the pager.
                                    if (((list != null && list.size() > 0) || (StringUtil.isNotEmptyOrNull(feedList) && !"[]".equals(feedList))) && data.toString().equals(recommend_data_old)) {
                                        if (refreshOnPullDown && getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fetchFeedSrl(topFeeds);
                                                }
                                            });
                                        }
                                    } else {
                                        // Stays true when the stored snapshot is null or empty. In
                                        // that case the pinned area is always rebuilt on the first
                                        // render.
                                        boolean refreshMergeData = true;
                                        if (!TextUtils.isEmpty(recommend_data_old)) {
                                            JSONObject dataObjOld = new JSONObject(recommend_data_old);
                                            String feedListOld = dataObjOld.optString("feedList");
                                            // Rebuild when the pinned area is hidden although the
                                            // old snapshot had a feedList, or when the feedList
                                            // text differs. Example: only topicList changed and
                                            // the pinned area is visible, so this is false and
                                            // renderRecommend merely invalidates the existing
                                            // pinned views.
                                            refreshMergeData = (topFeedLayout.getVisibility() == View.GONE && !TextUtils.isEmpty(feedListOld)) || !TextUtils.equals(feedList, feedListOld);
                                        }
                                        if (getActivity() != null) {
                                            final boolean finalRefreshMergeData = refreshMergeData;
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    renderRecommend(list, feedList, finalRefreshMergeData);
                                                    // The snapshot is written only after rendering, on
                                                    // the UI thread, so the next response is compared
                                                    // against what is actually shown.
                                                    ACacheUtil.getInstance().put("INVOKE_TOPIC_GET_TOPIC_RECOMMEND_LIST", data.toString());
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        });
    }

    @Override
    public void updateQz() {
        // Called on a space change. It resets the filter to the stored category, clears the
        // follow-group check and empties the list adapter and the empty view. It then loads from
        // the top, using the MAX_VALUE sentinels that onPostExecute and onLoadFinished test for.
        feedRange = FeedRange.FEED_TYPE;
        feedTypePosition = SharedPreferencesUtil.getInt(getActivity(), "sp_feed_type_position", 0);
        feedTypeAdapter.setSelectedPosition(feedTypePosition);
        followGroupAdapter.setSelectedIndex(-1);
        adapter.setJobs((List<BaseJob>) null);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        loadFeeds(Integer.MAX_VALUE, Long.MAX_VALUE, !feedOperated);
        refreshFollowGroups();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call creates listView and emptyView, which are used on the next lines. The
        // header is added as a non-selectable row (null data, isSelectable false), so it gets no
        // item clicks.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        emptyView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        if (recommendView != null && headerPending) {
            headerPending = false;
            listView.getRefreshableView().addHeaderView(recommendView, null, false);
        }

        return view;
    }

    /**
     * The banner shows only when the host allows it and the multi-login status is set. When
     * no-push mode is on, the notify icon appears with pc_has_login2; otherwise the icon is hidden
     * and pc_has_login is shown. Any host other than FeedActivity is cast to MainActivity, so the
     * fragment must live in one of those two activities or a ClassCastException follows.
     */
    public void updateMultiLoginView() {
        if (multiLoginLayout == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof com.selrivo.youpu.FeedActivity) {
            if (((com.selrivo.youpu.FeedActivity) getActivity()).isLoginPatternOther() && UserInfoManager.getInstance().getMultiLoginStatus()) {
                multiLoginLayout.setVisibility(View.VISIBLE);
                multiLoginDivider.setVisibility(View.VISIBLE);
                if (!YYIMChatManager.getInstance().getYmSettings().isNoPushMessage()) {
                    multiLoginIcon.setVisibility(View.GONE);
                    multiLoginText.setText(getString(R.string.pc_has_login));
                } else {
                    multiLoginIcon.setVisibility(View.VISIBLE);
                    multiLoginText.setText(getString(R.string.pc_has_login2));
                }
            } else {
                multiLoginLayout.setVisibility(View.GONE);
                multiLoginDivider.setVisibility(View.GONE);
            }
        } else {
            if (((MainActivity) getActivity()).isAdVisibleOnTab() && UserInfoManager.getInstance().getMultiLoginStatus()) {
                multiLoginLayout.setVisibility(View.VISIBLE);
                multiLoginDivider.setVisibility(View.VISIBLE);
                if (!YYIMChatManager.getInstance().getYmSettings().isNoPushMessage()) {
                    multiLoginIcon.setVisibility(View.GONE);
                    multiLoginText.setText(getString(R.string.pc_has_login));
                } else {
                    multiLoginIcon.setVisibility(View.VISIBLE);
                    multiLoginText.setText(getString(R.string.pc_has_login2));
                }
            } else {
                multiLoginLayout.setVisibility(View.GONE);
                multiLoginDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // First nav-bar setup: title from getQzName2, filter and write buttons, the third right
        // button cleared, no red dot and no divider. onHiddenChanged repeats it when the fragment
        // is shown again.
        super.onActivityCreated(savedInstanceState);
        if (navBar != null && navBar.getNavBar() != null) {
            navBar.getNavBar().setVisibility(View.VISIBLE);
            navBar.getNavBar().setTitleImage(R.drawable.icon_nav_drop_down);
            navBar.getNavBar().showTitleIndicator();
            navBar.getNavBar().setTitle(getQzName2());
            navBar.getNavBar().setRightMode(NavBar.RightMode.BUTTON);
            navBar.getNavBar().setRightDrawable(R.drawable.icon_filter);
            navBar.getNavBar().setRightDrawable2(R.drawable.icon_write);
            navBar.getNavBar().setRightDrawable3(-1);
            navBar.getNavBar().getRightBt2RedDot().setVisibility(View.GONE);
            navBar.getNavBar().setNavNewsRightSign(false);
            navBar.getNavBar().setDividerVisibility(View.GONE);
        }
    }

    public void scrollToTop() {
        // Position 0 of the inner list is the recommendation header row, so this shows the header,
        // not the first feed.
        listView.getRefreshableView().setSelection(0);
    }

    public void setRefreshOnPullDown(boolean refresh) {
        refreshOnPullDown = refresh;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Every user pull-down restores the merged pinned view, runs the base refresh and then
        // requests recommendations again.
        setRefreshOnPullDown(true);
        super.onPullDownToRefresh(refreshView);
        requestRecommendData();
    }

    @Override
    protected void startLoader(int loaderId, int maxId, Bundle msg) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(0));
        params.put("count", String.valueOf(10));
        params.put("max_id", String.valueOf(maxId));
        msg.putInt("qz_id", UserInfoManager.getInstance().getQzId());
        switch (feedRange) {
            case FEED_TYPE:
                // A category position outside 0 to 2 adds no category parameter. Position 1 also
                // sends the user's department id as categoryId.
                switch (feedTypePosition) {
                    case 0:
                        params.put("category", "all");
                        break;
                    case 1:
                        params.put("category", "dept");
                        params.put("categoryId", String.valueOf(UserInfoManager.getInstance().getUserInfo().getDeptId()));
                        break;
                    case 2:
                        params.put("category", "relative");
                        break;
                }
                break;
            case FOLLOW_TYPE:
                params.put("category", "follow");
                // Example: FOLLOW_TYPE with position 2 sends category "follow" and the id of the
                // third follow group. The index must be valid in followGroupAdapter, or the lookup
                // fails.
                params.put("categoryId", String.valueOf(((FollowData) followGroupAdapter.getItem(feedTypePosition)).getId()));
                break;

        }
        msg.putInt("qz_id", UserInfoManager.getInstance().getQzId());
        params.put("crossSpaceId", UserInfoManager.getInstance().getQzId() + "");
        loadTask = MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(feedTypePosition, msg),
                ESNConstants.InvokeRequestCategory.AGGREGATION, ESNConstants.RequestInterface.INVOKE_FEED_GET_FEED_LIST_IN_QZ_24,
                params, this);
    }

    /**
     * The first call builds the popup with the category list and the follow-group list. Both use
     * this fragment as item listener, so onItemClick tells them apart by parent id. The follow
     * selection is cleared when the popup is built.
     */
    public void showFilterPopup(View target) {
        if (filterPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.feed_pop, null);

            ListView typeListView = (ListView) view.findViewById(R.id.feed_type_lv);
            typeListView.setAdapter(feedTypeAdapter);
            typeListView.setOnItemClickListener(this);
            feedTypeAdapter.setSelectedPosition(feedTypePosition);

            followGroupEntry = view.findViewById(R.id.tv_m_follow_group);
            // The follow-group heading is shown only when groups are already loaded.
            // handleFollowGroups updates it later, once followGroupEntry exists.
            if (followGroupAdapter.getCount() > 0) {
                followGroupEntry.setVisibility(View.VISIBLE);
            }

            ListView followGroupListView = (ListView) view.findViewById(R.id.follow_group_lv);
            followGroupAdapter.setSelectedIndex(-1);
            followGroupListView.setAdapter(followGroupAdapter);
            followGroupListView.setOnItemClickListener(this);

            // A full-screen, focusable popup. A background drawable is set so touches outside the
            // content and the back key can dismiss it, as PopupWindow needs on older platform
            // releases.
            filterPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            filterPopup.setBackgroundDrawable(new BitmapDrawable());
            //消失动画设置
            filterPopup.setAnimationStyle(R.style.create_pop_anim_shaixuan);
            // Touching the dimmed area dismisses the popup. Returning false lets the touch
            // continue to other handlers.
            view.findViewById(R.id.bg_zone).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    filterPopup.dismiss();
                    return false;
                }
            });
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            filterPopup.update();
        }
        if (filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else {
            // On API 24 the popup is placed with showAtLocation, just below the target in window
            // coordinates, instead of showAsDropDown. Example: a target at window y 100 with
            // height 56 puts the popup top at y 156.
            if (android.os.Build.VERSION.SDK_INT == 24) {
                int[] location = new int[2];
                target.getLocationInWindow(location);
                filterPopup.showAtLocation(target, Gravity.NO_GRAVITY, 0, location[1] + target.getHeight() + 0);
            } else {
                filterPopup.showAsDropDown(target, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches header and nav-bar clicks. The filter button anchors the popup to the nav
        // bar. The write button starts FeedOperateActivity with request 8193, which
        // onActivityResult turns into feedOperated.
        switch (v.getId()) {
            case R.id.multiLogin_item:
                startActivity(new Intent(getActivity(), ScanLoginManagerActivity.class));
                break;
            case R.id.nav_right_bt:
                showFilterPopup(navBar.getNavBar());
                break;
            case R.id.nav_right_bt2:
                Intent intent = new Intent(getActivity(), FeedOperateActivity.class);
                intent.putExtra("KEY_VIEW_MODE", 1);
                startActivityForResult(intent, 8193);
                break;
            case R.id.fr_search:
                startActivity(new Intent(getActivity(), FeedSearchActivity.class));
                break;
            case R.id.useless_layout:
                if (topicList != null && topicList.size() > 0) {
                    // The pager's current item is reduced modulo the topic count. Example: item 7
                    // with 3 topics selects topic 1. A topic with recommend type 40 opens a group
                    // card only when the user is not in it; every other topic opens topic detail
                    // with request code 4.
                    TopicInfo info = topicList.get(recommendPager.getCurrentItem() % topicList.size());
                    if (info.getRecommend_type() == 40) {
                        if (!info.is_inGroup()) {
                            Intent groupCardIntent = new Intent(getActivity(), GroupCardActivity.class);
                            groupCardIntent.putExtra("gid", info.getId()+"");
                            startActivity(groupCardIntent);
                        }
                    } else {
                        TopicDetailActivity.startTopicDetailForResult(getActivity(), info.getId(), info.getName(), info.getIs_subject() == 1, 4);
                    }
                }
                break;
        }
    }

    @Override
    public void showEmptyView() {
        // The empty layout is shown, but its emptyView is hidden while recommended topics exist,
        // since the header then has content.
        emptyLayout.setVisibility(View.VISIBLE);
        if (topicList != null && topicList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.feed_list:
                super.onItemClick(parent, view, position, id);
                break;
            case R.id.feed_type_lv:
                // Choosing a category persists it, moves the check mark, clears the follow
                // selection and reloads from the top. It then shows or hides the pinned area for
                // the new filter.
                feedRange = FeedRange.FEED_TYPE;
                feedTypePosition = position;
                SharedPreferencesUtil.saveInt(getActivity(), "sp_feed_type_position", feedTypePosition);
                feedTypeAdapter.setSelectedPosition(position);
                followGroupAdapter.setSelectedIndex(-1);
                loadFeeds(Integer.MAX_VALUE, Long.MAX_VALUE, true);
                filterPopup.dismiss();
                updateTopLayoutVisibility();
                break;
            case R.id.follow_group_lv:
                switch (view.getId()) {
                    case R.id.list_footer:
                        // The footer row of the follow list opens group management instead of
                        // selecting a filter.
                        startActivityForResult(new Intent(getActivity(), FollowGroupManagerActivity.class), followGroupRequestCode);
                        break;
                    default:
                        filterPopup.dismiss();
                        // Rows whose adapter id is below 0 are ignored. For a real group, the
                        // category check marks are cleared (-1) and the stored category is reset
                        // to 0, so a later updateQz or onCreate returns to "all".
                        if ((int) parent.getAdapter().getItemId(position) > -1) {
                            feedRange = FeedRange.FOLLOW_TYPE;
                            feedTypePosition = position;
                            FollowData group = (FollowData) parent.getAdapter().getItem(position);
                            feedTypeAdapter.setSelectedPosition(-1);
                            SharedPreferencesUtil.saveInt(getActivity(), "sp_feed_type_position", 0);
                            followGroupAdapter.setSelectedIndex(position);
                            loadFeeds(Integer.MAX_VALUE, Long.MAX_VALUE, true);
                            updateTopLayoutVisibility();
                        }
                        break;
                }
                break;
        }
    }

    private void updateTopLayoutVisibility() {
        // The pinned area belongs only to category 0; isShowTopJobs applies the same rule.
        if (feedRange == FeedRange.FEED_TYPE && feedTypePosition == 0) {
            topFeedLayout.setVisibility(View.VISIBLE);
        } else {
            topFeedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestInterface) {
        switch (requestInterface) {
            case INVOKE_FEED_GET_FEED_LIST_IN_QZ_24:
                break;
        }
    }

    @Override
    public void onPostExecute(final MAsyncTask.TaskMessage msg, final ESNConstants.RequestInterface requestInterface, final String result) {
        super.onPostExecute(msg, requestInterface, result);
        if (null != progressDialog) {
            progressDialog.dismissProgressDialog();
        }

        switch (requestInterface) {
            case INVOKE_FEED_GET_FEED_LIST_IN_QZ_24:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataObj = new JSONObject(result);
                            int error_code = dataObj.optInt("error_code", -1);
                            if (error_code == 0) {
                                int max_id = ((Bundle) msg.obj).getInt("max_id");
                                boolean isPullDown = ((Bundle) msg.obj).getBoolean("isPullDown");
                                List<BaseJob> jobs = new ArrayList<BaseJob>();
                                JSONArray array = dataObj.getJSONArray("data");

                                // The newest loaded feed is compared with the local cache to signal new feeds
                                if (max_id == Integer.MAX_VALUE && isPullDown && array.length() > 0) {
                                    JSONObject jsonObject1 = array.getJSONObject(0);
                                    final String fid = jsonObject1.getString("fid");
                                    // Only a first-page pull-down (max_id at the Integer.MAX_VALUE
                                    // sentinel) is checked. The newest fid from the server is
                                    // compared with the highest locally stored id for the same
                                    // type pair from getFeedTypes. The database query runs off the
                                    // main thread, and showSendStatus is posted back to it. fid must
                                    // parse as a decimal integer.
                                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            int local_id = FeedInfo.queryMaxId(getFeedTypes()[0], getFeedTypes()[1], Integer.MAX_VALUE);
                                            if (local_id < Integer.valueOf(fid)) {
                                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showSendStatus(1);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject no1 = array.getJSONObject(i);
                                    switch (no1.getInt("type")) {
                                        case 15:
                                            FeedData jobFeed = GsonUtils.toObject(no1.toString(), FeedData.class);
                                            jobs.add(jobFeed);
                                            break;
                                        case 65:
                                            Vote job = GsonUtils.toObject(no1.toString(), Vote.class);
                                            jobs.add(job);
                                            break;
                                        case 190:
                                            FeedLog jobDiary = GsonUtils.toObject(no1.toString(), FeedLog.class);
                                            jobs.add(jobDiary);
                                            break;
                                    }
                                }
                                handleLoadedFeeds((Bundle) msg.obj, jobs);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

        }
    }

    /**
     * Runs on the UI thread. It rebuilds the topic pages, then the pinned feeds, then the pinned
     * area. If the activity is gone while topics exist, it returns before the pinned part, leaving
     * topFeeds and the layout as they were.
     */
    private void renderRecommend(List<TopicInfo> topicInfos, final String feedList, boolean refreshMergeData) {
        if (recommendPager == null) {
            initRecommendHeader();
        }
        topicList = topicInfos;
        final List<View> pageViews = new ArrayList<View>();
        if (topicList == null || topicList.size() == 0) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            if (topicList != null && topicList.size() > 0) {
                // A single topic stops auto-scroll and puts the pager in single-page mode; two or
                // more topics start it. recommendAutoScroll records the choice for onResume.
                if (topicList.size() == 1) {
                    recommendPager.stopAutoScroll();
                    recommendPager.setSinglePage(true);
                    recommendAutoScroll = false;
                } else {
                    recommendPager.startAutoScroll();
                    recommendPager.setSinglePage(false);
                    recommendAutoScroll = true;
                }
                if (getActivity() == null) {
                    return;
                }
                for (int i = 0; i < topicList.size(); i++) {
                    View view = null;
                    TopicInfo info = topicList.get(i);
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_topic_feed_home, null);
                    ImageView item_topic_search_icon = (ImageView) view.findViewById(R.id.item_topic_search_icon);
                    TextView item_topic_search_content = (TextView) view.findViewById(R.id.item_topic_search_content);
                    TextView item_topic_search_speech = (TextView) view.findViewById(R.id.item_topic_search_speech);
                    TextView item_topic_search_read = (TextView) view.findViewById(R.id.item_topic_search_read);
                    TextView item_topic_search_title = (TextView) view.findViewById(R.id.item_topic_search_title);
                    // Each page's clickable area routes to onClick, which looks up the topic from
                    // the pager's current item rather than from this loop index.
                    view.findViewById(R.id.useless_layout).setOnClickListener(this);
                    ImageLoader.getInstance().displayImage(info.getLogo(), item_topic_search_icon, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                    item_topic_search_content.setText(info.getDesc());
                    // Group recommendations (type 40) show the plain name and leave the count
                    // fields as inflated. Topics show a formatted name, feed count and read count.
                    if (info.getRecommend_type() == 40) {
                        item_topic_search_title.setText(info.getName());
                    } else {
                        item_topic_search_title.setText(String.format(getString(R.string.topic_name), info.getName()));
                        item_topic_search_speech.setText(String.format(getString(R.string.topic_feed_count), String.valueOf(info.getFeed_count())));
                        item_topic_search_read.setText(String.format(getString(R.string.topic_read_count), String.valueOf(info.getRead_count())));
                    }
                    pageViews.add(view);
                }
                BannerPagerAdapter mAdapter = new BannerPagerAdapter(pageViews);
                recommendPager.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // Rebuilds one indicator per topic, with the first one selected, to match the new
                // adapter.
                fetchUserInfos(topicList);
                recommendPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        if (topicList.size() == 0) {
                            return;
                        }
                        RadioButton radioBtnLast = (RadioButton) recommendIndicators.getChildAt(indicatorPosition);
                        if (radioBtnLast != null) {
                            radioBtnLast.setButtonDrawable(R.drawable.shape_topic_remmond_indicator_normal);
                        }
                        // Example: 3 topics and page 4 select indicator 1 and reset indicator 0
                        // (page 3 modulo 3), then store 1 as indicatorPosition. The null checks
                        // cover indices beyond the indicator count.
                        RadioButton radioBtn = (RadioButton) recommendIndicators.getChildAt(arg0 % topicList.size());
                        if (radioBtn != null) {
                            radioBtn.setButtonDrawable(R.drawable.shape_topic_remmond_indicator_selected);
                        }
                        if (arg0 > 0) {
                            RadioButton radioBtnLast2 = (RadioButton) recommendIndicators.getChildAt((arg0 - 1) % topicList.size());
                            if (radioBtnLast2 != null) {
                                radioBtnLast2.setButtonDrawable(R.drawable.shape_topic_remmond_indicator_normal);
                            }
                        }
                        indicatorPosition = arg0 % topicList.size();
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
            }
        }
        // 置顶
        if (feedList != null) {
            try {
                // The list is cleared before parsing, so a JSONException part-way through leaves
                // only the items parsed so far. Each kept item is marked top with setTop(1).
                topFeeds.clear();
                JSONArray finalJsonArray = new JSONArray(feedList);
                for (int i = 0; i < finalJsonArray.length(); i++) {
                    JSONObject no = finalJsonArray.getJSONObject(i);
                    switch (no.getInt("type")) {
                        case 15:
                            FeedData job = GsonUtils.toObject(no.toString(), FeedData.class);
                            job.setTop(1);
                            topFeeds.add(job);
                            break;
                        case 65:
                            Vote job1 = GsonUtils.toObject(no.toString(), Vote.class);
                            job1.setTop(1);
                            topFeeds.add(job1);
                            break;
                        case 190:
                            FeedLog job2 = GsonUtils.toObject(no.toString(), FeedLog.class);
                            job2.setTop(1);
                            topFeeds.add(job2);
                            break;

                    }
                }
                // The database write gets its own copy, so later edits to topFeeds on the UI
                // thread do not change the list being written in the background.
                final List<BaseJob> topFeedsCopy = new ArrayList<BaseJob>(topFeeds);
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        FeedInfo.updateTop(topFeedsCopy);
                    }
                });

                // The adapter receives the live list, so later topFeeds edits in onJobHidden and
                // onJobDeleted are seen through it.
                adapter.setTopJobs(topFeeds);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (refreshMergeData) {
            fetchFeedSrl(topFeeds);
        } else {
            // When no rebuild is needed, the existing pinned views are only redrawn.
            if (topFeedLayout != null && topFeedLayout.getChildCount() > 0) {
                int childCount = topFeedLayout.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    topFeedLayout.getChildAt(index).invalidate();
                }
            }
        }
    }

    /**
     * Does nothing unless the filter is category 0. It always clears the pinned container and then
     * uses topFeeds' emptiness for visibility. Every caller here passes topFeeds itself as
     * feedList.
     */
    private void fetchFeedSrl(final List<BaseJob> feedList) {
        if (getActivity() == null)
            return;
        if (feedRange != FeedRange.FEED_TYPE || feedTypePosition != 0) {
            return;
        }
        topFeedLayout.removeAllViews();
        if (topFeeds == null || topFeeds.size() == 0) {
            topFeedLayout.setVisibility(View.GONE);
        } else {
            topFeedLayout.setVisibility(View.VISIBLE);
            if (feedList != null) {
                final LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Merged mode adds a single TopMergeView. Clicking it turns merging off and calls
                // this method again, which redraws the pinned area with one view per job.
                if (refreshOnPullDown) {
                    TopMergeView topMergeView = new TopMergeView(getActivity());
                    topMergeView.setFeeds(feedList);
                    topMergeView.setOnClickListener(new AntiFastClickListener() {
                        @Override
                        protected void onValidClick(View view) {
                            setRefreshOnPullDown(false);
                            fetchFeedSrl(feedList);
                        }
                    });
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, Util.dip2px(getContext(), 10), 0, 0);
                    topFeedLayout.addView(topMergeView, params);
                } else {
                    try {
                        if (getActivity() != null) {
                            // Before expanding, the list is stored under a key made of
                            // "show_merge_feed_data", the space id and the user id. Any exception,
                            // including a failed cast to Serializable, is ignored, and rendering
                            // continues.
                            CacheUtil.newInstance(getActivity()).put("show_merge_feed_data" + UserInfoManager.getInstance().getQzId() + UserInfoManager.getInstance().getMuserId(), (Serializable) feedList);
                        }
                    } catch (Exception e){

                    }
                    for (BaseJob data : feedList) {
                        ViewGroup rv = null;
                        // FeedData with at least one image uses FeedRecommendView; other FeedData
                        // uses FeedContentView. FeedLog opens a web page, and Vote opens
                        // VoteDetailActivity. Any other job type leaves rv null and is skipped.
                        if (data instanceof FeedData) {
                            if (data != null & data.getFiles() != null
                                    && data.getFiles().getImage() != null && data.getFiles().getImage().size() > 0) {
                                final FeedRecommendView feedItemView = new FeedRecommendView(getActivity());
                                feedItemView.setOnFeedClickedListener(this);
                                feedItemView.setFeed((FeedData) data);
                                final FeedData finalData = (FeedData) data;
                                feedItemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                                        intent.putExtra("KEY_FEED_DETAIL", finalData.toString());
                                        startActivityForResult(intent, feedDetailRequestCode);
                                    }
                                });
                                rv = feedItemView;
                            } else {
                                FeedContentView feedItemView = new FeedContentView(getActivity(), 0, true);
                                feedItemView.setOnFeedClickedListener(this);
                                // The content view's scroll callback moves the outer feed list to
                                // the position it asks for.
                                feedItemView.setFeed((FeedData) data, 0, new FeedAdapter.ScrollCallback() {
                                    @Override
                                    public void scrollTo(int position) {
                                        listView.getRefreshableView().setSelection(position);
                                    }
                                });
                                feedItemView.setOptionsHidden(false);
                                final FeedData finalData = (FeedData) data;
                                feedItemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                                        intent.putExtra("KEY_FEED_DETAIL", finalData.toString());
                                        startActivityForResult(intent, feedDetailRequestCode);
                                    }
                                });
                                rv = feedItemView;
                            }

                        } else if (data instanceof FeedLog) {
                            FeedView feedItemView = new FeedView(getActivity());
                            feedItemView.setOnFeedClickedListener(this);
                            feedItemView.setFeed((FeedLog) data);
                            final FeedLog finalData = (FeedLog) data;
                            feedItemView.setOnClickListener(new View.OnClickListener() {//日志详情
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                                    intent.putExtra("extra_nav_hidden_right", true);
                                    // The page address joins the constant with the access token,
                                    // the resource id and the login sn, then passes through
                                    // EncryptUtil.sortUrlWithKT before it is opened.
                                    intent.putExtra("url",
                                            EncryptUtil.sortUrlWithKT(ESNConstants.DIARY_DETAIL_URL + "?token=" + UserInfoManager.getInstance().getAccessToken()
                                                    + "&id=" + finalData.getResourceId() + "&sn=" + UserInfoManager.getInstance().getLoginInfo().getSn(),true));
                                    getActivity().startActivity(intent);
                                }
                            });
                            rv = feedItemView;
                        } else if (data instanceof Vote) {
                            FeedVoteView voteItemView = new FeedVoteView(inflater.getContext());
                            voteItemView.setOnVoteClickListener(this);
                            voteItemView.setVote((Vote) data);
                            final Vote finalData = (Vote) data;
                            voteItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), VoteDetailActivity.class);
                                    intent.putExtra("vote_id", finalData.getFid());
                                    startActivityForResult(intent, voteDetailRequestCode);
                                }
                            });
                            rv = voteItemView;
                        }
                        if (rv != null) {
                            // Each pinned view fills the width and sits 10dp below the previous
                            // one.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, Util.dip2px(getContext(), 10), 0, 0);
                            topFeedLayout.addView(rv, params);
                        }
                    }
                }
            }
        }
    }

    private void fetchUserInfos(List<TopicInfo> topicInfos) {
        // Removes old indicators and adds one RadioButton per topic, drawing only index 0 as
        // selected, each with a margin_8 right margin. onPageSelected later moves the selection.
        recommendIndicators.removeAllViews();
        for (int i = 0; i < topicInfos.size(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            if (i == 0) {
                radioButton.setButtonDrawable(R.drawable.shape_topic_remmond_indicator_selected);
            } else {
                radioButton.setButtonDrawable(R.drawable.shape_topic_remmond_indicator_normal);
            }
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.margin_8);
            recommendIndicators.addView(radioButton, layoutParams);
        }
    }

    public void onEventMainThread(HasLoginEvent event) {
        // Both the login event and the no-push event only re-evaluate the multi-login banner, run
        // on the activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMultiLoginView();
            }
        });
    }

    public void onEventMainThread(HasNopushEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMultiLoginView();
            }
        });
    }

    @Override
    public void onEventMainThread(EventFactory.Event event) {
        super.onEventMainThread(event);
        // Only modes 1 and 2 of a FailedFeedOrMemailEvent trigger showSendStatus(0).
        if (event.getMode() == 1 || event.getMode() == 2) {
            if (event instanceof FailedFeedOrMemailEvent) {
                showSendStatus(0);
            }
        }
    }

    @Override
    protected int[] getFeedTypes() {
        int[] typeInt = new int[2];
        typeInt[0] = -1;
        typeInt[1] = -1;
        switch (feedRange) {
            case FEED_TYPE:
                switch (feedTypePosition) {
                    case 0:
                        typeInt[1] = 0;
                        break;
                    case 1:
                        typeInt[1] = 2;
                        break;
                    case 2:
                        typeInt[1] = 1;
                        break;
                }
                break;
            case FOLLOW_TYPE:
                typeInt[0] = ((FollowData) followGroupAdapter.getItem(feedTypePosition)).getId();
                typeInt[1] = 3;
                break;
        }
        return typeInt;
    }

    /**
     * Works on a copy and removes groups with id 0, leaving the input list untouched. Null input
     * gives an empty list, so callers can pass a DataCache result directly.
     */
    private List<FollowData> filterFollowGroups(List<FollowData> followGroups) {
        List<FollowData> filteredFollowGroups;
        if (followGroups == null) {
            filteredFollowGroups = new ArrayList<FollowData>();
        } else {
            filteredFollowGroups = new ArrayList<FollowData>(followGroups);
            Iterator<FollowData> iterator = filteredFollowGroups.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == 0) {
                    iterator.remove();
                }
            }
        }
        return filteredFollowGroups;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is handled.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // 8193 is the request code used for FeedOperateActivity in onClick.
                case 8193:
                    feedOperated = true;
                    break;
                case followGroupRequestCode:
                    // Reloads from DataCache, not from the network. A null result becomes an empty
                    // adapter through filterFollowGroups.
                    List<FollowData> group = DataCache.getInstance().getFollowList(UserInfoManager.getInstance().getQzId());
                    followGroupAdapter.setData(filterFollowGroups(group));
                    int currentIndex = followGroupAdapter.getSelectedIndex();
                    // A set selection stays on its row after the list is reloaded. -1 (none)
                    // stays -1.
                    if (currentIndex != -1) {
                        followGroupAdapter.setSelectedIndex(currentIndex);
                    }
                    break;
                case feedDetailRequestCode:
                case voteDetailRequestCode:
                    // Returning from a pinned feed or vote detail reloads the list and the
                    // recommendations, so pinned items reflect changes made there.
                    super.onPullDownToRefresh(listView);
                    requestRecommendData();
                    break;
            }
        }
    }

    public String getQzName2() {
        return UserInfoManager.getInstance().getQzName();
    }

    @Override
    public boolean isShowActions() {
        // Admin actions appear only for admins on the "all" category; every other filter or user
        // gets false.
        return (UserInfoManager.getInstance().isAdmin() && feedRange == FeedRange.FEED_TYPE && feedTypePosition == 0);
    }

    @Override
    public boolean isShowTopJobs() {
        // Same filter rule that fetchFeedSrl and updateTopLayoutVisibility use for the pinned
        // area.
        return feedRange == FeedRange.FEED_TYPE && feedTypePosition == 0;
    }

    @Override
    public void onJobHidden(BaseJob job) {
        super.onJobHidden(job);
        if (job.isTop()) {
            topFeeds.add(0, job);
        } else {
            int index = -1;
            for (int i = 0; i < topFeeds.size(); i++) {
                BaseJob job1 = topFeeds.get(i);
                if (job.getId() == job1.getId()) {
                    index = i;
                }
            }
            if (index != -1) {
                topFeeds.remove(index);
            }
        }
        FeedInfo.updateTop(job);
        fetchFeedSrl(topFeeds);
        if (adapter.applyTopState(job)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onJobDeleted(BaseJob job) {
        super.onJobDeleted(job);
        // Removal uses equals on the job object, then the pinned area is rebuilt.
        topFeeds.remove(job);
        fetchFeedSrl(topFeeds);
    }

    @Override
    public void onPause() {
        // Stops voice playback and auto-scroll while the screen is not in front; onResume restarts
        // auto-scroll when there is more than one topic.
        super.onPause();
        VoicePlayView.VoiceControl.getInstance().stopVoice();
        if (recommendPager != null)
            recommendPager.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        // The pager is nulled here; renderRecommend calls initRecommendHeader, which finds it
        // again from the kept recommendView.
        if (recommendPager != null) {
            recommendPager.stopAutoScroll();
            recommendPager = null;
        }
        super.onDestroy();
    }

    @Override
    public FeedLoader createLoader(Context context, int type, long startTime, boolean isPullDown, int curPage, int qzId, int spaceId) {
        return new FeedLoader(getActivity(), type, startTime, isPullDown, curPage, getFeedTypes()[0], getFeedTypes()[1]);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only a load that starts at the top (startTime Long.MAX_VALUE) after FeedOperateActivity
        // returned takes effect. It scrolls to the first row after the headers when pinned feeds
        // exist, and clears the flag so it happens once.
        super.onLoadFinished(loader, data);
        if (((BaseFeedFragment2.FeedLoader) loader).getStartTime() == Long.MAX_VALUE) {
            if (feedOperated) {
                feedOperated = false;
                if (topFeeds != null && topFeeds.size() > 0) {
                    listView.getRefreshableView().setSelection(listView.getRefreshableView().getHeaderViewsCount());
                }
            }
        }
    }

    private boolean hasFeedTypes(){
        // Asks UserInfoManager whether the current space has types; this decides whether
        // feedTypeView is shown and whether the type list is requested.
        return UserInfoManager.getInstance().hasTypeInQz();
    }

    private enum FeedRange {
        FEED_TYPE, FOLLOW_TYPE
    }

    /**
     * Reads feed jobs from the local FeedInfo store on the loader's background thread.
     */
    static class FeedLoader extends BaseFeedFragment2.FeedLoader {

        public FeedLoader(Context context, int type, long startTime, boolean isPullDown, int curPage, int qzId, int spaceId) {
            super(context, type, startTime, isPullDown, curPage, qzId, spaceId);
        }

        @Override
        public Object loadInBackground() {
            return getJobs();
        }

        @Override
        public List<BaseJob> getJobs() {
            // spaceId here carries the code from getFeedTypes, so 3 means a follow group, which is
            // queried without the extra true argument.
            if (spaceId != 3) {
                return FeedInfo.queryJobList(qzId, spaceId, mStartTime, mMaxId, true);
            } else {
                return FeedInfo.queryJobList(qzId, spaceId, mStartTime, mMaxId);
            }
        }
    }

    /**
     * Lists the category names from the feed_categorys array. A selectedPosition of -1 shows no
     * check mark, and each setter call redraws the list.
     */
    class FeedTypeAdapter extends BaseAdapter {
        private String[] categoryNames;
        private int selectedPosition;

        private LayoutInflater inflater;

        public FeedTypeAdapter(Context context, int selectedPosition) {
            inflater = LayoutInflater.from(context);
            categoryNames = context.getResources().getStringArray(R.array.feed_categorys);
            this.selectedPosition = selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return categoryNames.length;
        }

        @Override
        public Object getItem(int position) {
            return getCategoryName(position);
        }

        public String getCategoryName(int position) {
            // Row 1 shows feed_type_dept_group instead of the array entry when getQunzuId returns
            // more than 0.
            if (position == 1 && UserInfoManager.getInstance().getQunzuId() > 0) {
                return getString(R.string.feed_type_dept_group);
            }
            return categoryNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        class FeedTypeHolder {
            ImageView checkIcon;
            TextView nameText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedTypeHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_feed_type, parent, false);
                holder = new FeedTypeHolder();
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_feed_type);
                convertView.setTag(holder);
            } else {
                holder = (FeedTypeHolder) convertView.getTag();
            }

            if (position == selectedPosition) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            holder.nameText.setText(getCategoryName(position));
            return convertView;
        }
    }

    /**
     * Rows use item_feed_type like the category list. selectedIndex -1 means no row is checked,
     * and setSelectedIndex redraws the list.
     */
    class FollowGroupAdapter extends CommonAdapter {

        private int selectedIndex;

        public FollowGroupAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }


        public void bindFollowGroup(ViewHolder holder, FollowData group, int position) {
            holder.setText(R.id.tv_feed_type, group.getName());
            // The check icon shows only on the row whose position equals selectedIndex; INVISIBLE
            // keeps the row layout stable.
            holder.setVisibility(R.id.iv_check, position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void convert(ViewHolder holder, Object group, int position) {
            // Items are cast to FollowData, so the adapter must only ever hold FollowData objects,
            // as setData always gives it here.
            bindFollowGroup(holder, (FollowData) group, position);
        }
    }

}
