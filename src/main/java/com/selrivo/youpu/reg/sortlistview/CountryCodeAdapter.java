/*
 * Supplies country entries (name, dial code and group label) to an Android list view. It reuses
 * row views through a tag-held holder and shows a header above certain rows. Section lookups treat
 * the character code of the first letter of each item's catalog as the section number. Because the
 * header goes on the first row whose catalog starts with that letter, items with equal catalogs
 * must be next to each other for each group to get one header. Mode 1 replaces per-group headers
 * with one fixed "common country" header above row 0.
 */
package com.selrivo.youpu.reg.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selrivo.youpu.R;

import java.util.List;

public class CountryCodeAdapter extends BaseAdapter implements SectionIndexer {
    private Context context = null;
    private List<CountryItem> items = null;
    /**
     * Header style: 1 shows a single common-country header at row 0. Any other value, including
     * the default 0 from the two-argument constructor, shows per-catalog headers.
     */
    private int mode;

    public CountryCodeAdapter(Context context, List<CountryItem> items) {
        this.context = context;
        this.items = items;
    }

    public CountryCodeAdapter(Context context, List<CountryItem> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    public void setItems(List<CountryItem> items) {
        this.items = items;
        // The notification is what makes an attached list view redraw with the new items.
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        CountryItem item = items.get(position);
        ViewHolder2 holder = null;
        if (view == null) {
            holder = new ViewHolder2();
            // A new row is inflated only when there is no recycled view; its three text views are
            // cached in the holder so recycled rows skip findViewById.
            view = LayoutInflater.from(context).inflate(R.layout.country_code_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.country_name);
            holder.codeView = (TextView) view.findViewById(R.id.country_code);
            holder.catalogView = (TextView) view.findViewById(R.id.catalog);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }
        int section = getSectionForPosition(position);
        if (mode == 1) {
            String common = context.getResources().getString(R.string.common_country);
            if (position == 0) {
                holder.catalogView.setVisibility(View.VISIBLE);
                holder.catalogView.setText(common);
            } else {
                holder.catalogView.setVisibility(View.GONE);
            }
        } else {
            // A row shows its catalog as a header only if it is the first row whose catalog starts
            // with that letter. For example, catalogs A, A, B at rows 0 to 2 put headers on rows 0
            // and 2.
            if (position == getPositionForSection(section)) {
                holder.catalogView.setVisibility(View.VISIBLE);
                holder.catalogView.setText(item.getCatalog());
            } else {
                holder.catalogView.setVisibility(View.GONE);
            }

        }

        holder.nameView.setText(this.items.get(position).getName());
        // The dial code is shown with a leading plus, e.g. code "86" displays as "+86".
        holder.codeView.setText("+" + this.items.get(position).getCode());
        return view;
    }

    public int getSectionForPosition(int position) {
        // Returns the char code of the catalog's first character, e.g. "B" gives 66. An empty
        // catalog throws.
        return items.get(position).getCatalog().charAt(0);
    }

    public int getPositionForSection(int section) {
        // A linear scan that returns the first row whose upper-cased catalog starts with the
        // section character, or -1 if none does.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getCatalog();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    final static class ViewHolder2 {
        TextView nameView;
        TextView codeView;
        TextView catalogView;
    }

    public Object[] getSections() {
        return null;
    }

    public List<CountryItem> getItems() {
        return items;
    }
}
