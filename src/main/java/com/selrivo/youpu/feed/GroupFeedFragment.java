/*
 * Shows one group's page: a header with the group's logo and description above a pull-to-refresh
 * list of group posts, plus rows for posting, opening the group chat and mailing every member.
 * Group details and feed pages are fetched through MAsyncTask, whose replies all arrive in
 * onPostExecute and are told apart by their RequestInterface value; parsed feed pages are handed
 * to the base class through handleLoadedFeeds. Mailing members is a chain of asynchronous steps:
 * loader 0 reads members cached in the GroupMemberInfo table, then a full list or an incremental
 * update is fetched, written back and read again, and the email screen opens once the cache is
 * current. The fields pendingEmail and needRefresh carry that chain's state between its steps, and
 * receiverList holds its result.
 */
package com.selrivo.youpu.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.task.MAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.FeedLog;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.chaoke.micromail.ui.AddMemailActivity;
import com.galnovex.sns.im.db.GroupMemberInfo;
import com.galnovex.sns.im.entity.GroupMemberList;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses two loader ids: 0 for GroupMemberLoader, started by loadMembers, and 1, the feed loader id
 * returned by getLoaderId; onLoadFinished switches on these ids.
 */
public class GroupFeedFragment extends BaseFeedFragment2 implements OnScrollListener {

    private final int viewTypeHeader = 0;
    private final int viewTypeItem = 1;

    /**
     * Parsed from the "qunzu_info" argument and replaced by each successful group-info reply; it
     * stays null if both fail, and posting, chat and member loading then do nothing.
     */
    private QunzuData group;

    private ImageView groupAvatar;
    private TextView groupDesc;

    private View headerView;

    /**
     * Fixed in onCreate and used for feed requests and GroupFeedLoader; member requests and the
     * member cache use group.getId() instead.
     */
    private int groupId;
    /**
     * Sent as "qz_id" with the group-info request, as "crossSpaceId" with feed requests, and
     * passed on to FeedOperateActivity.
     */
    private int crossSpaceId;

    /**
     * Set when the email row is tapped and cleared only right after openEmailActivity runs, so the
     * email screen opens at most once per tap.
     */
    private boolean pendingEmail;

    // whether the member list still has to be synced from the server
    private boolean needRefresh = true;

    /**
     * Rebuilt from the member cache on each load by loader 0: one user.toString() entry per admin
     * or member, leaving out the signed-in user.
     */
    private ArrayList<String> receiverList = new ArrayList<String>();

    public GroupFeedFragment() {
        pendingEmail = false;
    }

    /**
     * groupInfo is the group as a JSON string; onCreate parses it with QunzuData.newInstance.
     */
    public static GroupFeedFragment newInstance(String groupInfo) {

        Bundle args = new Bundle();

        args.putString("qunzu_info", groupInfo);

        GroupFeedFragment fragment = new GroupFeedFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLoaderId() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance stores only "qunzu_info": the group's id comes from it unless the caller
        // adds "group_id"; without "crossSpaceId" it is the current user's qz id.
        Bundle args = getArguments();

        if (args != null) {
            if (!TextUtils.isEmpty(args.getString("qunzu_info"))) {
                try {
                    group = QunzuData.newInstance(args.getString("qunzu_info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // If the JSON was missing or failed to parse, group is null and groupId falls back to
            // 0 unless "group_id" was passed.
            groupId = args.getInt("group_id", group != null ? group.getId() : 0);
            crossSpaceId = args.getInt("crossSpaceId",
                    UserInfoManager.getInstance().getQzId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class builds listView and adapter here, so the calls below depend on super
        // running first.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View l = view.findViewById(R.id.ll_create_feed);
        l.setVisibility(View.VISIBLE);

        view.findViewById(R.id.tv_create_feed).setOnClickListener(
                clickListener);

        // Inflated against the list so it gets the list's layout params, but not attached;
        // addHeaderView below adds it once.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.contacts_group_header,
                listView.getRefreshableView(), false);

        groupAvatar = (ImageView) headerView
                .findViewById(R.id.avatar_iv);
        groupDesc = (TextView) headerView.findViewById(R.id.group_dec);

        headerView.findViewById(R.id.group_feed_ll).setOnClickListener(
                clickListener);
        headerView.findViewById(R.id.group_email_ll).setOnClickListener(
                clickListener);
        headerView.findViewById(R.id.group_chat_lt).setOnClickListener(
                clickListener);

        listView.getRefreshableView().addHeaderView(headerView);

        listView.setOnRefreshListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // Both requests start each time the view is created; their replies come back through
        // onPostExecute.
        loadGroupInfo(groupId);
        refreshFeeds();

        return view;
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View view) {
            switch (view.getId()) {
                case R.id.tv_create_feed:
                case R.id.group_feed_ll:
                    if (null != group) {
                        Intent intent = new Intent(getActivity(),
                                FeedOperateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("KEY_VIEW_MODE", 1);
                        bundle.putString("group_info", group.toString());
                        bundle.putInt("crossSpaceId", crossSpaceId);
                        intent.putExtras(bundle);
                        // Request code 8193 is matched in onActivityResult, which reloads the feed
                        // after a post.
                        startActivityForResult(intent, 8193);
                    }
                    break;
                case R.id.group_chat_lt:
                    // 打开群聊天
                    if (null != group) {
                        // Request code 1 is matched in onActivityResult; a result code of 4 from
                        // the chat closes this activity with that result.
                        ContactsClickListenerUtil.goQunzuChatForResult(GroupFeedFragment.this,
                                JUMPHelper.buildImGroupIdWithQz(group.getId(), group.getQzID()),
                                1);
                    }
                    break;

                case R.id.group_email_ll:
                    // The flag is set before loading so the last step of the member chain knows to
                    // open the email screen.
                    pendingEmail = true;
                    loadMembers();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called only after a successful group-info reply; a null group leaves the header as it is.
     */
    public void bindGroupInfo(QunzuData group) {
        if (group != null) {
            if (TextUtils.isEmpty(group.getDesc())) {
                // INVISIBLE rather than GONE keeps the description's space in the header layout.
                groupDesc.setVisibility(View.INVISIBLE);
            } else {
                groupDesc.setVisibility(View.VISIBLE);
                groupDesc.setText(group.getDesc());
            }

            ImageLoader.getInstance().displayImage(group.getGroupLogo(), groupAvatar,
                    ImageLoaderUtil.getSquareRoundedDisplayImageOptions(getActivity(),
                            R.drawable.group_default_logo, R.dimen.group_logo_width));
        }
    }

    /**
     * Passes a null message because the reply is recognised by its RequestInterface value alone.
     */
    public void loadGroupInfo(int gid) {
        HashMap<String, String> sendData = new HashMap<String, String>();
        sendData.put("gid", String.valueOf(gid));
        sendData.put("qz_id", String.valueOf(crossSpaceId));

        MAsyncTask.invokeApi(null, InvokeRequestCategory.GROUP,
                RequestInterface.INVOKE_USER_GET_GROUP_INFO_IN_QZ2, sendData,
                this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);

        // Re-enables pulling from the end after a pull-down; onLoadFinished switches to
        // PULL_FROM_START when a page comes back empty.
        refreshView.setMode(Mode.BOTH);
    }

    @Override
    protected void updateEmptyState() {
        // do nothing
    }

    @Override
    protected void startLoader(int type, int scrollMode, Bundle args) {

        // Cancels any earlier feed request so only the latest page request is in flight.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        HashMap<String, String> sendData = new HashMap<String, String>();
        sendData.put("type", String.valueOf(0));
        // Pages hold 10 items, and scrollMode is sent as max_id.
        sendData.put("count", String.valueOf(10));
        sendData.put("max_id", String.valueOf(scrollMode));
        sendData.put("category", "group");
        sendData.put("categoryId", String.valueOf(groupId));
        sendData.put("crossSpaceId", String.valueOf(crossSpaceId));

        // args travel in the TaskMessage and come back as message.obj, which onPostExecute hands
        // to handleLoadedFeeds.
        loadTask = MAsyncTask
                .invokeApi(
                        new TaskMessage(0, args),
                        InvokeRequestCategory.AGGREGATION,
                        RequestInterface.INVOKE_FEED_GET_FEED_LIST_IN_QZ_24,
                        sendData, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPreExecute(TaskMessage message, RequestInterface call) {
        // Only the two member requests show a progress dialog; the cast requires the host activity
        // to implement IProgressDialog.
        switch (call) {
            case INVOKE_USER_GET_GROUP_MEMBER_LIST:
            case INVOKE_USER_GET_GROUP_UPDATE_LIST:
                ((IProgressDialog) getActivity())
                        .showProgressDialog(R.string.load_data);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPostExecute(TaskMessage message, RequestInterface call,
                              String result) {
        super.onPostExecute(message, call, result);

        if (progressDialog != null) {
            progressDialog.dismissProgressDialog();
        }

        if (listView != null) {
            // Runs for every reply, including group-info and member replies, so any
            // pull-to-refresh spinner stops.
            listView.onRefreshComplete();
        }

        Jmodel jmodel = null;
        switch (call) {
            case INVOKE_USER_GET_GROUP_INFO_IN_QZ2:
                jmodel = GsonUtils.getJmodel(result,
                        new TypeToken<Group>() {
                        }.getType());
                // An error_code of "0" marks success; the "data" object is then parsed again from
                // the raw JSON into a QunzuData.
                if ("0".equals(jmodel.getError_code())) {
                    try {
                        group = QunzuData.newInstance(new JSONObject(result)
                                .optString("data"));
                        bindGroupInfo(group);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case INVOKE_FEED_GET_FEED_LIST_IN_QZ_24:
                try {
                    JSONObject jsonData = new JSONObject(result);
                    jsonData.optInt("error_code");

                    // A reply with no error_code gets -1 and is ignored, so nothing reaches
                    // handleLoadedFeeds.
                    if (jsonData.optInt("error_code", -1) == 0) {
                        List<BaseJob> jobArray = new ArrayList<BaseJob>();
                        JSONArray data = jsonData.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);

                            // Item types 15, 65 and 190 become FeedData, Vote and FeedLog; other
                            // types are dropped, so types [15, 99, 65] give a list of two jobs.
                            switch (obj.getInt("type")) {
                                case 15:
                                    jobArray.add((BaseJob) GsonUtils.toObject(obj.toString(),
                                            FeedData.class));
                                    break;
                                case 65:
                                    jobArray.add((BaseJob) GsonUtils.toObject(obj.toString(),
                                            Vote.class));
                                    break;
                                case 190:
                                    jobArray.add((BaseJob) GsonUtils.toObject(obj.toString(),
                                            FeedLog.class));
                                    break;
                                default:
                                    break;
                            }
                        }

                        handleLoadedFeeds((Bundle) message.obj, jobArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case INVOKE_USER_GET_GROUP_MEMBER_LIST:
            case INVOKE_USER_GET_GROUP_UPDATE_LIST:
                jmodel = GsonUtils.getJmodel(result,
                        new TypeToken<GroupMemberList>() {
                        }.getType());
                if ("0".equals(jmodel.getError_code())) {
                    // After the first successful member reply, later loads by loader 0 stop asking
                    // the server again while this fragment instance lives.
                    needRefresh = false;

                    try {
                        GroupMemberList data = (GroupMemberList) jmodel
                                .getData();

                        // Admins and members are read from the raw JSON; a missing array just
                        // yields an empty list.
                        JSONObject json = new JSONObject(result).optJSONObject("data");
                        JSONArray adminList = json.optJSONArray("adminList");
                        JSONArray memberList = json.optJSONArray("memberList");

                        List<UserData> insertAdminList = new ArrayList<UserData>();
                        List<UserData> insertMemberList = new ArrayList<UserData>();

                        if (adminList != null) {
                            for (int i = 0; i < adminList.length(); i++) {
                                insertAdminList.add(UserData
                                        .newInstance(adminList
                                                .getJSONObject(i)));
                            }
                        }
                        if (memberList != null) {
                            for (int i = 0; i < memberList.length(); i++) {
                                insertMemberList.add(UserData
                                        .newInstance(memberList
                                                .getJSONObject(i)));
                            }
                        }

                        // A full list is written with batchInsert, then the cache is read again;
                        // with needRefresh now false, that load opens the email screen if one is
                        // pending.
                        if (call == RequestInterface.INVOKE_USER_GET_GROUP_MEMBER_LIST) {
                            GroupMemberInfo.batchInsert(
                                    String.valueOf(group.getId()),
                                    insertAdminList, insertMemberList);

                            loadMembers();
                        } else {
                            // For an update, new admins or members are applied and ids in the
                            // delete list removed; with no additions and no deletions the table is
                            // left as is and the email screen opens directly.
                            List<Integer> deleteList = data.getDelList();

                            if (insertAdminList.size() > 0
                                    || insertMemberList.size() > 0
                                    || (deleteList != null && deleteList.size() > 0)) {
                                GroupMemberInfo.updateGroupMember(
                                        String.valueOf(group.getId()),
                                        insertAdminList, insertMemberList,
                                        deleteList);

                                loadMembers();
                            } else {
                                if (pendingEmail) {
                                    openEmailActivity();
                                    pendingEmail = false;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        // jmodel is set only for group-info and member replies, so only those show an error tip
        // here.
        if (jmodel != null) {
            HttpResultUtil.showErrorByTipLevel(getActivity(), jmodel);
        }
    }

    /**
     * Each call restarts loader 0 with a new GroupMemberLoader so the cache is read fresh; if the
     * fragment is detached or group is null nothing runs and pendingEmail stays set.
     */
    private void loadMembers() {
        if (isAdded() && group != null) {
            Bundle args = new Bundle();
            args.putInt("gid", group.getId());

            getLoaderManager().restartLoader(0, args, this);
        }
    }

    private void openEmailActivity() {
        Intent intent = new Intent(getActivity(), AddMemailActivity.class);
        intent.putStringArrayListExtra("receiver_list", receiverList);
        intent.putExtra("open_draft", false);
        startActivity(intent);
    }

    /**
     * Key 0 with a count of Integer.MAX_VALUE asks for the whole member list in one reply; group
     * must be non-null, which loadMembers has already checked.
     */
    private void requestMemberList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", String.valueOf(group.getId()));
        params.put("key", String.valueOf(0));
        params.put("count", String.valueOf(Integer.MAX_VALUE));

        MAsyncTask.invokeApi(InvokeRequestCategory.GROUP,
                RequestInterface.INVOKE_USER_GET_GROUP_MEMBER_LIST, params,
                this);
    }

    /**
     * Sends the highest key stored locally for this group as max_key; the reply's lists and delete
     * list are then applied to the table.
     */
    private void requestMemberUpdates() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", String.valueOf(group.getId()));
        params.put("max_key", String.valueOf(GroupMemberInfo.queryMaxKey(String.valueOf(group.getId()))));

        MAsyncTask.invokeApi(InvokeRequestCategory.GROUP,
                RequestInterface.INVOKE_USER_GET_GROUP_UPDATE_LIST, params,
                this);
    }

    /**
     * Reads this group's cached members from GroupMemberInfo when loader 0 runs; the group id
     * comes from the "gid" argument set in loadMembers.
     */
    static class GroupMemberLoader extends MAsyncTaskLoader {
        private int groupId;

        public GroupMemberLoader(Context context, Bundle args) {
            super(context);

            groupId = args.getInt("gid");

            onContentChanged();
        }

        @Override
        public Object loadInBackground() {
            return queryMembers();
        }

        /**
         * Returns null when the table has no rows for the group, which onLoadFinished treats as an
         * empty cache; otherwise a map whose "admin" and "member" keys onLoadFinished reads.
         */
        public HashMap<String, List<UserData>> queryMembers() {
            if (GroupMemberInfo.queryMemberCount(String.valueOf(groupId)) > 0) {
                return GroupMemberInfo.queryMemberList(groupId,
                        Integer.MAX_VALUE, "");
            }

            return null;
        }

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Other ids, the feed loader's included, are created by the base class.
        if (id == 0) {
            return new GroupMemberLoader(getActivity(), args);
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public FeedLoader createLoader(Context context, int scid, long uid,
                                   boolean myself, int where, int id, int count) {
        // Same base loader arguments, plus groupId so the query is limited to this group.
        return new GroupFeedLoader(context, scid, uid, myself, where, id, count,
                groupId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0:
                HashMap<String, List<UserData>> memberList = (HashMap<String, List<UserData>>) data;

                // With an empty cache the full list is requested only once; if needRefresh is
                // already false nothing further happens.
                if (memberList == null || memberList.size() == 0) {
                    if (needRefresh) {
                        requestMemberList();
                    }
                } else {
                    receiverList.clear();
                    List<UserData> adminList = memberList.get("admin");
                    List<UserData> members = memberList.get("member");

                    for (UserData user : adminList) {
                        // The signed-in user is left out so a member never mails themselves.
                        if (user.getId() != UserInfoManager.getInstance().getMuserId()) {
                            receiverList.add(user.toString());
                        }
                    }

                    for (UserData user : members) {
                        if (user.getId() != UserInfoManager.getInstance().getMuserId()) {
                            receiverList.add(user.toString());
                        }
                    }

                    // Rows were cached before, but not yet checked with the server here, so only
                    // the changes are fetched; that reply either reloads the cache or opens the
                    // email screen.
                    if (needRefresh) {
                        requestMemberUpdates();
                    } else {
                        if (pendingEmail) {
                            openEmailActivity();
                            pendingEmail = false;
                        }
                    }
                }
                break;

            case 1:
                super.onLoadFinished(loader, data);

                List<BaseJob> jobs = (List<BaseJob>) data;
                if (jobs == null || jobs.size() == 0) {
                    // An empty page turns off pulling from the end until the next pull-down sets
                    // Mode.BOTH again.
                    listView.setMode(Mode.PULL_FROM_START);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Loads this group's posts from local storage through FeedInfo, using the space ids, start
     * time and max id kept by FeedLoader.
     */
    protected static class GroupFeedLoader extends FeedLoader {

        private int groupId;

        public GroupFeedLoader(Context context, int scid, long uid,
                               boolean myself, int where, int id, int count, int groupId) {
            super(context, scid, uid, myself, where, id, count);

            this.groupId = groupId;
        }

        @Override
        public Object loadInBackground() {
            return getJobs();
        }

        @Override
        public List<BaseJob> getJobs() {
            return FeedInfo.queryGroupJobListWithLocal(qzId, spaceId,
                    mStartTime, mMaxId, groupId);
        }

    }

    @Override
    protected int[] getFeedTypes() {
        return new int[]{groupId, 6};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so neither a post nor the chat triggers a reload or a
        // close unless it returned another code.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 8193:
                    reloadFeeds();
                    break;

                case 1:
                    if (resultCode == 4) {
                        // Passes result code 4 and its data up to the host activity and closes it.
                        getActivity().setResult(resultCode, data);
                        getActivity().finish();
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
