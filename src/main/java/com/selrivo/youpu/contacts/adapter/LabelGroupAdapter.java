/*
 * Lists labels with the number of entries under each, highlighting the label name against an
 * optional search string. The list is set with setLabelList and can then be extended with
 * addLabelList; both redraw. getFollows and getLabelList return the same stored list.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.LabelData;

import java.util.List;

public class LabelGroupAdapter extends BaseAdapter {
    List<LabelData> mLabelList;
    private LayoutInflater mInflater;
    private Context mContext;
    private String mSearchStr;

    public LabelGroupAdapter(Context context, String searchStr) {
        mSearchStr = searchStr;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Leaves the search text null until setSearchStr is called.
     */
    public LabelGroupAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list by reference; a null list shows zero rows.
     */
    public void setLabelList(List<LabelData> labels) {
        mLabelList = labels;
        notifyDataSetChanged();
    }

    /**
     * mLabelList starts null, so setLabelList with a non-null list must come first.
     */
    public void addLabelList(List<LabelData> labels) {
        mLabelList.addAll(labels);
        notifyDataSetChanged();
    }

    public List<LabelData> getFollows() {
        return mLabelList;
    }

    public int getCount() {
        return mLabelList == null ? 0 : mLabelList.size();
    }

    /**
     * No range check; the position must be within getCount().
     */
    public LabelData getItem(int position) {
        return mLabelList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LabelData data = getItem(position);
        LabelGroupHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contacts_follow_group_list_item, parent, false);
            holder = new LabelGroupHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.contacts_list_item_name);
            holder.countText = (TextView) convertView.findViewById(R.id.num_tv);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (LabelGroupHolder) convertView.getTag();
        }
        String groupName = data.getName();
        Util.setSearchStr(mContext, holder.nameText, groupName, mSearchStr);
        String count = String.valueOf(data.getCount());
        holder.countText.setText(count);
        // The last row hides its divider, so the list ends without a trailing line.
        if (position < getCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    class LabelGroupHolder {
        TextView nameText;
        TextView countText;
        View divider;
    }

    public List<LabelData> getLabelList() {
        return mLabelList;
    }

    /**
     * Does not redraw; call notifyDataSetChanged for visible rows to pick up the new highlighting.
     */
    public void setSearchStr(String searchStr) {
        mSearchStr = searchStr;
    }
}
