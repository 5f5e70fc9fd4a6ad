package com.selrivo.youpu.app.toutiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.vo.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the subscribed channels. Like OtherChannelAdapter it can hide the last cell and blank
 * the cell being removed; it also remembers whether its list was changed.
 */
public class UserChannelAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelItem> channels;
    private boolean visible = true;
    private int removePosition = -1;
    private boolean editMode;
    private boolean dataChanged;

    public UserChannelAdapter(Context context, List<ChannelItem> list) {
        this.context = context;
        this.channels = list != null ? list : new ArrayList<ChannelItem>();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    public ChannelItem getChannel(int position) {
        return channels.isEmpty() ? null : channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text_item);
        text.setText(channels.get(position).getName());
        text.setVisibility(View.VISIBLE);
        if (!visible && position == channels.size() - 1) {
            text.setText("");
            text.setVisibility(View.INVISIBLE);
        }
        if (position == removePosition) {
            text.setText("");
        }
        return convertView;
    }

    public void addChannel(ChannelItem channel) {
        channels.add(channel);
        dataChanged = true;
        notifyDataSetChanged();
    }

    /** Blanks the cell at position; finishRemove takes it out. */
    public void removeChannel(int position) {
        removePosition = position;
        notifyDataSetChanged();
    }

    public void finishRemove() {
        if (removePosition >= 0 && removePosition < channels.size()) {
            channels.remove(removePosition);
            dataChanged = true;
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /** Shows the given channels (the list is kept, not copied); not a user change. */
    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels != null ? channels : new ArrayList<ChannelItem>();
        dataChanged = false;
    }

    public List<ChannelItem> getChannelList() {
        return channels;
    }

    public List<ChannelItem> getCurrentChannels() {
        return channels;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }
}
