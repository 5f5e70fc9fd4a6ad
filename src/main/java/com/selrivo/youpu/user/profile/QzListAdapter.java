/*
 * Adapts a list of QZInfo entries for a ListView, one row per entry showing its name, an indicator
 * and two optional tags. Rows are recycled through a view holder stored as the view's tag, and
 * every visibility is reset on each bind. The list is held by reference, so changes made by its
 * owner appear after notifyDataSetChanged.
 */
package com.selrivo.youpu.user.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.vo.MyUserInfo;

import java.util.List;

public class QzListAdapter extends BaseAdapter {
    private List<MyUserInfo.QZInfo> qzList;
    private Context context;
    private LayoutInflater inflater;

    public QzListAdapter(List<MyUserInfo.QZInfo> qzList, Context context) {
        this.qzList = qzList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return qzList.size();
    }

    @Override
    public Object getItem(int position) {
        return qzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's qz id, so item-click listeners receive that id as their id
        // argument.
        return qzList.get(position).getQzId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QzViewHolder holder;
        // A new row is inflated only when nothing is offered for reuse. Otherwise the holder saved
        // in the tag avoids repeating the findViewById lookups.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_qz_parent, null);
            holder = new QzViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.qz_icon_iv);
            holder.name = (TextView) convertView.findViewById(R.id.qz_name_tv);
            holder.indicator = (ImageView) convertView.findViewById(R.id.indicator_iv);
            holder.companyTag = (ImageView)convertView.findViewById(R.id.iv_company_tag);
            holder.groupTag = (ImageView)convertView.findViewById(R.id.iv_group_tag);
            convertView.setTag(holder);
        } else {
            holder = (QzViewHolder)convertView.getTag();
        }
        MyUserInfo.QZInfo qzInfo = qzList.get(position);
        holder.name.setText(qzInfo.getQzName());
        holder.indicator.setVisibility(View.VISIBLE);
        // Both branches set the visibility because a recycled row may still show the previous
        // entry's tag.
        if (qzInfo.isDiworkGroup()) {
            holder.groupTag.setVisibility(View.VISIBLE);
        } else {
            holder.groupTag.setVisibility(View.GONE);
        }
        // The company tag shows for a space or a company entry. It is independent of the group
        // tag, so a row can show both, one or neither.
        if (qzInfo.isSpace() || qzInfo.isDiworkCompany()) {
            holder.companyTag.setVisibility(View.VISIBLE);
        } else {
            holder.companyTag.setVisibility(View.GONE);
        }
        return convertView;
    }

    class QzViewHolder {
        ImageView icon;
        TextView name;
        ImageView indicator;
        ImageView companyTag;
        ImageView groupTag;
    }
}
