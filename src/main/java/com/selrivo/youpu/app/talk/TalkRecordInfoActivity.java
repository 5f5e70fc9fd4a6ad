/*
 * Shows one stored call record: the participants' names and a combined avatar read from the local
 * database, plus the record's call log fetched from the TALK API and grouped by day in an
 * expandable list. init looks the record up by the record_id extra and, only if it is found, wires
 * the list and starts the first load. Each request here goes through MAsyncTask with this activity
 * as listener, so onPreExecute shows a progress dialog and onPostExecute closes it and dispatches
 * on the request interface. Clear deletes the record on the server and then locally, message
 * confirms and then opens the bound discussion chat, and email opens a mail draft to the log's
 * contacts.
 */
package com.selrivo.youpu.app.talk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.DiscussionGData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Member;
import com.galnovex.chaoke.base.esn.vo.MultiAvatarsGroup;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.chaoke.base.esn.vo.TalkRecord;
import com.galnovex.chaoke.base.esn.vo.TalkRecordInfo;
import com.galnovex.chaoke.micromail.ui.AddMemailActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkRecordInfoActivity extends MFragmentActivity2 implements
        PullToRefreshBase.OnRefreshListener, MAsyncTask.OnTaskListener {

    private PullToRefreshExpandableListView listView;
    private RecordInfoAdapter adapter;
    /**
     * Row loaded from MailDb in init; it stays null if the id is 0 or not found, which turns every
     * click and refresh into a no-op.
     */
    private TalkRecord record;
    /**
     * Server detail for the record, set on a successful info response; the email and message
     * actions do nothing until it exists.
     */
    private TalkRecordInfo recordInfo;

    @Override protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_talk_record_info);
        // These two listeners are set before the id check, so the buttons respond even for a
        // missing record; the record null check in the listener keeps them inert then.
        findViewById(R.id.record_message).setOnClickListener(clickListener);
        findViewById(R.id.record_email).setOnClickListener(clickListener);
        //RecordID为0表示非法记录，不加载
        int id = getIntent().getIntExtra("record_id", 0);
        // With id 0 the screen stays open with nothing loaded, and listView and adapter remain
        // null.
        if (id == 0) {
            return;
        }
        try {
            // Queries the TalkRecord table on its id column; only the first match is used.
            @SuppressWarnings("unchecked") List<TalkRecord> query = MailDb
                    .getInstance().getDao(TalkRecord.class).queryBuilder()
                    .where().eq("id", id).query();
            if (query.size() == 0) {
                return;
            }
            record = query.get(0);
            // Copies the members into a list so they can be indexed in the loop below.
            List<TalkMember> members = new ArrayList<TalkMember>(
                    record.getMembers());
            ImageView avatar = (ImageView) findViewById(R.id.avatar);
            TextView nameTv = (TextView) findViewById(R.id.name_tv);
            String[] uris = new String[members.size()];
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < members.size(); i++) {
                TalkMember talkMember = members.get(i);
                uris[i] = talkMember.getAvatar();
                // Each name is followed by a space, and an empty or null name is replaced by a
                // fixed placeholder; members A and B give the label "A B ".
                name.append(
                        TextUtils.isEmpty(talkMember.getName()) ? "未知"
                                : talkMember.getName())
                        .append(" ");
            }
            nameTv.setText(name.toString());

            // The combined avatar is keyed by the record id and built from Member objects carrying
            // each talk member's id, name and avatar.
            MultiAvatarsGroup<Integer> mac = new MultiAvatarsGroup<Integer>(
                    Integer.valueOf(record.getId()));
            List<Member> mMembers = new ArrayList<Member>();
            for (TalkMember member : members) {
                Member m = new Member();
                m.setMember_id(String.valueOf(member.getId()));
                m.setName(member.getName());
                m.setAvatar(member.getAvatar());
                mMembers.add(m);
            }
            mac.setUsers(mMembers);
            // getDimension returns pixels as a float; the cast drops the fraction.
            int dimension = (int) getResources().getDimension(
                    R.dimen.user_info_avatar_width);
            LoadImageUtils.getInstance().loadMucAvatar(mac, avatar, dimension);
            // clear_all is only wired once a record exists, unlike the message and email buttons.
            findViewById(R.id.clear_all).setOnClickListener(clickListener);

            listView = (PullToRefreshExpandableListView) findViewById(R.id.group_lv);
            adapter = new RecordInfoAdapter(this);
            listView.getRefreshableView().setAdapter(adapter);
            listView.setOnRefreshListener(this);
            // First detail load; its result arrives in onPostExecute under
            // INVOKE_TALK_GET_TALK_RECORD_INFO.
            loadRecordInfo();
        } catch (SQLException e) {
            // A database failure is only printed, and init stops at the point where it was thrown.
            e.printStackTrace();
        }
    }

    /**
     * Requests the record's call log, identified by the user's qz id, the record's tel value and
     * its talk id.
     */
    private void loadRecordInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("qz_id",
                String.valueOf(UserInfoManager.getInstance().getQzId()));
        params.put("tel_val", record.getTelValue());
        params.put("talk_id", String.valueOf(record.getTalkId()));

        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TALK,
                ESNConstants.RequestInterface.INVOKE_TALK_GET_TALK_RECORD_INFO, params,
                this);
    }

    /**
     * Dispatches by view id. The record null check comes first because init may return before any
     * record is loaded.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override public void onValidClick(View v) {
            //防止record在加载时为null  
            if (record == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                // Only sends the delete request; the local row is removed in onPostExecute after
                // the server reports success.
                case R.id.clear_all:
                    Map<String, String> requestParams = new HashMap<String, String>();
                    requestParams.put("id", String.valueOf(record.getId()));
                    MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TALK,
                            ESNConstants.RequestInterface.INVOKE_TALK_DELETE_TALK_RECORD,
                            requestParams, TalkRecordInfoActivity.this);
                    break;
                case R.id.record_message:
                    // Asks for confirmation first; the chat request starts only from the dialog's
                    // positive button.
                    showConfirmDialog(getString(R.string.confirm_to_chat));
                    break;
                case R.id.record_email:
                    // Without a loaded recordInfo the email button does nothing.
                    if (recordInfo != null) {
                        List<TalkMember> linker = recordInfo.getLinker();
                        List<String> receiverList = new ArrayList<String>();
                        try {
                            for (TalkMember member : linker) {
                                // Receivers exclude the current user and any linker whose in_qz is
                                // not 1; each one is passed as the string form of a UserData built
                                // from id, phone and name.
                                if (member.getId() != UserInfoManager
                                        .getInstance().getMuserId()
                                        && member.getIn_qz() == 1) {
                                    receiverList.add(UserData.newInstance(
                                            member.getId(), member.getPhone(),
                                            member.getName()).toString());
                                }
                            }
                        } catch (JSONException e) {
                            // A JSONException ends the loop early, but receivers collected before
                            // it still go into the draft.
                            e.printStackTrace();
                        }

                        Intent addEmailIntent = new Intent(
                                TalkRecordInfoActivity.this,
                                AddMemailActivity.class);
                        // The cast holds because receiverList was created as an ArrayList.
                        addEmailIntent.putStringArrayListExtra("receiver_list",
                                (ArrayList<String>) receiverList);
                        addEmailIntent.putExtra("open_draft", false);
                        startActivity(addEmailIntent);
                    }
                    break;
            }
        }
    };

    /**
     * Two-button dialog: the positive button dismisses and calls requestBindGroup, the negative
     * one only dismisses.
     */
    private void showConfirmDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestBindGroup();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Asks the IM API for the discussion group bound to this record's detail id with from_type
     * "186"; the same pair is passed to goDiscussionChat when the response succeeds. Nothing is
     * sent before recordInfo has loaded.
     */
    private void requestBindGroup() {
        if (recordInfo != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("from_type", "186");
            params.put("from_id", recordInfo.getId());
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.IM,
                    ESNConstants.RequestInterface.ACTION_GET_BIND_DGROUP, params, this);
        }
    }

    /*********************** Method of interface - OnRefreshListener **************************/
    @SuppressWarnings("rawtypes") @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-to-refresh reloads the detail only when a record exists; the result replaces the
        // adapter's groups.
        if (record != null) {
            loadRecordInfo();
        }
    }

    /**
     * 
     * onPreExecute(显示正在载入对话框) 
     */
    /*********************** Method of interface - OnTaskListener **************************/
    @Override public void onPreExecute(MAsyncTask.TaskMessage taskMessage,
            ESNConstants.RequestInterface requestInterface) {
        // Each request made with this listener, including delete and bind-group, shows the same
        // loading dialog.
        showProgressDialog(R.string.load_data);
    }

    /**
     * onPostExecute(关闭正在载入的对话框，根据请求接口分别处理) 
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
            ESNConstants.RequestInterface requestInterface, String response) {
        // The dialog and the pull indicator are cleared before parsing, so they close on both
        // success and failure.
        dismissProgressDialog();
        listView.onRefreshComplete();

        Jmodel mJmodel = null;
        switch (requestInterface) {
            case INVOKE_TALK_GET_TALK_RECORD_INFO:
                mJmodel = GsonUtils.getJmodel(response,
                        new TypeToken<TalkRecordInfo>() {
                        }.getType());

                // On success recordInfo is kept and its log regrouped by day; the return skips the
                // error tip below.
                if (mJmodel.getError_code().equals("0")) {
                    recordInfo = (TalkRecordInfo) mJmodel.getData();
                    adapter.setRecords(recordInfo.getLog());
                    return;
                }
                // A failed info response leaves any earlier recordInfo and list unchanged and
                // reports the error by its tip level.
                HttpResultUtil.showErrorByTipLevel(this, mJmodel);
                break;
            case INVOKE_TALK_DELETE_TALK_RECORD:
                // Delete responses are read without a target type, since only the error code is
                // used.
                mJmodel = GsonUtils.getJmodel(response, null);
                //请求成功  
                if (mJmodel.getError_code().equals("0")) {
                    //更新数据库  
                    try {
                        // The local row is removed only after the server confirms, matched by the
                        // same id that was sent.
                        DeleteBuilder deleteBuilder = MailDb.getInstance()
                                .getDao(TalkRecord.class)
                                .deleteBuilder();
                        deleteBuilder.where().eq("id", record.getId());
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // RESULT_OK tells the caller the record is gone; the activity finishes even if
                    // the local delete threw.
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                HttpResultUtil.showErrorByTipLevel(this, mJmodel);
                break;
            case ACTION_GET_BIND_DGROUP:
                mJmodel = GsonUtils.getJmodel(response, null);
                if (mJmodel.getError_code().equals("0")) {
                    try {
                        //获取dGroup的数据  
                        JSONObject jObject = new JSONObject(response);
                        String discussGroupDataString = jObject
                                .optString("data");
                        DiscussionGData discussionGData = new DiscussionGData(
                                discussGroupDataString);
                        // The chat is opened with the same from_type and id that were sent in
                        // requestBindGroup.
                        ContactsClickListenerUtil
                                .goDiscussionChat(
                                        TalkRecordInfoActivity.this,
                                        "186",
                                        recordInfo.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                HttpResultUtil.showErrorByTipLevel(this, mJmodel);
                break;
        }
    }

    /**
     * Groups log entries by day for the expandable list. dayKeys holds each day key once, in the
     * order it first appears, and recordsByDay maps that key to its entries in list order.
     */
    class RecordInfoAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private List<Long> dayKeys;
        private Map<Long, List<TalkRecord>> recordsByDay;

        public RecordInfoAdapter(Context context) {
            this.mContext = context;
            dayKeys = new ArrayList<Long>();
            recordsByDay = new HashMap<Long, List<TalkRecord>>();
        }

        /**
         * Rebuilds both structures from scratch: entries on days X, Y, X give dayKeys [X, Y] with
         * X holding two entries. A null list throws NullPointerException in the loop.
         */
        public void setRecords(List<TalkRecord> list) {
            dayKeys.clear();
            recordsByDay = new HashMap<Long, List<TalkRecord>>();
            for (TalkRecord record : list) {
                // created is multiplied by 1000L so the product is computed as a long; records
                // that give the same getTalkDay key share one group.
                long talkDay = Util.getTalkDay(record.getCreated() * 1000L);
                List<TalkRecord> talkRecords = recordsByDay.get(Long
                        .valueOf(talkDay));
                if (talkRecords == null) {
                    dayKeys.add(Long.valueOf(talkDay));
                    talkRecords = new ArrayList<TalkRecord>();
                    recordsByDay.put(Long.valueOf(talkDay), talkRecords);
                }
                talkRecords.add(record);
            }
            notifyDataSetChanged();
        }

        @Override public int getGroupCount() {
            return dayKeys.size();
        }

        @Override public int getChildrenCount(int groupPosition) {
            // Each key in dayKeys has a list in recordsByDay, so the lookup is not null for a
            // valid group position.
            return recordsByDay.get(dayKeys.get(groupPosition)).size();
        }

        @Override public Object getGroup(int groupPosition) {
            return dayKeys.get(groupPosition);
        }

        @Override public Object getChild(int groupPosition, int childPosition) {
            return recordsByDay.get(dayKeys.get(groupPosition)).get(
                    childPosition);
        }

        /**
         * Ids are plain positions and change whenever the data does, which is why hasStableIds
         * returns false.
         */
        @Override public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            ExpandableListView expandableListView = (ExpandableListView) parent;
            // Expanding each group as it is drawn keeps every day open, so all entries show
            // without a tap.
            expandableListView.expandGroup(groupPosition);

            ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
                    R.layout.app_talk_record_info_group, groupPosition);

            holder.setText(R.id.time, Util
                    .getTalkGroupTime(dayKeys.get(groupPosition)));
            return holder.getConvertView();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
                    R.layout.app_talk_record_info_item, groupPosition);

            TalkRecord talkRecordInfo = (TalkRecord) getChild(groupPosition,
                    childPosition);

            Drawable drawable = null;
            // The icon marks whether the user placed or received the call.
            if (talkRecordInfo.isCaller()) {
                drawable = Util.getMDrawable(mContext.getResources(),
                        R.drawable.app_talk_call);
            } else {
                drawable = Util.getMDrawable(mContext.getResources(),
                        R.drawable.app_talk_called);
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            ((TextView) holder.getView(R.id.create_time)).setCompoundDrawables(
                    drawable, null, null, null);
            ((TextView) holder.getView(R.id.create_time))
                    .setCompoundDrawablePadding(20);

            holder.setText(
                    R.id.create_time,
                    Util.getTalkRecordInfoCreatedTime(talkRecordInfo
                            .getCreated() * 1000L));
            // The duration label is a fixed prefix followed by getTalkTime of the total time
            // multiplied by 1000L.
            holder.setText(
                    R.id.time,
                    "通话"
                            + Util.getTalkTime(talkRecordInfo.getTotalTime() * 1000L));
            return holder.getConvertView();
        }

        @Override public boolean isChildSelectable(int groupPosition,
                int childPosition) {
            // Children are not selectable, so tapping a log entry does nothing.
            return false;
        }
    }
}
