/*
 * Shows the members of an inner group as a sectioned list, each member wrapping a user that
 * supplies the name, avatar and id. setData cuts an already ordered list into runs of neighbours
 * under section keys 0, 1, 2 and so on, using isInSameSection. The base adapter's counts, headers
 * and rows are read back from that map. The logged-in user, found by isCreater, is split into a
 * separate run and labelled as owner unless admin sort is on, and can never be selected in select
 * mode. The admin-sort flag must be set before setData, because it changes how runs are cut.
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
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.YYInnerGroupMember;
import com.galnovex.sns.im.ui.widget.pinnedheaderlistview.SectionedBaseAdapter;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatInnerGroupMemberAdapter extends SectionedBaseAdapter {
    /**
     * Maps a section index to its members. Keys run without gaps from 0 because getSectionCount
     * returns the map size. A non-null setData replaces the map, so a map taken earlier from
     * getData is no longer the adapter's.
     */
    protected Map<Integer, List<YYInnerGroupMember>> mDatas = new HashMap<Integer, List<YYInnerGroupMember>>();
    /**
     * When true, sections follow only the firstLetter value and no owner label appears. When
     * false, the logged-in user gets a section and header of their own.
     */
    private boolean isAdminSideBarSort = false;

    private Context context;
    private AvatarManager avatarManager;

    /**
     * Builds one avatar loader that all rows share. It is sized by the member icon dimension,
     * truncated to whole pixels, and uses the default user icon.
     */
    public ChatInnerGroupMemberAdapter(Context context) {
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

    //一定注意，这里不算数据的拷贝，而是传递了引用关系，也就是如果改变了返回的数据，那么之前传入的
    //动态的数据也会改变，而不需要更改之后重新调用一遍setData方法。
    //注意key的分层次，方便上层去操作数据，将数据体现出来
    public Map<Integer, List<YYInnerGroupMember>> getData() {
        return mDatas;
    }

    /**
     * Only neighbours are grouped, so the input must be ordered by the grouping key. Example
     * without admin sort, with me as the logged-in user: A, me, A gives three sections, [A], [me]
     * and [A]. An empty list gives zero sections. Null empties the current map in place, which
     * also empties any map taken from getData. The view is refreshed in every case.
     */
    public void setData(List<YYInnerGroupMember> list) {
        // 这里做一个分区的操作，分成两级。
        if (list != null) {
            Map<Integer, List<YYInnerGroupMember>> map = new HashMap<Integer, List<YYInnerGroupMember>>();

            int sectionIndex = 0;
            // 遍历整个列表，将列表分成不同的区
            for (int i = 0; i < list.size(); i++) {
                List<YYInnerGroupMember> temp = null;
                // 区域段中的条目也需要拿到新的列表中操作，同时调用SectionedBaseAdapter中的方法，对外提供
                // 统一的API属性
                if (null == (temp = map.get(sectionIndex))) {
                    temp = new ArrayList<YYInnerGroupMember>();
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
                    temp = new ArrayList<YYInnerGroupMember>();
                    temp.add(list.get(i));
                    map.put(sectionIndex, temp);
                }

            }
            // 将源列表替换掉
            mDatas = map;
        } else {
            if (mDatas == null) {
                mDatas = new HashMap<Integer, List<YYInnerGroupMember>>();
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
        // Joins the numbers as decimal text. For example, section 3 and position 7 give 30007.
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
        List<YYInnerGroupMember> list = mDatas.get(section);
        // A key with no list reports zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public View getItemView(int section, int position, final View convertView,
                            ViewGroup parent) {
        View view = convertView;
        // Only a newly inflated row gets a holder; bindView reads it back from the tag on recycled
        // rows.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.member_item, parent, false);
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
                    R.layout.member_item_head, parent, false);
            view.setTag(new ViewHold(view));
        }
        if (mDatas.size() > 0) {
            ViewHold hold = (ViewHold) view.getTag();
            // 不同于行被点击有监听器，区的View不需要监听事件，直接切换不同的text就行。外面不需要操作，全在内部进行了实现。
            YYInnerGroupMember member = mDatas.get(section).get(0);
            String initalLetter = String.valueOf(member.getExtendValue("firstLetter"));
            hold.tip.setText(initalLetter);
            // The logged-in user's section is labelled as owner. The checkbox field is null when
            // the header layout has no such view, and in that case it is skipped.
            if (!isAdminSideBarSort && isCreater(member)) {
                hold.tip.setText(R.string.im_owner);
                if (hold.mCheckbox != null) {
                    hold.mCheckbox.setVisibility(View.GONE);
                }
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

        if (viewHold != null && mDatas.size() > 0) {
            final YYInnerGroupMember data = mDatas.get(section).get(position);
            viewHold.name.setText(data.getiUser().getName());
            // The name's right-side drawable is cleared on every bind, so no row shows one.
            viewHold.name.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, null,
                    null);


            // The avatar and the profile tap both use the wrapped user, not the member object. The
            // user id is parsed to an int for the profile screen.
            avatarManager.loadAvatarOnRoute(data.getiUser(), AvatarType.user, viewHold.icon);
            viewHold.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectHelper.startUserInfo(
                            ChatInnerGroupMemberAdapter.this.context,
                            JUMPHelper.safeParseInt(data.getiUser().getId()));
                }
            });

            // In select mode the logged-in user's row hides its checkbox and drops any row
            // listener left from an earlier bind, so it cannot be selected.
            if (isSelect()) {
                // 当前登录用户自己不可选
                if (StringUtil.equals(data.getiUser().getId(),
                        "" + UserInfoManager.getInstance().getMuserId())) {
                    viewHold.mCheckbox.setVisibility(View.GONE);
                    viewHold.container.setOnClickListener(null);
                } else {
                    // Other users get a checkbox that mirrors the base adapter's selection for
                    // their user id. A row tap asks selectChange for the opposite state, and the
                    // box flips only when that call returns true.
                    viewHold.mCheckbox.setEnabled(true);
                    viewHold.mCheckbox.setChecked(isUserSelected(data.getiUser().getId()));
                    viewHold.mCheckbox.setActivated(true);
                    viewHold.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectChange(data.getiUser(), !viewHold.mCheckbox
                                    .isChecked())) {
                                viewHold.mCheckbox
                                        .setChecked(viewHold.mCheckbox.isChecked() ? false
                                                : true);
                            }
                        }
                    });
                    // Visibility is restored because this view may last have been bound to the
                    // logged-in user's row, where it was hidden.
                    viewHold.mCheckbox.setVisibility(View.VISIBLE);
                }
            } else if (isCustomClick()) {
                // Custom-click mode hides the checkbox and hands the wrapped user to onUserclick.
                viewHold.mCheckbox.setVisibility(View.GONE);
                viewHold.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUserclick(data.getiUser());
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
         * Serves both the row and header layouts. Any id missing from the inflated layout leaves
         * its field null.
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
    private boolean isInSameSection(List<YYInnerGroupMember> list, int index, boolean isAdminSideBarSort) {
        // Index 0 always joins section 0. Without admin sort, the logged-in user splits from any
        // neighbour, and two other members stay together only when their firstLetter values match
        // as text. With admin sort, only the letters count.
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
                if (isCreater(list.get(index - 1)) && isCreater(list.get(index))) {
                    ret = true;
                } else if (isCreater(list.get(index - 1)) || isCreater(list.get(index))) {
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

    private boolean isCreater(YYInnerGroupMember data) {
        // Compares the member's user id with the logged-in id as text. The user id must be
        // non-null, since equals is called on it.
        String muid = String.valueOf(UserInfoManager.getInstance().getMuserId());
        return data.getiUser().getId().equals(muid);
    }
}
