/*
 * Lets the user pick a topic from a hot-topic list or from keyword search results, and returns the
 * chosen name to the caller as the "KEY_MODEL_TOPIC" result extra. The search box listener
 * switches one pull-to-refresh list between two adapters, based on whether the keyword went from
 * empty to non-empty or back. Hot topics are shown from DataCache first and then fetched again
 * from the network. Both requests come back through onPostExecute. The Bundle attached to each
 * request carries the offset and keyword, so the reply can be routed and stale search replies
 * dropped.
 */
package com.selrivo.youpu.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.view.SearchView;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;

import java.util.HashMap;
import java.util.List;

public class HotTopicSelectActivity extends MFragmentActivity2 {
    private PullToRefreshListView topicListView;
    private SearchView searchView;
    private String keyword;
    private TopicAdapter topicAdapter;
    private TopicAdapter searchAdapter;
    private View headerView;
    private View hotTopicEmptyView;
    private TextView createTopicText;
    /**
     * Space whose topics are listed and searched; it comes from the "crossSpaceId" intent extra
     * and falls back to the user's own getQzId().
     */
    private int crossSpaceId;
    private final int TYPE_HOT = 1;
    private final int TYPE_SEARCH = 2;
    /**
     * Decides whether pulls reload hot topics or re-run or extend the search; it is kept in step
     * with the adapter that is attached.
     */
    private int listMode = TYPE_HOT;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_hot_topic);
        crossSpaceId = getIntent().getIntExtra("crossSpaceId", UserInfoManager.getInstance().getQzId());
        initViews();
        loadHotTopics(0, false);
    }

    void initViews() {
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setCancelBtnVisibility(View.VISIBLE);
        searchView.setSearchListener(new SearchView.SearchListener() {
            // Snapshot of whether the box was empty just before this edit; onQueryChanged compares
            // it with the new text to detect the empty/non-empty transitions.
            boolean wasKeywordEmpty;
            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int before, int count) {
                wasKeywordEmpty = TextUtils.isEmpty(s.toString());
            }
            @Override
            public void onSearchCleared() {
                Util.hideInputMethod(HotTopicSelectActivity.this);
                finish();
            }
            @Override
            public void onFocusChanged(View v, boolean b) {
            }
            @Override
            public void onTextChanged2(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void onDelayedSearch(String query) {
            }
            @Override
            public void onSearchSubmitted(String s) {
                if(!TextUtils.isEmpty(s)){
                    searchTopics(0, s);
                }
            }
            @Override
            public void onQueryChanged(String s) {
                // Stored on the activity so that later pulls, the create-topic header and the
                // stale-reply check in onPostExecute all use the latest text.
                keyword = s.toString();
                String newKeyword = "# "+keyword+" #";
                // Empty to non-empty: enter search mode, where only pull-up (load more) is
                // allowed. The span is applied to "# keyword #" before the create-topic prefix is
                // inserted at 0. Because the span is exclusive at its start, the prefix stays
                // uncoloured and only the hashtag turns blue.
                if(wasKeywordEmpty && !TextUtils.isEmpty(keyword)){
                    listMode = TYPE_SEARCH;
                    topicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    SpannableStringBuilder addStr = new  SpannableStringBuilder(newKeyword);
                    addStr.setSpan(new ForegroundColorSpan(Color.rgb(0, 147, 255)), 0, addStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    addStr.insert(0,getString(R.string.topic_create));
                    createTopicText.setText(addStr);
                    // The adapter is detached before the header is added and re-set afterwards.
                    // ListView on older Android versions only accepts addHeaderView before
                    // setAdapter.
                    topicListView.setAdapter(null);
                    topicListView.getRefreshableView().addHeaderView(headerView);
                    topicListView.setAdapter(searchAdapter);
                    //隐藏最热话题提示
                    hotTopicEmptyView.setVisibility(View.GONE);
                }else if (!wasKeywordEmpty && (keyword == null || keyword.length() == 0)) {
                    // 清除已显示列表数据,设置为热门话题列表
                    listMode = TYPE_HOT;
                    // Non-empty to empty: back to hot mode with pull-down refresh only, and the
                    // create-topic header is removed.
                    topicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    topicListView.setAdapter(null);
                    topicListView.getRefreshableView().removeHeaderView(headerView);
                    topicListView.setAdapter(topicAdapter);
                    hotTopicEmptyView.setVisibility(View.VISIBLE);
                }else{
                    // Typing within a non-empty keyword only refreshes the header text; the mode
                    // and adapter stay as they are.
                    SpannableStringBuilder addStr = new  SpannableStringBuilder(newKeyword);
                    addStr.setSpan(new ForegroundColorSpan(Color.rgb(0, 147, 255)), 0, addStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    addStr.insert(0,getString(R.string.topic_create));
                    createTopicText.setText(addStr);
                }
                //查询
                if(!TextUtils.isEmpty(keyword)){
                    // Every non-empty edit starts a fresh search at offset 0, which replaces
                    // searchAdapter's data when the reply arrives.
                    searchTopics(0, keyword);
                }else{
                    // With an empty box, hot topics are only re-requested if none were ever
                    // loaded; otherwise the existing list is just reattached.
                    if(topicAdapter.getCount() == 0){
                        loadHotTopics(0, false);
                    }else{
                        topicListView.setAdapter(topicAdapter);
                    }
                }
            }
        });
        //最热话题视图
        hotTopicEmptyView = findViewById(R.id.tv_hot);
        topicListView = (PullToRefreshListView) findViewById(R.id.xListView);
        topicAdapter = new TopicAdapter(this, R.layout.item_topic);
        searchAdapter = new TopicAdapter(this, R.layout.item_topic);
        // The header is inflated against the list but not attached (false). It is only attached
        // while in search mode.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_topic_create,topicListView.getRefreshableView(),false);
        createTopicText = (TextView) headerView.findViewById(R.id.tv_topic_create);
        headerView.findViewById(R.id.lt_topic_create).setOnClickListener(clickListener);
        topicListView.setAdapter(topicAdapter);
        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Util.hideInputMethod(HotTopicSelectActivity.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Util.hideInputMethod(HotTopicSelectActivity.this);
                String label = DateUtils.formatDateTime(
                        HotTopicSelectActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // In hot mode with data already loaded, no request is sent. onRefreshComplete is
                // posted so that it runs after this refresh callback has returned.
                if(listMode == TYPE_HOT){
                    if(topicAdapter.getCount() == 0){
                        loadHotTopics(0, false);
                    }else{
                        topicListView.setAdapter(topicAdapter);
                        topicListView.post(new Runnable() {
                            @Override
                            public void run() {
                                topicListView.onRefreshComplete();
                            }
                        });
                    }
                }else{
                    // In search mode, a pull-down restarts the search from the first page with the
                    // current keyword.
                    searchTopics(0,keyword);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Util.hideInputMethod(HotTopicSelectActivity.this);
                String label = DateUtils.formatDateTime(
                        HotTopicSelectActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if(listMode == TYPE_SEARCH){
                    // The current item count is used as the offset: with 30 results shown,
                    // searchTopics computes page ceil(30/30)+1 = 2.
                    searchTopics(searchAdapter.getCount(),keyword);
                }
                // The refresh indicator is stopped after one second whatever the mode, so it does
                // not depend on a reply arriving.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topicListView.onRefreshComplete();
                    }
                }, 1000);

            }
        });
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The item is read from the list's own adapter rather than topicAdapter or
                // searchAdapter, so the position, which includes header rows, maps to the right
                // topic.
                intent.putExtra("KEY_MODEL_TOPIC", ((TopicInfo)parent.getAdapter().getItem(position)).getName());
                setResult(RESULT_OK, intent);
                Util.hideInputMethod(HotTopicSelectActivity.this);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The cancelled result is set before super.onBackPressed finishes the activity, so the
        // caller sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        Util.hideInputMethod(HotTopicSelectActivity.this);
        finish();
    }

    /**
     * count is the number of items already shown. fromSmartCache marks the network call made after
     * cached data was displayed. A call with (0, false) that finds cached topics shows them at
     * once and then calls itself with (0, true). That second call skips the cache branch, so the
     * recursion stops after one step. With no cache, it falls through to a single network request.
     */
    public void loadHotTopics(int count, boolean fromSmartCache) {
        if (count == 0 && !fromSmartCache) {
            List<TopicInfo> topicInfos = DataCache.getInstance().getTopics(crossSpaceId, 1);
            if (topicInfos != null) {
                updateList(topicInfos, count, 0);
                //已显示缓存，再从网络加载一次
                loadHotTopics(0, true);
                return;
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("count", "30");
        // Page is derived from the offset with a page size of 30: 0 gives page 1, 30 gives page 2
        // and 31 gives page 3.
        int page = (int) Math.ceil(count / 30.0f) + 1;
        Bundle url_message = new Bundle();
        // The Bundle rides along with the request and comes back in onPostExecute. "type" is
        // stamped onto each returned TopicInfo, "count" selects replace versus append, and "page"
        // decides whether the topics are written to MailDb.
        url_message.putInt("type", 1);
        url_message.putBoolean("isRefresh", fromSmartCache);
        url_message.putInt("count", count);
        url_message.putInt("page", page);
        params.put("crossSpaceId",crossSpaceId+"");
        MAsyncTask.invokeApi(new TaskMessage(0, url_message), ESNConstants.InvokeRequestCategory.TOPIC,
                ESNConstants.RequestInterface.INVOKE_TOPIC_GET_HOT_TOPIC, params, this);
    }

    /**
     * Search request for key at offset count with a page size of 30. The keyword and offset are
     * echoed in the Bundle so the reply can be matched against what the user is typing now.
     */
    private void searchTopics(int count, String key) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keywords", key);
        params.put("crossSpaceId",crossSpaceId+"");
        params.put("count", "30");
        int page = (int) Math.ceil(count / 30.0f) + 1;
        params.put("page", page+"");
        Bundle url_message = new Bundle();
        url_message.putInt("count", count);
        url_message.putString("keywords", key);
        MAsyncTask.invokeApi(new TaskMessage(0, url_message), ESNConstants.InvokeRequestCategory.TOPIC,
                ESNConstants.RequestInterface.INVOKE_TOPIC_SEARCH_TOPIC, params, this);
    }

    @Override
    public void onPreExecute(TaskMessage tm, ESNConstants.RequestInterface requestInterface) {
    }

    @Override
    public void onPostExecute(TaskMessage tm, ESNConstants.RequestInterface requestInterface, String result) {
        // The refresh indicator is stopped for every reply, including failed and stale ones.
        topicListView.onRefreshComplete();
        Bundle bundle = (Bundle) tm.obj;
        final int count = bundle.getInt("count");
        switch (requestInterface) {
            case INVOKE_TOPIC_GET_HOT_TOPIC:
                int page = bundle.getInt("page");
                int type = bundle.getInt("type");
                Jmodel jmodel = GsonUtils.getJmodel(result, new com.google.gson.reflect.TypeToken<List<TopicInfo>>() {
                }.getType());
                // Only a "0" error code counts as success. Topics are written to MailDb only for
                // page 1. The list is then updated and the cache overwritten with whatever data
                // came back, so an empty reply also replaces the cache.
                if ("0".equals(jmodel.getError_code())) {
                    final List<TopicInfo> topic = (List<TopicInfo>) jmodel.getData();
                    if (topic != null && topic.size() > 0) {
                        for (TopicInfo topicInfo:topic){
                            topicInfo.setType(type);
                        }
                        if(page == 1){
                            MailDb.getInstance().createBatch(topic, new TopicInfo());
                        }
                    }
                    updateList(topic, count, 0);
                    //缓存数据
                    DataCache.getInstance().putTopics(crossSpaceId,1,topic);
                }
                // Runs after both success and failure; the error-level handling is left to
                // HttpResultUtil.
                HttpResultUtil.showErrorByTipLevel(HotTopicSelectActivity.this,jmodel);
                break;
            case INVOKE_TOPIC_SEARCH_TOPIC:
                final Jmodel jResult = GsonUtils.getJmodel(result,new com.google.gson.reflect.TypeToken<List<TopicInfo>>(){}.getType());
                if ("0".equals(jResult.getError_code())) {

                    String keywords = bundle.getString("keywords");
                    // A reply whose keyword no longer matches the search box, or that arrives
                    // after the box was cleared, is discarded. This keeps a slow earlier search
                    // from overwriting newer results.
                    if(TextUtils.isEmpty(keyword) || !keyword.equals(keywords)){
                        return;
                    }
                    final List<TopicInfo> topic = (List<TopicInfo>) jResult.getData();
                    // Offset 0 means a new search: the highlight keyword and data are replaced.
                    // Any other offset appends the next page.
                    if(count == 0){
                        searchAdapter.setKeyword(keywords);
                        searchAdapter.setData(topic);
                    }else{
                        searchAdapter.addData(topic);
                    }
                }
                batchError(jResult);
                break;
        }
    }

    // listType 0 为热门话题列表，1 为搜索列表；count 为 0 时替换数据，否则追加
    private void updateList(final List<TopicInfo> topics,final int count, final int listType) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                topicListView.onRefreshComplete();
                if(count == 0){
                    if(listType == 0){
                        topicAdapter.setData(topics);
                    }else{
                        searchAdapter.setData(topics);
                    }
                }else{
                    if(listType == 0){
                        topicAdapter.addData(topics);
                    }else{
                        searchAdapter.addData(topics);
                    }
                }
            }
        });
    }

    private class TopicAdapter extends CommonAdapter {
        /**
         * Text to highlight in titles. It is set only when a search starts at offset 0, so the
         * hot-topic adapter never highlights.
         */
        private String keyword;

        public TopicAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void convert(ViewHolder helper, Object item, int position) {
            bindView(helper,(TopicInfo) item,position);
        }

        public void bindView(ViewHolder helper,TopicInfo topic, int pos) {
            helper.setImageByUrl(R.id.item_topic_search_icon, topic.getLogo(),
                    ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
            // The title is wrapped in '#'. A match is highlighted only when it starts after index
            // 0. Index 0 is always '#', so keywords that begin with '#' are never coloured.
            // Example: name "travel" and keyword "av" give "#travel#", start 3, span 3 to 5.
            String topicTitle = "#"+topic.getName()+"#";
            SpannableStringBuilder addStr = new  SpannableStringBuilder(topicTitle);
            if(!TextUtils.isEmpty(keyword)){
                int start = topicTitle.indexOf(keyword);
                if(start > 0){
                    addStr.setSpan(new ForegroundColorSpan(Color.rgb(0, 147, 255)), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            helper.setText(R.id.item_topic_search_title, addStr);
            // The description row is hidden for an empty description. Because views are recycled,
            // it must be made visible again in the other branch.
            if (!TextUtils.isEmpty(topic.getDesc())) {
                helper.getView(R.id.item_topic_search_content).setVisibility(View.VISIBLE);
                helper.setText(R.id.item_topic_search_content, topic.getDesc());
            }else{
                helper.getView(R.id.item_topic_search_content).setVisibility(View.GONE);

            }
            helper.setText(R.id.item_topic_search_speech, Util.formatCount(topic.getFeed_count()));
            helper.setText(R.id.item_topic_search_read,Util.formatCount(topic.getRead_count()));
        }
    }

    //创建话题
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.lt_topic_create:
                    Intent intent = new Intent();
                    // Returns the raw search text as the topic name, so the caller receives a
                    // topic that may not exist yet.
                    intent.putExtra("KEY_MODEL_TOPIC", keyword);
                    setResult(RESULT_OK, intent);
                    Util.hideInputMethod(HotTopicSelectActivity.this);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
