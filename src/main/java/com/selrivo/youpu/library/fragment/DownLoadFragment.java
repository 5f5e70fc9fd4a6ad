/*
 * Shows the download transfer list as two sections: unfinished entries under a "downloading"
 * header and finished ones under a "success" header. startTask reads the stored rows from
 * TransportInfo. resetList groups them into sections, and addList copies the result into
 * downLoadDatas, the list the adapter draws. Progress from DownloadManager arrives in
 * onProgressUpdate and is reposted on EventBus. onEventMainThread then updates the matching entry.
 * Progress is written back to TransportInfo through updateInfo. Views are refreshed only by
 * handler message 1, which runs updateViewAfterStop. operateType picks the click behaviour: plain
 * list, delete selection or file choosing.
 */
package com.selrivo.youpu.library.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galderel.http.download.DownLoadData;
import com.galderel.http.download.DownloadManager;
import com.galderel.http.download.DownloadRunnable;
import com.galderel.http.download.listener.DownloadCallback;
import com.galderel.http.download.listener.DownloadProgressCallback;
import com.galderel.http.task.DownloadTask;
import com.selrivo.youpu.library.BaseFragment;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.TransportListActivity;
import com.selrivo.youpu.library.adapter.DownLoadAdapter;
import com.selrivo.youpu.library.events.DeleteDownloadEvent;
import com.selrivo.youpu.library.events.PublishDownProgressEvent;
import com.selrivo.youpu.library.utilties.FileIntent;
import com.selrivo.youpu.library.utilties.UtlsTools;
import com.galnovex.chaoke.base.esn.db.TransportInfo;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.DownloadUtil;
import com.galnovex.chaoke.base.esn.util.WeakHandler;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.SwipeListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DownLoadFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String STACK = DownLoadFragment.class.getSimpleName();                    //stack name

    /**
     * Working list rebuilt from scratch by each resetList call; it holds the header rows and the
     * sections in display order.
     */
    private final List<DownLoadData> dataList = Collections.synchronizedList(new ArrayList<DownLoadData>());

    private SwipeListView downloadList;                                    //下载列表
    private DownLoadAdapter mAdapter;
    private int[] pos = null;                                               //有headerpos0.1
    private View view;
    private TransportListActivity mActivity;
    private int operateType;                                                 //操作类型

    public TextView delete;                                                  //删除

    private EmptyView emptyView;

    /**
     * List shown by mAdapter; it is kept as the same object and only refilled by addList, because
     * the adapter holds this reference.
     */
    private List<DownLoadData> downLoadDatas = Collections.synchronizedList(new ArrayList<DownLoadData>());
    /**
     * Staging copy used by addList.
     */
    private List<DownLoadData> newList = Collections.synchronizedList(new ArrayList<DownLoadData>());

    private int progress = 0;

    /**
     * Guards updateInfo so that only one database write runs at a time; a write attempted while
     * another holds the lock is dropped.
     */
    ReentrantLock updateLock = new ReentrantLock();
    private DownloadCallback onDownloadingListener = new DownloadCallback() {
        @Override
        public void onDownloadSucc(DownloadRunnable runnable, File file) {
            // Toasts are skipped once the activity is finishing, as the result can arrive after
            // the screen has gone.
            if (!mActivity.isFinishing()) {
                UtlsTools.showLongToast(mContext, getString(R.string.download_success));
            }
        }

        @Override
        public void onDownloadFailed(DownloadRunnable runnable, int errorCode, String errorMsg) {
            if (!mActivity.isFinishing()) {
                UtlsTools.showLongToast(mContext, errorMsg);
            }
        }
    };
    private DownloadProgressCallback onDownloadProgressListener = new DownloadProgressCallback() {
        @Override
        public void onProgressUpdate(DownLoadData data, DownloadRunnable runnable, long transferedBytes, long totalBytes) {
            // Progress of a paused entry is neither stored nor published.
            if (!data.isPause()) {
                int progress = updateUI(data, transferedBytes, totalBytes);
                // Reposted on EventBus so that onEventMainThread applies it to the shown list on
                // the UI thread.
                EventBus.getDefault().post(new PublishDownProgressEvent(progress, data));
            }
        }
    };

    /**
     * 更新下载进度
     */
    private int updateUI(DownLoadData data, long c, long t) {
        // Stores the transferred byte count, then computes a 0–100 percent and stores it too.
        data.setCompeleteSize(c);
        // t / 100 is whole-number long division before it becomes a float: for t = 2050 and c =
        // 1025, totalSize = 20.0 and progress = (int)(1025 / 20.0) = 51.
        float totalSize = t / 100;
        progress = (int) (c / totalSize);
        data.setProgress(progress);
        // Reaching 100 writes the finished state to TransportInfo right away, keyed by file name.
        if (progress >= 100) {
            updateInfo(data.getSize(), 100, data.getFilename());
        }
        return progress;
    }

    /**
     * Target of handler message 1: it regroups downLoadDatas and then shows either the list or the
     * empty view.
     */
    private void updateViewAfterStop() {
        addList(resetList(downLoadDatas));
        // With nothing left, the delete button is hidden and the nav bar action goes back to its
        // multi-select label.
        if (downLoadDatas.size() == 0) {
            downloadList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            mActivity.mNavBar.setRightText(getString(R.string.multi_select));
        } else {
            downloadList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Locks the adapter so that the layout request and the notify call happen together.
            synchronized (mAdapter) {
                downloadList.requestLayout();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * No-op task handed to startDownload: it accepts every percent and reports id 0, because
     * progress is followed through onDownloadProgressListener instead.
     */
    private DownloadTask progressAware = new DownloadTask() {
        @Override
        public boolean setProgress(int percent) {
            return true;
        }

        @Override
        public boolean isCollected() {
            return false;
        }

        @Override
        public int getId() {
            return 0;
        }

        public View getWrappedView() {
            return null;
        }

        public void setVisibility(int visibility) {

        }
    };

    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            // Collects the ids of all checked entries and deletes each entry's file. A download
            // that is not finished is cancelled, but only when its file existed.
            if (v.getId() == R.id.delete) {
                String randomIds = "";
                for (int i = 0; i < downLoadDatas.size(); i++) {
                    if (downLoadDatas.get(i).isChecked()) {
                        DownLoadData data = downLoadDatas.get(i);
                        randomIds += data.getId() + ",";
                        File childFile = new File(getDownLoadDir(data), data.getFilename());
                        if (childFile.exists()){
                            childFile.delete();
                            if (data.getProgress() < 100) {
                                DownloadManager.getInstance(mContext).cancelTask(data.getRandomId(), data.getUrl());
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(randomIds)){
                    // The trailing comma is cut off before the bulk delete: ids 3 and 7 give
                    // "3,7," and then "3,7". When nothing is checked the string stays empty and no
                    // delete or reload happens.
                    TransportInfo.deleteAll(1, randomIds.substring(0, randomIds.lastIndexOf(",")));
                    // Reloads from the database, so the removed rows leave the list.
                    startTask();
                }
            }
        }
    };


    /**
     * Message 1 is the single refresh path; callers such as onEventMainThread post it instead of
     * touching views. The handler holds the fragment weakly.
     */
    private WeakHandler<DownLoadFragment> mHandler = new WeakHandler<DownLoadFragment>(this) {
        @Override
        protected void handleMessageWithRef(Message msg, @NonNull DownLoadFragment ref) {
            switch (msg.what) {
                case 1:
                    ref.updateViewAfterStop();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_download_list, null);
        EventBus.getDefault().register(this);
        operateType = getArguments().getInt(TransportListActivity.OPERATE_TYPE);
        delete = (TextView) view.findViewById(R.id.delete);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        downloadList = (SwipeListView) view.findViewById(R.id.list);
        mActivity = (TransportListActivity) getActivity();
        mAdapter = new DownLoadAdapter(downLoadDatas, mContext);
        downloadList.setAdapter(mAdapter);
        mAdapter.setOnDeleteListener(new DownLoadAdapter.onDeleteListener() {
            @Override
            public void onClick(int pos) {
                Log.i("Listener", "删除 pos" + pos);
                // The record is removed first. The file, the unfinished task and an emptied
                // directory are cleaned up after that, and then the list is reloaded.
                TransportInfo.delByRandomId(downLoadDatas.get(pos).getRandomId());
                DownLoadData data = downLoadDatas.get(pos);
                File file = new File(getDownLoadDir(data));
                File childFile = new File(getDownLoadDir(data), data.getFilename());
                if (childFile.exists()){
                    childFile.delete();
                    if (downLoadDatas.get(pos).getProgress() < 100) {
                        DownloadManager.getInstance(mContext).cancelTask(downLoadDatas.get(pos).getRandomId(), downLoadDatas.get(pos).getUrl());
                    }

                }
                // The download directory itself is deleted only when it is left with no files.
                if (file.isDirectory() && file.listFiles().length == 0){
                    file.delete();
                }
                startTask();
                // Closes the swiped-open row at the removed position.
                downloadList.hiddenRight(pos);
            }
        });
        delete.setOnClickListener(mAntiFastClickListener);
        downloadList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        downloadList.setOnItemClickListener(this);
        mAdapter.setOnDownistener(new DownLoadAdapter.onDownListener() {
            @Override
            public void onClick(boolean isAll, int pos) {
                Log.i("Listener", "点击暂停");
                // In the all-items path, the tapped entry's pause flag decides the direction.
                // Empty ids are passed to the manager instead of this entry's ids.
                if (isAll) {
                    downLoadDatas.get(pos).setIsPause(!downLoadDatas.get(pos).isPause());
                    if (downLoadDatas.get(pos).isPause()) {
                        DownloadManager.getInstance(mContext).pauseTask("", "");
                        // On pause, the current size and percent of every entry are written back
                        // so that they survive a restart.
                        for (int i = 0; i < downLoadDatas.size(); i++) {
                            DownLoadData data = downLoadDatas.get(i);
                            updateInfo(data.getCompeleteSize(), data.getProgress(), data.getFilename());
                        }
                    } else {
                        DownloadManager.getInstance(mContext).resumeTask("", "");
                    }
                } else {
                    // Single item: the pause flag is flipped. A pause stores the progress before
                    // the task is paused.
                    downLoadDatas.get(pos).setIsPause(!downLoadDatas.get(pos).isPause() ? true : false);
                    if (downLoadDatas.get(pos).isPause()) {
                        updateInfo(downLoadDatas.get(pos).getCompeleteSize(), downLoadDatas.get(pos).getProgress(), downLoadDatas.get(pos).getFilename());
                        DownloadManager.getInstance(mContext).pauseTask(downLoadDatas.get(pos).getRandomId(), downLoadDatas.get(pos).getUrl());
                    } else {
                        DownLoadData data = downLoadDatas.get(pos);
                        // Resuming reuses a task the manager still holds. Otherwise a new download
                        // starts into the entry's directory with this fragment's callbacks.
                        if (DownloadManager.getInstance(mContext).hasActiveTask(data.getRandomId(), data.getUrl())) {
                            DownloadManager.getInstance(mContext).resumeTask(downLoadDatas.get(pos).getRandomId(), downLoadDatas.get(pos).getUrl());
                        } else {
                            File targetFile = new File(getDownLoadDir(data), data.getFilename());
                            DownloadManager.getInstance(mContext)
                                    .startDownload(data.getType(), targetFile, data.getRandomId(), data.getUrl(), progressAware,
                                            onDownloadingListener, onDownloadProgressListener, data);
                        }
                    }
                }
                // Views are refreshed through the handler rather than directly.
                mHandler.sendEmptyMessage(1);
            }
        });
        return view;
    }

    /**
     * 获取下载路径
     *
     * @param data
     * @return
     */
    private String getDownLoadDir(DownLoadData data) {
        // Directory only; callers append the file name themselves.
        return DownloadUtil.getDownLoadPath(data);
    }

    /**
     * 进度
     *
     * @param totalSize
     * @param progress
     * @param expId
     */
    private void updateInfo(long totalSize, int progress, String expId) {
        // tryLock does not wait: if another update holds the lock, this one is skipped and the
        // stored value stays as it was. Failures are only printed.
        if (updateLock.tryLock()) {
            try {
                TransportInfo.updataInfos(totalSize, progress, expId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updateLock.unlock();
            }
        }
    }

    /**
     * 切换显示模式并清除选中状态
     *
     * @param type TransportListActivity.OPERATE_TYPE
     */
    public void selectOrNo(int type) {
        operateType = type;
        for (int i = 0; i < downLoadDatas.size(); i++) {
            // Checkboxes are shown in every mode except SHOW_LIST, and any earlier selection is
            // cleared.
            downLoadDatas.get(i).setIsShow(type != TransportListActivity.SHOW_LIST);
            downLoadDatas.get(i).setIsChecked(false);
        }
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void initData() {
    }


    /**
     * 启动task
     */
    private void startTask() {
        // Rows of kind 1 from TransportInfo are regrouped, copied into the shown list and then
        // redrawn.
        addList(resetList(TransportInfo.getInfos(1)));
        mHandler.sendEmptyMessage(1);
    }


    /**
     * EventBus calls onEvent on the posting thread. Each entry whose file name matches the event's
     * gets its record and file removed, and the list is reloaded.
     */
    public void onEvent(DeleteDownloadEvent downloadEvent) {
        DownLoadData downLoadData = downloadEvent.getDownLoadData();
        for (int i = 0; i < downLoadDatas.size(); i++) {
            if (downLoadData.getFilename().equals(downLoadDatas.get(i).getFilename())) {
                Log.i("Listener", "删除 pos" + i);
                TransportInfo.delByRandomId(downLoadDatas.get(i).getRandomId());
                DownLoadData data = downLoadDatas.get(i);
                File childFile = new File(getDownLoadDir(data), data.getFilename());
                if (childFile.exists()){
                    childFile.delete();
                    if (downLoadDatas.get(i).getProgress() < 100) {
                        DownloadManager.getInstance(mContext).cancelTask(downLoadDatas.get(i).getRandomId(), downLoadDatas.get(i).getUrl());
                    }

                }
                // Reloads and closes the swiped row for the matched index.
                startTask();
                downloadList.hiddenRight(i);
            }
        }
    }

    /**
     * EventBus calls this on the UI thread, as the list it changes is the one the adapter shows;
     * views are refreshed through the handler. Entries are matched by file name; an unknown one is
     * appended and the sections are rebuilt.
     */
    public void onEventMainThread(PublishDownProgressEvent progressEvent) {
        boolean iscontainer = false;
        DownLoadData downLoadData = progressEvent.getDownLoadData();
        // Only the first entry with a matching file name is updated.
        for (int i = 0; i < downLoadDatas.size(); i++) {
            if (downLoadData.getFilename().equals(downLoadDatas.get(i).getFilename())) {
                downLoadDatas.get(i).setProgress(progressEvent.getProgress());
                downLoadDatas.get(i).setIsPause(downLoadData.isPause());
                downLoadDatas.get(i).setCompeleteSize(downLoadData.getCompeleteSize());
                iscontainer = true;
                break;
            }
        }
        if (!iscontainer) {
            downLoadDatas.add(downLoadData);
            addList(resetList(downLoadDatas));
        } else {
            // A known entry that reaches 100 is written to TransportInfo as complete, with its
            // completed size as the total.
            if (progressEvent.getProgress() >= 100) {
                Log.i("UrlManager", downLoadData.getSize() + "id" + downLoadData.getId());
                updateInfo(downLoadData.getCompeleteSize(), 100, downLoadData.getFilename());
            }
        }
        mHandler.sendEmptyMessage(1);
    }


    /**
     * 用新数据替换当前列表
     *
     * @param datalist 新的数据
     */
    public synchronized void addList(List<DownLoadData> datalist) {
        // Copying into newList before clearing keeps the data when the argument is downLoadDatas
        // itself, which clear() would otherwise empty.
        newList.clear();
        newList.addAll(datalist);
        downLoadDatas.clear();
        downLoadDatas.addAll(newList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the list first here, once the activity exists and mActivity is set.
        startTask();
    }

    /**
     * Rebuilds dataList and returns the list to show: finished entries alone in CHOOSE_FILE mode,
     * otherwise both sections with headers. Exceptions are printed, and whatever was built so far
     * is returned.
     */
    public synchronized List<DownLoadData> resetList(List<DownLoadData> datalist) {
        // pos[0] is the index of the downloading header and pos[1] the index of the success
        // header; either stays 0 when its section is empty.
        pos = new int[2];
        List<DownLoadData> downloadOverList = new ArrayList<>();
        dataList.clear();
        try {
            ArrayList<DownLoadData> lists = (ArrayList<DownLoadData>) getArguments().getSerializable(TransportListActivity.SELECT_MODEL);
            for (int i = 0; i < datalist.size(); i++) {
                DownLoadData data = datalist.get(i);
                data.setIsShow(operateType != TransportListActivity.SHOW_LIST ? true : false);
                // Entries without a file name are left out of both sections.
                if (!TextUtils.isEmpty(data.getFilename())) {
                    if (data.getProgress() < 100) {
                        // Unfinished entries are de-duplicated by file name, and the first one
                        // seen is kept.
                        if (dataList.size() > 0) {
                            boolean isDisplay = false;
                            for (int j = 0; j < dataList.size(); j++) {
                                if (data.getFilename().equals(dataList.get(j).getFilename())) {
                                    isDisplay = true;
                                    break;
                                }
                            }
                            if (!isDisplay) {
                                dataList.add(data);
                            }
                        } else {
                            dataList.add(data);
                        }
                    } else {
                        // In CHOOSE_FILE mode, finished entries whose randomId is in the
                        // SELECT_MODEL argument list come back already checked.
                        if (operateType == TransportListActivity.CHOOSE_FILE && lists != null) {
                            for (DownLoadData data1 : lists) {
                                if (TextUtils.equals(data.getRandomId(), data1.getRandomId())) {
                                    data.setIsChecked(true);
                                }
                            }
                        }
                        downloadOverList.add(data);
                    }
                }
            }
            if (dataList.size() > 0) {
                // The downloading header is added only when the first row does not already start
                // with that header text. Its count covers the entries before the header is
                // inserted: three unfinished entries give a label ending "3)".
                if (dataList.get(0).getHeader() == null || TextUtils.isEmpty(dataList.get(0).getHeader()) || !"正在下载".equals(dataList.get(0).getHeader().substring(0, 4))) {
                    synchronized (dataList) {
                        pos[0] = 0;
                        dataList.add(0, new DownLoadData(true, getString(R.string.downloading2) + dataList.size() + ")"));
                    }
                }
            }
            if (downloadOverList.size() > 0) {
                // The success header goes after the downloading section, and pos[1] records its
                // index. With one header and three downloading rows it is 4.
                dataList.add(new DownLoadData(true, getString(R.string.download_success2) + downloadOverList.size() + ")"));
                pos[1] = dataList.size() - 1;
            }
            dataList.addAll(downloadOverList);
            // The header positions are handed to the list view along with the rebuilt rows.
            downloadList.isHiddenRight(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operateType == TransportListActivity.CHOOSE_FILE ? downloadOverList : dataList;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        DownLoadData data = downLoadDatas.get(position);
        // Delete mode flips the row's check and shows the delete button while at least one row is
        // checked.
        if (operateType == TransportListActivity.DELETE_FILE) {
            data.setIsChecked(!data.isChecked());
            boolean isChecked = false;
            for (int j = 0; j < downLoadDatas.size(); j++) {
                if (downLoadDatas.get(j).isChecked()) {
                    isChecked = true;
                    break;
                }
            }
            if (isChecked) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // Choose mode flips the check and reports the entry to mDataSelectListener.
            if (operateType == TransportListActivity.CHOOSE_FILE) {
                data.setIsChecked(data.isChecked() ? false : true);
                mDataSelectListener.selectChange(data);
                mAdapter.notifyDataSetChanged();
            } else {
                //list进度100则打开
                if (data.getProgress() >= 100){
                    String targetPath = getDownLoadDir(data) + "/" + data.getFilename();
                    Intent fileIntent = FileIntent.openFile(targetPath, data.getExtflag());
                    if (fileIntent != null) {
                        startActivity(fileIntent);
                    } else {
                        UtlsTools.showShortToast(mContext, getString(R.string.file_not_exist));
                    }
                }
            }
        }
    }
}
