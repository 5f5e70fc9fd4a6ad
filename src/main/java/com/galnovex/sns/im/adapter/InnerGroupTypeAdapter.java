package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.InnerGroupList;

import java.util.ArrayList;
import java.util.List;

/**
 * The circles an inner group can be made in, one chosen at a time: the chosen row shows the check
 * mark. The first row is chosen until another is tapped.
 */
public class InnerGroupTypeAdapter extends BaseAdapter {

    private final Context context;
    private List<InnerGroupList.QzListBean> data = new ArrayList<InnerGroupList.QzListBean>();
    private int selected;

    public InnerGroupTypeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<InnerGroupList.QzListBean> data) {
        this.data = data == null ? new ArrayList<InnerGroupList.QzListBean>() : data;
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public InnerGroupList.QzListBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_innergroup_type, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.innergroup_type_name)).setText(getItem(position).getName());
        ((ImageView) convertView.findViewById(R.id.innergroup_type_check))
                .setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
