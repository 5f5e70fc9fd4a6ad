/*
 * Shows email contacts as rows of nickname and address, drawn from a private list that setData
 * refills. getView inflates a row only when no recycled view is passed, and keeps the row's two
 * text views in a ViewHolder set as the view's tag, so recycled rows skip the lookups.
 */
package com.galnovex.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.email.R;
import com.galnovex.email.db.EmailContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件联系人
 */

public class ContactSelectAdapter extends BaseAdapter {
    private List<EmailContact> data = new ArrayList<>();
    private Context context;

    public ContactSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen. A null argument fails in addAll.
     */
    public void setData(List<EmailContact> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy, so edits made through it reach the screen only
     * after notifyDataSetChanged.
     */
    public List<EmailContact> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_email_contact_select_adapter, parent, false);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
            holder.email = (TextView) convertView.findViewById(R.id.tv_email);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        EmailContact contact = data.get(position);
        holder.nickName.setText(contact.getNickName());
        holder.email.setText(contact.getEmail());
        return convertView;
    }

    class ViewHolder {
        private TextView nickName;
        private TextView email;
    }
}
