/*
 * Turns a list of menu beans into one row per distinct (tag, section) pair, kept in order of first
 * appearance, and shows each row's section number and tag. Row views are recycled through a holder
 * that also stores the row's original background and blue-bar visibility. Row 0 is painted white
 * with the bar shown, and the holder's stored values restore any other row. Of the SectionIndexer
 * methods, only getPositionForSection does real work, by scanning the rows for a matching section
 * number.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.MenuItemBean;
import com.galnovex.chaoke.base.esn.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 获取应用列表的适配器
 * 
 */
public class MenuSectionAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Used only to inflate row layouts.
     */
    private Context context;
    /**
     * Built once in the constructor, and the shown code never changes it afterwards, so getCount
     * and the position lookups all read the same list.
     */
    private List<SectionKey> sections = null;

    /**
     * menuItemBeans must not be null, because buildSections calls size() on it at once.
     */
    public MenuSectionAdapter(Context context, List<MenuItemBean> menuItemBeans) {
        this.context = context;
        this.sections = buildSections(menuItemBeans);

    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionKey sectionKey = sections.get(position);
        MenuViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new MenuViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.app_sort_left_item, null);
            mViewHolder.tagView = (TextView) convertView.findViewById(R.id.menu_tag_tv);
            mViewHolder.sectionView = (TextView) convertView.findViewById(R.id.section_tv);
            mViewHolder.blueBar = (View) convertView.findViewById(R.id.menu_bluebar);
            // These values are captured when the row is inflated, before any row-0 styling is
            // applied, so that a recycled row-0 view can later get its own look back.
            mViewHolder.defaultBackground = convertView.getBackground();
            mViewHolder.defaultBlueBarVisibility = mViewHolder.blueBar.getVisibility();
            // 将ViewHolder存储在View中（即将标签放在View中）
            // ListView 也是事先存入scapView，当我们返回ListView中，需要得到数据时就是用View的getTag即可；
            convertView.setTag(mViewHolder);
        } else {
            // 重获取存储在View中的标签
            mViewHolder = (MenuViewHolder) convertView.getTag();
        }
        // The section int is shown as decimal text, so section 3 shows "3".
        if (StringUtils.isNullOrEmpty(String.valueOf(sectionKey.getSection()))) {
            mViewHolder.sectionView.setText("");
        } else {
            mViewHolder.sectionView.setText(String.valueOf(sectionKey.getSection()));
        }

        // The white background and blue bar are applied whenever row 0 is bound. Other rows get
        // the view's original background and blue bar visibility back.
        if (position == 0) {
            convertView.setBackgroundColor(Color.WHITE);
            mViewHolder.blueBar.setVisibility(View.VISIBLE);
        } else {
            // Without this restore, a view first bound at row 0 and then reused for row 5 would
            // keep the white background and the visible bar.
            convertView.setBackgroundDrawable(mViewHolder.defaultBackground);
            mViewHolder.blueBar.setVisibility(mViewHolder.defaultBlueBarVisibility);
        }
        mViewHolder.tagView.setText(sectionKey.getTag());
        return convertView;
    }

    /**
     * Cached per row view through setTag, so findViewById runs only when a row is inflated.
     */
    static final class MenuViewHolder {

        TextView tagView;
        TextView sectionView;
        View blueBar;
        Drawable defaultBackground;
        int defaultBlueBarVisibility;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * Returns the first row whose section equals sectionIndex, or -1. For row sections [2, 5, 5],
     * asking for 5 gives 1 and asking for 4 gives -1.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // 注意这里我们根据SECTION找位置，而不是根据当前第一个可见的元素位置找SECTION
        // 方法GETSECTIONFORPOSITION就没必要这么做，因为第一个可见元素可能是灰色中间的一个元素，遍历就不准
        for (int i = 0; i < getCount(); i++) {
            if (sections.get(i).getSection() == sectionIndex)
                return i;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * 去除重复的heading
     */
    private List<SectionKey> buildSections(List<MenuItemBean> list) {
        List<SectionKey> chs = new ArrayList<SectionKey>();
        for (int i = 0; i < list.size(); i++) {
            if (!chs.contains(new SectionKey(list.get(i).getMenuTag(), list.get(i).getMenuSection()))) {
                chs.add(new SectionKey(list.get(i).getMenuTag(), list.get(i).getMenuSection()));
            }
        }

        Set<SectionKey> set = new HashSet<SectionKey>();
        List<SectionKey> newList = new ArrayList<SectionKey>();
        for (SectionKey cd : chs) {
            if (set.add(cd)) {
                newList.add(cd);
            }
        }
        return newList;

    }

    /**
     * Two keys are equal only when both the tag and the section match, so ("A",1) differs from
     * ("A",2). equals calls tag.equals, so the key it is called on needs a non-null tag.
     */
    static final class SectionKey {
        int section;
        String tag;

        public String getTag() {
            return tag;
        }

        public int getSection() {
            return section;
        }

        public SectionKey(String tag, int section) {

            this.tag = tag;
            this.section = section;
        }

        @Override
        public boolean equals(Object o) {
            SectionKey that = (SectionKey) o;
            return (tag.equals(that.tag) && (section == that.section));
        }

        @Override
        public int hashCode() {
            // Hashes the section text followed by the tag, so section 1 with tag "A" hashes "1A",
            // and keys that are equal under equals hash alike.
            return (section + tag).hashCode();
        }

    }

}
