package com.selrivo.youpu.library.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.async.ImageLoadAsync;
import com.selrivo.youpu.library.async.MediaAsync;
import com.selrivo.youpu.library.async.VideoLoadAsync;
import com.selrivo.youpu.library.model.MediaModel;
import com.selrivo.youpu.library.utilties.UtlsTools;

import java.util.List;

/**
 * The pictures (type 0) or videos (type 1) of one bucket, three square cells a row, each with a
 * check mark that shows whether it is chosen.
 */
public class GridViewAdapter extends BaseAdapter {
    private final Fragment mFragment;
    private final List<MediaModel> mModels;
    private final LayoutInflater inflater;
    private final int itemWidth;
    private final int type;

    public GridViewAdapter(Fragment fragment, List<MediaModel> models, int type) {
        mFragment = fragment;
        Context context = fragment.getActivity();
        mModels = models;
        inflater = LayoutInflater.from(context);
        itemWidth = (fragment.getResources().getDisplayMetrics().widthPixels - UtlsTools.dip2px(context, 20)) / 3;
        this.type = type;
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public MediaModel getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_gallery, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.pic);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            holder.imageView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MediaModel model = mModels.get(position);
        if (type == 1) {
            new VideoLoadAsync(mFragment, holder.imageView, false, itemWidth)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, model.getUrl());
        } else {
            new ImageLoadAsync(mFragment, holder.imageView, itemWidth)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, model.getUrl());
        }
        holder.checkBox.setChecked(model.isStatus());
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
    }
}
