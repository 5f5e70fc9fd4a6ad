/*
 * Adapter for a grid of media folders, where each cell shows a square thumbnail and the folder
 * name with its item count. The cell width is computed once in the constructor from the screen
 * width. Every getView starts an async thumbnail load on MediaAsync's shared thread pool: type 0
 * loads images, type 1 loads video frames, and any other type loads none. The entry list is held
 * by reference, so addLatestEntry edits the caller's list directly.
 */
package com.selrivo.youpu.library.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.async.ImageLoadAsync;
import com.selrivo.youpu.library.async.MediaAsync;
import com.selrivo.youpu.library.async.VideoLoadAsync;
import com.selrivo.youpu.library.utilties.BucketEntry;
import com.selrivo.youpu.library.utilties.MediaChooserConstants;
import com.selrivo.youpu.library.utilties.UtlsTools;

import java.util.ArrayList;

/**
 * 目录适配器，显示分组目录
 */

public class BucketGridAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<BucketEntry> mBucketEntryList;
    private LayoutInflater inflater;
    private Fragment mFragment;
    private int mWidth;

    private int itemWidth;
    /**
     * Selects the thumbnail loader in getView: 0 for images, 1 for video.
     */
    private int type;

    public BucketGridAdapter(Fragment fragment, ArrayList<BucketEntry> bucketEntries, int type) {
        mFragment = fragment;
        mContext = mFragment.getActivity();
        mBucketEntryList = bucketEntries;
        inflater = LayoutInflater.from(mContext);
        mWidth = mFragment.getResources().getDisplayMetrics().widthPixels;
        // Two square cells per row. For example, if dip2px returns 10 on a 1080 px wide screen,
        // each cell is (1080 - 10) / 2 = 535 px, with integer division dropping any remainder.
        itemWidth = (mWidth - UtlsTools.dip2px(mContext, 20)) / 2;
        this.type = type;
    }

    @Override
    public int getCount() {
        return mBucketEntryList.size();
    }

    @Override
    public BucketEntry getItem(int position) {
        return mBucketEntryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Points the entry named MediaChooserConstants.folderName at latestImageUrl, or inserts a new
     * entry with that name, zero id and zero size at position 0 when none exists. Only the first
     * match is updated, and the grid is not notified here.
     */
    public void addLatestEntry(String latestImageUrl) {
        boolean haveEntry = false;
        for (int i = 0, l = mBucketEntryList.size(); i < l; i++) {
            if (mBucketEntryList.get(i).getBucketName().equals(MediaChooserConstants.folderName)) {
                mBucketEntryList.get(i).setBucketUrl(latestImageUrl);
                haveEntry = true;
                break;
            }
        }
        if (!haveEntry) {
            BucketEntry entry = new BucketEntry(0, MediaChooserConstants.folderName, latestImageUrl, 0);
            mBucketEntryList.add(0, entry);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The square size is applied only when a cell is first inflated; recycled cells keep it
        // from then on.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_bucket_gallery, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.pic);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            holder.imageView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BucketEntry entry = mBucketEntryList.get(position);
        // A new load task is started on every bind, including for recycled cells.
        switch (type) {
            case 0:
                new ImageLoadAsync(mFragment, holder.imageView, itemWidth)
                        .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, entry.getBucketUrl());
                break;
            case 1:
                new VideoLoadAsync(mFragment, holder.imageView, false, itemWidth)
                        .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, entry.getBucketUrl());
                break;
            default:
                break;
        }

        // The label reads name(count); for example, a folder named Camera with 12 entries shows
        // Camera(12).
        holder.nameTextView.setText(entry.getBucketName() + "(" + entry.getSize() + ")");
        return convertView;
    }

    /**
     * Keeps the two child views in the cell's tag so recycled cells skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
    }

}
