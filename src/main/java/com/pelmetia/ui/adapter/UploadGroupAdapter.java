package com.pelmetia.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetia.module.UpLoadFileGroup;

import java.util.ArrayList;

/**
 * Rows of upload groups: name, image count and bound barcode, with a check box that marks the
 * group for upload (isChack).
 */
public class UploadGroupAdapter extends BaseAdapter {
    private ArrayList<UpLoadFileGroup> groups;
    private final Context context;

    public UploadGroupAdapter(ArrayList<UpLoadFileGroup> groups, Context context) {
        this.groups = groups == null ? new ArrayList<UpLoadFileGroup>() : groups;
        this.context = context;
    }

    public void setGroups(ArrayList<UpLoadFileGroup> groups) {
        this.groups = groups == null ? new ArrayList<UpLoadFileGroup>() : groups;
        notifyDataSetChanged();
    }

    public UpLoadFileGroup getGroup(int position) {
        return groups.get(position);
    }

    public void removeGroup(UpLoadFileGroup group) {
        groups.remove(group);
        notifyDataSetChanged();
    }

    public ArrayList<UpLoadFileGroup> getCheckedGroups() {
        ArrayList<UpLoadFileGroup> checked = new ArrayList<UpLoadFileGroup>();
        for (UpLoadFileGroup g : groups) {
            if (g.isChack) checked.add(g);
        }
        return checked;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            CheckBox box = new CheckBox(context);
            box.setFocusable(false);
            row.addView(box);
            TextView text = new TextView(context);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        final UpLoadFileGroup group = groups.get(position);
        CheckBox box = (CheckBox) row.getChildAt(0);
        TextView text = (TextView) row.getChildAt(1);
        box.setOnCheckedChangeListener(null);
        box.setChecked(group.isChack);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                group.isChack = isChecked;
            }
        });
        text.setText(group.name + " (" + group.imagecount + ")"
                + (group.bindbarcode == null || group.bindbarcode.length() == 0 ? "" : "  " + group.bindbarcode));
        return row;
    }
}
