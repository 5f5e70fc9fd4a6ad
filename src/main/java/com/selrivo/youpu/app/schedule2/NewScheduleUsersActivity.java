/*
 * Shows the participants of a schedule as a grid of five columns, lets the user add people through
 * one of two pickers and remove them in edit mode, and returns the final list on exit. init reads
 * the starting list and flags from the launching intent and gives the same selectedUsers list
 * object to UserGridAdapter, so the activity and the adapter share one list and each change is
 * followed by setUsers to redraw. Both picker paths, the contact helper callback and the
 * ChooseMemberActivity result, rebuild selectedUsers, update the title count and post a
 * ScheduleUserEvent. Leaving through back returns the list under "schedule_user" with RESULT_OK.
 */
package com.selrivo.youpu.app.schedule2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.ScheduleUserEvent;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.activity.ChooseMemberActivity;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.avatar.IUser;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewScheduleUsersActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener,MAsyncTask.OnTaskListener {

    private String navTitle;
    ContactsSelectHelper selectHelper;
    public final int requestCodeSelectUser = 0;
    ArrayList<UserData> selectedUsers = new ArrayList<>();
    private UserGridAdapter<UserData> adapter;
    /**
     * Bit 0x10 of this value, read from the "type" extra, enables the counted custom title and the
     * delete cell regardless of who created the schedule.
     */
    private int scheduleType = 1;
    /**
     * Compared with the logged-in user's id to decide whether the delete cell is offered.
     */
    private int senderId;  //创建日程的人
    private NavBar navBar ;
    private String mid;
    /**
     * A value of 1 routes the add cell to ChooseMemberActivity; any other value uses
     * ContactsSelectHelper.
     */
    private int typeFrom;
    private String groupId;
    private String disguiseId;
    /**
     * Results from the contact helper are applied only while this is empty.
     */
    private String searchKey;
    // 一次最多可选的人数
    private final int maxSelectNum = 100;

    @Override
    protected void init(Bundle savedInstanceState) {
    setContentView(R.layout.app_schedule_users);
    navTitle = getIntent().getStringExtra("nav_title");
        // The cast list becomes the adapter's backing list, so later clear, add and remove calls
        // on selectedUsers change what the grid shows.
        selectedUsers = (ArrayList<UserData>) getIntent().getSerializableExtra("listuser");
    mid =   getIntent().getStringExtra("mid");
    scheduleType = getIntent().getIntExtra("type", 1);
    int memberCount =  getIntent().getIntExtra("extra_member_count", 0);
    senderId =  getIntent().getIntExtra("sender_id",0);
        typeFrom = getIntent().getIntExtra("type_from",0);
        groupId = getIntent().getStringExtra("group_id");
        disguiseId = getIntent().getStringExtra("disguess_id");
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(antiFastClickListener);
        GridView gv = (GridView) findViewById(R.id.gv_schedule_users);

        // Without a title extra, the default participant label shows memberCount from the intent.
        // With a title, setTitle is called only when bit 0x10 of the type is set.
        if(TextUtils.isEmpty(navTitle))
        {
            navBar.setTitle(String.format("参与人(%s)", memberCount));
        }else {

            if((scheduleType & 0x10) !=0)
            {
                navBar.setTitle(navTitle+"(" + memberCount + ")");
            }

        }

        // This must run after scheduleType and senderId are read, because the adapter constructor
        // uses them to fix its extra cell count.
        adapter = new UserGridAdapter<UserData>(context);

        adapter.setUsers(selectedUsers);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
    }

    private AntiFastClickListener antiFastClickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Opens the contact selector preloaded with the current participants and capped at
     * maxSelectNum, then replaces the list with whatever it returns.
     */
    private void selectUsersFromContacts(){

        if(selectHelper == null){
            selectHelper = new ContactsSelectHelper();
        }
        ContactSelectInput info = ContactSelectInput.newInput();
        info.navTitle = this.getResources().getString(R.string.select_share);
        info.model = 1;
        info.fromType = 0;
        info.selectedDel = true;
        info.maxNum = maxSelectNum;
        List<ISelectUser> initSelectDatas = new ArrayList<>();
        // Every current participant is passed in as pre-selected, and the returned list replaces
        // selectedUsers rather than being added to it.
        for(UserData data:selectedUsers){
            initSelectDatas.add(data.toISelectUser());
        }
        info.initSelectDatas = initSelectDatas;
        selectHelper.startSelectUser(this, 0, String.valueOf(System.currentTimeMillis()), 0, info, new ICallback() {
            @Override
            public void onResult(Object o) {
                handleSelectedUsers((List<ISelectUser>) o);
            }
            public void handleSelectedUsers(final List<ISelectUser> users) {
                // List and view updates are posted to the main handler so they run on the UI
                // thread, whichever thread delivers the callback.
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (users != null) {
                            if (TextUtils.isEmpty(searchKey)) {

                                try {
                                    selectedUsers.clear();
                                    for (int i = 0; i < users.size(); i++) {
                                        ISelectUser user = users.get(i);
                                        if (user != null && !TextUtils.isEmpty(user.getId())) {
                                            // i counts every returned entry, including skipped
                                            // null or id-less ones, so the loop stops at index
                                            // 100. For example, with 120 results, entries 0 to 99
                                            // are considered and a limit toast is shown.
                                            if(i+1 > maxSelectNum){
                                                ToastUtil.showShortToast(NewScheduleUsersActivity.this,R.string.app_memail_receiver_limit);
                                                break;
                                            }
                                            UserData user2 = UserData.newInstance(user);
                                            selectedUsers.add(user2);
                                        }
                                    }
                                    adapter.setUsers(selectedUsers);
                                    navBar.setTitle((TextUtils.isEmpty(navTitle) ? "参与人" : navTitle) + "(" + selectedUsers.size() + ")");
                                    // Subscribers on the default EventBus receive the same list
                                    // object the grid is showing.
                                    EventBus.getDefault().post(new ScheduleUserEvent(selectedUsers));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }
                });

            }
        });
    }


    /**
     * Opens the group member chooser for groupId, or for disguiseId when groupId is empty. It
     * hides the current IM user, pre-ticks current participants by id, and gets its result back
     * under request code 17.
     */
    public void openChooseMember(){
        Intent intent = new Intent(this, ChooseMemberActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID",!TextUtils.isEmpty(groupId)?groupId:disguiseId);
        intent.putExtra("EXTRA_TOKEN","honour_select_members");  //荣誉通选人
        intent.putExtra("EXTRA_SELECTED_MAX_NUM",maxSelectNum);
        List<String> hiddenUserList = new ArrayList<>();
        hiddenUserList.add(YYIMSessionManager.getInstance().getUserId());
        intent.putExtra("EXTRA_HIDDEN_USER", (Serializable) hiddenUserList);


        // This local list shadows the field of the same name; the ids are sent as strings.
        List<String> selectedUsers = new ArrayList<>();
        for(UserData data:this.selectedUsers){
            selectedUsers.add(String.valueOf(data.getId()));
        }
        intent.putExtra("EXTRA_SELECTED_USER", (Serializable) selectedUsers);

        startActivityForResult(intent, 17);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions at or past getDisplayCount are blank padding cells, so clicks on them do
        // nothing. For example, with 4 users and extraCount 2, cells 0 to 3 are users, 4 is add, 5
        // is the edit toggle and 6 to 9 are ignored.
        if(i <  adapter.getDisplayCount()){

            if (i == adapter.getUserCount()) {
                if(typeFrom == 1) {
                    openChooseMember();
                }else {
                    selectUsersFromContacts();
                }
            } else if (i == adapter.getUserCount() + 1) {

                if (adapter.isEditMode()) {
                    adapter.setEditMode(false);
                } else {
                    adapter.setEditMode(true);
                }

            } else {// 删除、个人信息
                // Only user cells reach here, and index i also indexes selectedUsers because the
                // adapter holds that same list.
                UserData user = (UserData) adapterView.getAdapter().getItem(i);
                if (user != null) {
                    // In edit mode a tap removes that participant and refreshes the grid, title
                    // and subscribers; otherwise it opens the user's profile.
                    if (adapter.isEditMode()) {
                        selectedUsers.remove(i);
                        adapter.setUsers(selectedUsers);
                        navBar.setTitle((TextUtils.isEmpty(navTitle) ? "参与人" : navTitle)+"(" + adapter.getUserCount() + ")");
                        EventBus.getDefault().post(new ScheduleUserEvent(selectedUsers));

                    } else {// 个人信息
                        Intent personIntent = new Intent(this,UserInfoActivity.class);
                        personIntent.putExtra("member_id", Integer.valueOf(user.getId()));
                        UserInfoActivity.startIfAllowed(this, personIntent);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        // Only request 17 is handled, and the result code is not checked, so any returned intent
        // replaces the list from its "selectUsers" extra.
        if(requestCode == 17) {
            if (intent != null) {
                if(adapter != null) {
                    ArrayList<IUser> users = (ArrayList<IUser>) intent.getSerializableExtra("selectUsers");
                    selectedUsers.clear();

                    try {
                        // Follows the same copying rule as the contact path: the loop stops at
                        // index 100 and shows a limit toast.
                        for (int i = 0; i < users.size(); i++) {
                            IUser user = users.get(i);
                            if (user != null && !TextUtils.isEmpty(user.getId())) {
                                if(i+1 > maxSelectNum){
                                    ToastUtil.showShortToast(NewScheduleUsersActivity.this,R.string.app_memail_receiver_limit);
                                    break;
                                }
                                UserData user2 = UserData.newInstance(user);
                                selectedUsers.add(user2);
                            }
                        }
                        adapter.setUsers(selectedUsers);
                        // Unlike the other paths, this title always uses the default participant
                        // label, not navTitle.
                        navBar.setTitle("参与人(" + selectedUsers.size() + ")");
                        EventBus.getDefault().post(new ScheduleUserEvent(selectedUsers));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and returns the current list under "schedule_user"; other
        // keys get default handling.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("schedule_user", selectedUsers);
                setResult(RESULT_OK,intent);
                finish();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("schedule_user", selectedUsers);
        setResult(RESULT_OK,intent);
        finish();
        super.onBackPressed();
    }


    /**
     * Lays out users first, then action cells, then blank padding. extraCount is fixed at
     * construction: it is 2, allowing the add and edit-toggle cells, when bit 0x10 is set or the
     * sender is the logged-in user, and 1, allowing only the add cell, otherwise.
     */
    class UserGridAdapter<E extends UserData> extends BaseAdapter {

        /**
         * Holds the same list object passed to setUsers, not a copy.
         */
        private List<E> users;
        private LayoutInflater inflater;
        private final int columns = 5;
        private boolean editMode = false;
        private  final  int extraCount; //额外的 加号 、减号，默认加号


        public UserGridAdapter(Context c) {

            this.inflater = LayoutInflater.from(c);

            if((scheduleType & 0x10) !=0)
            {
                extraCount=2;
            }else {
                if(senderId ==  UserInfoManager.getInstance().getMuserId())
                {
                    extraCount=2;
                }else {

                    extraCount=1;
                }
            }
        }

        public void setUsers(List<E> users) {
            this.users = users;
            this.notifyDataSetChanged();
        }

        public void setEditMode(boolean flag) {
            this.editMode = flag;
            this.notifyDataSetChanged();
        }

        public boolean isEditMode() {
            return this.editMode;
        }

        public int getDisplayCount() {
            return (this.users == null ? 0 : this.users.size()) + extraCount;
        }

        public int getUserCount() {
            return this.users == null ? 0 : this.users.size();
        }

        @Override
        public int getCount() {
            // Rounds users plus extras up to whole rows of five. For example, 7 users and 2 extras
            // make 9, and 9 / 5 gives 1 row plus one for the remainder, so 10 cells.
            int speakerCount = this.users == null ? 0 : this.users.size();
            int totalCount = extraCount + speakerCount;
            int lineCount = totalCount / columns;
            if (totalCount % columns > 0) {
                lineCount += 1;
            }
            return lineCount * 5;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for action and padding cells, which onItemClick and getView rely on.
            int speakerCount = this.users == null ? 0 : this.users.size();
            if (this.users != null && position >= 0 && position < speakerCount) {
                return this.users.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_schedule_users_items, parent, false);
                holder = new ItemHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);

                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.redIcon = (ImageView) convertView.findViewById(R.id.redicon);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // Recycled views may carry a previous cell's state, so each branch sets the visibility
            // of every child.
            if (position < getUserCount()) {
                holder.title.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.VISIBLE);
                UserData data = (UserData) getItem(position);
                if (data != null) {
                    holder.title.setText(data.getName());
                    LoadImageUtils.getInstance().loadAvatar(data.getName(), data.getAvatar(), holder.avatar);
                    Util.setMAlpha(holder.avatar, 255);
                } else {
                    holder.title.setText(null);
                    Util.setMAlpha(holder.avatar, 255);
                }
                if (editMode) {
                    holder.redIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.redIcon.setVisibility(View.GONE);
                }
            } else {
                // Cancels any avatar load still pending on a recycled user cell so it cannot
                // overwrite the add or delete icon.
                ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
                holder.title.setVisibility(View.INVISIBLE);
                holder.avatar.setVisibility(View.INVISIBLE);
                holder.redIcon.setVisibility(View.GONE);
                if (position == getUserCount()) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText("添加");
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setImageResource(R.drawable.setting_add);
                } else if (position == getUserCount() + 1 && getUserCount() > 0) {
                    if(( scheduleType & 0x10 )!= 0||(senderId ==UserInfoManager.getInstance().getMuserId()))
                    {
                        holder.title.setVisibility(View.VISIBLE);
                        holder.title.setText("删除");
                        holder.avatar.setVisibility(View.VISIBLE);
                        holder.avatar.setImageResource(R.drawable.setting_remove);
                    }

                }
            }

            return convertView;
        }

        class ItemHolder {
            TextView title;

            ImageView avatar;
            ImageView redIcon;
        }

    }

}
