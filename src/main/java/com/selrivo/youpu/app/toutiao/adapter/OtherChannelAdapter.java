/*
 * Lists ChannelItem names as text rows, with two ways to blank a row: setShowLastItem(false) hides
 * the last row, and the row at selectedPosition is drawn with empty text. Callers mark a row with
 * setSelectedPosition and later take it out with removeSelected, which clears the mark, while
 * addChannel appends. The adapter keeps the caller's list object itself, so these changes also
 * show in that list.
 */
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

public class OtherChannelAdapter extends BaseAdapter {
    
   
    /** 是否可见 */
    boolean showLastItem = true;
    /** 要删除的position */
    public int selectedPosition = -1;
    /** 可选列表 */
    public List<ChannelItem> channels;
    /** 上下文 */
    private Context context;

    public OtherChannelAdapter(Context context, List<ChannelItem> list) {
        this.context = context;
        // A null list is replaced by an empty one, so the constructor never leaves channels null.
        if (list != null) {
            this.channels = list;
        } else {
            this.channels = new ArrayList<ChannelItem>();
        }
    }

    @Override
    public int getCount() {
        return (null == channels) ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    public ChannelItem getChannel(int position) {
        // Returns null for an empty list. Any other index goes to List.get and must be in range.
        return ((null == channels) || (channels.size() == 0)) ? null : channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift when channels are added or removed.
        return position;
    }
    
    private class ViewHolder {
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item, null);
            holder.text = (TextView) convertView.findViewById(R.id.text_item);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChannelItem channel = getChannel(position);
        holder.text.setText(channel.getName());
        // Visibility is reset on every bind because a recycled row may have been made invisible as
        // the last row before.
        holder.text.setVisibility(View.VISIBLE);
        if (!showLastItem) {
            if (position == channels.size() - 1) { //最后一项设置为不可见
                holder.text.setText("");
                holder.text.setVisibility(View.INVISIBLE);
            }
        }
        
        // The selected row keeps its cell visible but shows no text. The value -1 matches no row.
        if (selectedPosition == position) {
            holder.text.setText("");
        }

        return convertView;
    }

    public void addChannel(ChannelItem channel) {
        channels.add(channel);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void removeSelected() {
        // selectedPosition must be a valid index when this runs. After a removal it is -1, so
        // calling this again without a new selection makes List.remove throw.
        channels.remove(selectedPosition);
        selectedPosition = -1;
        notifyDataSetChanged();
    }
    
    public void setShowLastItem(boolean showLastItem) {
        // No redraw is triggered here, so the change shows on the next getView.
        this.showLastItem = showLastItem;
    }
}
