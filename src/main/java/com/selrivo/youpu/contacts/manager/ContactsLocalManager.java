/*
 * Keeps a local copy of the contact directory in step with the server and answers contact searches
 * from it or from the server. init builds per-user preference keys on a pool thread, then either
 * fetches the server time or goes straight to syncing. A sync first pages through all members by
 * start id, then pages through the changes made since the stored server time, each step scheduled
 * 500 ms after the previous reply. When the change pages run out it records completion, posts a
 * ContactsMemberDBEvent and reconciles per-qzId permissions against stored hashes. Progress lives
 * in shared preferences, so an interrupted sync resumes where it stopped.
 */
package com.selrivo.youpu.contacts.manager;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.db.ContactsMemberDb;
import com.selrivo.youpu.contacts.vo.MemeberIdsRespBean;
import com.selrivo.youpu.contacts.vo.QzPermissionRespBean;
import com.selrivo.youpu.contacts.vo.UserListByKeywordRespBean;
import com.selrivo.youpu.vo.QzContactMember;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.data.ContactsUpdateData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ContactsDb;
import com.galnovex.chaoke.base.esn.events.ContactsMemberDBEvent;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.sns.im.activity.SearchActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ContactsLocalManager {
    /**
     * Page value used when no update page has been stored; with it, requestMembers starts the
     * incremental update at page 0 + 1 = 1.
     */
    private final int DEFAULT_LAST_PAGE = 0;
    private static final String TAG = ContactsLocalManager.class.getSimpleName();
    /**
     * updateFinished is set once this instance's incremental update reaches an empty page; until
     * then canLocalSearch reads the persisted flag instead of searchFromLocal.
     */
    private boolean updateFinished, searchFromLocal = true;
    /**
     * Holds the last canSearchFromLocal value that requestServerTime saw in this instance; the
     * update path reads the copy persisted under SP_SERVER_CAN_SEARCH instead.
     */
    private boolean serverCanSearch;
    /**
     * Cleared by the public getUpdateMembers and set true together with updateFinished when an
     * update round finds no more changes; callers poll it through isSerchUpdateFinished.
     */
    private boolean searchUpdateFinished;
    /**
     * Decides whether dispatchRequest treats its position as a start id for the full load
     * (REQ_ALL) or as a page number for the incremental update (REQ_UPDATE).
     */
    private enum DisType {
        REQ_ALL, REQ_UPDATE
    }
    /**
     * Page size sent, as a string, with both the full-load and the incremental-update requests.
     */
    private static final int PAGE_COUNT = 3000;
    private static final int FIRST_PAGE = 1;
    /**
     * Preference keys are suffixed by init with the user id and "_9", so each user keeps separate
     * sync state. They are static, so every instance shares them, and they stay null until init's
     * pool task has run.
     */
    private static String SP_ALL_MEMBER_STATE;
    private static String SP_LAST_UPDATE_PAGE;
    private static String SP_SERVER_CAN_SEARCH;
    private static String SP_SEARCH_FROM_LOCAL;
    private static String SP_SERVER_TIME_FROM_LOCAL;
    private static String SP_QZ_CONTACTS_PERMISSION;
    private ContactsLocalManager() {
    }
    /**
     * Each call returns a new instance; fields such as updateFinished are not shared between
     * instances, while the static preference keys are.
     */
    public static ContactsLocalManager newInstance() {
        return new ContactsLocalManager();
    }

    /**
     * Does all its work on the common thread pool and returns at once.
     * ContactsMemberDb.clearInstance runs before any key is built or request sent.
     */
    public void init() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsMemberDb.clearInstance();
                int muserId = UserInfoManager.getInstance().getMuserId();
                String addionStr = "_9";
                // Example: muserId 1024 gives the suffix "1024_9", so SP_ALL_MEMBER_STATE becomes
                // "sp_all_member_state_1024_9"; keys without a trailing underscore join directly,
                // as in "sp_search_from_local1024_9".
                String seperator = muserId + addionStr;
                SP_ALL_MEMBER_STATE = "sp_all_member_state_" + seperator;
                SP_SEARCH_FROM_LOCAL = "sp_search_from_local" + seperator;
                SP_SERVER_TIME_FROM_LOCAL = "sp_server_time_from_local" + seperator;
                SP_SERVER_CAN_SEARCH = "sp_sp_server_can_search" + seperator;
                SP_QZ_CONTACTS_PERMISSION = "qz_contacts_permission_" + seperator;
                SP_LAST_UPDATE_PAGE = "contacts_last_update_page_" + seperator;
                String serverTime = getServerTime();
                // "0" is getServerTime's default and the value clearAllCache stores, so it means
                // there is no sync baseline: the server time is fetched first, and the member sync
                // starts only if that reply allows local search.
                if("0".equals(serverTime)) {
                    requestServerTime();
                } else {
                    requestMembers();
                }
            }
        });
    }

    /**
     * Once this instance has finished an update round it answers from memory; before that it
     * returns the flag persisted by an earlier round, or false if none was saved.
     */
    public boolean canLocalSearch() {
        return updateFinished ? searchFromLocal : SharedPreferencesUtil.getBoolean(YouPuApplication.getContext(), SP_SEARCH_FROM_LOCAL, false);
    }

    /**
     * Restarts the incremental update at page 1 whatever page is stored, and keeps
     * searchUpdateFinished false until that round ends.
     */
    public void getUpdateMembers() {
        searchUpdateFinished = false;
        getUpdateMembers(FIRST_PAGE);
    }

    public boolean isSerchUpdateFinished() {
        return searchUpdateFinished;
    }

    /**
     * Requests one page of changes since the stored server time. The handler either stops (error,
     * null data, forced clear) or applies the page and, 500 ms later, asks for page + 1 while
     * pages still carry changes.
     */
    private void getUpdateMembers(final int page) {
        ContactsManager.getInstance().requestUpdateContacts(getServerTime(), String.valueOf(PAGE_COUNT), page, new ResultCallback() {
            @Override
            public void onResult(int statusCod, Object data) {
                handleUpdateResult(statusCod, (ContactsUpdateData) data);
            }


            public void handleUpdateResult(int statusCod, ContactsUpdateData data) {
                // Both failure paths and the forced-clear path still run the permission check, so
                // qzId permissions are reconciled even when no change page is applied.
                if (!ResultUtil.checkStatus(YouPuApplication.getContext(), statusCod, true)) {
                    updateQzContactsPermission();
                    return;
                } else if (data == null) {
                    updateQzContactsPermission();
                    return;
                } else if (data.isForceClearCache()) {
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            clearAllCache();
                            ContactsManager.getInstance().forceClearCacheCallback();
                        }
                    });
                    updateQzContactsPermission();
                    return;
                }
                // Missing lists become empty, so the steps below and the size test in the
                // scheduled task need no null checks.
                final List<ContactsMember> updateList = data.getUpdate() == null ? new ArrayList<ContactsMember>() : data.getUpdate();
                final List<ContactsMember> deleteList = data.getDel() == null ? new ArrayList<ContactsMember>() : data.getDel();

                // Must run before insertOrUpdateBatch, because it copies each stored row's enable
                // value onto the incoming member and so keeps the update from replacing the
                // locally held permission.
                setPermission(updateList);
                final ContactsMemberDb memberDb = ContactsMemberDb.getInstance();
                memberDb.insertOrUpdateBatch(updateList);
                // Each changed or deleted member id is also removed from ContactsDb's common
                // users; an id that does not parse becomes 0.
                for (ContactsMember contactsMember : updateList) {
                    ContactsDb.delCommonUser(StringUtil.parseInt(contactsMember.getMemberId(), 0));
                }
                memberDb.deleteBatch(deleteList);
                for (ContactsMember contactsMember : deleteList) {
                    ContactsDb.delCommonUser(StringUtil.parseInt(contactsMember.getMemberId(), 0));
                }
                // The next page, or the end of the round, runs 500 ms later on the pool's
                // scheduler instead of inside this callback.
                CommonThreadPoolExecutor.getInstance().getExecutor().schedule(new Runnable() {
                    public void run() {
                        // Any page with updates or deletions counts as progress, and its number is
                        // stored so that requestMembers resumes at page + 1. Example: pages 1 and
                        // 2 carry changes and page 3 is empty; page 2 is stored, and if the app
                        // stops during page 3, the next init asks for page 3 again.
                        if (updateList.size() + deleteList.size() != 0) {
                            saveLastUpdatePage(page);
                            final int newPage = page + 1;
                            dispatchRequest(newPage, DisType.REQ_UPDATE);
                            return;
                        }
                        // Reached only on a page with no updates and no deletions. Because
                        // updateFinished is true here, searchFromLocal equals the persisted server
                        // flag; the stored page resets to 0, and this last page's update time
                        // becomes the baseline for the next round.
                        searchUpdateFinished = updateFinished = true;
                        searchFromLocal = getServerSearch() && updateFinished;
                        saveSearchStateToLocal(searchFromLocal);
                        saveLastUpdatePage(0);
                        ContactsMemberDBEvent contactsMemberDBEvent = new ContactsMemberDBEvent(memberDb.getDBName(), "contacts_member", false);
                        EventBus.getDefault().post(contactsMemberDBEvent);
                        updateQzContactsPermission();
                        saveServerTimeToLocal(data.getUpdatetime());

                    }
                }, 500, TimeUnit.MILLISECONDS);
            }
        });
    }

    /**
     * Sets primary keys on the incoming members and loads the matching local rows in one query.
     * Each incoming member takes enable from the first local row with the same key, and members
     * with no local row keep the server's value. Null entries in either list are skipped, and
     * since the match is a nested loop its cost grows with incoming count times rows found.
     */
    private void setPermission(List<ContactsMember> updateList) {
        if (updateList != null && updateList.size() > 0) {
            ContactsMemberDb contactsMemberDb = ContactsMemberDb.getInstance();
            contactsMemberDb.setPrimaryKey(updateList);
            List<String> pks = new LinkedList<String>();
            for (ContactsMember member : updateList) {
                if (member != null) {
                    pks.add(member.getPrimaryKey());
                }
            }
            List<ContactsMember> localList = contactsMemberDb.queryByPrimaryKey(pks);
            if (localList != null && localList.size() > 0) {
                for (ContactsMember updateMem : updateList) {
                    if (updateMem == null) {
                        continue;
                    }
                    for (ContactsMember localMem : localList) {
                        if (localMem == null) {
                            continue;
                        }
                        if (StringUtil.equals(updateMem.getPrimaryKey(), localMem.getPrimaryKey())) {
                            updateMem.setEnable(localMem.getEnable());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the stored qzId-to-hash JSON, which is null if nothing was ever saved, and acts only
     * on entries that the reply marks as changed.
     */
    private void updateQzContactsPermission() {
        final String qzContactsPermission = getQzContactsPermission();
        ContactsManager.getInstance().batchCheckQzPermission(qzContactsPermission, new ExecCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResult(int statusCod, Object data) {
                handlePermissionResult(statusCod, (BaseListResBean<QzPermissionRespBean>) data);
            }


            public void handlePermissionResult(int statusCod, BaseListResBean<QzPermissionRespBean> data) {
                if (!ResultUtil.checkStatusAndResponse(YouPuApplication.getContext(), statusCod, data, true)) {
                    return;
                }
                final List<QzPermissionRespBean> qzPermissions = data.getData();
                if (qzPermissions == null || qzPermissions.size() <= 0) {
                    return;
                }
                for (QzPermissionRespBean qzPermissionRespBean : qzPermissions) {
                    if (qzPermissionRespBean == null) {
                        continue;
                    }
                    if (!qzPermissionRespBean.isIsChange()) {
                        continue;
                    }
                    // With isSetting true, every member of that qzId is first set to permission 0
                    // in both databases, then getMemberIds raises the listed members to 1 page by
                    // page, and the hash is saved only when that paging completes. Otherwise all
                    // members get 1 and the hash is saved at once.
                    if (qzPermissionRespBean.isIsSetting()) {
                        ContactsMemberDb.getInstance().updateContactsPermission(qzPermissionRespBean.getQzId(), 0);
                        ContactsDb.getInstance().updateCommonUserPermission(qzPermissionRespBean.getQzId(), 0);
                        getMemberIds(FIRST_PAGE, qzPermissionRespBean.getQzId(), 2000, qzPermissionRespBean.getHash());
                    } else {
                        ContactsMemberDb.getInstance().updateContactsPermission(qzPermissionRespBean.getQzId(), 1);
                        ContactsDb.getInstance().updateCommonUserPermission(qzPermissionRespBean.getQzId(), 1);
                        saveHash(qzPermissionRespBean.getQzId(), qzPermissionRespBean.getHash());
                    }
                    // The 500 ms sleep runs on the thread delivering this callback, once per
                    // changed entry, so n changed entries hold that thread for about n × 0.5 s.
                    try {
                        Thread.currentThread().sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches one page of the member ids for qzId and sets them to permission 1 in both databases;
     * a full page schedules the next one 500 ms later.
     */
    private void getMemberIds(final int page, final int qzId, final int pageSize, final String hash) {
        ContactsManager.getInstance().getMemberIdsFor52(page, qzId, pageSize, new ExecCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResult(int statusCod, Object data) {
                handleMemberIdsResult(statusCod, (BaseObjResBean<MemeberIdsRespBean>) data);
            }


            public void handleMemberIdsResult(int statusCod, BaseObjResBean<MemeberIdsRespBean> data) {
                // A failed or empty reply stops paging without saving the hash, so the stored map
                // keeps its earlier value for this qzId.
                if (!ResultUtil.checkStatusAndResponse(YouPuApplication.getContext(), statusCod, data, true)) {
                    return;
                }
                final MemeberIdsRespBean memeberIdsRespBean = data.getData();
                if (memeberIdsRespBean == null) {
                    return;
                }
                List<Integer> list = memeberIdsRespBean.getMids();
                // Paging ends on an empty page or a short one, and both save the hash. Example
                // with pageSize 2000: 4500 ids end on page 3 (500 < 2000), and exactly 4000 ids
                // end on an empty page 3.
                if (list == null || list.size() <= 0) {
                    MLog.i(TAG, "getMemberIds list is empty, no more, page=" + page + ", crossSpaceId=" + qzId);
                    saveHash(qzId, hash);
                    return;
                }
                // These updates use the qzId carried in the reply, while saveHash and the next
                // request use the qzId argument.
                ContactsMemberDb.getInstance().updateContactsPermission(memeberIdsRespBean.getQzId(), list, 1);
                ContactsDb.getInstance().updateCommonUserPermission(memeberIdsRespBean.getQzId(), list, 1);
                if (list.size() < pageSize) {
                    MLog.i(TAG, "getMemberIds no more, expected size=" + pageSize + ", list.size=" + list.size());
                    saveHash(qzId, hash);
                    return;
                }
                CommonThreadPoolExecutor.getInstance().getExecutor().schedule(new Runnable() {
                    @Override
                    public void run() {
                        getMemberIds(page + 1, qzId, pageSize, hash);
                    }
                }, 500L, TimeUnit.MILLISECONDS);
            }

        });
    }

    /**
     * Reads the stored JSON map, or starts a new one when the parse yields null, replaces the
     * entry for qzId and writes the whole map back; qzIds of 0 or less are ignored. Example:
     * stored {"7":"a"} plus saveHash(9, "b") stores {"7":"a","9":"b"}.
     */
    private void saveHash(int qzId, String hash) {
        if (qzId <= 0) {
            return;
        }
        final String qzContactsPermission = getQzContactsPermission();
        Map<Integer, String> map = (Map<Integer, String>) GsonUtils.toObject(qzContactsPermission, new TypeToken<Map<Integer, String>>() {
        }.getType());
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(qzId, hash);
        saveQzContactsPermission(GsonUtils.toJson(map));
        MLog.i(TAG, "saveHash end, qzId=" + qzId + ", hash=" + hash);
    }

    /**
     * The argument is the whole JSON map built by saveHash, or "" from clearAllCache, not a single
     * hash.
     */
    public void saveQzContactsPermission(String hash) {
        SharedPreferencesUtil.saveString(YouPuApplication.getContext(), SP_QZ_CONTACTS_PERMISSION, hash);
    }

    public String getQzContactsPermission() {
        return SharedPreferencesUtil.getString(YouPuApplication.getContext(), SP_QZ_CONTACTS_PERMISSION, null);
    }

    /**
     * Holds the last incremental page that carried changes, and 0 after a round completes.
     */
    public void saveLastUpdatePage(int lastPage) {
        SharedPreferencesUtil.saveInt(YouPuApplication.getContext(), SP_LAST_UPDATE_PAGE, lastPage);
    }

    public int getLastUpdatePage() {
        return SharedPreferencesUtil.getInt(YouPuApplication.getContext(), SP_LAST_UPDATE_PAGE, DEFAULT_LAST_PAGE);
    }

    /**
     * Requests up to PAGE_COUNT members from startId and stores them. A null result ends the load
     * with no retry, while a failed store is only logged and the load goes on.
     */
    private void requestAllMembers(final int startId) {
        ContactsManager.getInstance().requestAllContacts(startId, String.valueOf(PAGE_COUNT), new ResultCallback() {
            @Override
            public void onResult(int statusCode, final Object data) {
                final List<ContactsMember> members = (List<ContactsMember>) data;
                if (members == null) {
                    return;
                }
                try {
                    ContactsMemberDb.getInstance().insertOrUpdateBatch(members);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommonThreadPoolExecutor.getInstance().getExecutor().schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // statusCode is not consulted. An empty list ends the full
                            // load, marks it complete and starts the incremental update from page
                            // 1.
                            if (members.size() == 0) {
                                MLog.i(TAG, "requestAllMembers finished all_member_state = " + SP_ALL_MEMBER_STATE);
                                setSpAllMemberState(true);
                                dispatchRequest(FIRST_PAGE, DisType.REQ_UPDATE);
                                return;
                            }
                            // The next request starts at the start id of this page's last member,
                            // so the order in which the server returns members decides where the
                            // load continues.
                            final int startId = members.get(members.size() - 1).getStartId();
                            dispatchRequest(startId, DisType.REQ_ALL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500, TimeUnit.MILLISECONDS);
            }

        });
    }
    /**
     * Set to true only when the full load returns an empty page; together with a non-empty
     * database it lets requestMembers skip the full load.
     */
    private void setSpAllMemberState(boolean allMemberState) {
        SharedPreferencesUtil.saveBoolean(YouPuApplication.getContext(), SP_ALL_MEMBER_STATE, allMemberState);
    }

    /**
     * The gate is ContactsLocalHelper's canLocalSearch, not this class's; when it refuses, an
     * empty list is returned rather than null, and queryByKey always gets 0 as its last argument
     * here.
     */
    public List<ContactsMember> queryByPage(String queryKey, int page, int count, int flag) {
        if (!ContactsLocalHelper.getInstance().canLocalSearch()) {
            return new ArrayList<ContactsMember>();
        }
        return ContactsMemberDb.getInstance().queryByKey(queryKey, page, count, flag, 0);
    }

    /**
     * With isNetOrLocal true the local database answers at once on the calling thread; otherwise
     * the server is queried and the callback runs when the reply arrives. Either way the callback
     * gets FINISHED or UNFINISHED from ContactsLocalHelper.
     */
    public void requestContactsByPage(boolean isNetOrLocal, final String queryString, int page, int count, int pageSize, final SearchActivity.SearchContactsCallBack searchContactsCallBack) {
        SearchActivity.ConstactsSynState state;
        if (isNetOrLocal) {
            if (ContactsLocalHelper.getInstance().canLocalSearch()) {
                state = SearchActivity.ConstactsSynState.FINISHED;
            } else {
                state = SearchActivity.ConstactsSynState.UNFINISHED;
            }
            List<ContactsMember> datas = queryByPage(queryString, page, count, pageSize);
            searchContactsCallBack.onSuccess(state, datas);
            return;
        }

        // 请求
        ContactsManager.getInstance().getUserListByKeyword(queryString, page, count, false, new ExecCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResult(int statusCod, Object data) {
                handleUserListResult(statusCod, (BaseListResBean<UserListByKeywordRespBean>) data);
            }


            public void handleUserListResult(int statusCod, BaseListResBean<UserListByKeywordRespBean> data) {
                // The state is read when the reply arrives, not when the request was sent; a
                // failed reply or missing data still reaches onSuccess, with a null list.
                SearchActivity.ConstactsSynState state = null;
                if (ContactsLocalHelper.getInstance().canLocalSearch()) {
                    state = SearchActivity.ConstactsSynState.FINISHED;
                } else {
                    state = SearchActivity.ConstactsSynState.UNFINISHED;
                }
                if (!ResultUtil.checkStatusAndResponse(YouPuApplication.getContext(), statusCod, data, true)) {
                    searchContactsCallBack.onSuccess(state, null);
                    return;
                }
                final List<UserListByKeywordRespBean> users = data.getData();
                if (users == null) {
                    searchContactsCallBack.onSuccess(state, null);
                    return;
                }
                // Only the listed fields are copied, and numeric ids become strings, so a member
                // id of 42 is stored as "42".
                List<ContactsMember> members = new ArrayList<>(users.size());
                for (UserListByKeywordRespBean user : users) {
                    ContactsMember contactsMember = new ContactsMember();
                    contactsMember.setAvatar(user.getAvatar());
                    contactsMember.setDeptName(user.getDeptName());
                    contactsMember.setName(user.getName());
                    contactsMember.setOrgName(user.getOrganizationName());
                    contactsMember.setDeptId(String.valueOf(user.getDeptId()));
                    contactsMember.setInstanceId(String.valueOf(user.getInstanceId()));
                    contactsMember.setMemberId(String.valueOf(user.getMemberId()));
                    contactsMember.setQzID(user.getQzId());
                    members.add(contactsMember);
                }
                searchContactsCallBack.onSuccess(state, members);
            }
        });
    }

    /**
     * Runs the query and the conversion on the calling thread and calls onPostExecute before
     * returning; no task is scheduled.
     */
    public void queryByPageWithParseAsync(final String queryKey, final int page, final int count, final int flag, final TaskCallback<List<UserData>> callback) {
        List<ContactsMember> dbMembers = queryByPage(queryKey, page, count, flag);
        List<UserData> members = new ArrayList<>();
        for (Iterator iterator = dbMembers.iterator(); iterator.hasNext(); ) {
            ContactsMember member = (ContactsMember) iterator.next();
            members.add(member.parseToUserData());
        }
        callback.onPostExecute(members);
    }

    private void dispatchRequest(int position, DisType disType) {
        if (disType == DisType.REQ_ALL) {
            requestAllMembers(position);
        } else {
            getUpdateMembers(position);
        }
    }

    /**
     * If the reply is null or its canSearchFromLocal is false, nothing is saved and no member sync
     * starts in this run; exceptions while reading the reply are logged and dropped.
     */
    private void requestServerTime() {
        ContactsManager.getInstance().requestServerTime(new ResultCallback() {
            @Override
            public void onResult(int stateCode, Object data) {
                handleServerTimeResult(stateCode, (QzContactMember) data);
            }


            public void handleServerTimeResult(int stateCode, QzContactMember response) {
                if (response != null) {
                    try {
                        serverCanSearch = response.canSearchFromLocal();
                        if (serverCanSearch) {
                            saveServerSearchToLocal(serverCanSearch);
                            saveServerTimeToLocal(response.getTime());
                            requestMembers();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    private void saveServerSearchToLocal(boolean serverCanSearch){
        SharedPreferencesUtil.saveBoolean(YouPuApplication.getContext(), SP_SERVER_CAN_SEARCH, serverCanSearch);
    }

    private boolean getServerSearch() {
        return SharedPreferencesUtil.getBoolean(YouPuApplication.getContext(), SP_SERVER_CAN_SEARCH, false);
    }

    /**
     * Either resumes the incremental update at the page after the stored one or continues the full
     * load from the highest start id already in the database.
     */
    private void requestMembers() {
        if (getReqAllState()) {
            final int position = getLastUpdatePage()+1;
            dispatchRequest(position, DisType.REQ_UPDATE);
        } else {
            int maxId = ContactsMemberDb.getInstance().queryMaxStartId();
            dispatchRequest(maxId, DisType.REQ_ALL);
        }
    }

    private void saveSearchStateToLocal(boolean searchFromLocal) {
        SharedPreferencesUtil.saveBoolean(YouPuApplication.getContext(), SP_SEARCH_FROM_LOCAL, searchFromLocal);
    }

    private void saveServerTimeToLocal(String serverTime) {
        SharedPreferencesUtil.saveString(YouPuApplication.getContext(), SP_SERVER_TIME_FROM_LOCAL, serverTime);
    }

    /**
     * True only when the database file exists, it holds at least one row, and the full-load flag
     * is set; if any one fails, requestMembers goes back to the full load.
     */
    private boolean getReqAllState() {
        ContactsMemberDb memberDb = ContactsMemberDb.getInstance();
        File file = new File(YouPuApplication.getContext().getDatabasePath(memberDb.getDBName()).getAbsolutePath());
        int dbState = memberDb.queryCount();
        return file.exists() && dbState > 0 && SharedPreferencesUtil.getBoolean(YouPuApplication.getContext(), SP_ALL_MEMBER_STATE, false);
    }

    /**
     * Returns "0" when no time is stored.
     */
    private String getServerTime() {
        return SharedPreferencesUtil.getString(YouPuApplication.getContext(), SP_SERVER_TIME_FROM_LOCAL, "0");
    }

    /**
     * Splits a comma-separated id string after trimming its ends; inner spaces stay, so " 12,34 "
     * gives "12" and "34" but "12, 34" gives "12" and " 34". Both overloads lock on this instance.
     */
    public synchronized List<ContactsMember> queryById(String idStrs) {
        String[] ids = idStrs.trim().split(",");
        return ContactsMemberDb.getInstance().queryById(ids);
    }
    public synchronized List<ContactsMember> queryById(String idStrs, int insId) {
        String[] ids = idStrs.trim().split(",");
        return ContactsMemberDb.getInstance().queryById(ids, insId);
    }

    /**
     * Resets the stored rows, common users and every sync flag, so the next init sees server time
     * "0" and begins with requestServerTime; the in-memory flags are cleared too, so
     * canLocalSearch returns false at once.
     */
    public void clearAllCache() {
        ContactsMemberDb.getInstance().clearAll();
        ContactsDb.delAllCommonUser();
        saveServerTimeToLocal("0");
        setSpAllMemberState(false);
        saveServerSearchToLocal(false);
        saveSearchStateToLocal(false);
        saveQzContactsPermission("");
        updateFinished = false;
        searchFromLocal = false;
    }
}
