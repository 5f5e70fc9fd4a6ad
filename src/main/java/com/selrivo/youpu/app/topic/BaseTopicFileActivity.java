/*
 * Shows a topic's files in a pull-to-refresh list, filling it from an in-memory cache or the local
 * database first and then from the server. init reads the topic id before loadCachedFiles and
 * loadPage decide between local rows and an MAsyncTask request. onPostExecute applies server
 * deletions, stores a first page locally and re-reads it, and updateList pushes the rows into the
 * adapter and writes the adapter's full list back to DataCache. Subclasses supply the views,
 * adapter, request, topic type and page size, and initViews runs before any load so the adapter
 * and empty view exist.
 */
package com.selrivo.youpu.app.topic;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.app.topic.db.TopicDao;
import com.selrivo.youpu.cache2.DataCache;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MemailFile;
import com.galnovex.chaoke.base.esn.vo.TopicFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTopicFileActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, MAsyncTask.OnTaskListener {
    /**
     * Read from the launching intent's "topic_id" extra; -1 when the extra is absent, and it is
     * sent to the DAO and server unchanged.
     */
    private int topicId;
    public abstract void initViews();
    public abstract CommonAdapter getAdapter2();
    public abstract PullToRefreshBase getRefreshView();
    public abstract View getEmptyView();
    public abstract ESNConstants.RequestInterface getRequestInterface();
    public abstract int getTopicType();
    public abstract int getPageSize();
    @Override
    protected void init(Bundle bundle) {
        initViews();
        topicId = getIntent().getIntExtra("topic_id", -1);
        loadCachedFiles();
    }
    /**
     * Cached rows are shown at once and followed by a network refresh; with no cache, loadPage(0,
     * false) tries the database before the network. The cache flag is true only for topic type 1.
     */
    private void loadCachedFiles() {
        List<MemailFile> cachedList = DataCache.getInstance().getTopicFiles(
                UserInfoManager.getInstance().getQzId(),
                topicId,
                getTopicType() == 1);
        if(cachedList != null && cachedList.size() > 0) {
            getAdapter2().setData(cachedList);
            loadPage(0, true);
        } else {
            loadPage(0, false);
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            loadPage(0, true);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The adapter count becomes the offset, and any nonzero offset makes loadPage send the
        // last displayed item's key as max_key, so the request continues from there.
        loadPage(getAdapter2().getCount(), true);
    }
    public void loadPage(int offset, boolean isRefresh) {
        // Only a first, non-refresh load reads the database; if it finds rows it shows them and
        // recurses once with isRefresh true, which skips this branch and reaches the network.
        if(isRefresh == false && offset == 0){
            List<MemailFile> topicFiles = TopicDao.queryFiles(
                    topicId,
                    Integer.MAX_VALUE,
                    getPageSize(),
                    getTopicType());
            if(topicFiles != null && topicFiles.size() > 0) {
                updateList(topicFiles, offset);   
                loadPage(0, true);
                return;
            }
        }
        
        Bundle data = new Bundle();
        Map<String, String> map = new HashMap<String, String>();
        data.putInt("position", offset);
        data.putBoolean("isrefresh", isRefresh);
        // For offset 0 the upper key is Integer.MAX_VALUE, meaning the newest page; high_key and
        // low_key report the key range already stored for this topic.
        map.put("max_key", offset == 0 ? String.valueOf(Integer.MAX_VALUE) : ((MemailFile) getAdapter2().getItem(getAdapter2().getCount() - 1)).getKey());
        map.put("high_key", String.valueOf(TopicDao.queryMaxKey(topicId, getTopicType())));
        map.put("low_key", String.valueOf(TopicDao.queryMinKey(topicId, getTopicType())));
        MAsyncTask.TaskMessage message = new MAsyncTask.TaskMessage(getPageSize(), data);

        map.put("count", getPageSize() + "");
        map.put("topic_id", topicId + "");

        MAsyncTask.invokeApi(message, ESNConstants.InvokeRequestCategory.TOPIC, getRequestInterface(), map, this);
    }
    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface) {
    }
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String result) {
        // The Bundle built in loadPage; its "position" decides whether the result replaces or
        // extends the list.
        Bundle data = (Bundle) message.obj;
        int offset = data.getInt("position");
        Jmodel jmodel = GsonUtils.getJmodel(result, new TypeToken<TopicFile>(){}.getType());
        if ("0".equals(jmodel.getError_code())) {
            TopicFile file = (TopicFile) jmodel.getData();
            List<MemailFile> topicFiles = file.getFileList();
            List<String> delList = file.getDelList();
            // Deletions are applied before saving, so the first-page re-query below no longer
            // returns removed files.
            if(delList != null && delList.size() > 0) {
                TopicDao.deleteFiles(getTopicType(), delList, topicId);
            }
            // A first page is saved and then re-read from the database, so the list shows the
            // merged local rows; later pages are appended straight from the response without being
            // saved.
            if(offset == 0) {
                TopicDao.saveFiles(getTopicType(), topicFiles,-1, topicId);
                topicFiles = TopicDao.queryFiles(topicId, Integer.MAX_VALUE, getPageSize(), getTopicType());
                updateList(topicFiles, offset);                
            } else {
                updateList(topicFiles, offset);
            }
        }
        // Runs on success and on error, so the refresh indicator always stops.
        HttpResultUtil.showErrorByTipLevel(this, jmodel);
        if(getRefreshView() != null) {
            getRefreshView().onRefreshComplete();            
        }
    }

    private void updateList(final List list, final int position) {
        // The empty view appears only when the first page is empty; an empty later page leaves the
        // current list visible.
        if(position == 0 && (list == null || list.size() == 0)) {
            getEmptyView().setVisibility(View.VISIBLE);
        } else {
            getEmptyView().setVisibility(View.GONE);            
        }
        // Posted to the calling thread's looper, so the adapter changes after this callback
        // returns; the whole adapter list, not just this page, is then cached for the next
        // loadCachedFiles.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (position == 0) {
                    getAdapter2().setData(list);
                } else {
                    getAdapter2().addData(list);
                }
                if(getRefreshView() != null) {
                    getRefreshView().onRefreshComplete();                    
                }
                DataCache.getInstance().saveTopicFiles(UserInfoManager.getInstance().getQzId(),
                        topicId, 
                        getAdapter2().getData(), 
                        getTopicType() == 1 ? true : false);
            }
        });
    }

}
