/*
 * List adapter that shows one name per SubjectData item and marks a single selected row with an
 * indicator icon. The list and the selected position are set from outside, and each setter calls
 * notifyDataSetChanged so the list redraws. getView compares each position with selectedIndex to
 * show or hide the icon. Rows reuse their views through a SubjectViewHolder stored as the row's
 * tag.
 */
package com.selrivo.youpu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.SubjectData;

import java.util.List;

public class SubjectAdapter<T extends SubjectData> extends BaseAdapter {

    /**
     * Held by reference, not copied; null counts as an empty list.
     */
    private List<T> items;
    protected LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is marked until setSelectedIndex is called.
     */
    protected int selectedIndex;// 选中的位置
    private int itemLayoutRes = R.layout.main_qz_item;

    public SubjectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }

    public T getItemAt(int index) {
        // Returns null past the end or when there is no list; for example, with 3 items, index 3
        // gives null.
        return items != null && items.size() > index ? items.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T data = getItemAt(position);
        SubjectViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes, parent, false);
            holder = new SubjectViewHolder();
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.qz_indicator_iv);
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.nameText = (TextView) convertView.findViewById(R.id.qz_name_tv);
            holder.indicatorText = (TextView) convertView.findViewById(R.id.indicator_tv);
            convertView.setTag(holder);
        } else {
            holder = (SubjectViewHolder) convertView.getTag();
        }
        // The icon is set on every bind, so a recycled row never keeps the old state. INVISIBLE
        // keeps its space, so names stay aligned. With selectedIndex 2, only row 2 shows the icon.
        if (position == selectedIndex) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        holder.nameText.setText(data.getName());
        return convertView;
    }

    public class SubjectViewHolder {
        public ImageView selectedIcon;
        public TextView nameText;
        public TextView indicatorText;
    }

}
