/*
 * Runs a screen with two tabs, "my shares" and "shared to me", for sharing schedules between
 * members, both shown in one GridView. Tapping a tab sets shareType, swaps the adapter and calls
 * loadShareList; each server reply comes back to onPostExecute, which branches on the api value
 * and refreshes the matching list. Every list gets an add/invite entry with id -1 at position 0,
 * and a remove entry with id -2 at position 1 when real entries exist; onItemClick and
 * ShareAdapter both rely on those positions. New members come from the contact picker callback or
 * from onActivityResult; both collect them into newShares, which setShared (my shares) or
 * inviteShareMembers (shared to me) then sends.
 */
package com.selrivo.youpu.app.schedule2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.ScheduleSharedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 分享
 */
public class NewScheduleShareActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener {

    //我的分享
    private TextView myShareTab;
    //分享给我的
    private TextView shareMeTab;
    /**
     * Created on the first call to selectContacts and reused on later calls.
     */
    ContactsSelectHelper selectHelper;
    private GridView gridView;
    //我的分享的列表
    private List<ScheduleSharedData> myShares = new ArrayList<>();
    //我的日程分享给谁列表
    private ShareAdapter myShareAdapter;

    //分享给我的列表
    private ArrayList<ScheduleSharedData> shareMeList = new ArrayList<>();
    /**
     * Shows shareMeList, and is the grid's adapter while shareType is 1.
     */
    private ShareAdapter shareMeAdapter;

    //是否删除状态
    private boolean deleteMode;

    //分享类型 0:我的分享 1:分享给我的
    private int shareType = 1;

    /**
     * Holds -1 when the intent has no "curr_member_id" extra.
     */
    private int currMemberId;

    /**
     * Sets the picker's maxNum and the limit in the picker callback loop; a result entry at index
     * 100 or later shows a limit toast and ends the loop.
     */
    private final int maxShareNum = 100;
    /**
     * Built again by each selection handler, then read by setShared(0, ...) or inviteShareMembers
     * to form the request.
     */
    private List<ScheduleSharedData> newShares;
    /**
     * Set when a picked member is already in the current list; it shows the "has shared" toast and
     * hides the success toast in onPostExecute.
     */
    private boolean alreadyShared;
    /**
     * While this is non-empty, the picker callback returns early and ignores the selection.
     */
    private String searchKeyword;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views, and qz_id must be set before
        // selectContacts passes it to the picker.
        setContentView(R.layout.activity_new_schedule_share);
        currMemberId = getIntent().getIntExtra("curr_member_id", -1);
        qz_id = getExtraQzId();
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        myShareTab = (TextView) findViewById(R.id.tv_my_share);
        shareMeTab = (TextView) findViewById(R.id.tv_share_me);
        // Selecting this tab at start matches the default shareType of 1, so the first load
        // fetches the "shared to me" list.
        shareMeTab.setSelected(true);
        gridView = (GridView) findViewById(R.id.gv_share);

        myShareTab.setOnClickListener(clickListener);
        shareMeTab.setOnClickListener(clickListener);
        gridView.setOnItemClickListener(this);

        //初始化adapter
        myShareAdapter = new ShareAdapter(this, R.layout.schedule_share_item);
        // Both adapters use the same item layout; bindItem reads shareType to decide how each cell
        // is drawn.
        shareMeAdapter = new ShareAdapter(this, R.layout.schedule_share_item);
        //默认切换到分享给我的
        gridView.setAdapter(shareMeAdapter);
        // The progress dialog opens in onPreExecute and closes in onPostExecute.
        loadShareList();
    }

    /**
     * Each tab branch runs only when the tapped tab is not already active, so tapping the current
     * tab does not reload. It clears the other adapter's data, switches the grid to the new
     * adapter and reloads from the server.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.tv_share_me:
                    if (shareType != 1) {
                        // Empties the "my shares" grid so its old entries don't show if the tab is
                        // opened again before its reload finishes.
                        myShareAdapter.setData(null);
                        shareType = 1;
                        gridView.setAdapter(shareMeAdapter);
                        shareMeTab.setSelected(true);
                        myShareTab.setSelected(false);
                        loadShareList();
                    }
                    break;
                case R.id.tv_my_share:
                    if (shareType != 0) {
                        shareMeAdapter.setData(null);
                        shareType = 0;
                        // Turns delete mode off when entering "my shares", so the grid starts
                        // without delete badges.
                        deleteMode = false;
                        gridView.setAdapter(myShareAdapter);
                        shareMeTab.setSelected(false);
                        myShareTab.setSelected(true);
                        loadShareList();
                    }
                    break;
                // A view with the nav_left_bt id that uses this listener closes the screen through
                // onBackPressed.
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Position 0 is always the add/invite placeholder and position 1 the remove placeholder. Any
     * other position is a real member, and what a tap does depends on shareType and deleteMode.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //刷新界面显示
        if (i == 0) {
            //新增分享成员
            deleteMode = false;
            // Leaves delete mode before the picker opens, so the grid shows no delete badges when
            // it returns.
            selectContacts();
        } else if (i == 1) {
            //删除
            deleteMode = !deleteMode;
            // The adapter is refreshed instead of reloaded, because bindItem reads deleteMode and
            // shows or hides the delete badges.
            if (shareType == 0) {
                myShareAdapter.notifyDataSetChanged();
            } else {
                shareMeAdapter.notifyDataSetChanged();
            }

        } else {
            // Position 2 and beyond are real members.
            if (shareType == 0) {
                if (deleteMode) {
                    // The delete request is built from entry i first, and only then is the entry
                    // removed from the adapter. Because optType is 1, the reply shows the delete
                    // toast.
                    setShared(1, i);
                    myShareAdapter.deleteItem(i);

                    // Once only the two placeholders are left, the remove placeholder is dropped
                    // too. For example, [add, remove, A] becomes [add, remove] after A is deleted,
                    // then [add].
                    if (myShareAdapter.getData().size() <= 2) {
                        myShareAdapter.deleteItem(1);
                    }
                }

            } else if (shareType == 1) {

                if (deleteMode) {
                    // Sends the removal to the server before the local item is deleted.
                    removeShareMe(i);
                    shareMeAdapter.deleteItem(i);
                    // Drops the remove placeholder when no real members are left, as in the "my
                    // shares" branch.
                    if (shareMeAdapter.getData().size() <= 2) {
                        shareMeAdapter.deleteItem(1);
                    }
                } else {
                    //打开别人的日程
                    openSchedule(i);
                }
            }

        }
    }

    /**
     * Sends one other_member_id to the remove-share-me API; the reply is handled in onPostExecute
     * under INVOKE_SCHEDULE_REMOVE_SHARE_ME.
     */
    private void removeShareMe(int i) {

        int id = shareMeList.get(i).getOther_member_id();
        Map<String, String> param = new HashMap<>();
        param.put("other_member_ids", id + "");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_REMOVE_SHARE_ME, param, this);

    }

    /**
     * Opens the other member's schedule with request code 16. When it returns with RESULT_OK,
     * onActivityResult reloads the list.
     */
    private void openSchedule(int i) {

        Intent intent = new Intent(this, NewScheduleActivity.class);
        intent.putExtra("other_member_id", shareMeList.get(i).getOther_member_id());
        startActivityForResult(intent, 16);

    }

    /**
     * 选择共享人员
     */
    private void selectContacts() {
        // Creates the helper only once.
        if (selectHelper == null) {
            selectHelper = new ContactsSelectHelper();
        }
        ContactSelectInput input = ContactSelectInput.newInput();
        input.navTitle = getResources().getString(R.string.select_share);
        input.navColor = Util.getMColor(getResources(), R.color.app_color_schedule);
        input.model = 1;
        input.fromType = 0;
        input.selectedDel = false;
        // Allows up to maxShareNum picks, which is the same limit the callback enforces.
        input.maxNum = maxShareNum;
        List<ISelectUser> iSelectUserList = new ArrayList<>();
        List<ScheduleSharedData> myShare = null;
        switch (shareType) {
            case 0:
                myShare = myShareAdapter.getData();
                break;
            case 1:
                myShare = shareMeAdapter.getData();
                break;
        }
        // Passes the current members to the picker as already selected.
        for (ScheduleSharedData data : myShare) {
            // Skips the placeholders, which have ids -1 and -2, so only real members are
            // preselected.
            if (data.getOther_member_id() <= 0) {
                continue;
            }
            UserData participantVo = null;
            try {
                participantVo = UserData.newInstance(data.getOther_member_id() + "",
                        data.getName(),
                        data.getAvatar());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            iSelectUserList.add(participantVo.toISelectUser());
        }
        input.initSelectDatas = iSelectUserList;
        // Uses the current time in milliseconds as the request-id argument.
        selectHelper.startSelectUser(this, qz_id, String.valueOf(System.currentTimeMillis()), 0, input, new ICallback() {
            @Override
            public void onResult(Object result) {
                handleSelectedUsers((List<ISelectUser>) result);
            }

            public void handleSelectedUsers(final List<ISelectUser> users) {
                // Posts the work to the main handler because it changes adapters and shows toasts,
                // which must happen on the UI thread.
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null result means nothing to process.
                            if (users == null || !TextUtils.isEmpty(searchKeyword))
                                return;

                            // Starts a fresh batch, so ids from an earlier selection are never
                            // sent again.
                            newShares = new ArrayList<>();
                            alreadyShared = false;
                            List<ScheduleSharedData> myShare = null;
                            switch (shareType) {
                                case 0:
                                    myShare = myShareAdapter.getData();
                                    break;
                                case 1:
                                    myShare = shareMeAdapter.getData();
                                    break;
                            }

                            // Checks each picked user against the list of the active tab.
                            for (int i = 0; i < users.size(); i++) {
                                boolean exist = false;
                                ISelectUser user = users.get(i);
                                if (user == null || TextUtils.isEmpty(user.getId())) {
                                    continue;
                                }

                                // i counts every entry, including skipped null ones. With
                                // maxShareNum 100, the entry at index 100 shows the toast and ends
                                // the loop, so at most 100 entries are checked.
                                if (i + 1 > maxShareNum) {
                                    ToastUtil.showShortToast(NewScheduleShareActivity.this,
                                            R.string.app_memail_receiver_limit);
                                    break;
                                }
                                int userId;
                                // An id that is not a number throws NumberFormatException. The
                                // outer catch then drops the rest of the batch and sends nothing.
                                userId = Integer.parseInt(user.getId());

                                for (int j = 0; j < myShare.size(); j++) {
                                    // A user counts as existing if they are already in the list or
                                    // are the signed-in user. Only a real match sets
                                    // alreadyShared, so picking yourself is skipped without a
                                    // toast.
                                    if (myShare.get(j).getOther_member_id() == userId || userId == UserInfoManager.getInstance().getMuserId()) {
                                        exist = true;
                                        if (myShare.get(j).getOther_member_id() == userId) {
                                            alreadyShared = true;
                                        }
                                    }
                                }

                                // New users are added with share state 0.
                                if (!exist) {
                                    newShares.add(new ScheduleSharedData(Integer.parseInt(user.getId()), user.getName(), user.getAvatar(), 0));
                                }
                            }

                            // Shows the toast once per batch, no matter how many duplicates there
                            // were.
                            if (alreadyShared) {
                                ToastUtil.showToast(NewScheduleShareActivity.this, getString(R.string.has_shared));
                            }
                            switch (shareType) {
                                case 0:
                                    // A size of 1 or less means only the add placeholder is there.
                                    // A remove placeholder is then put at index 1 so that the new
                                    // members start at position 2.
                                    if (myShareAdapter.getData().size() <= 1) {
                                        ScheduleSharedData data = new ScheduleSharedData();
                                        data.setOther_member_id(-2);
                                        myShares.add(1, data);
                                        myShareAdapter.setData(myShares);
                                    }
                                    // The new members are shown locally before the server request
                                    // is sent.
                                    myShareAdapter.addData(newShares);
                                    // When nothing new was picked, no request is sent.
                                    if (newShares == null || newShares.size() == 0) {
                                        return;
                                    }
                                    //上传服务器
                                    setShared(0, 0);
                                    // For "shared to me", the picked users are invited instead of
                                    // being added to a share list.
                                    break;
                                case 1:
                                    // inviteShareMembers returns early on its own when newShares
                                    // is empty.
                                    inviteShareMembers();
                                    break;
                            }
                        } catch (Exception e) {
                            // Errors, including a failed id parse, are only printed, and the
                            // screen stays as it was.
                            e.printStackTrace();
                        }

                    }
                });

            }

        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are cancelled or not OK are ignored.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case 16:
                        // Code 16 is the return from openSchedule. The list is reloaded so that
                        // data changed there, such as unread counts, is fetched again.
                        loadShareList();
                        break;
                    default:
                        //这里处理用户分享的发过来的数据
                        alreadyShared = false;
                        // Any other request code is read as a list of users in the "data2" extra,
                        // one serialized UserData per string.
                        ArrayList<String> users = data.getStringArrayListExtra("data2");
                        Iterator<String> iterator = users.iterator();
                        newShares = new ArrayList<>();
                        List<ScheduleSharedData> myShare = null;
                        switch (shareType) {
                            case 0:
                                myShare = myShareAdapter.getData();
                                break;
                            case 1:
                                myShare = shareMeAdapter.getData();
                                break;
                        }
                        // Has the same duplicate and self check as the picker callback. Here the
                        // inner loop stops at the first matching entry.
                        if (myShare != null) {
                            while (iterator.hasNext()) {

                                boolean exist = false;
                                // UserData.newInstance is the call that can throw JSONException;
                                // any exception jumps to the catch at the end of the method.
                                UserData user = UserData.newInstance(iterator.next());
                                Iterator<ScheduleSharedData> shareDataIterator = myShare.iterator();
                                while (shareDataIterator.hasNext()) {
                                    ScheduleSharedData shareData = shareDataIterator.next();
                                    if (shareData.getOther_member_id() == user.getMuid() || user.getMuid() == UserInfoManager.getInstance().getMuserId()) {
                                        exist = true;
                                        if (shareData.getOther_member_id() == user.getMuid()) {
                                            alreadyShared = true;
                                        }
                                        // Stops checking this user after the first match, since
                                        // one match is enough.
                                        break;
                                    }
                                }

                                if (!exist) {
                                    // Only the first avatar of the user is stored on the new
                                    // entry.
                                    newShares.add(new ScheduleSharedData(user.getMuid(), user.getName(), user.getAvatars()[0], 0));
                                }
                            }
                        }

                        if (alreadyShared) {
                            ToastUtil.showToast(this, getString(R.string.has_shared));
                        }
                        switch (shareType) {
                            case 0:
                                // Adds the remove placeholder when the list has only the add
                                // entry, as the picker callback does.
                                if (myShareAdapter.getData().size() <= 1) {
                                    ScheduleSharedData data1 = new ScheduleSharedData();
                                    data1.setOther_member_id(-2);
                                    myShares.add(1, data1);
                                    myShareAdapter.setData(myShares);
                                }
                                myShareAdapter.addData(newShares);
                                // Returns before any server call when there is nothing new.
                                if (newShares == null || newShares.size() == 0) {
                                    return;
                                }
                                //上传服务器
                                setShared(0, 0);
                                break;
                            case 1:
                                // Invites the new users when the "shared to me" tab is active.
                                inviteShareMembers();
                                break;
                        }
                        break;

                }
            } catch (Exception e) {
                // A missing intent or "data2" extra ends up here, and no changes are made.
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends all new users in one comma-separated invite_ids value, for example ids 12 and 34 give
     * "12,34".
     */
    private void inviteShareMembers() {

        // With an empty batch there is nothing to send, so the request is skipped.
        if (newShares.size() == 0)
            return;

        Map<String, String> param = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < newShares.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            // Leaves placeholder ids, which are 0 or below, out of the invite list.
            if (newShares.get(i).getOther_member_id() <= 0)
                continue;

            sb.append(newShares.get(i).getOther_member_id());
        }
        // The reply is handled in onPostExecute under INVOKE_SCHEDULE_INVITE_SCHDULE_SHARE.
        param.put("invite_ids", sb.toString());
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_INVITE_SCHDULE_SHARE, param, this);
    }

    /**
     * optType 0 adds the whole newShares batch as a comma-joined list; any other value removes the
     * one member at position pos in myShares.
     */
    private void setShared(int optType, int pos) {
        Map<String, String> param = new HashMap<>();
        String id;
        // For an add, newShares [7, 9] becomes other_member_ids "7,9".
        if (optType == 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < newShares.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(newShares.get(i).getOther_member_id());
            }
            id = sb.toString();
        } else {

            // For a delete, this reads myShares at the grid position, so it relies on myShares
            // having the same order as the grid.
            id = myShares.get(pos).getOther_member_id() + "";
        }
        param.put("other_member_ids", id);

        // The server gets the operation type as "type".
        param.put("type", optType + "");
        // optType is passed as the message's what value, so onPostExecute can choose between the
        // add and the delete toast.
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(optType, null), ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_SET_SHARED, param,
                this);
    }

    /**
     * Loads the list for the tab that is active now; onPostExecute puts the result into the list
     * of whichever tab is active when the reply comes back.
     */
    public void loadShareList() {
        Map<String, String> param = new HashMap<>();
        // Sends "0" for my shares and "1" for shared to me.
        param.put("type", shareType + "");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NEW_SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_SHARED_LIST, param, this);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface api) {
        // Every request on this screen shows the same loading dialog until its reply comes.
        showProgressDialog("加载中...");
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface api, String response) {
        // Closes the dialog before any parsing, so it also closes when the reply is an error.
        dismissProgressDialog();
        try {
            // This error text gets no message and no other handling.
            if (response.equals("API METHOD ERROR"))
                return;
            switch (api) {
                case INVOKE_SCHEDULE_GET_SHARED_LIST:
                    Jmodel<List<ScheduleSharedData>> jmodel = GsonUtils.getJmodel(response, new TypeToken<List<ScheduleSharedData>>() {
                    }.getType());
                    // Error code "0" means success; any other code goes to batchError.
                    if ("0".equals(jmodel.getError_code())) {
                        // The tab is read now, when the reply is handled, not when the request was
                        // sent.
                        switch (shareType) {
                            case 0:
                                myShares = jmodel.getData();
                                if (myShares == null) {
                                    myShares = new ArrayList<>();
                                }

                                // Adds the placeholders to myShares before the adapter gets it.
                                addPlaceholders();
                                myShareAdapter.setData(myShares);
                                break;
                            case 1:
                                shareMeList = (ArrayList<ScheduleSharedData>) jmodel.getData();
                                if (shareMeList == null) {
                                    shareMeList = new ArrayList<>();
                                }
                                // Marks every received entry with share state 1, which is the
                                // "shared to me" state.
                                for (int i = 0; i < shareMeList.size(); i++) {
                                    shareMeList.get(i).setShare_state(1);
                                }
                                // Inserts the placeholders after the state is set, so they get
                                // state 1 through shareType.
                                addPlaceholders();
                                shareMeAdapter.setData(shareMeList);
                                break;
                        }
                    } else {
                        batchError(jmodel);
                    }
                    break;
                case INVOKE_SCHEDULE_SET_SHARED:
                    // The reply is read with a List<String> type because only its error code is
                    // used.
                    jmodel = GsonUtils.getJmodel(response, new TypeToken<List<String>>() {
                    }.getType());

                    if ("0".equals(jmodel.getError_code())) {
                        // A what value of 0 means setShared added members; anything else means it
                        // deleted one.
                        if (taskMessage.what == 0) {
                            // When the batch held a member that was already shared, the add
                            // success toast is not shown, since the "has shared" toast came first.
                            if (!alreadyShared) {
                                ToastUtil.showToast(this, getResources().getString(R.string.text_home_add_success));
                            }
                        } else {
                            ToastUtil.showToast(this, getResources().getString(R.string.delete_success));
                        }
                    } else {
                        batchError(jmodel);
                    }
                    break;
                case INVOKE_SCHEDULE_INVITE_SCHDULE_SHARE:
                    jmodel = GsonUtils.getJmodel(response, new TypeToken<List<String>>() {
                    }.getType());
                    if (("0").equals(jmodel.getError_code())) {

                        // Hides the success toast when a duplicate was already reported, as for
                        // adds.
                        if (!alreadyShared) {
                            ToastUtil.showToast(this, getString(R.string.invite_share_success));
                        }

                    } else {
                        batchError(jmodel);
                    }
                    break;
                case INVOKE_SCHEDULE_REMOVE_SHARE_ME:
                    jmodel = GsonUtils.getJmodel(response, new TypeToken<List<String>>() {
                    }.getType());
                    if (("0").equals(jmodel.getError_code())) {

                        ToastUtil.showToast(this, getResources().getString(R.string.delete_success));
                    } else {
                        batchError(jmodel);
                    }
                    break;
            }
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here. Other exceptions, such as a null response,
            // reach the caller.
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }

    /**
     * Adds the entries that onItemClick and bindItem expect by position. Server data [A, B]
     * becomes [add(-1), remove(-2), A, B], and an empty result becomes just [add].
     */
    private void addPlaceholders() {
        ScheduleSharedData data = new ScheduleSharedData();
        data.setOther_member_id(-1);
        data.setShare_state(shareType);
        if (shareType == 0) {
            myShares.add(0, data);

            // The size is checked after the add entry is in, so a value over 1 means at least one
            // real member exists.
            if (myShares.size() > 1) {
                ScheduleSharedData data1 = new ScheduleSharedData();
                data1.setOther_member_id(-2);
                data1.setShare_state(shareType);
                myShares.add(1, data1);
            }
        } else {
            // The "shared to me" list gets the same layout, with the placeholders inserted into
            // shareMeList.
            shareMeList.add(0, data);

            if (shareMeList.size() > 1) {
                ScheduleSharedData data1 = new ScheduleSharedData();
                data1.setOther_member_id(-2);
                data1.setShare_state(shareType);
                shareMeList.add(1, data1);
            }
        }
    }

    /**
     * ShareAdapter:分享Adapter
     */
    private class ShareAdapter extends CommonAdapter {

        /**
         * Both views are overwritten on each bind and always belong to the last bound row, so they
         * are used only inside bindItem.
         */
        private View deleteButton;
        private View unreadView;

        public ShareAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, Object o, int position) {
            // Items are cast to ScheduleSharedData, so every item in the data must be of that
            // type.
            bindItem(holder, (ScheduleSharedData) o, position);
        }

        /**
         * Draws a cell by its position, not by its id. Position 0 is always drawn as add/invite
         * and position 1 as remove, so the lists must keep the layout made by addPlaceholders.
         */
        public void bindItem(ViewHolder holder, ScheduleSharedData data, int pos) {
            deleteButton = holder.getView(R.id.iv_delete);
            unreadView = holder.getView(R.id.tv_unread);
            // Both badges are reset first because the item views are reused, so a recycled cell
            // never keeps the previous row's badges.
            deleteButton.setVisibility(View.GONE);
            unreadView.setVisibility(View.GONE);
            // The label is "add" on "my shares" and "invite" on "shared to me".
            if (pos == 0) {
                holder.setImageResource(R.id.iv_avatar, R.drawable.setting_add);
                if (shareType == 0) {
                    holder.setText(R.id.tv_name, mContext.getString(R.string.add));
                } else {
                    holder.setText(R.id.tv_name, mContext.getString(R.string.invite));
                }
            } else if (pos == 1) {
                // Cell 1 is always drawn as remove, whatever its data.
                holder.setImageResource(R.id.iv_avatar, R.drawable.setting_remove);
                holder.setText(R.id.tv_name, mContext.getString(R.string.group_member_del));
            } else {

                // My-share cells show the avatar and name. The delete badge is only made INVISIBLE
                // there, not GONE, so it keeps its space.
                if (shareType == 0) {
                    LoadImageUtils.getInstance().loadAvatar(data.getName(), data.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));
                    holder.setText(R.id.tv_name, data.getName());
                    if (deleteMode) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the cell size the same when delete mode is toggled.
                        deleteButton.setVisibility(View.INVISIBLE);
                    }
                } else if (shareType == 1) {
                    // Delete mode takes priority. The unread badge shows only outside delete mode
                    // and only when the count is above 0, so both badges never show at once.
                    if (data.getUnread_num() > 0 && !deleteMode) {
                        unreadView.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.GONE);
                    } else if (deleteMode) {
                        unreadView.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        unreadView.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                    }
                    // The unread text is set even when its view is hidden, so the count is ready
                    // when the badge shows again.
                    holder.setText(R.id.tv_unread, data.getUnread_num() + "");
                    holder.setText(R.id.tv_name, data.getName());
                    LoadImageUtils.getInstance().loadAvatar(data.getName(), data.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));
                }
            }
        }
    }

}
