/*
 * Lists topics of one category in a pull-to-refresh swipe list inside TopicListActivity. The
 * "topic_type" argument picks the row layout, the request (1 hot, 2 newest, 3 to 5 my topics) and
 * whether the swipe-to-delete button is reachable, which happens only for type 3. Loading runs
 * initData, then loadLocalTopics with database rows, then loadTopics, which shows DataCache
 * content before requesting the server. onPostExecute stores page 1 in MailDb and offset-0 results
 * in DataCache, and updateList replaces or appends adapter data. Scrolling down hides the activity
 * header and returning to the top shows it, while a confirmed delete calls the server and reloads
 * from offset 0.
 */
package com.selrivo.youpu.app.topic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.BaseViewFragment;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.feed.type.data.TypeModel;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DensityUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.SwipeListView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListFragment extends BaseViewFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, MAsyncTask.OnTaskListener {
    private PullToRefreshListView listView;
    private TopicListAdapter adapter;
    private View emptyView;
    /**
     * Default used when the fragment has no arguments, giving the newest-topics list.
     */
    private int topicType = 2;
    private int pageState = 0;
    private boolean isLoading = false;
    /**
     * Set once a downward scroll has been seen; only then does reaching the top show the header
     * again.
     */
    private boolean hasScrolledDown;
    private int currentLastPosition;
    /**
     * Last visible position captured when a touch scroll starts, the baseline onScroll compares
     * against.
     */
    private int lastScrollPosition;

    /**
     * The bundle is read in initData for "topic_type".
     */
    public static TopicListFragment newInstance(Bundle data) {
        TopicListFragment topicListFragment = new TopicListFragment();
        topicListFragment.setArguments(data);
        return topicListFragment;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_topic, null, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // The header hides when the last visible row passes the baseline from touch start while
        // the first row is off screen, e.g. baseline 7, onScroll reports last 9 and first 2; it
        // shows again at first row 0 after a downward scroll.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    lastScrollPosition = view.getLastVisiblePosition();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentLastPosition = view.getLastVisiblePosition();
                if (currentLastPosition > lastScrollPosition && firstVisibleItem > 0) {
                    hasScrolledDown = true;
                    ((TopicListActivity) getActivity()).toggleHeader(false);
                } else if (firstVisibleItem == 0 && hasScrolledDown == true) {
                    ((TopicListActivity) getActivity()).toggleHeader(true);
                }
            }
        });
        return view;
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            topicType = getArguments().getInt("topic_type");
        }
        // The adapter is built only while attached, because the layout setup and the adapter need
        // the activity and context.
        if (isAdded()) {
            int layoutId = R.layout.item_topic;
            // Every type except 3 hides the swipe area, so the delete button is reachable only in
            // that list.
            if (topicType != 3) {
                ((SwipeListView) listView.getRefreshableView()).setHiddenRight(true);
            }
            // Type 2 uses the recommend layout with 5dp dividers between rows.
            if (topicType == 2) {// 最新话题
                layoutId = R.layout.item_topic_recommend;
                ((SwipeListView) listView.getRefreshableView()).setDividerHeight(DensityUtils.dipTopx(getContext(), 5.0F));
            }
            adapter = new TopicListAdapter(getActivity(), layoutId);
            listView.setAdapter(adapter);
            loadLocalTopics();
        }
    }

    /**
     * Takes the same path as the first load: cached topics first, then the network.
     */
    public void reload() {
        loadTopics(0, false);
    }

    private void loadLocalTopics() {
        // Rows for this type, ordered by key, are shown immediately; loadTopics(0, false) may swap
        // in DataCache content and always ends in a server request.
        String sql = "select * from topicinfo where type = " + topicType + " order by key"; // 查询
        List<TopicInfo> list = MailDb.getInstance().queryObjcet(TopicInfo.class, sql);
        adapter.setData(list);
        loadTopics(0, false);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view's own adapter is queried, so the click position resolves in the indexing
        // the list itself uses, including any header views.
        TopicInfo topicInfo = (TopicInfo) listView.getRefreshableView().getAdapter().getItem(position);
        // Opens the detail screen for a result with request code 3, passing whether is_subject is
        // above 0.
        TopicDetailActivity.startTopicDetailForResult(getActivity(), topicInfo.getId(), topicInfo.getName(),
                topicInfo.getIs_subject() > 0 ? true : false, 3);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadTopics(0, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Hot topics are not paged: pulling up reloads from offset 0, and loadTopics drops page
        // and key for this type anyway.
        if (topicType == 1) {
            loadTopics(0, true);
        } else {
            loadTopics(adapter.getCount(), true);
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface) {
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String result) {
        switch (requestInterface) {
        case INVOKE_TOPIC_GET_NEW_TOPIC: // 最新话题
        case INVOKE_TOPIC_GET_HOT_TOPIC: // 热门话题
        case INVOKE_TOPIC_GET_MY_TOPIC: // 我的话题
            Bundle data = (Bundle) message.obj;
            // "count" carries the offset passed to loadTopics, not a size.
            final int offset = data.getInt("count");
            int page = data.getInt("page");
            int type = data.getInt("type");
            Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<List<TopicInfo>>() {
            }.getType());
            if ("0".equals(jmodel.getError_code())) {
                List<TopicInfo> mailInfos = (List<TopicInfo>) jmodel.getData();
                if (mailInfos != null && mailInfos.size() > 0) {
                    for (TopicInfo topicInfo : mailInfos) {
                        // Stamping the list type lets loadLocalTopics find these rows with its
                        // type filter.
                        topicInfo.setType(type);
                    }

                    // Only page 1 is written to the database.
                    if (page == 1) {
                        MailDb.getInstance().createBatch(mailInfos, new TopicInfo());
                    }
                }
                updateList(mailInfos, offset);

                // Only offset-0 results go to DataCache, which loadTopics reads on the next
                // non-refresh first load.
                if (offset == 0) {
                    DataCache.getInstance().putTopics(UserInfoManager.getInstance().getQzId(), topicType, mailInfos);
                }
            } else {
                // On error only the refresh indicator stops; the list keeps its data.
                listView.onRefreshComplete();
            }
            HttpResultUtil.showErrorByTipLevel(getActivity(), jmodel);
            break;
        }
    }

    private class TopicListAdapter extends CommonAdapter {
        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            bindItem(holder, (TopicInfo) item, position);
        }

        public TopicListAdapter(Context mContext, int layoutId) {
            super(mContext, layoutId);
        }

        public void bindItem(ViewHolder holder, TopicInfo item, int position) {
            holder.setImageByUrl(R.id.item_topic_search_icon, item.getLogo(),
                    ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
            // The title is shown wrapped in # marks.
            holder.setText(R.id.item_topic_search_title, "#" + item.getName() + "#");
            if (!TextUtils.isEmpty(item.getDesc())) {
                holder.getView(R.id.item_topic_search_content).setVisibility(View.VISIBLE);
                holder.setText(R.id.item_topic_search_content, item.getDesc());
            } else {
                holder.getView(R.id.item_topic_search_content).setVisibility(View.GONE);
            }
            // Type 2 always hides the description, even when one exists, and shows
            // v_topic_traslate only for items not recommended.
            if (topicType == 2) { // 最新话题
                holder.getView(R.id.item_topic_search_content).setVisibility(View.GONE);
                if (item.getIs_recommend() == 1) {
                    holder.getView(R.id.v_topic_traslate).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.v_topic_traslate).setVisibility(View.VISIBLE);
                }
            }
            holder.setText(R.id.item_topic_search_speech, Util.formatCount(item.getFeed_count()));
            holder.setText(R.id.item_topic_search_read, Util.formatCount(item.getRead_count()));
            // The row position is stored as the delete button's tag on every bind, since rows are
            // recycled, and is read back when the dialog is confirmed.
            holder.getView(R.id.wipe_ope_2_tv).setOnClickListener(clickListener);
            holder.getView(R.id.wipe_ope_2_tv).setTag(position);
        }
    }

    /**
     * Delete asks for confirmation first; on OK it reads the position from the tag at that moment,
     * sends the topic id and member id to the delete API, and on success closes the swiped row and
     * reloads from offset 0.
     */
    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(final View v) {
            switch (v.getId()) {
            case R.id.wipe_ope_2_tv:
                new CustomDialog.Builder(getContext()).setMessage(getString(R.string.feed_topic_confirm_delete))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final int position = (Integer) v.getTag();
                                TopicInfo topicInfo = (TopicInfo) adapter.getItem(position);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("topicId", "" + topicInfo.getId());
                                map.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
                                NewRequestModel newRequestModel = new NewRequestModel(ESNConstants.URL_INVOKE
                                        + ESNConstants.RequestInterface.INVOKE_TOPIC_DELTOPIC.getValue(), map);
                                MAsyncTask.doGet(newRequestModel, new CommonDataParser(new TypeToken<List<TypeModel>>() {
                                }.getType()), new MAsyncTask.NewOnTaskListener() {
                                    @Override
                                    public void onPostExecute(MAsyncTask.TaskMessage message,
                                            ESNConstants.RequestInterface requestInterface, Object result) {
                                        handleDelete(message, requestInterface, (Jmodel) result);
                                    }

                                    @Override
                                    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface) {
                                    }

                                    public void handleDelete(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface,
                                            Jmodel jObjectData) {
                                        // The tip is shown before the result code is checked, so
                                        // errors surface even when nothing is deleted.
                                        HttpResultUtil.showErrorByTipLevel(getContext(), jObjectData);
                                        if ("0".equals(jObjectData.getError_code())) {
                                            // 删除成功
                                            ((SwipeListView) listView.getRefreshableView()).hiddenRight(position);
                                            loadTopics(0, true);
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton(android.R.string.cancel, null).create().show();
                break;
            }

        }
    };

    public void loadTopics(int offset, boolean isRefresh) {
        // Only a first non-refresh load consults DataCache; any non-null list, even an empty one,
        // is shown before a single recursive call with isRefresh true reaches the network.
        if (offset == 0 && isRefresh == false) {
            List<TopicInfo> topicInfoList = DataCache.getInstance().getTopics(UserInfoManager.getInstance().getQzId(), topicType);
            if (topicInfoList != null) {
                updateList(topicInfoList, offset);
                loadTopics(0, true);
                return;
            }
        }

        Map<String, String> map = new HashMap<String, String>();
        // Page size is fixed at 20: offset 0 gives page 1, offset 20 gives ceil(1.0)+1 = 2, and
        // offset 25 gives ceil(1.25)+1 = 3.
        int page = (int) Math.ceil(offset / 20f) + 1;
        map.put("page", String.valueOf(page));
        map.put("count", String.valueOf(20));
        map.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        map.put("crossSpaceId", String.valueOf(UserInfoManager.getInstance().getQzId()));
        String key = "";
        // Later pages continue from the last shown item's key; page 1 uses the current time in
        // milliseconds, and an empty item key is not sent.
        if (adapter.getData() != null && adapter.getData().size() > 0 && page > 1) {
            key = ((TopicInfo) adapter.getData().get(adapter.getCount() - 1)).getKey();
        } else {
            key = String.valueOf(System.currentTimeMillis());
        }
        if (!TextUtils.isEmpty(key)) {
            map.put("key", key);
        }
        ESNConstants.RequestInterface url = null;
        switch (topicType) {
        case 1:// 热门话题
            // Hot topics clear every parameter set above and send only crossSpaceId.
            map.clear();
            map.put("crossSpaceId", "" + String.valueOf(UserInfoManager.getInstance().getQzId()));
            url = ESNConstants.RequestInterface.INVOKE_TOPIC_GET_HOT_TOPIC;
            break;

        case 2: // 最新话题
            url = ESNConstants.RequestInterface.INVOKE_TOPIC_GET_NEW_TOPIC;
            break;

        case 3:
        case 4:
        case 5:
            // 我的话题：3、4、5 分别对应请求类型 0、1、2
            map.put("type", topicType == 3 ? "0" : (topicType == 4 ? "1" : "2"));
            url = ESNConstants.RequestInterface.INVOKE_TOPIC_GET_MY_TOPIC;
            break;
        }
        // This Bundle comes back as message.obj in onPostExecute, which reads type, count (the
        // offset) and page from it.
        Bundle data = new Bundle();
        data.putInt("type", topicType);
        data.putBoolean("isRefresh", isRefresh);
        data.putInt("count", offset);
        data.putInt("page", page);
        MAsyncTask.TaskMessage message = new MAsyncTask.TaskMessage(0, data);
        MAsyncTask.invokeApi(message, ESNConstants.InvokeRequestCategory.TOPIC, url, map, this);
    }

    private void updateList(final List<TopicInfo> mailInfos, final int offset) {
        // The empty view appears only when the first page is empty; the adapter change is posted
        // to the calling thread's looper, replacing the data at offset 0 and appending otherwise.
        if (offset == 0 && (mailInfos == null || mailInfos.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                if (offset == 0) {
                    adapter.setData(mailInfos);
                } else {
                    adapter.addData(mailInfos);
                }
            }
        });
    }

}
