package com.galnovex.chaoke.base.esn.attachment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Rows of the file browser: "b1" is the way back to the root, "b2" the way up, the others the
 * files and folders of the current folder (the selected one highlighted).
 */
public class MyFileAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mItems;
    private final List<String> mPaths;
    private final int mSelectedPosition;

    public MyFileAdapter(Context context, List<String> items, List<String> paths, int selectedPosition) {
        mContext = context;
        mItems = items;
        mPaths = paths;
        mSelectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        String item = mItems.get(position);
        if ("b1".equals(item)) {
            row.setText("返回根目录");
            row.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if ("b2".equals(item)) {
            row.setText("返回上一级");
            row.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            row.setText(item);
            File file = new File(mPaths.get(position));
            int icon = file.isDirectory() ? android.R.drawable.ic_menu_more : FileUtil.getFileIcon(item);
            row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        row.setBackgroundColor(position == mSelectedPosition ? 0xFFE0EFFF : Color.TRANSPARENT);
        return row;
    }
}
