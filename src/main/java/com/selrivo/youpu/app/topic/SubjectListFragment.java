/*
 * Shows the user's list of subject topics and lets them reorder it by dragging and save the new
 * order. The list is filled from a per-user cache first and then from the server. initData builds
 * the adapter and starts loading, and onPostExecute handles both the list reply and the save-order
 * reply. showTopics passes each result to the adapter. The topics field keeps the last list
 * received from the server, and dragging only works after setEditMode(true).
 */
package com.selrivo.youpu.app.topic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.mobeta.android.dslv.DragSortListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.BaseViewFragment;
import com.selrivo.youpu.cache2.DataCache;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectListFragment extends BaseViewFragment implements AdapterView.OnItemClickListener, MAsyncTask.OnTaskListener {

    /**
     * Drag starts off in createView and afterwards only setEditMode changes it.
     */
    private DragSortListView listView;
    private View              emptyView;
    private SubjectAdapter  adapter;
    /**
     * Set only from a successful list reply, and passed to the host activity's updateRightNav
     * after that reply and after a successful sort.
     */
    private List<TopicInfo> topics;
    // 拖动监听
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

                                        @Override
                                        public void drop(int from, int to) {
                                            // The row is removed and then inserted again, so the
                                            // target index counts positions after the removal:
                                            // with A,B,C, drop(0, 2) first leaves B,C and then
                                            // inserts A at 2, giving B,C,A.
                                            TopicInfo item = (TopicInfo) adapter.getItem(from);
                                            adapter.removeTopic(item);
                                            adapter.insertTopic(item, to);
                                        }
                                    };

    public static SubjectListFragment newInstance(Bundle bundle) {
        SubjectListFragment fragment = new SubjectListFragment();
        // Storing the bundle as arguments lets the framework restore it when it recreates the
        // fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_subject, null, false);
        listView = (DragSortListView) v.findViewById(R.id.lv_subject);
        emptyView = v.findViewById(R.id.empty);
        listView.setOnItemClickListener(this);
        listView.setDropListener(dropListener);
        listView.setDragEnabled(false);
        return v;
    }

    @Override
    public void initData() {
        // When the fragment is not attached, nothing is built and adapter stays null, so later
        // calls that use it need an attached fragment.
        if (isAdded()) {
            adapter = new SubjectAdapter(getActivity(), R.layout.item_topic);
            listView.setAdapter(adapter);
            adapter.setEditable(false);
            // Passing count 0 and isRefresh false lets the cached list appear before the server
            // reply.
            loadTopics(0, false);
        }
    }

    /**
     * Works like the first load, so a cached list is shown again before fresh data arrives.
     */
    public void refresh() {
        loadTopics(0, false);
    }

    /**
     * A null topic triggers a full reload. Otherwise the first row with the same id is updated in
     * place, and nothing happens if no row matches.
     */
    public void updateTopic(TopicInfo topicInfo) {
        if (topicInfo == null) {
            refresh();
            return;
        }
        if (adapter != null && adapter.getData() != null) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (((TopicInfo) adapter.getData().get(i)).getId() == topicInfo.getId()) {
                    adapter.refreshTopic(topicInfo, i);
                    return;
                }
            }
        }
    }

    /**
     * On a first load (count 0, not refresh), a cache hit is shown at once and then one server
     * fetch follows with isRefresh true, so the cache is skipped and the recursion stops after one
     * step. A cache miss, or any other call, goes straight to the server.
     */
    private void loadTopics(int count, boolean isRefresh) {
        if (count == 0 && !isRefresh) {
            // The cache key is the current user's qz id and the constant 6, and putTopics in
            // onPostExecute uses the same pair.
            List<TopicInfo> cachTopics = DataCache.getInstance().getTopics(UserInfoManager.getInstance().getQzId(),
                    6);
            if (cachTopics != null) {
                showTopics(cachTopics, count);
                loadTopics(0, true);
                return;
            }
        }
        // The list request sends no parameters. count and isRefresh travel in the task bundle, so
        // onPostExecute can read count back.
        Map<String, String> parameters = new HashMap<String, String>();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRefresh", isRefresh);
        bundle.putInt("count", count);
        MAsyncTask.TaskMessage message = new MAsyncTask.TaskMessage(0, bundle);
        MAsyncTask.invokeApi(message, ESNConstants.InvokeRequestCategory.TOPIC,
                ESNConstants.RequestInterface.INVOKE_TOPIC_GET_SUBJECT_LIST, parameters, this);
    }

    /**
     * The empty view shows only for a first page (count 0) with no topics. Any other count appends
     * to the rows that are already there instead of replacing them.
     */
    private void showTopics(final List topics, final int count) {
        if (count == 0 && (topics == null || topics.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The adapter change is posted to a handler on the calling thread's looper, so it runs
        // after the current message rather than inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (count == 0) {
                    adapter.setData(topics);
                } else {
                    adapter.addData(topics);
                }
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicInfo topicInfo = (TopicInfo) adapter.getItem(position);
        // Opens the detail screen for the tapped topic's id and name, as a screen that returns a
        // result.
        TopicDetailActivity.startTopicDetailForResultFrom(getActivity(), topicInfo.getId(), topicInfo.getName(), true,
                2, 2);
    }

    /**
     * Binds TopicInfo rows and adds an editable flag that shows or hides the drag handle on every
     * row.
     */
    private class SubjectAdapter extends CommonAdapter {

        private boolean editable;

        public SubjectAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
        }

        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            bindView(holder, (TopicInfo) item, position);
        }

        public void bindView(ViewHolder holder, TopicInfo item, int position) {
            holder.setImageByUrl(R.id.item_topic_search_icon, item.getLogo(), ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
            // The topic name is wrapped in # on both sides, e.g. "news" shows as #news#.
            holder.setText(R.id.item_topic_search_title, "#" + item.getName() + "#");
            // The description view is hidden when the text is empty, so rows without a description
            // take up less height.
            if (!TextUtils.isEmpty(item.getDesc())) {
                holder.getView(R.id.item_topic_search_content).setVisibility(View.VISIBLE);
                holder.setText(R.id.item_topic_search_content, item.getDesc());
            } else {
                holder.getView(R.id.item_topic_search_content).setVisibility(View.GONE);
            }
            holder.setText(R.id.item_topic_search_speech, Util.formatCount(item.getFeed_count()));
            holder.setText(R.id.item_topic_search_read, Util.formatCount(item.getRead_count()));
            ImageView drag = (ImageView) holder.getView(R.id.item_topic_search_right);
            // The handle icon is set each time a row is bound because rows are recycled between
            // positions.
            if (editable) {
                drag.setVisibility(View.VISIBLE);
                drag.setImageResource(R.drawable.user_myqz_drag);
            } else {
                drag.setVisibility(View.GONE);
            }
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
            notifyDataSetChanged();
        }

        public void removeTopic(TopicInfo item) {
            getData().remove(item);
            notifyDataSetChanged();
        }

        public void insertTopic(TopicInfo item, int to) {
            getData().add(to, item);
            notifyDataSetChanged();
        }

        /**
         * Updates the existing row object rather than replacing it. It copies the description and
         * logo, takes the feed count from the given item's speech count, and adds one to the
         * stored read count, so 10 becomes 11.
         */
        public void refreshTopic(TopicInfo item, int position) {
            TopicInfo topicInfo = (TopicInfo) getData().get(position);
            topicInfo.setDesc(item.getDesc());
            topicInfo.setFeed_count(item.getSpeech_count());
            topicInfo.setRead_count(topicInfo.getRead_count() + 1);
            topicInfo.setLogo(item.getLogo());
            notifyDataSetChanged();
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
        Jmodel<List<TopicInfo>> jmodel = null;
        // Both request types report back here, and the interface enum decides how the result is
        // parsed.
        switch (requestInterface) {
            case INVOKE_TOPIC_SORT_SUBJECT:
                jmodel = GsonUtils.getJmodel(result, null);
                // After a save succeeds, the nav is updated, the list is fetched from the server
                // again, and edit mode is turned off.
                if ("0".equals(jmodel.getError_code())) {
                    if (isAdded()) {
                        ((TopicListActivity) getActivity()).updateRightNav(topics);
                    }
                    loadTopics(0, true);
                    setEditMode(false);
                }
                break;
            case INVOKE_TOPIC_GET_SUBJECT_LIST:
                jmodel = GsonUtils.getJmodel(result, new TypeToken<List<TopicInfo>>() {

                }.getType());
                if ("0".equals(jmodel.getError_code())) {
                    // count is read from the bundle that loadTopics attached to the task message.
                    int count = ((Bundle) taskMessage.obj).getInt("count");
                    topics = jmodel.getData();
                    if (isAdded()) {
                        ((TopicListActivity) getActivity()).updateRightNav(topics);
                    }
                    showTopics(topics, count);
                    // The fresh list is written under the same key that loadTopics reads, so the
                    // next first load starts from it.
                    DataCache.getInstance().putTopics(UserInfoManager.getInstance().getQzId(),
                            6, topics);
                }
                break;
        }
        // jmodel is set for either known request type, so its result goes to the tip-level error
        // display whether or not the call succeeded.
        if (jmodel != null) {
            HttpResultUtil.showErrorByTipLevel(getActivity(), jmodel);
        }
    }

    /**
     * The drag handles on the rows and drag on the list are switched together, so the two stay in
     * step.
     */
    public void setEditMode(boolean editable) {
        adapter.setEditable(editable);
        listView.setDragEnabled(editable);
    }

    /**
     * Sends the current adapter order as ids joined by commas. An empty or null list sends
     * nothing.
     */
    public void saveSort() {
        adapter.setEditable(true);
        if (adapter != null) {
            List<TopicInfo> list = adapter.getData();
            if (list != null && list.size() > 0) {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    ids.append(list.get(i).getId() + ",");
                }
                Map<String, String> paramters = new HashMap<String, String>();
                // The trailing comma is dropped, so ids 5 then 9 build "5,9," and send "5,9". The
                // size check above keeps this from running on an empty builder.
                paramters.put("ids", ids.deleteCharAt(ids.length() - 1).toString());
                MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOPIC,
                        ESNConstants.RequestInterface.INVOKE_TOPIC_SORT_SUBJECT, paramters, this);
            }
        }
    }



}
