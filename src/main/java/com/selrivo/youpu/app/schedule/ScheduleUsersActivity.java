/*
 * Shows the people attached to a message or schedule entry as a grid of avatars, and lets the user
 * add or remove people through server calls. init reads the list and flags from the launching
 * Intent and gives the list to MemberAdapter, which may add an add tile and a remove tile after
 * the members. Tapping the add tile opens the contact selector, and its result becomes an add
 * request. In remove mode, tapping a member sends a remove request that is keyed through
 * pendingRemovals. onPostExecute applies each reply to the adapter's list, refreshes the title,
 * and puts the current list under "users" in the activity result.
 */
package com.selrivo.youpu.app.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Member;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the grid's item click listener and as the listener for every MAsyncTask it starts, so
 * all server replies arrive in onPostExecute.
 */
public class ScheduleUsersActivity extends MFragmentActivity2 implements OnItemClickListener, OnTaskListener {

    private NavBar navBar;
    private MemberAdapter<Member> memberAdapter;
    private List<Member> members;
    private String navTitle;
    private String messageId;
    /**
     * Checked by the selector callback: a selection is sent to the server only while this is
     * empty.
     */
    private String pendingKey;
    private boolean notSecret;
    public final int defaultMode = 0;
    /**
     * Selects the title and the endpoint. 0, 1 and 2 pick the titles in updateTitle. 18 and 19
     * route to the schedule endpoints. Bit 0x10 enables the remove tile and the counted title; 18
     * (0x12) and 19 (0x13) both have that bit set.
     */
    private int type = 1;
    /**
     * Compared with the current user's id: when they match, the remove tile is offered even
     * without bit 0x10 in type.
     */
    private int senderId;
    /**
     * Maps the key sent as TaskMessage.what to the member whose removal is waiting for a reply.
     */
    private final Map<Integer, Member> pendingRemovals = new HashMap<Integer, Member>();
    /**
     * Only counts up, so two removals in flight get different keys and each reply finds its own
     * member.
     */
    private int nextRemovalKey;
    ContactsSelectHelper selectHelper;

    /**
     * The switch reacts only to the view id nav_left_bt and treats it as the back action.
     */
    private AntiFastClickListener navClickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_schedule_users);
        // -1 means keep the default background; it is checked before setBackgroundResource below.
        int backid = getIntent().getIntExtra("nav_bg", -1);
        navTitle = getIntent().getStringExtra("nav_title");
        if (navTitle == null) {
            navTitle = "";
        }
        List<Member> users = (List<Member>) getIntent().getSerializableExtra("listuser");
        messageId = getIntent().getStringExtra("mid");
        // A msg_secret of 0, or no extra at all, makes notSecret true. The adapter below then gets
        // canAdd false and shows no add or remove tiles.
        notSecret = getIntent().getIntExtra("msg_secret", 0) == 0;
        type = getIntent().getIntExtra("type", 1);
        // Used only for the title when type has bit 0x10 set. For example, navTitle "X" and 12
        // give "X(12)".
        int actualMemberCount = getIntent().getIntExtra("extra_member_count", 0);
        senderId = getIntent().getIntExtra("sender_id", 0);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(navClickListener);
        GridView gridView = (GridView) findViewById(R.id.gv_schedule_users);

        // Sets the type-based title first; a non-empty navTitle below replaces it.
        updateTitle(users.size());

        if (!TextUtils.isEmpty(navTitle)) {
            if ((this.type & 0x10) != 0 && (actualMemberCount > 0)) {
                navBar.setTitle(navTitle + "(" + actualMemberCount + ")");
            } else
                navBar.setTitle(navTitle);
        }

        if (-1 != backid) {
            navBar.setBackgroundResource(backid);
        }
        // The adapter keeps the Intent's list object itself, so later adds and removes change that
        // same list.
        memberAdapter = new MemberAdapter<Member>(context, notSecret ? false : true);
        memberAdapter.setMembers(users);
        gridView.setAdapter(memberAdapter);
        gridView.setOnItemClickListener(this);

    }

    /**
     * Type 0 shows the sender label with no count. Type 1 shows the recipient label and type 2 the
     * copy label, each with a count; for example, type 1 with 4 gives "收件人 (4)". Any other type
     * leaves the title as it was.
     */
    private void updateTitle(final int count) {
        switch (type) {
            case 0:
                navBar.setTitle("发件人");
                break;
            case 1:
                navBar.setTitle("收件人 (" + count + ")");
                break;
            case 2:
                navBar.setTitle("抄送人 (" + count + ")");
                break;
        }
    }

    /**
     * Passed to the selector as maxNum and checked again when the selection comes back.
     */
    private final int maxSelectCount = 100;

    /**
     * Starts the contact selector with the current members preselected. The chosen users come back
     * through the ICallback and are sent as one add request.
     */
    private void openUserSelector() {

        if (selectHelper == null)
            selectHelper = new ContactsSelectHelper();
        ContactSelectInput contactSelectInput = ContactSelectInput.newInput();

        contactSelectInput.navTitle = getResources().getString(R.string.select_share);
        contactSelectInput.navColor = Util.getMColor(getResources(), R.color.app_color_schedule);
        contactSelectInput.model = 1;
        contactSelectInput.fromType = 0;
        contactSelectInput.selectedDel = false;
        contactSelectInput.maxNum = maxSelectCount;

        // The current members are handed to the selector as its initial selection, so they appear
        // already chosen.
        List<ISelectUser> datas = new ArrayList<ISelectUser>();
        for (Member temp : memberAdapter.getMembers()) {
            UserData data = null;
            try {
                data = UserData.newInstance("" + temp.getMember_id(), temp.getName(), temp.getAvatar());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            datas.add(data.toISelectUser());
        }
        contactSelectInput.initSelectDatas = datas;

        // The current time in milliseconds serves as the selection id, and the result arrives in
        // the ICallback below.
        selectHelper.startSelectUser(this, qz_id, String.valueOf(System.currentTimeMillis()), contactSelectInput,
                new ICallback() {

                    @Override
                    public void onResult(Object result) {
                        List<ISelectUser> selected = (List<ISelectUser>) result;
                        handleSelected(selected);
                    }

                    public void handleSelected(final List<ISelectUser> selected) {
                        // Posting to the main handler keeps the toast and the request start on the
                        // UI thread, whatever thread delivers the callback.
                        ESNBaseApplication.getMainHandler().post(new Runnable() {

                            @Override
                            public void run() {

                                if (null != selected && TextUtils.isEmpty(pendingKey)) {
                                    MLog.i("ScheduleUsersActivity",
                                            "selectShareReceivers onResult, data=" + selected.toString() + ", mModel="
                                                    + type);
                                    try {
                                        members = new ArrayList<Member>();
                                        StringBuffer strResult = new StringBuffer();
                                        // Builds a comma-separated id list in selection order and
                                        // skips null users and empty ids. The check stops at index
                                        // 100, the 101st entry, with a limit toast, so at most 100
                                        // ids are sent. For example, ids 7 and 9 give "7,9".
                                        for (int i = 0; i < selected.size(); i++) {
                                            ISelectUser user = selected.get(i);
                                            if (user != null && !TextUtils.isEmpty(user.getId())) {
                                                if (i + 1 > maxSelectCount) {
                                                    ToastUtil.showShortToast(
                                                            ScheduleUsersActivity.this,
                                                            R.string.app_memail_receiver_limit);
                                                    break;
                                                }
                                                if (i > 0) {
                                                    strResult.append(",");
                                                }
                                                strResult.append(user.getId());
                                            }
                                        }
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("id", String.valueOf(messageId));
                                        params.put("memberIds", strResult.toString());
                                        // Types 19 and 18 go to the schedule endpoint with
                                        // joinType 2 and 1. Every other type goes to the message
                                        // endpoint, with joinType 1 for type 1 and 3 otherwise.
                                        // what is 0 because an add needs no per-request lookup.
                                        if (19 == type) {
                                            params.put("joinType", String.valueOf(2));
                                            MAsyncTask.invokeApi(new TaskMessage(0, null),
                                                    InvokeRequestCategory.SCHEDULE,
                                                    RequestInterface.INVOKE_SCHEDULE_ADD_JOIN_USERS, params,
                                                    ScheduleUsersActivity.this);
                                        } else if (18 == type) {
                                            params.put("joinType", String.valueOf(1));
                                            MAsyncTask.invokeApi(new TaskMessage(0, null),
                                                    InvokeRequestCategory.SCHEDULE,
                                                    RequestInterface.INVOKE_SCHEDULE_ADD_JOIN_USERS, params,
                                                    ScheduleUsersActivity.this);
                                        } else {
                                            params.put("joinType", String.valueOf(type == 1 ? 1 : 3));
                                            MAsyncTask.invokeApi(new TaskMessage(0, null),
                                                    InvokeRequestCategory.MESSAGE,
                                                    RequestInterface.INVOKE_MESSAGE_ADD_JOIN_USERS, params,
                                                    ScheduleUsersActivity.this);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past getItemCount are the blank cells that pad the last row to five
        // columns.
        if (position >= memberAdapter.getItemCount()) {
            return;
        }
        // Without tiles (extraItems 0), only member cells respond to taps.
        if (notSecret && position >= memberAdapter.getMemberCount()) {
            return;
        }
        // With n members, the add tile sits at position n and the remove tile at n+1. For example,
        // with 3 members, position 3 opens the selector and position 4 toggles remove mode. The
        // remove branch needs at least one member, which matches getView, since it draws that tile
        // only then.
        if (position == memberAdapter.getMemberCount()) {
            // add
            openUserSelector();
        } else if (position == memberAdapter.getMemberCount() + 1 && memberAdapter.getMemberCount() > 0) {
            // remove
            if (memberAdapter.isRemoveMode()) {
                memberAdapter.setRemoveMode(false);
            } else {
                memberAdapter.setRemoveMode(true);
            }
        } else {
            // getItem returns null for an empty list's second tile cell, or for a null entry, and
            // the tap then does nothing.
            Member member = (Member) parent.getAdapter().getItem(position);
            if (member != null) {
                // In remove mode, a tap sends the removal at once with no confirmation. The member
                // leaves the grid only after a successful reply.
                if (memberAdapter.isRemoveMode()) {
                    removeUser(member);
                } else {
                    // Outside members get a dialog with their name instead of a profile. Other
                    // members open UserInfoActivity through startIfAllowed, with member_id passed
                    // as an Integer.
                    if (member.isOutSide()) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(this);
                        builder.setMessage(member.getName() + "\n非友空间用户");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        Intent intent = new Intent(this, UserInfoActivity.class);
                        intent.putExtra("member_id", Integer.valueOf(member.getMember_id()));
                        UserInfoActivity.startIfAllowed(this, intent);
                    }
                }
            }

        }
    }

    /**
     * A key for the tapped member travels in TaskMessage.what. The reply handler uses it to look up
     * that member and remove it from the list.
     */
    private void removeUser(Member member) {
        // The server identifies outside members by email and all others by member id. messageId
        // goes in every request as "id".
        if (null != member) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", String.valueOf(messageId));
            if (member.isOutSide()) {
                params.put("emails", String.valueOf(member.getEmail()));
            } else {
                params.put("memberIds", String.valueOf(member.getMember_id()));
            }
            // The member is registered under its key before the call starts, so the entry already
            // exists when the reply looks it up.
            int key = nextRemovalKey++;
            pendingRemovals.put(key, member);
            if (19 == type) {
                params.put("joinType", String.valueOf(2));
                MAsyncTask.invokeApi(new TaskMessage(key, null), InvokeRequestCategory.SCHEDULE,
                        RequestInterface.INVOKE_SCHEDULE_REMOVE_JOIN_USERS, params, ScheduleUsersActivity.this);
            } else if (18 == type) {
                params.put("joinType", String.valueOf(1));
                MAsyncTask.invokeApi(new TaskMessage(key, null), InvokeRequestCategory.SCHEDULE,
                        RequestInterface.INVOKE_SCHEDULE_REMOVE_JOIN_USERS, params, ScheduleUsersActivity.this);
            } else {
                // The message endpoint gets no joinType on removal, unlike on adds.
                MAsyncTask.invokeApi(new TaskMessage(key, null), InvokeRequestCategory.MESSAGE,
                        RequestInterface.INVOKE_MESSAGE_REMOVE_JOIN_USERS, params, ScheduleUsersActivity.this);
            }
        }
    }

    /**
     * Finds the member with List.indexOf, which relies on Member.equals. When nothing matches, the
     * list stays unchanged.
     */
    private void removeMemberFromList(Member member) {
        int index = memberAdapter.getMembers().indexOf(member);
        if (index >= 0) {
            memberAdapter.removeMember(index);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 brings an id string under "data" and a receiver list under "data2". The
        // list rides as the TaskMessage payload, but the reply handlers here read only the
        // server's data.
        switch (requestCode) {
            case 0:
                if (null != data) {
                    String memberIds = data.getStringExtra("data");
                    List<String> listReceiver = data.getStringArrayListExtra("data2");

                    // A missing or empty receiver list ends here without a request.
                    if (null == listReceiver || 0 == listReceiver.size()) {
                        return;
                    }

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", String.valueOf(messageId));
                    params.put("memberIds", memberIds);
                    // Uses the same routing and joinType values as the selector callback in
                    // openUserSelector.
                    if (19 == type) {
                        params.put("joinType", String.valueOf(2));
                        MAsyncTask.invokeApi(new TaskMessage(0, listReceiver), InvokeRequestCategory.SCHEDULE,
                                RequestInterface.INVOKE_SCHEDULE_ADD_JOIN_USERS, params, ScheduleUsersActivity.this);
                    } else if (18 == type) {
                        params.put("joinType", String.valueOf(1));
                        MAsyncTask.invokeApi(new TaskMessage(0, listReceiver), InvokeRequestCategory.SCHEDULE,
                                RequestInterface.INVOKE_SCHEDULE_ADD_JOIN_USERS, params, ScheduleUsersActivity.this);
                    } else {
                        params.put("joinType",
                                String.valueOf(type == 1 ? 1 : 3));
                        MAsyncTask.invokeApi(new TaskMessage(0, listReceiver), InvokeRequestCategory.MESSAGE,
                                RequestInterface.INVOKE_MESSAGE_ADD_JOIN_USERS, params, ScheduleUsersActivity.this);
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onPreExecute(TaskMessage what, RequestInterface tag) {
    }

    @Override
    public void onPostExecute(TaskMessage msg, RequestInterface tag, String results) {

        switch (tag) {
            case INVOKE_SCHEDULE_ADD_JOIN_USERS: {
                // The reply is parsed into a Jmodel whose data is a List<Member>, and error_code
                // "0" means success.
                Jmodel jmodel = GsonUtils.getJmodel(results, new TypeToken<List<Member>>() {
                }.getType());
                if (jmodel.getError_code().equals("0")) {
                    List<Member> members = (List<Member>) jmodel.getData();
                    // The members in the reply are appended to the existing list. A success with
                    // null data is shown as an "already a member" toast.
                    if (members != null) {
                        memberAdapter.appendMembers(members);
                        List<Member> users = memberAdapter.getMembers();
                        Intent intent = new Intent();
                        intent.putExtra("users", (Serializable) users);
                        setResult(RESULT_OK, intent);

                        // The title counts the whole list after appending. For example, navTitle
                        // "X" with 5 members gives "X(5)".
                        if (users != null && users.size() > 0) {
                            navBar.setTitle(navTitle + "(" + users.size() + ")");
                        } else {
                            navBar.setTitle(navTitle);
                        }

                        ToastUtil.showToast(context, "增加成功");
                    } else {
                        ToastUtil.showToast(context, "成员已存在");
                    }
                } else {
                    ToastUtil.showToast(context, jmodel.getError_description());
                }

            }
                break;
            case INVOKE_MESSAGE_ADD_JOIN_USERS: {
                Jmodel jmodel = GsonUtils.getJmodel(results, new TypeToken<List<Member>>() {
                }.getType());
                if (jmodel.getError_code().equals("0")) {
                    List<Member> members = (List<Member>) jmodel.getData();
                    // The reply holds the full member list. It replaces the adapter's list only
                    // when the size differs from the current count, for example 3 shown and 4
                    // returned. An equal size changes nothing and shows no toast.
                    if (null != members && members.size() != memberAdapter.getMemberCount()) {
                        memberAdapter.setMembers(members);
                        updateTitle(members.size());
                        Intent intent = new Intent();
                        intent.putExtra("users", (Serializable) memberAdapter.getMembers());
                        setResult(RESULT_OK, intent);
                        if (members.size() > 0) {
                            // The right text is set only when the new list is non-empty.
                            navBar.setRightText(members.size() + "人");
                        }
                        ToastUtil.showToast(context, "增加成功");
                    }
                } else {
                    ToastUtil.showToast(context, jmodel.getError_description());
                }
            }
                break;
            case INVOKE_SCHEDULE_REMOVE_JOIN_USERS: {
                // The pending entry is removed before the error check. A failed reply also drops
                // it, and a later tap sends a new request under a fresh key.
                Member removed = pendingRemovals.remove(msg.what);
                Jmodel jmodel = GsonUtils.getJmodel(results, new TypeToken<Object>() {
                }.getType());
                if (!jmodel.getError_code().equals("0")) {
                    ToastUtil.showToast(context, jmodel.getError_description());
                    break;
                }
                // The title uses the size before removal minus one. For example, 3 members give
                // "(2)", and a single member gives the bare navTitle; the list itself shrinks in
                // the next call.
                int len = memberAdapter.getMembers().size();
                if (len > 1) {
                    navBar.setTitle(navTitle + "(" + (len - 1) + ")");
                } else {
                    navBar.setTitle(navTitle);
                }
                removeMemberFromList(removed);
                List<Member> users = memberAdapter.getMembers();
                Intent intent = new Intent();
                intent.putExtra("users", (Serializable) users);
                setResult(RESULT_OK, intent);
            }
                break;
            case INVOKE_MESSAGE_REMOVE_JOIN_USERS: {
                // As in the schedule branch, the pending entry is removed whether or not the reply
                // succeeds.
                Member removed = pendingRemovals.remove(msg.what);
                Jmodel jmodel = GsonUtils.getJmodel(results, new TypeToken<Object>() {
                }.getType());
                if (!jmodel.getError_code().equals("0")) {
                    ToastUtil.showToast(context, jmodel.getError_description());
                    break;
                }
                // This branch updates the right text but not the title. When no members are left,
                // the previous right text stays.
                removeMemberFromList(removed);
                Intent intent = new Intent();
                intent.putExtra("users", (Serializable) memberAdapter.getMembers());
                // The right text shows the member count. For example, 3 members shows "3人".
                if (memberAdapter.getMemberCount() > 0) {
                    navBar.setRightText(memberAdapter.getMemberCount() + "人");
                }
                // Returns the shrunken list to the caller under "users", the same key the add
                // replies use.
                setResult(RESULT_OK, intent);
            }
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and consumes the event; other keys get the default
        // handling.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                result = true;
                finish();
                break;

            default:
                break;
        }
        return result ? result : super.onKeyDown(keyCode, event);
    }

    /**
     * Lays out the members followed by extraItems tiles, padded with blank cells to whole rows of
     * columns.
     */
    class MemberAdapter<E extends Member> extends BaseAdapter {

        private final int columns = 5;
        private List<E> members;
        /**
         * This is 0 when canAdd is false. Otherwise it is 2 (add and remove) when type has bit
         * 0x10 or the current user is the sender, else 1 (add only).
         */
        private final int extraItems;
        private boolean canAdd = false;
        private boolean removeMode = false;
        private LayoutInflater inflater;

        public MemberAdapter(Context context, boolean canAdd) {
            this.inflater = LayoutInflater.from(context);
            this.canAdd = canAdd;
            if (this.canAdd) {
                if ((type & 0x10) != 0) {
                    extraItems = 2;
                } else {
                    if (senderId == UserInfoManager.getInstance().getMuserId()) {
                        extraItems = 2;
                    } else {
                        extraItems = 1;
                    }
                }
            } else {
                extraItems = 0;
            }
        }

        /**
         * Adopts the given list when none is held; otherwise adds its elements to the held list.
         */
        public void appendMembers(List<E> members) {
            if (null == this.members) {
                this.members = members;
            } else {
                this.members.addAll(members);
            }
            notifyDataSetChanged();
        }

        public List<E> getMembers() {
            return this.members;
        }

        /**
         * Keeps the caller's list object, so removeMember later changes that list.
         */
        public void setMembers(List<E> members) {
            this.members = members;
            notifyDataSetChanged();
        }

        public void setRemoveMode(boolean removeMode) {
            this.removeMode = removeMode;
            notifyDataSetChanged();
        }

        public void removeMember(int position) {
            this.members.remove(position);
            notifyDataSetChanged();
        }

        public boolean isRemoveMode() {
            return removeMode;
        }

        /**
         * Counts members plus tiles without row padding; onItemClick uses it to ignore padding
         * cells.
         */
        public int getItemCount() {
            return (null == members ? 0 : members.size()) + extraItems;
        }

        public int getMemberCount() {
            return null == members ? 0 : members.size();
        }

        @Override
        public int getCount() {
            // Rounds up to whole rows of five. For example, 4 members plus 2 tiles make 6 items,
            // which gives 2 rows and 10 cells; 3 plus 2 gives exactly 5.
            int len = null == members ? 0 : members.size();
            len += extraItems;
            int rows = len / columns;
            if (len % columns > 0) {
                rows += 1;
            }
            return rows * columns;
        }

        @Override
        public Object getItem(int position) {
            Object result = null;
            // Tile and padding positions return null, and callers treat null as "not a member".
            if (null != members && position >= 0 && position < members.size()) {
                result = members.get(position);
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds one cell's views in the cell's tag, so a recycled cell skips findViewById.
         */
        class ViewHolder2 {
            TextView titleView;
            ImageView avatarView;
            ImageView redIcon;
            TextView unreadView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.app_schedule_users_items, parent, false);
                holder = new ViewHolder2();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                holder.redIcon = (ImageView) convertView.findViewById(R.id.redicon);
                holder.unreadView = (TextView) convertView.findViewById(R.id.iv_noread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            // Member cells come first; the title and avatar are made visible again because a
            // recycled tile or blank cell may have hidden them.
            if (position < getMemberCount()) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.avatarView.setVisibility(View.VISIBLE);
                Member member = (Member) getItem(position);
                if (member != null) {
                    holder.titleView.setText(member.getName());
                    holder.unreadView.setVisibility(View.VISIBLE);

                    // has_read "0" draws the red unread badge; any other value, null included,
                    // draws the gray read badge.
                    if ("0".equals(member.getHas_read())) {
                        holder.unreadView.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_bg_red));
                        holder.unreadView.setText(R.string.unread);
                    } else {
                        holder.unreadView.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.memail_gray_oval_bg));
                        holder.unreadView.setText(R.string.readed);
                    }

                    LoadImageUtils.getInstance().loadAvatar(member.getName(), member.getAvatar(), holder.avatarView);

                    // refused "1" grays the name and draws the avatar at alpha 128 of 255. Other
                    // values restore full color, which recycled cells need because they may still
                    // look faded.
                    if ("1".equals(member.getRefused())) {
                        holder.titleView.setTextColor(Util.getMColor(getResources(), R.color.unclick_text_color));
                        Util.setMAlpha(holder.avatarView, 128);
                    } else {
                        holder.titleView.setTextColor(Util.getMColor(getResources(), R.color.color_black));
                        Util.setMAlpha(holder.avatarView, 255);
                    }

                } else {
                    // A null entry gets an empty, full-color cell with no badge, so nothing from a
                    // recycled cell carries over.
                    holder.titleView.setText(null);
                    holder.unreadView.setVisibility(View.GONE);
                    holder.titleView.setTextColor(Util.getMColor(getResources(), R.color.color_black));
                    Util.setMAlpha(holder.avatarView, 255);
                }
                // In remove mode, the red marker shows on every member cell.
                if (removeMode) {
                    holder.redIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.redIcon.setVisibility(View.GONE);
                }
            } else {
                // Cancels any avatar load still running for this recycled view, so a late image
                // does not land on a tile or a blank cell.
                ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
                // Everything is hidden first; the add or remove tile below shows only what it
                // needs.
                holder.titleView.setVisibility(View.INVISIBLE);
                holder.avatarView.setVisibility(View.INVISIBLE);
                holder.unreadView.setVisibility(View.GONE);
                holder.redIcon.setVisibility(View.GONE);
                if (canAdd) {
                    if (position == getMemberCount()) {
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.titleView.setText("添加");
                        holder.avatarView.setVisibility(View.VISIBLE);
                        holder.avatarView.setImageResource(R.drawable.setting_add);
                    } else if (position == getMemberCount() + 1 && getMemberCount() > 0
                            && (((type & 0x10) != 0) || senderId == UserInfoManager
                            .getInstance().getMuserId())) {
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.titleView.setText("删除");
                        holder.avatarView.setVisibility(View.VISIBLE);
                        holder.avatarView.setImageResource(R.drawable.setting_remove);
                    }

                }
            }

            return convertView;
        }

    }

}
