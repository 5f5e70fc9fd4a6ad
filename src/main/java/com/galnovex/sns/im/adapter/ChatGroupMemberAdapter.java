/*
 * Shows a chat group's members as a sectioned list. setData walks an already ordered member list
 * once and cuts it into runs of neighbours, stored under section keys 0, 1, 2 and so on, with
 * isInSameSection deciding each cut. Section counts, row counts, header labels and rows are then
 * all read back from that map. The admin-sort flag must be set before setData, because it changes
 * how runs are cut and whether owner markers appear. Row taps either change selection or pass the
 * member on, depending on the mode the base adapter reports.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.ui.widget.pinnedheaderlistview.SectionedBaseAdapter;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupMemberAdapter extends SectionedBaseAdapter {
    /**
     * Maps a section index to that section's members. Keys run without gaps from 0, and
     * getSectionCount depends on this because it returns the map size. Each non-null setData
     * replaces the whole map, so a map taken earlier from getData no longer belongs to the adapter
     * after that call.
     */
    protected Map<Integer, List<YYChatGroupMember>> mDatas = new HashMap<Integer, List<YYChatGroupMember>>();
    /**
     * When true, sections follow only the firstLetter value. When false, admins form their own
     * runs, such headers get the owner label, and owners get an icon on their row.
     */
    private boolean isAdminSideBarSort = false;

    private Context context;
    private AvatarManager avatarManager;

    /**
     * Builds one avatar loader that every row shares. Its radius comes from the member icon size
     * dimension, truncated to whole pixels, and it uses the default user icon.
     */
    public ChatGroupMemberAdapter(Context context) {
        super(false);
        this.context = context;
        AvatarBuild builder = new AvatarBuild(context);
        builder.setAvatarRadius((int) context
                .getResources().getDimension(com.galnovex.sns.im.R.dimen.item_member_icon_size))
                .setDefaultUserIcon();
        avatarManager = builder.build();
    }

    //添加群管理员排序展示侧边栏
    public void setAdminSideBarSort(boolean isAdminSideBarSort) {
        this.isAdminSideBarSort = isAdminSideBarSort;
    }

    public boolean isAdminSideBarSort() {
        return isAdminSideBarSort;
    }

    //一定注意，这里不算数据的拷贝，而是传递了引用关系，也就是如果改变了返回的数据，那么之前传入的
    //动态的数据也会改变，而不需要更改之后重新调用一遍setData方法。
    //注意key的分层次，方便上层去操作数据，将数据体现出来
    public Map<Integer, List<YYChatGroupMember>> getData() {
        return mDatas;
    }

    /**
     * Only neighbours are grouped, so the list must already be ordered by the grouping key.
     * Example with admin sort on and letters A, A, B, A: the first two go to section 0, B starts
     * section 1, and the last A starts section 2 instead of rejoining section 0. An empty list
     * gives zero sections. A null list empties the current map in place. The view is refreshed in
     * every case.
     */
    public void setData(List<YYChatGroupMember> list) {
        // 这里做一个分区的操作，分成两级。
        if (list != null) {
            Map<Integer, List<YYChatGroupMember>> map = new HashMap<Integer, List<YYChatGroupMember>>();

            int sectionIndex = 0;
            // 遍历整个列表，将列表分成不同的区
            for (int i = 0; i < list.size(); i++) {
                // Gets the current section's list, or creates it on first use; at index 0 this
                // creates section 0.
                List<YYChatGroupMember> temp = null;
                // 区域段中的条目也需要拿到新的列表中操作，同时调用SectionedBaseAdapter中的方法，对外提供
                // 统一的API属性
                if (null == (temp = map.get(sectionIndex))) {
                    temp = new ArrayList<YYChatGroupMember>();
                    // 将条目列表添加进需要返回的列表中
                    map.put(sectionIndex, temp);
                }

                if (isInSameSection(list, i, isAdminSideBarSort)) {
                    // 如果是同一区域
                    temp.add(list.get(i));
                } else {
                    // Starts the next key, which has no list yet, so this member becomes that
                    // section's first entry.
                    sectionIndex++;
                    temp = new ArrayList<YYChatGroupMember>();
                    temp.add(list.get(i));
                    map.put(sectionIndex, temp);
                }

            }

            // 将源列表替换掉
            mDatas = map;
        } else {
            // The map is cleared in place rather than replaced, so a map previously returned by
            // getData is emptied too.
            if (mDatas == null) {
                mDatas = new HashMap<Integer, List<YYChatGroupMember>>();
            }
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    // 返回每行的内容，这里很类似于非SectionedBaseAdapter的getItem。
    @Override
    public Object getItem(int section, int position) {
        return mDatas.get(section) != null ? mDatas.get(section).get(position)
                : null;
    }

    @Override
    public long getItemId(int section, int position) {
        // Joins the numbers as decimal text. For example, section 2 and position 15 give the text
        // 200015, which is parsed to 200015.
        return JUMPHelper.safeParseLong(String.valueOf(section) + "000"
                + String.valueOf(position));
    }

    @Override
    public int getSectionCount() {
        // 有多少区域
        return mDatas.size();
    }

    @Override
    public int getCountForSection(int section) {
        // 每个区域中有多少直接子元素
        List<YYChatGroupMember> list = mDatas.get(section);
        // A key with no list reports zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public View getItemView(int section, int position, final View convertView,
                            ViewGroup parent) {
        View view = convertView;
        // Only a newly inflated row gets a holder. A recycled row already carries the holder set
        // here, and bindView reads it back from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                    com.galnovex.sns.im.R.layout.member_item, parent, false);
            view.setTag(new ViewHold(view));
        }
        return bindView(section, position, view, parent);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {

        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                    com.galnovex.sns.im.R.layout.member_item_head, parent, false);
            view.setTag(new ViewHold(view));
        }
        // The label comes from the first member of the section, which works because every member
        // of a section shares the grouping key.
        if (mDatas.size() > 0) {
            ViewHold hold = (ViewHold) view.getTag();
            // 不同于行被点击有监听器，区的View不需要监听事件，直接切换不同的text就行。外面不需要操作，全在内部进行了实现。
            YYChatGroupMember member = mDatas.get(section).get(0);
            String initalLetter = String.valueOf(member.getExtendValue("firstLetter"));
            hold.tip.setText(initalLetter);

            // Without admin sort, a section that starts with an admin is a run of admins, so its
            // letter is replaced with the owner label.
            if(!isAdminSideBarSort()&&member.isAdmin()){
                hold.tip.setText(R.string.im_owner);
            }
        }
        return view;
    }

    /**
     * 绑定布局
     *
     * @param section
     * @param position
     * @param view
     */
    private View bindView(int section, int position, View view, ViewGroup parent) {
        ViewHold viewHold = (ViewHold) view.getTag();

        // An empty map skips binding and returns the view unchanged.
        if (viewHold != null && mDatas.size() > 0) {
            final YYChatGroupMember data = mDatas.get(section).get(position);
            viewHold.name.setText(data.getName());

            // The right-side drawable is set or cleared on every bind, so a recycled row that last
            // showed an owner does not keep the icon.
            if (!isAdminSideBarSort() && data.isOwner()) {
                viewHold.name.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, context.getResources().getDrawable(R.drawable.group_owner),
                        null);
            } else {
                viewHold.name.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null,
                        null);
            }

            avatarManager.loadAvatarOnRoute(data, AvatarType.user, viewHold.icon);
            // A new listener is set on every bind so the tap opens the profile of the member shown
            // now. The member id is parsed to an int for that screen.
            viewHold.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectHelper.startUserInfo(
                            ChatGroupMemberAdapter.this.context,
                            JUMPHelper.safeParseInt(data.getId()));
                }
            });

            // In select mode the checkbox mirrors the base adapter's selection for this id. A row
            // tap asks selectChange to apply the opposite state, and the box flips only when that
            // call returns true.
            if (isSelect()) {
                viewHold.mCheckbox.setEnabled(true);
                viewHold.mCheckbox.setChecked(isUserSelected(data.getId()));
                viewHold.mCheckbox.setActivated(true);
                viewHold.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectChange(data, !viewHold.mCheckbox.isChecked())) {
                            viewHold.mCheckbox
                                    .setChecked(viewHold.mCheckbox.isChecked() ? false : true);
                        }
                    }
                });
            } else if (isCustomClick()) {
                // In custom-click mode the checkbox is hidden, and a row tap hands the member to
                // onUserclick instead of changing selection.
                viewHold.mCheckbox.setVisibility(View.GONE);
                viewHold.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUserclick(data);
                    }
                });
            }
        }
        return view;
    }

    /***
     * 句柄的内容类，每个区头或行的内容就是一个句柄，保存view的元素
     */
    private class ViewHold {
        public TextView name;
        public ImageView icon;
        public CheckBox mCheckbox;
        public TextView tip;
        View container;

        /**
         * One holder type serves both the row and header layouts. Any id missing from the inflated
         * layout leaves its field null, so headers use only tip.
         */
        public ViewHold(View root) {
            name = (TextView) root.findViewById(R.id.member_name);
            icon = (ImageView) root.findViewById(R.id.member_icon);
            mCheckbox = (CheckBox) root.findViewById(R.id.checkbox);
            container = root.findViewById(R.id.member_layout);
            tip = (TextView) root.findViewById(R.id.item_tip);
        }
    }

    /**
     * 判断是否再同一个区中
     *
     * @param list
     * @param index
     * @return
     */
    private boolean isInSameSection(List<YYChatGroupMember> list, int index, boolean isAdminSideBarSort) {
        // Index 0 always counts as the same section, so it joins section 0. Without admin sort,
        // two admins in a row stay together, and an admin next to a non-admin always splits. Two
        // non-admins split only when their firstLetter values differ as text. For example, admin,
        // admin, A, A, B gives the sections [admin, admin], [A, A] and [B].
        boolean ret = true;
        //如果区头是按照身份的话，就需要相同的进入到同一个组
        if (index > 0) {
            if (isAdminSideBarSort) {
                if (String.valueOf(list.get(index).getExtendValue("firstLetter")).equals(String.valueOf(list.get(index - 1).getExtendValue("firstLetter")))) {
                    ret = true;
                } else {
                    ret = false;
                }
            } else {
                if (list.get(index - 1).isAdmin() && list.get(index).isAdmin()) {
                    ret = true;
                } else if (list.get(index - 1).isAdmin() || list.get(index).isAdmin()) {
                    ret = false;
                } else {
                    if (String.valueOf(list.get(index).getExtendValue("firstLetter")).equals(String.valueOf(list.get(index - 1).getExtendValue("firstLetter")))) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                }

            }
        } else {
            // 第一个元素，默认作为新的区处理。
            ret = true;
        }

        return ret;
    }
}
