/*
 * Drives a paged feed list through one support-library loader, whose id comes from the subclass.
 * Pull-down, pull-up, posted-feed events and activity results become argument bundles that start a
 * fetch through startLoader or restart that loader. handleLoadedFeeds keeps only the ids in a
 * fetched page that are above its lower bound and stores them through FeedInfo on a pool thread.
 * It then restarts the loader so the list is read back from the database. onLoadFinished replaces
 * or appends the adapter's jobs, then asks for SRL counters and user info, which onPostExecute
 * merges back into those jobs in place. The bundle keys "max_id", "min_id", "start_time",
 * "need_refresh" and "no_read_num" carry state between these steps.
 */
package com.selrivo.youpu.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.events.PostedFeedOrMemailEvent;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.JobQueueAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.BaseFeedStatus;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.FeedLog;
import com.galnovex.chaoke.base.esn.vo.FeedSrl;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.chaoke.base.esn.vo.VoteStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFeedFragment2<L extends BaseFeedFragment2.FeedLoader> extends
        BaseFeedFragment implements LoaderManager.LoaderCallbacks<Object>, MAsyncTask.OnTaskListener {

    /**
     * Fixed when the fragment is built; every initLoader and restartLoader call in this class uses
     * it, so the subclass must return a stable id.
     */
    private int loaderId;

    /**
     * Base for the subclass loaders: it passes the paging values to JobQueueAsyncTaskLoader, keeps
     * two extra ints, and lets getJobs supply the actual query.
     */
    protected static abstract class FeedLoader extends JobQueueAsyncTaskLoader {

        /**
         * onCreateLoader fills these from getFeedTypes()[0] and getFeedTypes()[1].
         */
        protected int qzId, spaceId;

        public FeedLoader(Context context, int moreId, long startTime,
                          boolean needRefresh, int noReadNum, int qzId, int spaceId) {
            super(context, moreId, startTime, needRefresh, noReadNum);
            this.qzId = qzId;
            this.spaceId = spaceId;
        }

        @Override
        public Object loadInBackground() {
            // Runs on the loader's background thread; onLoadFinished casts the returned Object
            // back to List<BaseJob>.
            return getJobs();
        }

        public abstract List<BaseJob> getJobs();

    }

    public BaseFeedFragment2() {
        super();
        // getLoaderId is called from this constructor, so its result must not depend on subclass
        // fields, which are not yet initialised at this point.
        loaderId = getLoaderId();
    }

    /**
     * 刷新微博列表
     */
    protected void refreshFeeds() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("need_refresh", true);
        // initLoader reuses an existing loader with this id and ignores the new bundle, so only a
        // freshly created loader sees need_refresh true.
        getLoaderManager().initLoader(loaderId, arguments, this);
    }

    /**
     * 重新加载微博内容
     */
    protected void reloadFeeds() {
        // Null args make onCreateLoader fall back to max_id and start_time at their MAX_VALUE
        // defaults with need_refresh false, so onLoadFinished replaces the whole list.
        restartLoader(null);
    }

    protected void loadFeeds(int moreId, long startTime, boolean need_refresh) {
        Bundle args = new Bundle();
        args.putInt("max_id", moreId);// 根据最后一条微博ID来加载
        args.putLong("start_time", startTime);
        args.putBoolean("need_refresh", need_refresh);
        // Any start time other than Long.MAX_VALUE makes onLoadFinished append the result instead
        // of replacing the list.
        restartLoader(args);
    }

    protected void restartLoader(Bundle args) {
        // Skipped while detached, because getLoaderManager needs a host activity.
        if (getActivity() != null) {
            getLoaderManager().restartLoader(loaderId, args, this);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Requests the range from the id FeedInfo reports for these feed types up to
        // Integer.MAX_VALUE, with start time Long.MAX_VALUE, so the reload replaces the list.
        int moreId = FeedInfo.queryMaxId(getFeedTypes()[0], getFeedTypes()[1], Integer.MAX_VALUE);
        loadFeedRange(moreId, Integer.MAX_VALUE, Long.MAX_VALUE, true);// 最新更新
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        super.onPullUpToRefresh(refreshView);
        int moreId;
        long startTime;
        // With nothing shown yet, a pull-up behaves like a pull-down, except that isPullDown is
        // false.
        if (adapter.getJobs() == null || adapter.getJobs().size() == 0) {
            moreId = FeedInfo.queryMaxId(getFeedTypes()[0], getFeedTypes()[1], Integer.MAX_VALUE);
            startTime = Long.MAX_VALUE;
            loadFeedRange(moreId, Integer.MAX_VALUE, startTime, false);// 加载最新微博
        } else {
            // The last shown job sets where the next page starts: FeedData and FeedLog use getId,
            // Vote uses getFid, and anything else uses 0. The same rule appears in onPostExecute,
            // handleLoadedFeeds and fetchFeedSrl.
            BaseJob job = adapter.getJobs().get(adapter.getJobs().size() - 1);
            if (job instanceof FeedData) {
                moreId = job.getId();
            } else if (job instanceof FeedLog) {
                moreId = job.getId();
            } else if (job instanceof Vote) {
                moreId = ((Vote) job).getFid();
            } else {
                moreId = 0;
            }
            // A moreId above -1 (0 included) sends a range fetch through startLoader, bounded
            // above by the feed id. A negative one skips the fetch and only re-reads through the
            // loader from that id and creation time, which appends.
            if (job.getMoreId() > -1) {
                startTime = job.getCreated();
                loadFeedRange(FeedInfo.queryMaxId(getFeedTypes()[0], getFeedTypes()[1], moreId), moreId,
                        startTime, false);
            } else {
                Bundle args = new Bundle();
                args.putInt("max_id", moreId);// 根据最后一条微博ID来加载
                args.putLong("start_time", job.getCreated());
                getLoaderManager().restartLoader(loaderId, args, this);
            }
        }
    }

    /**
     * moreId goes in as both "min_id" and "moreid". Example: moreId 100 and maxId 200 give min_id
     * 100 and max_id 200, and handleLoadedFeeds later keeps only ids above 100.
     */
    protected void loadFeedRange(int moreId, int maxId, long startTime, boolean isPullDown) {
        Bundle args = new Bundle();
        args.putInt("min_id", moreId);
        args.putInt("max_id", maxId);
        args.putLong("start_time", startTime);
        args.putInt("moreid", moreId);
        args.putBoolean("isPullDown", isPullDown);
        startLoader(moreId, maxId, args);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
                              ESNConstants.RequestInterface requestInterface, String result) {
        // Only JSONException is caught here; a missing error_code reads as -1 and is treated as
        // failure.
        try {
            JSONObject jobj = null;
            JSONArray array = null;
            switch (requestInterface) {
                case INVOKE_FEED_GETSRL_24:
                    jobj = new JSONObject(result);
                    if (jobj.optInt("error_code", -1) == 0) {
                        List<BaseFeedStatus> fedlist = new ArrayList<BaseFeedStatus>();
                        array = jobj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            // Type 65 items become VoteStatus and all others FeedSrl; the casts
                            // below rely on Vote jobs meeting VoteStatus entries and FeedData or
                            // FeedLog jobs meeting FeedSrl entries.
                            if (json.optInt("type") == 65) {
                                VoteStatus data = GsonUtils.toObject(json.toString(), VoteStatus.class);
                                fedlist.add(data);
                            } else {
                                FeedSrl status = GsonUtils.toObject(json.toString(), FeedSrl.class);
                                fedlist.add(status);
                            }
                        }
                        if (fedlist.size() == 0) {
                            return;
                        } else {
                            // The counters are stored before the visible jobs are patched.
                            FeedInfo.updateSrl(fedlist);
                            List<BaseJob> resourceList = adapter.getJobs();
                            // 界面数据SRL统计更新
                            if (resourceList != null) {
                                // preJob is the last job still in the list, so that a removed
                                // job's moreId can be handed to the job above it.
                                BaseJob preJob = null;
                                for (Iterator<BaseJob> iterator = resourceList
                                        .iterator(); iterator.hasNext(); ) {
                                    BaseJob job = iterator.next();
                                    int fid;
                                    if (job instanceof FeedData) {
                                        fid = job.getId();
                                    } else if (job instanceof FeedLog) {
                                        fid = job.getId();
                                    } else if (job instanceof Vote) {
                                        fid = ((Vote) job).getFid();
                                    } else {
                                        fid = 0;
                                    }
                                    // A status that is not deleted updates the job, and the
                                    // continue goes on scanning the remaining statuses; a deleted
                                    // one removes the job and breaks out of this loop.
                                    for (Iterator<BaseFeedStatus> iterator2 = fedlist.iterator(); iterator2.hasNext(); ) {
                                        BaseFeedStatus data = iterator2.next();
                                        if (fid != data.getId()) {
                                            continue;
                                        }
                                        try {
                                            // A status with delete 0 only refreshes counters; any
                                            // other value drops the matching job from the list.
                                            if (data.getDelete() == 0) {
                                                if (job instanceof FeedData) {
                                                    ((FeedData) job).setLikeNum(((FeedSrl) data)
                                                            .getLike());
                                                    ((FeedData) job).setLike(((FeedSrl) data)
                                                            .getHasLiked());
                                                    ((FeedData) job).setRNum(((FeedSrl) data)
                                                            .getReply());
                                                    ((FeedData) job).setSNum(((FeedSrl) data)
                                                            .getShare());
                                                } else if (job instanceof FeedLog) {
                                                    ((FeedLog) job).setLikeNum(((FeedSrl) data)
                                                            .getLike());
                                                    ((FeedLog) job).setLike(((FeedSrl) data)
                                                            .getHasLiked());
                                                    ((FeedLog) job).setUnlikeNum(((FeedSrl) data)
                                                            .getUnlikeNum());
                                                    ((FeedLog) job).setHasUnLike(((FeedSrl) data)
                                                            .getHasUnLike());
                                                    ((FeedLog) job).setRNum(((FeedSrl) data)
                                                            .getReply());
                                                } else if (job instanceof Vote) {
                                                    ((Vote) job).setVote_total(String.valueOf(((VoteStatus) data).getVoteTotal()));
                                                    ((Vote) job).setIsjoined(String.valueOf(((VoteStatus) data).getIsJoined()));
                                                    ((Vote) job).setJoinNum(String.valueOf(((VoteStatus) data).getJoinNum()));
                                                    ((Vote) job).setOptionlist(((VoteStatus) data).getOptionList());
                                                }
                                                continue;
                                            }
                                            // 更新前置微博moreid为当前数据moreid
                                            if (preJob != null) {
                                                // Hands the removed job's moreId to the previous
                                                // job, so the paging marker is not lost along with
                                                // the row.
                                                preJob.setMoreId(job.getMoreId());
                                            }
                                            iterator.remove();
                                            // Keeps preJob on the previous survivor. Example: with
                                            // A, B and C where B is deleted, A takes B's moreId,
                                            // and preJob is still A when C is visited.
                                            job = preJob;
                                        } finally {
                                            // In finally, so a matched status leaves fedlist even
                                            // if one of the casts above throws; each status is
                                            // applied at most once.
                                            iterator2.remove();
                                        }
                                        break;
                                    }
                                    // 更新前置微博
                                    preJob = job;
                                }
                                // The empty state is rechecked because deletions may have emptied
                                // the list.
                                adapter.notifyDataSetChanged();
                                updateEmptyState();
                            }
                        }
                    }
                    break;
                case INVOKE_USER_GET_USER_INFOS_IN_QZ:
                    jobj = new JSONObject(result);
                    if (jobj.optInt("error_code", -1) == 0) {
                        array = jobj.getJSONArray("data");
                        List<UserData> userlist = new ArrayList<UserData>();
                        for (int i = 0; i < array.length(); i++) {
                            UserData ud = UserData.newInstance(array.getJSONObject(i));
                            userlist.add(ud);
                        }
                        if (userlist.size() == 0) {
                            return;
                        } else {
                            // The user records are stored before the visible jobs are patched.
                            ESNContactsInfo.addOrUpdateUsers(userlist);
                            List<BaseJob> resourceList = adapter.getJobs();
                            // 界面数据用户信息更新
                            if (resourceList != null) {
                                for (BaseJob job : resourceList) {
                                    for (UserData ud : userlist) {
                                        // Name, avatar and department are overwritten only when
                                        // the server's update time is newer than the time cached
                                        // on the job.
                                        if (job.getMuid() == ud.getMuid()
                                                && job.getUserUpdateTime() < ud.getUpdateTime()) {// 该用户数据需要更新
                                            job.setUname(ud.getName());
                                            job.setAvatar(ud.getAvatar());
                                            job.setDeptname(ud.getDeptName());
                                        }
                                        // For jobs with gid 0 or below, the group name falls back
                                        // to the department name unless it is empty or the literal
                                        // "null", and otherwise to the short name. This runs once
                                        // per returned user.
                                        if (job.getGid() <= 0) {
                                            if (!TextUtils.isEmpty(job.getDeptname()) && !"null".equals(job.getDeptname())) {
                                                job.setGname(job.getDeptname());
                                            } else {
                                                job.setGname(job.getQzShortName());
                                            }
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void handleLoadedFeeds(final Bundle args, final List<BaseJob> list) {
        // Drops answers whose qz_id differs from the current one in UserInfoManager; a bundle
        // without qz_id (-1) is always accepted.
        int qzId = args.getInt("qz_id", -1);
        if (qzId != -1 && (qzId != UserInfoManager.getInstance().getQzId())) {
            return;
        }
        final int[] feedTypes = getFeedTypes();
        final int minId = args.getInt("min_id");
        int moreId = args.getInt("max_id");
        // Only a real upper bound is recorded; open-ended Integer.MAX_VALUE requests are not.
        if (moreId != Integer.MAX_VALUE) {
            FeedInfo.updateMorid(feedTypes[0], feedTypes[1], moreId);
        }
        // Counts the kept jobs written by someone other than the current user; the count reaches
        // the next loader as no_read_num.
        int noReadNum = 0;
        // The loader reads the list back from the database, so it restarts once the page is stored.
        final Runnable restart = new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Reuses the request's own bundle, so the loader sees the same max_id and
                // start_time plus the new no_read_num.
                getLoaderManager().restartLoader(loaderId, args, BaseFeedFragment2.this);
            }
        };
        if (list != null && list.size() > 0) {
            final List<BaseJob> matched = new ArrayList<BaseJob>();
            for (BaseJob job : list) {
                int id;
                if (job instanceof FeedData) {
                    id = job.getId();
                } else if (job instanceof FeedLog) {
                    id = job.getId();
                } else if (job instanceof Vote) {
                    id = ((Vote) job).getFid();
                } else {
                    id = 0;
                }
                // Only ids strictly above min_id are kept. Example: with min_id 100 and a page of
                // 105, 103 and 100, two jobs are stored.
                if (id > minId) {
                    matched.add(job);
                    if (job.getMuid() != UserInfoManager.getInstance().getMuserId()) {
                        noReadNum++;
                    }
                }
            }
            if (matched.size() > 0) {
                // When every job in the page is new, the last one gets moreId 0. Since
                // onPullUpToRefresh treats any moreId above -1 as needing a fetch, pulling up past
                // it fetches from the server again.
                if (matched.size() == list.size()) {
                    matched.get(matched.size() - 1).setMoreId(0);
                }
                // The insert runs on the pool thread and is queued even when the activity is gone,
                // because the check in restart comes after it.
                args.putInt("no_read_num", noReadNum);
                CommonThreadPoolExecutor.getInstance().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                FeedInfo.batchInsert(matched, feedTypes[0], minId, feedTypes[1]);
                                ESNBaseApplication.getMainHandler().post(restart);
                            }
                        });
                // Returns so that the restart happens once, from the main-thread post after the
                // insert.
                return;
            }
        }
        args.putInt("no_read_num", noReadNum);
        // With nothing new, the loader restarts at once on the calling thread with no_read_num 0.
        restart.run();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // These defaults also cover a bundle that lacks a key: the loader then reads from the top,
        // with nothing to append.
        int moreId = Integer.MAX_VALUE;
        long startTime = Long.MAX_VALUE;
        boolean needRefresh = false;
        int noReadNum = 0;
        if (args != null) {
            moreId = args.getInt("max_id", Integer.MAX_VALUE);
            startTime = args.getLong("start_time", Long.MAX_VALUE);
            needRefresh = args.getBoolean("need_refresh");
            noReadNum = args.getInt("no_read_num");
        }
        // getFeedTypes()[0] and getFeedTypes()[1] fill the qzId and spaceId parameters of
        // createLoader.
        return createLoader(getActivity(), moreId, startTime, needRefresh,
                noReadNum, getFeedTypes()[0], getFeedTypes()[1]);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        FeedLoader jobLoader = (FeedLoader) loader;
        int moreId = jobLoader.getMaxId();
        long startTime = jobLoader.getStartTime();
        List<BaseJob> resourceList = (List<BaseJob>) data;
        // For a bounded reload, shown jobs created before the loader's start time are removed
        // first, and the fresh page is then appended after the ones that remain.
        if (moreId != Integer.MAX_VALUE && moreId > 0 && adapter.getJobs() != null) {
            // 移除早于起始时间的微博
            for (Iterator<BaseJob> iterator = adapter.getJobs().iterator(); iterator
                    .hasNext(); ) {
                BaseJob job = iterator.next();
                if (job.getCreated() < startTime) {
                    iterator.remove();
                }
            }
        }
        // Long.MAX_VALUE means a load from the top that replaces the adapter's contents; any other
        // start time appends.
        if (startTime == Long.MAX_VALUE) {
            adapter.setJobs(resourceList);
        } else {
            adapter.appendJobs(resourceList);
        }
        // When a refresh is requested, the SRL and user-info requests are skipped for this result.
        if (jobLoader.needRefresh()) {
            listView.setRefreshing();
        } else if (resourceList != null && resourceList.size() > 0) {
            // 获取srl统计信息
            fetchFeedSrl(resourceList);
            // 获取用户数据
            fetchUserInfos(resourceList);
        } else {
            updateEmptyState();
        }
        if (listView != null) {
            // Called on every path once the list view exists.
            listView.onRefreshComplete();
        }
    }

    /**
     * 获取微博srl统计数据
     */
    private void fetchFeedSrl(List<BaseJob> resourceList) {
        // Builds a comma-separated id list and skips jobs whose id resolves to 0. Example:
        // FeedData 12, a Vote with fid 30 and one other job give "12,30".
        Map<String, String> pms = new HashMap<String, String>();
        StringBuilder ids = new StringBuilder();
        for (BaseJob job : resourceList) {
            int fid;
            if (job instanceof FeedData) {
                fid = job.getId();
            } else if (job instanceof FeedLog) {
                fid = job.getId();
            } else if (job instanceof Vote) {
                fid = ((Vote) job).getFid();
            } else {
                fid = 0;
            }
            if (fid != 0) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(fid);
            }
        }
        if (ids.toString().length() == 0) {
            // No request is sent when no job has a usable id.
            return;
        }
        pms.put("ids", ids.toString());
        // The current qz id is sent as crossSpaceId.
        pms.put("crossSpaceId", UserInfoManager.getInstance().getQzId() + "");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.AGGREGATION,
                ESNConstants.RequestInterface.INVOKE_FEED_GETSRL_24, pms, this);
    }

    /**
     * 获取用户数据
     */
    private void fetchUserInfos(List<BaseJob> resourceList) {
        // Keyed by muid, so each user appears once and the last job's update time wins. Example:
        // muid 7 seen at 100 and then 90 gives "7|90,", and the trailing comma is kept.
        SparseArray<Long> array = new SparseArray<Long>();
        for (BaseJob job : resourceList) {
            array.put(job.getMuid(), job.getUserUpdateTime());
        }
        StringBuilder sb = new StringBuilder();
        if (array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                sb.append(array.keyAt(i)).append("|").append(array.valueAt(i))
                        .append(",");
            }
        }
        Map<String, String> pms = new HashMap<String, String>();
        pms.put("update_ids", sb.toString());
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_GET_USER_INFOS_IN_QZ, pms, this);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    public void onEventMainThread(EventFactory.Event event) {
        super.onEventMainThread(event);
        // Only mode-1 events act: a posted feed triggers a range load from the top, and any other
        // mode-1 event reloads the list.
        if (event.getMode() == 1) {
            if (event instanceof PostedFeedOrMemailEvent) {
                int moreId = FeedInfo.queryMaxId(getFeedTypes()[0], getFeedTypes()[1], Integer.MAX_VALUE);
                loadFeedRange(moreId, Integer.MAX_VALUE, Long.MAX_VALUE, false);
            } else {
                reloadFeeds();
            }
        }
    }

    /**
     * Receives the bundle built by loadFeedRange, which carries the min_id and max_id keys that
     * handleLoadedFeeds reads.
     */
    protected abstract void startLoader(int moreId, int maxId, Bundle bundle);

    protected abstract int getLoaderId();

    @Override
    protected void onDataChanged() {
    }

    public abstract L createLoader(Context context, int moreId, long startTime, boolean needRefresh, int noReadNum, int qzId, int spaceId);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored for every request code.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 8192:
                if (resultCode == 258) {
                    int id = data.getIntExtra("id", -1);
                    // The 258 result removes the job only from the adapter, while other results
                    // with data swap in the returned FeedData.
                    adapter.removeJobById(id);
                } else if (data != null) {
                    FeedData feed = (FeedData) data.getSerializableExtra("mfeed");
                    if (feed != null) {
                        adapter.updateFeed(feed);
                    }
                }
                break;
            case 8193:
                reloadFeeds();
                break;
            case 8196:
                if (resultCode == 3) {
                    reloadFeeds();
                } else if (resultCode == 2) {
                    int id = data.getIntExtra("id", -1);
                    if (id != -1) {
                        // Deletes from storage as well as from the adapter, so a later reload from
                        // the database cannot bring the feed back.
                        FeedInfo.deleteFeed(id);
                        adapter.removeJobById(id);
                    }
                }
                break;
        }
    }

}
