/*
 * Lists cloud-disk files and folders, one row per item. The selection listener passed to the
 * constructor decides which rows are checked, whether checkboxes show at all, and which rows show
 * a progress bar in place of their info text. getView asks the listener again on every bind, so a
 * change in its answers appears only after the list is redrawn. The list is held by reference, and
 * setList does not refresh the view.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.FileItem;
import com.galnovex.sns.im.entity.ICloudFileSelectListener;
import com.galnovex.sns.im.ui.widget.HorizontalProgressBarWithNumber;
import com.galnovex.sns.im.util.common.FileUtils;

import java.util.List;

public class CloudDiskAdapter extends BaseAdapter {
    /**
     * Held by reference; a null list would make getCount throw.
     */
    protected List<FileItem> list;
    protected Context context;
    /**
     * Asked on every bind for the checked state, checkbox visibility, progress state and progress
     * value, so it must not be null.
     */
    private ICloudFileSelectListener listener;

    /**
     * 构造器
     *
     * @param context
     */
    public CloudDiskAdapter(Context context, List<FileItem> list,
                            ICloudFileSelectListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    /**
     * @return list
     */
    public List<FileItem> getList() {
        return list;
    }

    /**
     * @param list
     */
    public void setList(List<FileItem> list) {
        // Swaps in the caller's list without refreshing the view; notifyDataSetChanged must
        // follow.
        this.list = list;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileItem item = list.get(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cloud_disk_item, parent, false);

            viewHolder.fileSize = (TextView) convertView
                    .findViewById(R.id.file_size);
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.checkbox);
            viewHolder.fileName = (TextView) convertView
                    .findViewById(R.id.file_name);
            viewHolder.fileInfo = (TextView) convertView
                    .findViewById(R.id.file_info);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.item = convertView.findViewById(R.id.item);
            viewHolder.progress = (HorizontalProgressBarWithNumber) convertView
                    .findViewById(R.id.progress);

            // Stored under a resource id key, as setTag(int, Object) requires, so the holder is
            // found again on recycled rows.
            convertView.setTag(R.string.HOLDER_TAG_VIEW_HOLDER, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView
                    .getTag(R.string.HOLDER_TAG_VIEW_HOLDER);
        }
        // Folders get the folder icon, and files get an icon chosen from their name. A file with
        // an empty name keeps whatever icon the view already had.
        if (item.isDir()) {
            viewHolder.icon.setImageResource(R.drawable.local_file_file);
        } else {
            if (!TextUtils.isEmpty(item.getFileName())) {
                viewHolder.icon
                        .setImageResource(FileUtil.getFileIcon(item.getFileName()));
            }
        }
        viewHolder.fileName.setText(item.getFileName());
        // The raw size goes through bytes2kb to become display text.
        viewHolder.fileSize.setText(FileUtils.bytes2kb(item.getSize()));
        viewHolder.fileInfo.setText(item.getFileInfo());
        // The checked and enabled states are reset on every bind, so a recycled row shows this
        // item's selection.
        viewHolder.checkBox.setChecked(listener.isItemSelected(item));
        viewHolder.checkBox.setEnabled(true);

        if (listener.isShowCheckBox()) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // A row shows either progress or info text, never both. A row in progress hides its info
        // and shows the listener's value; otherwise the bar is hidden and the info is shown again,
        // which matters for recycled rows.
        if (listener.isShowProgress(item)) {
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.fileInfo.setVisibility(View.GONE);
            viewHolder.progress.setProgress(listener.getFileProgress(item));
        } else {
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.fileInfo.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        CheckBox checkBox;
        View item;
        ImageView icon;
        TextView fileName;
        TextView fileSize;
        TextView fileInfo;
        HorizontalProgressBarWithNumber progress;
    }
}
