/*
 * Shows a list of checkable rooms from a QZData list held by reference. The first row is always
 * checked and cannot be toggled. Every other row reports the user's check changes to the
 * registered OnCheckedChangeListener by position. Each row also shows a main-room label and an
 * outer marker, and a full or shorter separator line that depends on whether it and the next row
 * are child rows. getItem and getItemId return fixed values, so callers must work with the
 * position.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.data.QZData;

import java.util.List;

/**
 * 可勾选的列表，第一项固定为选中
 */
public class ContactRoomAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<QZData> list;
    private OnCheckedChangeListener changeListener;

    public ContactRoomAdapter(Context context, List<QZData> list) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is kept by reference, so a null list makes this throw and changes to the
        // caller's list show up on the next refresh.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.changeListener = listener;
    }

    class RoomItemHolder {
        TextView name;
        CheckBox checked;
        ImageView label;
        ImageView arrow;
        TextView desc;
        ImageView outer;
        TextView line;
        TextView subLine;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RoomItemHolder itemHolder;
        if (convertView == null) {
            itemHolder = new RoomItemHolder();
            // Inflated with no parent, so the row's root layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.item_room_contact, null);

            itemHolder.name = (TextView) convertView.findViewById(R.id.name);
            itemHolder.checked = (CheckBox) convertView.findViewById(R.id.checked);
            itemHolder.label = (ImageView) convertView.findViewById(R.id.label);
            itemHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            itemHolder.desc = (TextView) convertView.findViewById(R.id.desc);
            itemHolder.outer = (ImageView) convertView.findViewById(R.id.outer);
            itemHolder.line = (TextView) convertView.findViewById(R.id.line);
            itemHolder.subLine = (TextView) convertView.findViewById(R.id.sub_line);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (RoomItemHolder) convertView.getTag();
        }
        QZData data = list.get(position);
        itemHolder.name.setText(data.getQzName());
        itemHolder.desc.setText(data.getTeamName());

        // A label is shown only when getIsMainQz is exactly 1.
        if (1 == data.getIsMainQz()) {
            itemHolder.label.setVisibility(View.VISIBLE);
        } else {
            itemHolder.label.setVisibility(View.GONE);
        }

        // The listener is cleared before setChecked. Otherwise, the state restored on a recycled
        // CheckBox would fire the listener left from the row it showed before.
        itemHolder.checked.setOnCheckedChangeListener(null);
        itemHolder.checked.setChecked(data.isChecked());
        // Row 0 is forced checked and not clickable whatever its data says, and it gets no
        // listener further down.
        if (position == 0) {
            itemHolder.checked.setClickable(false);
            itemHolder.checked.setChecked(true);
            itemHolder.arrow.setVisibility(View.GONE);
        } else {
            itemHolder.checked.setClickable(true);
            itemHolder.arrow.setVisibility(View.VISIBLE);
        }

        // The outer marker is shown for any nonzero getIsOuter value.
        if (data.getIsOuter() == 0) {
            itemHolder.outer.setVisibility(View.GONE);
        } else {
            itemHolder.outer.setVisibility(View.VISIBLE);
        }

        // For a child row, the sub line is shown when the next row is also a child, and the full
        // line when it is not. The last child row in the list shows the full line.
        if (data.isChild() && position < list.size() - 1 && list.get(position + 1).isChild()) {
            itemHolder.line.setVisibility(View.GONE);
            itemHolder.subLine.setVisibility(View.VISIBLE);
        } else {
            itemHolder.line.setVisibility(View.VISIBLE);
            itemHolder.subLine.setVisibility(View.GONE);
        }

        if (position != 0) { //第一个只是显示
            itemHolder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Called without a null check, so a listener must be set before the user
                    // toggles any row other than the first.
                    changeListener.onChecked(position, isChecked);
                }
            });
        }
        return convertView;
    }

    public interface OnCheckedChangeListener {
        void onChecked(int position, boolean isChildChecked);
    }
}
