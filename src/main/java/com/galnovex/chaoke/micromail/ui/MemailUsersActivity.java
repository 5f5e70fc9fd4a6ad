/*
 * Shows the members of one message (sender, recipients or copy recipients) in a five-column grid
 * and lets the user add or remove them. init reads the intent extras, loads the list from
 * MemberCache and fills MemberAdapter. Taps go to onItemClick, which reads the adapter's view type
 * to open a contact, show a dialog, start the contact selector, or toggle edit mode. addMembers
 * and removeMember call MemberApi and, on success, update the adapter, the title and the
 * right-hand count. Each success also stores the new list as the "users" extra of an OK result for
 * the caller.
 */
package com.galnovex.chaoke.micromail.ui;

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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.micromail.biz.api.MemberApi;
import com.selrivo.youpu.micromail.biz.api.MemberCache;
import com.selrivo.youpu.micromail.biz.api.ResultCallback2;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Member;
import com.galnovex.chaoke.micromail.MicromailResources;
import com.galnovex.chaoke.micromail.dispatch.MemailNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MemailUsersActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener{

    private NavBar navBar;
    private GridView gridView;
    private MemberAdapter adapter;

    /** 默认展示的类型 */
    public final int defaultType = 0;
    /** 用户数据类型 */
    private int memberType = defaultType + 1;

    /**
     * 用户数量
     */
    private int memberCount;
    /**
     * 背景图
     */
    private int navBackground;
    /**
     * 标题
     */
    private String navTitle;
    /**
     * 消息id
     */
    private String messageId;
    /**
     * 消息发送人Id
     */
    private int senderId;

    /**
     * 是否密信，密信不显示添加和删除
     */
    private boolean msgSecret;

    /**
     * Created on the first tap of the add cell and released in onDestroy.
     */
    private ContactsSelectHelper contactsSelectHelper;

    /**
     * Reads every extra before building views, because loadMembers and updateTitle both depend on
     * memberType and messageId being set first.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(MicromailResources.MemailLayouts.app_memail_users);
        getWindow().setBackgroundDrawable(null);
        navBackground = getIntent().getIntExtra("nav_bg",-1);
        navTitle = getIntent().getStringExtra("nav_title");
        messageId = getIntent().getStringExtra("mid");
        msgSecret = getIntent().getIntExtra("msg_secret", 0) != 0;
        // Must be set before loadMembers runs, since MemberCache is queried by this type.
        memberType = getIntent().getIntExtra("type", 1);
        List<Member> list = loadMembers();
        memberCount = getIntent().getIntExtra("extra_member_count", 0);
        senderId = getIntent().getIntExtra("sender_id", 0);

        navBar = (NavBar) findViewById(MicromailResources.MemailViewIds.nav_bar);
        navBar.setOnClickListener(clickListener);
        gridView = (GridView) findViewById(MicromailResources.MemailViewIds.gv_memail_users);
        //先用列表大小设置标题
        updateTitle(list.size());
        if (!TextUtils.isEmpty(navTitle)) {
            navBar.setTitle(navTitle);
        }
        // -1 is the default for a missing "nav_bg" extra, so the navigation bar keeps its own
        // background unless a resource was passed.
        if (-1 != navBackground) {
            navBar.setBackgroundResource(navBackground);
        }

        // Passes !msgSecret as showAddButton, so a secret message gets no header cells.
        adapter = new MemberAdapter(context, !msgSecret);
        adapter.setItems(list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Swaps a null from the cache for an empty list, so size() and the adapter never see null.
     */
    private List<Member> loadMembers() {
        List<Member> list = MemberCache.getInstance().getMembers(memberType, messageId);
        return list == null ? new ArrayList<Member>() : list;
    }

    /**
     * Type 0 gets a fixed sender title without a count, types 1 and 2 get a label followed by the
     * size in brackets, and any other type leaves the title unchanged.
     */
    private void updateTitle(int size) {
        switch (memberType) {
            case 0:
                navBar.setTitle("发件人");
                break;
            case 1:
                navBar.setTitle("收件人 (" + size + ")");
                break;
            case 2:
                navBar.setTitle("抄送人 (" + size + ")");
                break;
        }
    }

    /**
     * Debounced through AntiFastClickListener; the only action is going back when the clicked
     * view's id is the left navigation button.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            if (view.getId() == MicromailResources.MemailViewIds.nav_left_bt) {
                onBackPressed();
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid is padded to whole rows, so positions at or past the real header and member
        // count are blank cells and are ignored here.
        if (position < adapter.getCountWithHeader()) {
            switch (adapter.getItemViewType(position)) {
                case 0:
                    Member item = (Member) parent.getAdapter().getItem(position);
                    // In edit mode a tap on a member deletes it on the server; otherwise it shows
                    // that member's details.
                    if(adapter.isEditMode()) {
                        removeMember(item, position);
                    } else {
                        // Outside members have no contact page, so only a dialog with their name
                        // and a confirm button is shown.
                        if (item.isOutSide()) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(this);
                            builder.setMessage(item.getName() + "\n非友空间用户");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            // Member ids are strings, so this throws NumberFormatException if the
                            // id is not numeric.
                            MemailNavigator.openContact(this, qz_id, Integer.valueOf(item.getMember_id()));
                        }
                    }
                    break;
                case 1:
                    showContactSelector();
                    break;
                // The delete cell switches edit mode on or off; the adapter then redraws every
                // member cell with or without the red icon.
                case 2:
                    if(adapter.isEditMode()) {
                        adapter.setEditMode(false);
                    }else {
                        adapter.setEditMode(true);
                    }
                    break;
                case 3:
                default:
                    break;
            }
        }
    }

    /**
     * Opens the contact picker with the current members preselected, then sends the users picked
     * there to addMembers.
     */
    private void showContactSelector() {
        if(null == contactsSelectHelper) {
            contactsSelectHelper = new ContactsSelectHelper();
        }
        // The adapter's list is cast to ArrayList, so this needs the list from MemberCache or
        // MemberApi to be an ArrayList.
        List<Member> selectedUsers = (ArrayList<Member>) adapter.getItems();
        ArrayList<ISelectUser> initSelectDatas = new ArrayList<>();
        try {
            for (int i = 0; i < selectedUsers.size(); i++) {
                Member user = selectedUsers.get(i);
                initSelectDatas.add(UserData.newInstance(Integer.parseInt(user.getMember_id()),user.getMobile(),user.getName(),user.getAvatar()).toISelectUser());
            }
        } catch (JSONException e) {
        }

        ContactSelectInput input = ContactSelectInput.newInput();
        input.navColor = getResources().getColor(MicromailResources.MemailColors.nav_bg_memail);
        input.model = 1;
        input.fromType = 0;
        input.selectedDel = false;
        input.initSelectDatas = initSelectDatas;
        // The current time in milliseconds is passed as the picker's string argument, so each
        // opening gets a new value.
        contactsSelectHelper.startSelectUser(this, qz_id, String.valueOf(System.currentTimeMillis()), input , new ICallback() {
            @Override
            public void onResult(Object results) {
                handleSelectedUsers((List<ISelectUser>) results);
            }
            // Does nothing on a null or empty selection. Otherwise it splits ids by sign into two
            // comma-separated strings: ids "12", "-3" and "45" give user_ids "12,45" and guser_ids
            // "-3".
            public void handleSelectedUsers(List<ISelectUser> checkedUsers){
                if (null == checkedUsers || checkedUsers.size() == 0)
                    return;
                StringBuilder user_ids = new StringBuilder();
                StringBuilder guser_ids = new StringBuilder();
                try {
                    for (int i = 0; i < checkedUsers.size(); i++) {
                        ISelectUser partnerBean = checkedUsers.get(i);
                        // A non-numeric id throws here; the catch below prints it and addMembers
                        // is not called.
                        if (Integer.parseInt(partnerBean.getId())> 0) {
                            if (user_ids.length() > 0) {
                                user_ids.append(",");
                            }
                            user_ids.append(partnerBean.getId());
                        } else {
                            if (guser_ids.length() > 0) {
                                guser_ids.append(",");
                            }
                            guser_ids.append(partnerBean.getId());
                        }
                    }
                    addMembers(user_ids, guser_ids);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * 添加收件人
     */
    private void addMembers(StringBuilder user_ids, StringBuilder guser_ids) {
        // Sends both id lists with a null fourth argument, the message id and the current
        // memberType, so new members join the list being shown.
        MemberApi.addJoinUsers(qz_id, user_ids.toString(), guser_ids.toString(), null, messageId, memberType, new ResultCallback2<List<Member>>() {
            @Override
            public void onSuccess(List<Member> result) {
                // The adapter, title, result and toast update only if the returned list is
                // non-null and its size differs from the shown count; a reply of the same size is
                // ignored.
                if (result != null && result.size() != adapter.getItemSize()) {
                    adapter.setItems(result);
                    updateTitle(result.size());
                    Intent intent = new Intent();
                    // Hands the full new list back to the caller as the "users" extra of the OK
                    // result.
                    intent.putExtra("users", (Serializable) adapter.getItems());
                    setResult(RESULT_OK, intent);
                    if (result != null && result.size() > 0) {
                        navBar.setRightText(result.size() + "人");
                    }
                    ToastUtil.showToast(context, "增加成功");
                }
            }

            @Override
            public void onResponse(Jmodel jo) {
                HttpResultUtil.showErrorByTipLevel(context, jo);
            }
        });
    }

    /**
     * 删除收件人
     */
    private void removeMember(final Member member, final int position) {
        // The server call receives the member and its grid position; the local item is removed
        // only in onSuccess.
        MemberApi.removeJoinUsers(member, qz_id, position, messageId, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                adapter.removeItem(member);
                Intent intent = new Intent();
                intent.putExtra("users", (Serializable)adapter.getItems());
                // When the last member is removed, the right text is cleared.
                if(adapter.getItemSize() > 0) {
                    navBar.setRightText(adapter.getItemSize()+"人");
                } else {
                    navBar.setRightText("");
                }
                updateTitle(adapter.getItemSize());
                // The result is set after each successful removal, so the caller always gets the
                // latest list, even after several deletions.
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onResponse(Jmodel jo) {
                HttpResultUtil.showErrorByTipLevel(MemailUsersActivity.this, jo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lays members out after up to two header cells: "add" at position 0 and, for the sender, the
     * delete toggle at position 1. The total is padded with blank cells to a multiple of
     * columnCount.
     */
    class MemberAdapter<E extends Member> extends BaseAdapter {

        private LayoutInflater inflater;
        private List<E> items;
        /**默认展示的列数**/
        private final int columnCount = 5;
        private final int headerCount;
        private boolean showAddButton = false;
        private boolean editMode = false;

        /**
         * headerCount is 2 when the add button is shown and the sender is the current user, 1 when
         * only the add button is shown, and 0 otherwise. getItem and getItemViewType rely on this
         * offset.
         */
        public MemberAdapter(Context context, boolean showAddButton) {
            inflater = LayoutInflater.from(context);
            this.showAddButton = showAddButton;
            if (showAddButton) {
                if (senderId == UserInfoManager.getInstance().getMuserId()) {
                    headerCount = 2;
                } else {
                    headerCount = 1;
                }
            } else {
                headerCount = 0;
            }
        }

        public void setItems(List<E> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<E> getItems() {
            return this.items;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }

        /**
         * Removes by object identity or equality through List.remove, so the Member must be the
         * same instance held in the list.
         */
        public void removeItem(Member item) {
            items.remove(item);
            notifyDataSetChanged();
        }

        public boolean isEditMode() {
            return editMode;
        }

        /**
         * The real number of cells, without the blank padding that getCount adds.
         */
        public int getCountWithHeader() {
            return (items == null ? 0 : items.size()) + headerCount;
        }

        public int getItemSize() {
            return items == null ? 0 : items.size();
        }

        /**
         * Rounds up to whole rows: 7 members plus 2 headers make 9, which is 1 full row plus 4
         * cells, so 2 rows and 10 cells.
         */
        @Override
        public int getCount() {
            int count = items == null ? 0 : items.size();
            count += headerCount;
            count = count / columnCount + (count % columnCount > 0 ? 1 : 0);
            count *= columnCount;
            return count;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Returns 1 for the add cell, 2 for the delete toggle, 0 for a member and 3 for a blank
         * cell. Position 1 for the sender is also blank (3) when the list is empty, so an empty
         * list shows no delete toggle.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 3;
            if (position < getCountWithHeader()) {
                if (showAddButton) {
                    if (position == 0) {
                        type = 1;
                    } else if (senderId == UserInfoManager.getInstance().getMuserId() && position == 1) {
                        type = getItemSize() > 0 ? 2 : 3;
                    } else {
                        type = 0;
                    }
                } else {
                    type = 0;
                }
            }
            return type;
        }

        /**
         * Subtracts headerCount to map a grid position to a list index; call it only for type 0
         * positions, since headers and padding have no item.
         */
        @Override
        public Object getItem(int position) {
            return items.get(position - headerCount);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored as the view's tag. Every branch resets each view it touches,
         * because a recycled cell may have shown a different type before.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder2 holder = null;
            if (view == null) {
                view = inflater.inflate(MicromailResources.MemailLayouts.app_memail_users_items, parent, false);
                holder = new ViewHolder2();
                holder.titleView = (TextView) view.findViewById(MicromailResources.MemailViewIds.title);
                holder.avatarView = (ImageView) view.findViewById(MicromailResources.MemailViewIds.avatar);
                holder.redIconView = (ImageView) view.findViewById(MicromailResources.MemailViewIds.redicon);
                holder.noReadView = (TextView) view.findViewById(MicromailResources.MemailViewIds.iv_memail_noread);
                view.setTag(holder);
            } else {
                holder = (ViewHolder2) view.getTag();
            }

            switch (getItemViewType(position)) {
                case 1:
                    // Cancels any pending avatar load for this recycled ImageView, so a late
                    // member avatar cannot overwrite the add icon.
                    ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
                    holder.noReadView.setVisibility(View.INVISIBLE);
                    holder.redIconView.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText("添加");
                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.avatarView.setImageResource(MicromailResources.MemailDrawables.setting_add);
                    holder.avatarView.setAlpha(0xcc);
                    break;
                case 2:
                    ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
                    holder.noReadView.setVisibility(View.INVISIBLE);
                    holder.redIconView.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText("删除");
                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.avatarView.setImageResource(MicromailResources.MemailDrawables.setting_remove);
                    holder.avatarView.setAlpha(0xcc);
                    break;
                case 3:
                    ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
                    holder.noReadView.setVisibility(View.INVISIBLE);
                    holder.redIconView.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.INVISIBLE);
                    holder.avatarView.setVisibility(View.INVISIBLE);
                    break;
                case 0:
                default:
                    // The member cell starts at alpha 0; the refused check below always sets it to
                    // 128 or 255.
                    holder.avatarView.setAlpha(0);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.avatarView.setVisibility(View.VISIBLE);
                    Member item = (Member) getItem(position);
                    holder.titleView.setText(item.getName());
                    //"1"已读,"0"未读
                    if(!"1".equals(item.getContent_read()) && senderId != Integer.parseInt(item.getMember_id())){
                        holder.noReadView.setText(MicromailResources.MemailStrings.app_memail_content_noreaded);
                        holder.noReadView.setTextColor(getResources().getColor(MicromailResources.MemailColors.app_memail_bg));
                    }else if("0".equals(item.getHas_read())){
                        holder.noReadView.setText(MicromailResources.MemailStrings.app_memail_reply_noreaded);
                        holder.noReadView.setTextColor(getResources().getColor(MicromailResources.MemailColors.color_f8a));
                    }else{
                        holder.noReadView.setText(MicromailResources.MemailStrings.app_memail_all_readed);
                        holder.noReadView.setTextColor(getResources().getColor(MicromailResources.MemailColors.color_999));
                    }
                    LoadImageUtils.getInstance().loadAvatar(item.getName(), item.getAvatar(), holder.avatarView);

                    // Refused members get the unclickable text color and a half-transparent avatar
                    // (128 of 255).
                    if("1".equals(item.getRefused())){
                        holder.titleView.setTextColor(getResources().getColor(MicromailResources.MemailColors.unclick_text_color));
                        holder.avatarView.setAlpha(128);
                    }else{
                        holder.titleView.setTextColor(getResources().getColor(MicromailResources.MemailColors.color_black));
                        holder.avatarView.setAlpha(255);
                    }

                    if (editMode) {
                        holder.redIconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.redIconView.setVisibility(View.GONE);
                    }
                    break;
            }
            return view;
        }

        class ViewHolder2 {
            TextView titleView;
            ImageView avatarView;
            ImageView redIconView;
            TextView noReadView;
        }

    }

    /**
     * Back finishes the activity at once and returns true to consume the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The helper exists only if the add cell was tapped, hence the null check before clear().
        if(contactsSelectHelper !=null){
            contactsSelectHelper.clear();
        }
        super.onDestroy();
    }
}
