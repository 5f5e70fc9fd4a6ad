/*
 * Renders a square image grid for picked attachments, with a delete control on each image and a
 * trailing "add" tile when there is room. getCount reserves one slot past the data for that tile,
 * and convert draws a null item as the add tile, with no delete control.
 */
package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

/**
 * 图片显示以及相关删除操作，图片显示为正方形<br/><br/>
 *
 */
public class ImageDeletableAdapter extends AttachmentDeletableAdapter {

    protected DisplayImageOptions options;
    /**
     * 最大的可显示item数目
     */
    protected int mMaxCount;

    public ImageDeletableAdapter(Context context, int index, int maxCount) {
        super(context, R.layout.ckp_attachment_square_image_item, index);
        options = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
        this.mMaxCount = maxCount;
    }
    //获取正确的item数目
    @Override
    public int getCount() {
        // Example with mMaxCount 9: 0 images give 0 cells and no add tile, 4 images give 5 cells
        // with the tile last, and 9 or more give 9 cells with no tile.
        int count = 0;
        if (mDatas != null) {
            if (mDatas.size() >= mMaxCount) {
                count = mMaxCount;
            } else if (mDatas.size() > 0) {
                count = mDatas.size() + 1;
            }
        }
        return count;
    }

    @Override
    public void convert(ViewHolder holder, MemailFile item, int position) {
        ImageView img = (ImageView) holder.getView(R.id.image);

        if (item == null) {//如果为空，表示显示的是“添加图片”
            // Cancel first, so a pending load for an image that used this view earlier cannot
            // overwrite the add icon.
            ImageLoader.getInstance().cancelDisplayTask(img);
            img.setScaleType(ImageView.ScaleType.CENTER);
            img.setImageResource(R.drawable.add_black);
            img.setBackgroundResource(R.drawable.bg_attachment_media_add);

            holder.getView(R.id.delete_fl).setVisibility(View.GONE);
        } else {
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 去除背景
            if (Build.VERSION.SDK_INT >= 16) {
                img.setBackground(null);
            } else {
                img.setBackgroundDrawable(null);
            }
            // 预览
            holder.setImageByUrl(R.id.image, getItem(position).getFilepath(),
                    options);
            //加入删除按钮，并设置监听
            holder.getView(R.id.delete_fl).setVisibility(View.VISIBLE);
            // The parent's onClick reports this position tag as the deleted index.
            holder.getView(R.id.delete_fl).setTag(position);
            holder.getView(R.id.delete_fl).setOnClickListener(this);
        }
    }
}
