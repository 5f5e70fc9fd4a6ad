/*
 * Shows chat groups in sections with pinned headers. setData walks the input in order and starts a
 * new section at each point where an active group is followed by an inactive one, so a list with
 * active groups first becomes two sections. mDatas maps each section index to its groups.
 * getSectionCount, getCountForSection and getItem all read from it. A header shows the "common" or
 * the "inactive" label, chosen by whether the first group of its section is active. addData
 * appends to the last section.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.ui.widget.pinnedheaderlistview.SectionedBaseAdapter;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊适配器
 */
public class ChatGroupNewAdapter extends SectionedBaseAdapter {

    /**
     * Keys run from 0 up to the number of sections minus 1 with no gaps, because setData adds a
     * key only one above the last. That is why mDatas.size() can serve as both the section count
     * and the bound.
     */
    protected Map<Integer, List<YYChatGroup>> mDatas = new HashMap<Integer, List<YYChatGroup>>();

    private Context mContext;

    private boolean mShowIndicator;


    // searchstr
    private String mSearchStr = null;

    private AvatarManager mAvatarManager;

    public ChatGroupNewAdapter(Context context) {
        this(context, null, true);
    }

    public ChatGroupNewAdapter(Context context, String search, boolean showIndicator) {
        mContext = context;
        mSearchStr = search;
        mShowIndicator = showIndicator;
        AvatarBuild builder = new AvatarBuild(mContext);
        builder.setDefaultMucIcon()
                .setAvatarRadius((int) mContext.getResources().getDimension(R.dimen.avatar_width));
        mAvatarManager = builder.build();
    }

    @Override
    public boolean isEmpty() {
        return (mDatas == null || mDatas.size() == 0);
    }

    public void setData(List<YYChatGroup> items) {
        if (items != null) {
            // Trace with activeTs values [5, 3, 0, 0, 7]. Items 0 and 1 go to section 0. Item 2 is
            // active-to-inactive, so it opens section 1. Items 3 and 4 follow an inactive item, so
            // they also land in section 1, even though item 4 is active. An empty list gives an
            // empty map, and isEmpty returns true.
            HashMap<Integer, List<YYChatGroup>> map = new HashMap<Integer, List<YYChatGroup>>();
            int dataIndex = 0;
            for (int i = 0; i < items.size(); i++) {
                List<YYChatGroup> data = map.get(dataIndex);
                if (data == null) {
                    data = new ArrayList<YYChatGroup>();
                    map.put(dataIndex, data);
                }

                // When this returns true, a fresh list replaces the one fetched above for this
                // index. Later items then find that new list through map.get(dataIndex).
                if (isShowInSameGroup(items, i)) {
                    dataIndex = dataIndex + 1;
                    data = new ArrayList<YYChatGroup>();
                    data.add(items.get(i));
                    map.put(dataIndex, data);
                } else {
                    data.add(items.get(i));
                }
            }
            mDatas = map;
        } else {
            // A null list clears the sections in place instead of replacing the map.
            if (mDatas == null) {
                mDatas = new HashMap<Integer, List<YYChatGroup>>();
            }
            mDatas.clear();
        }

        notifyDataSetChanged();
    }

    public void addData(List<YYChatGroup> items) {
        // Appends to the section keyed size() - 1, the last section, or to section 0 when there is
        // none. Null or empty input changes nothing and triggers no refresh.
        if (mDatas != null && items != null && items.size() > 0) {
            int lastSection = Math.max(mDatas.size() - 1, 0);
            List<YYChatGroup> list = mDatas.get(lastSection);
            if (list != null) {
                list.addAll(items);
            } else {
                // In this case the caller's list itself becomes the section, so later changes to
                // that list show up in the adapter.
                mDatas.put(lastSection, items);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int section, int position) {
        YYChatGroup item = null;
        // A missing section or an out-of-range position yields null. Any exception from the lookup
        // is swallowed and also gives null.
        try {
            item = mDatas.get(section) != null ? mDatas.get(section).get(position) : null;
        } catch (Exception e) {
        }

        return item;
    }

    @Override
    public long getItemId(int section, int position) {
        // Joins the section and the position with "000" between them and parses the result as a
        // long. For example, section 2 and position 5 give "200005", which becomes 200005.
        return JUMPHelper.safeParseLong(String.valueOf(section) + "000" + String.valueOf(position));
    }

    @Override
    public int getSectionCount() {
        return mDatas.size();
    }

    @Override
    public int getCountForSection(int section) {
        List<YYChatGroup> list = mDatas.get(section);
        return list != null ? list.size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        return bindView(section, position, convertView, parent);
    }

    private View bindView(int section, int position, View convertView, ViewGroup parent) {
        // When the section or position is out of range, nothing is bound and convertView is
        // returned as it was passed in.
        if (mDatas != null && mDatas.size() > section && mDatas.get(section) != null
                && mDatas.get(section).size() > position) {

            final SectionGroupHolder holder;
            final YYChatGroup yyChatGroup = mDatas.get(section).get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.contacts_group_list_item_1, parent, false);
                holder = new SectionGroupHolder(convertView);
                holder.avatar.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (SectionGroupHolder) convertView.getTag();
            }

            // The name is filled in asynchronously into the holder captured here. An error shows
            // an empty name. Either result is passed to Util.setSearchStr with the current search
            // string.
            YYChatGroup.dynamicLoadName(yyChatGroup.getName(), yyChatGroup.getChatGroupId(), new YYIMCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    String name = (String) obj;
                    showGroupName(name);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    showGroupName("");
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                void showGroupName(String name) {
                    Util.setSearchStr(mContext, holder.name, name, mSearchStr);
                }
            });

            final boolean isProjectGroup = JUMPHelper.isSenceGroup(yyChatGroup.getId());
            holder.tag.setVisibility(isProjectGroup ? View.VISIBLE : View.GONE);
            // The project mark drawable is set only for project groups. Other rows hide the tag
            // entirely, so a drawable left on a recycled view stays hidden.
            if (isProjectGroup) {
                holder.tag.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.im_project_mark), null);
            }

            holder.indicator.setVisibility(mShowIndicator ? View.VISIBLE : View.GONE);
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(yyChatGroup.getMemberCount()));

            mAvatarManager.loadAvatarOnRoute(yyChatGroup, AvatarType.muc, holder.avatar);
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.member_item_head, parent, false);
            // The header layout reuses SectionGroupHolder, and only itemTip is used on it. Lookups
            // for ids the header layout lacks return null from findViewById.
            SectionGroupHolder holder = new SectionGroupHolder(convertView);
            convertView.setTag(holder);
        }

        try {
            if (mDatas.size() > 0) {
                SectionGroupHolder holder = (SectionGroupHolder) convertView.getTag();
                if (section < mDatas.size() && mDatas.get(section) != null && mDatas.get(section).size() > 0) {
                    // A positive activeTs on the section's first group selects the common-groups
                    // label, and any other value selects the inactive-groups label. An empty or
                    // missing section leaves whatever text the recycled header had.
                    if (mDatas.get(section).get(0).getActiveTs() > 0) {
                        holder.itemTip.setText(R.string.common_groups);
                    } else {
                        holder.itemTip.setText(R.string.inactive_groups);
                    }
                }
            }
        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * 前一项活跃而当前项不活跃时返回true，即从当前项起另分一组
     */
    private boolean isShowInSameGroup(List<YYChatGroup> items, int i) {
        // The first item never starts a new section. The check needs the earlier item to have a
        // positive activeTs and the current one to have zero or less.
        if (i > 0) {
            long prevActiveTs = items.get(i - 1).getActiveTs();
            long nextActiveTs = items.get(i).getActiveTs();
            if (prevActiveTs > 0 && nextActiveTs <= 0) {
                return true;
            }
        }
        return false;
    }

    public void setSearchStr(String searchStr) {
        this.mSearchStr = searchStr;
    }

    class SectionGroupHolder {
        public TextView name;
        public ImageView avatar;
        public TextView count;
        public ImageView indicator;
        public TextView tag;
        public TextView itemTip;

        public SectionGroupHolder(View view) {
            name = (TextView) view.findViewById(R.id.contacts_list_item_name);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            count = (TextView) view.findViewById(R.id.contacts_list_item_count);
            tag = (TextView) view.findViewById(R.id.text2);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            itemTip = (TextView) view.findViewById(R.id.item_tip);
        }
    }
}
