/*
 * Lists email contacts with a coloured letter badge and a section header on the first row of each
 * sort letter, and in type 1 a check box on each row. Selection is held twice: selectItem maps row
 * positions to checked flags for drawing, and selectDatas holds the chosen contacts themselves. A
 * selection therefore survives a new setData as long as equal contacts reappear. onCheckedChanged
 * updates both and tells the optional listener when a contact joins or leaves selectDatas.
 */
package com.galnovex.email.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galnovex.email.R;
import com.galnovex.chaoke.base.esn.view.CharacterView;
import com.galnovex.email.db.EmailContact;
import com.galnovex.email.utils.EmailTools;

import java.util.ArrayList;
import java.util.List;

public class EmailContactListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    private List<EmailContact> data;
    /**
     * TYPE belongs to each instance and setData sets it. Type 1 shows
     * check boxes and any other value hides them.
     */
    private int TYPE = 1;
    /**
     * Chosen contacts in the order they were checked. initSelect reads it to rebuild row flags,
     * and getSelectDatas hands it out without copying.
     */
    private List<EmailContact> selectDatas;

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    /**
     * Row position to checked flag. getView unboxes the entry for its position, so every shown row
     * needs an entry, which initSelect supplies.
     */
    private SparseArray<Boolean> selectItem;
    private OnSelectDataListener onSelectDataListener;//邮件联系人选择listener

    public EmailContactListAdapter(Context context) {
        mContext = context;
        data = new ArrayList<>();
        selectDatas = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
        selectItem = new SparseArray<>();
    }

    public void setData(List<EmailContact> data, int type) {
        TYPE = type;
        this.data.clear();
        this.data.addAll(data);
        // Writes the state from selectDatas only for positions 0 to size-1. Any older entries beyond
        // the new size, and the contents of selectDatas, are kept.
        initSelect();
        notifyDataSetChanged();

    }

    public List<EmailContact> getData() {
        return data;
    }

    /**
     * Each flag becomes whether that row's contact is in selectDatas, so a contact checked earlier
     * stays checked after the list is replaced or reordered.
     */
    private void initSelect() {
        for (int i = 0; i < data.size(); i++) {
            selectItem.put(i, selectDatas.contains(data.get(i)));
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public EmailContact getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.address_list_groupchat, parent, false);
            convertView.setTag(new ViewHolder(convertView));

        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        CharacterView logoText = viewHolder.getView(R.id.logo_text);
        CheckBox checkBox = viewHolder.getView(R.id.checkbox);
        TextView nameText = viewHolder.getView(R.id.name2);
        TextView contactText = viewHolder.getView(R.id.content);

        //色值
        int logo = position % 7;
        // Colours cycle by position over seven entries, so position 9 gives index 2 and the colour
        // follows the row index, not the contact.
        int colorID = EmailTools.LOGO_COLORS[logo];
        logoText.setBackgroundColor(mContext.getResources().getColor(colorID));

        EmailContact contact = data.get(position);
        // The contact stores the resolved colour value, while getLogoColorFromItem returns the
        // resource id.
        contact.setLogoColor(mContext.getResources().getColor(colorID));
        logoText.setTitleText(contact.getLogo());
        String nickName = getNickName(contact.getNickName());
        nameText.setText(nickName);
        contactText.setText(contact.getEmail());
        TextView tvCatalog = (TextView) convertView.findViewById(R.id.catalog);

        // The header shows only on the first row with a given sort letter. With sort letters A, A,
        // B, rows 0 and 2 get headers.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            tvCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(getItem(position).getSortLetters());
        } else {
            tvCatalog.setVisibility(View.GONE);
        }

        if (TYPE == 1) {
            checkBox.setVisibility(View.VISIBLE);
            // The tag is set before setChecked so that on a recycled row, whose listener is
            // already attached, a callback fired by setChecked refers to this position and not the
            // old one.
            checkBox.setTag(position);
            checkBox.setOnCheckedChangeListener(this);
            checkBox.setChecked(selectItem.get(position));
        } else {
            checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Returns a resource id, not a colour value: the one getView uses for the row. Falls back to
     * logo_0 for a position past the data.
     */
    public int getLogoColorFromItem(int position) {
        return data.size() > position ? EmailTools.LOGO_COLORS[position % 7] : R.color.logo_0;
    }

    /**
     * Returns the char code of the first sort letter, so 'B' gives 66, for comparison with the
     * chars getPositionForSection reads. An empty sort string throws.
     */
    public int getSectionForPosition(int position) {
        return getItem(position).getSortLetters().charAt(0);
    }

    /**
     * Scans from the top for the first row whose upper-cased sort letter equals the section code,
     * one full pass per call, and returns -1 when none matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getItem(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Cuts at the last '@', so a value such as x@y becomes x. Null or empty input is returned as
     * it is.
     */
    private String getNickName(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        if (nickName.contains("@")) {
            return nickName.substring(0, nickName.lastIndexOf("@"));
        }
        return nickName;
    }

    private class ViewHolder {
        private SparseArray<View> views;
        private View parentView;

        public ViewHolder(View parentView) {
            views = new SparseArray<>();
            this.parentView = parentView;
        }

        /**
         * Each id goes through findViewById once per row view, and later calls are served from the
         * cache. The cast is unchecked, so the caller's type must match the view.
         */
        public <T extends View> T getView(int viewID) {
            View view = views.get(viewID);
            if (view == null) {
                view = parentView.findViewById(viewID);
                views.put(viewID, view);
            }
            return (T) view;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The position comes from the tag getView set, so it is the row the box currently shows.
        int position = (Integer) ((CheckBox) compoundButton).getTag();
        selectItem.put(position, b);
        EmailContact emailContact = data.get(position);
        // selectDatas changes, and the listener is called, only when membership really changes.
        // Re-checking an already chosen contact, as setChecked on bind can do, reports nothing.
        // The size passed is the count after the change.
        if (b) {
            if (!selectDatas.contains(emailContact)) {
                selectDatas.add(emailContact);
                if (onSelectDataListener != null) {
                    onSelectDataListener.selectListener(b, position, selectDatas.size(), emailContact);
                }
            }

        } else {
            if (selectDatas.contains(emailContact)) {
                selectDatas.remove(emailContact);
                if (onSelectDataListener != null) {
                    onSelectDataListener.selectListener(b, position, selectDatas.size(), emailContact);
                }
            }
        }
    }

    public List<EmailContact> getSelectDatas() {
        return selectDatas;
    }

    public interface OnSelectDataListener {
        void selectListener(boolean isAdd, int position, int size, EmailContact contact);
    }

    public void setOnSelectDataListener(OnSelectDataListener onSelectDataListener) {
        this.onSelectDataListener = onSelectDataListener;
    }
}
