/*
 * Coordinates contact-selection sessions keyed by string ids, holding all state in static maps
 * shared by every caller. Watchers, each pairing a filter with a processor, are registered by id.
 * startSelect then ties a processor id to a SelectionTransform that pairs the caller's input with
 * a fresh output, and records that processor id under the watcher id. Member fetching pages
 * through each department group over the network, advancing the group's offset. Each page is
 * written into the session output, then posted on the main thread to every watcher whose filter
 * accepts the processor id. getContactSelectOutput hands back the output and removes the session,
 * so later fetches for that id do nothing.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.ISelectGroup;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.MGroupType;
import com.galnovex.chaoke.base.esn.data.SelectBean;
import com.galnovex.chaoke.base.esn.data.SelectGroupData;
import com.galnovex.chaoke.base.esn.http.NetUtil;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.chaoke.base.esn.vo.http.CallBackDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactSelectManager {

    // 默认watcher
    public static final String DEF_WATCHER = "common_watcher";
    // 默认监听对象
    public static final String DEF_PROCRESSER = "common_procresser";

    // 监听对象id
    public static final String EXTRA_PROCSS_ID = "extra_selector_id";

    final private String TAG = "ContactSelectManager";
    /**
     * 最小返回的人数
     */
    public static final int MIN_BACK_NUM = 10;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private volatile static ContactSelectManager sInstance;

    /**
     * Registered watchers keyed by watcher id; registering a second watcher with the same id
     * replaces the first.
     */
    private static Map<String, SelectWatcher> watchers = new ConcurrentHashMap<>();

    /**
     * Active sessions keyed by processor id, each holding the input and the output that fetches
     * update.
     */
    private static Map<String, SelectionTransform> transforms = new ConcurrentHashMap<>();

    /**
     * Watcher id to the processor ids started for it, so unregist can drop those sessions.
     */
    private static Map<String, List<String>> allProcressers = new ConcurrentHashMap<>();

    /**
     * Bound to the main looper so every processor callback from dispatchData runs on the UI
     * thread, whichever thread fetched the data.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Number of groups from the last asyncGetGroupMembers call that are still paging; hasMore is
     * reported false only once it drops to zero.
     */
    private int requestCount;
    private List<ISelectUser> selectMembers;

    private ContactSelectManager() {
        selectMembers = new ArrayList<>();
    }

    /**
     * Locks only on first creation; later calls return the existing instance without
     * synchronizing.
     */
    public static ContactSelectManager getInstance() {
        if (sInstance == null) {
            synchronized (ContactSelectManager.class) {
                if (sInstance == null) {
                    sInstance = new ContactSelectManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Watchers lacking a filter or processor are never stored.
     */
    public synchronized void regist(SelectWatcher watcher) {
        if (watcher == null || watcher.getFilter() == null
                || watcher.getProcesser() == null) {
            return;
        }
        watchers.put(watcher.getId(), watcher);
    }

    /**
     * The processor and filter are cleared before removal so a Runnable already posted by
     * dispatchData finds a null processor and skips. A watcher already unregistered fails the null
     * check and returns early. Its sessions are dropped, but its entry in allProcressers stays.
     */
    public synchronized void unregist(SelectWatcher watcher) {
        if (watcher == null || watcher.getFilter() == null
                || watcher.getProcesser() == null) {
            return;
        }

        watcher.setProcesser(null);
        watcher.setFilter(null);
        watchers.remove(watcher.getId());
        List<String> procresserIds = allProcressers.get(watcher.getId());
        if (procresserIds != null) {
            for (String procresserId : procresserIds) {
                transforms.remove(procresserId);
            }
        }
    }

    /**
     * Reads the session's hasMore only if the watcher is registered, has some processor list, and
     * the processor has a live session. It does not check that this processor is in that watcher's
     * list; any failed check gives false.
     */
    public synchronized boolean hasMoreData(String watcherId, String procresserId) {
        if (!(TextUtils.isEmpty(procresserId))
                && !TextUtils.isEmpty(watcherId) && !TextUtils.isEmpty(procresserId)
                && allProcressers.containsKey(watcherId)
                && watchers.containsKey(watcherId)
                && transforms.containsKey(procresserId)) {
            return transforms.get(procresserId).getSelectOutput().hasMore;
        }
        return false;
    }

    /**
     * The default processor id always gets a new session, so each call discards any earlier
     * default session.
     */
    public synchronized void startSelect(ContactSelectInput input) {
        startSelect(DEF_WATCHER, DEF_PROCRESSER, input);
        input.newSelect = true;
    }

    /**
     * An existing non-default session is kept and the new input is ignored, without setting
     * newSelect. The default id is always replaced and appended again, so it can appear several
     * times in a watcher's list.
     */
    public synchronized void startSelect(String watcherId, String procresserId, ContactSelectInput input) {
        if (!transforms.containsKey(procresserId) || DEF_PROCRESSER.equals(procresserId)) {
            SelectionTransform st = new SelectionTransform();
            input.newSelect = true;
            st.setSelectInput(input);
            st.setSelectOutput(ContactSelectOutput.newOutput());
            transforms.put(procresserId, st);

            List<String> procresserIds = allProcressers.get(watcherId);
            if (procresserIds == null) {
                procresserIds = new LinkedList<>();
                allProcressers.put(watcherId, procresserIds);
            }
            procresserIds.add(procresserId);
        }
    }

    @Deprecated
    public synchronized static ContactSelectOutput getContactSelectOutput() {
        return getContactSelectOutput(DEF_PROCRESSER);
    }

    /**
     * Get selected contacts users from output of transform collection by key of procresserid
     * @param procresserId
     * @return
     */
    public synchronized static ContactSelectOutput getContactSelectOutput(String procresserId) {
        ContactSelectOutput output = null;
        if (TextUtils.isEmpty(procresserId)) {
            return output;
        }
        SelectionTransform transform = transforms.get(procresserId);
        if (transform == null) {
            return output;
        }
        output = transform.getSelectOutput();
        clear(procresserId);
        return output;
    }

    private static void clear(String procresserId) {
        transforms.remove(procresserId);
    }


    /**
     * Unlike getContactSelectOutput, this leaves the session in place.
     */
    public synchronized ContactSelectInput getInput(String procresserId) {
        ContactSelectInput input = null;
        if (TextUtils.isEmpty(procresserId)) {
            return input;
        }
        SelectionTransform transform = transforms.get(procresserId);
        input = transform == null ? null : transform.getSelectInput();
        return input;
    }

    public synchronized ContactSelectOutput getOutPut(String procresserId) {
        ContactSelectOutput output = null;
        if (TextUtils.isEmpty(procresserId)) {
            return output;
        }
        SelectionTransform transform = transforms.get(procresserId);
        output = transform == null ? null : transform.getSelectOutput();
        return output;
    }

    /**
     * Pairs one selection's input with the output that fetches keep updating.
     */
    public static class SelectionTransform {
        // 输入input
        private ContactSelectInput selectInput;

        // 输出output
        private ContactSelectOutput selectOutput;

        public ContactSelectInput getSelectInput() {
            return selectInput;
        }

        public ContactSelectOutput getSelectOutput() {
            return selectOutput;
        }

        public void setSelectInput(ContactSelectInput selectInput) {
            this.selectInput = selectInput;
        }

        public void setSelectOutput(ContactSelectOutput selectOutput) {
            this.selectOutput = selectOutput;
        }
    }

    /**
     * Does nothing without a live session. It sets requestCount to the group count and starts one
     * independent paging chain per group. Calling it again overwrites requestCount while earlier
     * chains may still be running.
     */
    public void asyncGetGroupMembers(final String procresserId,
                                     List<SelectGroupData> selectGroups) {

        if (transforms.get(procresserId) == null) {
            return;
        }
        // 记录请求总次数
        requestCount = selectGroups == null ? 0 : selectGroups.size();
        if (selectGroups == null || requestCount == 0) {
            return;
        }
        for (SelectGroupData selectGroupData : selectGroups) {
            requestGroupMembers(procresserId, selectGroupData);
        }
    }

    /**
     * Runs on the shared thread pool, and the listener is called on that pool thread, not the main
     * thread.
     */
    public void syncGetMinGroupMembers(final String procId,
                                       final List<SelectGroupData> newSelectGroups,
                                       final int minBackNum,
                                       final OnGetMinGroupMemberListener listener) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestMinGroupMembers(procId, minBackNum, newSelectGroups, listener);
            }
        });
    }

    public interface OnGetMinGroupMemberListener {
        void getMinGroupMemberFinished(ISelectUser users);
    }

    /**
     * Walks groups in order, asking each for the number of users still needed and collecting them
     * until minNum is covered or the last group is reached. Users already in the result are
     * skipped. Example: minNum 10, group A returns 6 new users leaving 4, then group B returns 5
     * with 1 duplicate, adding 4 and leaving 0, so the listener gets 10 users. An empty list never
     * calls the listener.
     */
    private void requestMinGroupMembers(final String procresserId,
                                        int minNum, final List<SelectGroupData> selectGroups,
                                        final OnGetMinGroupMemberListener listener) {
        SelectBean result = new SelectBean();
        for (int i = 0; i < selectGroups.size(); i++) {
            final SelectGroupData sg = selectGroups.get(i);
            // For an exhausted last group, the listener gets the session output's stored user
            // rather than the users collected in this call.
            if (sg.getOffset() >= sg.getCount()) {
                // 无更多数据
                if ((selectGroups.size() - 1) == i) {
                    transforms.get(procresserId).getSelectOutput().hasMore = false;
                    listener.getMinGroupMemberFinished(transforms.get(procresserId).getSelectOutput().user);
                    // 没有更多数据并回调
                }
                continue;
            }

            // 有更多数据
            String result1 = NetUtil.doPost(getRequestContactModel(sg.getOffset(),
                    minNum, SelectGroupData.SelectCategory.SELECT_DEPT,
                    TextUtils.isEmpty(sg.getId()) ? "0" : sg.getId(),
                    sg.getSpaceId(), true)).getResult();
            BaseObjResBean<SelectBean> obj = GsonUtils.toObject(result1,
                    new TypeToken<BaseObjResBean<SelectBean>>() {
                    }.getType());
            // A missing response or body adds nothing and leaves the offset unchanged.
            SelectBean group = obj == null ? null : obj.getData();
            int added = 0;
            int pageSize = 0;
            if (group != null && group.getMemeberlist() != null) {
                pageSize = group.getMemeberlist().size();
                for (SelectBean.UserBean userBean : group.getMemeberlist()) {
                    if (!result.containsUser(userBean)) {
                        result.addUser(userBean);
                        added++;
                    }
                }
            }
            minNum -= added;
            // The offset advances by the whole page, duplicates included, so the next call resumes
            // after them.
            sg.setOffset(sg.getOffset() + pageSize);
            // hasMore is cleared only when the last group ends up exhausted after this page.
            if (minNum <= 0 || i == selectGroups.size() - 1) {
                if (i == selectGroups.size() - 1
                        && sg.getOffset() >= sg.getCount()) {
                    transforms.get(procresserId).getSelectOutput().hasMore = false;
                }
                listener.getMinGroupMemberFinished(result);
                return;
            }
        }
    }

    /**
     * Recursive paging: each callback advances the offset by the page size, dispatches the page,
     * and requests the next page until the group's count is reached or a page comes back empty.
     * Count -1 leaves the page size to the server.
     */
    private void requestGroupMembers(final String procresserId, final SelectGroupData groupData) {
        MLog.i(TAG, "requestGroupMembers, enter");
        // A group already at its count is finished at once and a memberless placeholder is
        // dispatched.
        if (groupData.getOffset() >= groupData.getCount()) {
            // 无更多数据, 更新requestCount
            MLog.i(TAG, "requestGroupMembers, no more");
            requestCount--;
            handleNoMore(procresserId, groupData);
        } else {
            requestContacts(groupData.getOffset(), -1, SelectGroupData.SelectCategory.SELECT_DEPT,
                    groupData.getId(), groupData.getSpaceId(),
                    new ResultCallback<BaseObjResBean<SelectBean>>() {
                        @Override
                        public void onResult(int status, BaseObjResBean<SelectBean> obj) {
                            // A missing response is treated as the end of this group.
                            if (obj == null) {
                                requestCount--;
                                handleNoMore(procresserId, groupData);
                                return;
                            }
                            SelectBean result = obj.getData();

                            if (result == null) {
                                requestCount--;
                                handleNoMore(procresserId, groupData);
                                return;
                            }

                            List<SelectBean.UserBean> memeberlist = result.getMemeberlist() == null
                                    ? new ArrayList<SelectBean.UserBean>() : result.getMemeberlist();

                            MLog.i(TAG, "offset=" + groupData.getOffset());
                            groupData.setOffset(groupData.getOffset() + memeberlist.size());
                            MLog.i(TAG, "memberList+offset=" + groupData.getOffset());
                            MLog.i(TAG, "groupData.getCount()=" + groupData.getCount());
                            MLog.i(TAG, "status=" + status);
                            MLog.i(TAG, "memeberlist=" + memeberlist.size());

                            // Example: count 25, offset 20, a 5-member page gives offset 25 and
                            // count 0, so this group is done and requestCount drops.
                            int count = groupData.getCount() - groupData.getOffset();
                            if (count <= 0 || memeberlist.size() == 0) {
                                requestCount--;
                            }
                            boolean hasMore;
                            // Example with two groups: requestCount starts at 2. When A finishes
                            // it becomes 1 and hasMore stays true; when B finishes it becomes 0
                            // and hasMore is false.
                            if (requestCount <= 0
                                    && (count <= 0 || memeberlist.size() <= 0)) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            SelectionTransform st = transforms.get(procresserId);
                            if (st != null) {
                                ContactSelectOutput output = st.getSelectOutput();
                                if (output != null) {
                                    // The output holds only the latest page, replaced on each
                                    // callback rather than accumulated.
                                    output.user = result;
                                    output.hasMore = hasMore;
                                }
                            }

                            // dispatch data
                            dispatchData(result, procresserId, hasMore);

                            // Stopping on an empty page keeps a server that under-reports from
                            // being polled forever.
                            if (!(count <= 0) && !(memeberlist.size() <= 0)) {
                                // request next page
                                requestGroupMembers(procresserId, groupData);
                            }
                        }
                    });
        }
    }

    /**
     * Builds an empty department bean carrying the group's id, space and total so watchers still
     * hear about the group. hasMore is set to false here without consulting requestCount.
     */
    private void handleNoMore(String procresserId, SelectGroupData groupData) {
        MLog.i(TAG, "handleNoMore, groupData.id=" + groupData.getId());
        SelectBean result = new SelectBean();
        result.setSpaceId(groupData.getSpaceId());
        result.setGroupType(MGroupType.TYPE_DEPT);
        result.setId(groupData.getId());
        result.setTotal(groupData.getCount());
        SelectionTransform st = transforms.get(procresserId);
        if (st != null) {
            ContactSelectOutput output = st.getSelectOutput();
            output.user = result;
            output.hasMore = false;
        }
        dispatchData(result, procresserId, false);
    }

    /**
     * The log line casts non-USER entries to ISelectGroup to read their size.
     */
    public void dispatchData(final ISelectUser user, final String procresserId,
                             final boolean hasMore) {
        MLog.i(TAG, "dispatchData, procresserId=" + procresserId + ", hasMore=" + hasMore + ",  procresserId="
                + procresserId + ",  userSize=" + (user.getType() == ISelectUser.MType.USER ? 1 : ((ISelectGroup) user).getSize()));
        for (Map.Entry<String, SelectWatcher> entry : watchers.entrySet()) {
            final SelectWatcher watcher = entry.getValue();
            if (watcher == null) {
                continue;
            }
            // Watchers stripped by unregist are skipped.
            if (watcher.getFilter() == null || watcher.getProcesser() == null) {
                continue;
            }
            if (watcher.getFilter().filt(procresserId, watcher.getId())) {
                MLog.i(TAG, "dispatchData, watcher.getId=" + watcher.getId()
                        + ", watcher.getProcesser=" + watcher.getProcesser());
                mHandler.post(new Runnable() {
                    public void run() {
                        // Re-checked because unregist can clear the processor between posting and
                        // running.
                        if (watcher.getProcesser() != null) {
                            watcher.getProcesser().process(user, hasMore, procresserId);
                        }
                    }
                });
            } else {
                continue;
            }
        }
    }

    /**
     * Returns without requesting when there is no callback. The callback always gets status 1 and
     * the parsed response, which may be null; requestGroupMembers treats null as the group's end.
     */
    @SuppressWarnings("unchecked")
    public void requestContacts(int offset, int count, SelectGroupData.SelectCategory categoryType, String categoryId,
                                int spaceId, final ResultCallback<BaseObjResBean<SelectBean>> callback) {
        if (callback == null) {
            return;
        }
        NewRequestModel requestContactModel = getRequestContactModel(offset, count,
                categoryType, categoryId, spaceId, false);
        MAsyncTask.NewOnTaskListener<BaseObjResBean<SelectBean>> listener = new MAsyncTask.NewOnTaskListener<BaseObjResBean<SelectBean>>() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestInterface) {

            }
            @Override
            public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestInterface, BaseObjResBean<SelectBean> selectBeanBaseObjResBean) {
                callback.onResult(1, selectBeanBaseObjResBean);
            }
        };

        MAsyncTask.doGet(requestContactModel, new CallBackDataParser(
                new TypeToken<BaseObjResBean<SelectBean>>(){}.getType()), listener);
    }

    /**
     * The category check has no effect; every request uses the same interface and request type.
     */
    @NonNull
    private NewRequestModel getRequestContactModel(int offset, int count, SelectGroupData.SelectCategory categoryType,
                                                   String categoryId, int spaceId, boolean useCache) {
        if (categoryType == SelectGroupData.SelectCategory.SELECT_DEPT) {

        }
        Map<String, String> entityMap = new HashMap<>();
        entityMap.put("offset", String.valueOf(offset));
        // The -1 sentinel omits the count parameter.
        if (count != -1) {
            entityMap.put("count", String.valueOf(count));
        }
        entityMap.put("request_type", "4");
        // An empty category id is sent as "0".
        entityMap.put("type_id", TextUtils.isEmpty(categoryId) ? "0" : categoryId);
        entityMap.put("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken()));
        entityMap.put("qz_id", String.valueOf(spaceId));
        entityMap.put("appType", ESNUrlConstants.APP_TYPE);
        entityMap.put("vercode", ESNConstants.VERCODE);
       // useCache is false on the paging path and true on the minimum-count path.
       return new NewRequestModel(null, ESNConstants.RequestInterface.INVOKE_GET_USER_LIST_IN_QZ_NEW2, entityMap,useCache);
    }

    /**
     * This list is separate from the sessions and not synchronized; getSelectMembers returns the
     * live list, not a copy.
     */
    public void addSelectMember(ISelectUser selectMember) {
        selectMembers.add(selectMember);
    }

    public List<ISelectUser> getSelectMembers() {
        return selectMembers;
    }

    public void clearSelectMember() {
        selectMembers.clear();
    }
}
