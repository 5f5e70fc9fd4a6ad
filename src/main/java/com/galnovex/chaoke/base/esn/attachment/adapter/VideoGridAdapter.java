/*
 * Renders feed video cells. A single video gets the big play mask and several videos get the small
 * one. Each cell loads a thumbnail at the square size set by setColumnWidth.
 */
package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

/**
 * 视频的展示<br/><br/>
 *
 */
public class VideoGridAdapter extends CommonAdapter<MemailFile> {

    private ImageSize mImageSize;
    DisplayImageOptions options;

    public VideoGridAdapter(Context context) {
        super(context, R.layout.ckp_feed_video_items);
        options = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
    }

    public void setColumnWidth(int width) {
        // Square target size for thumbnails. For example, 300 gives 300×300; until this is called,
        // null is passed to the loader.
        mImageSize = new ImageSize(width, width);
    }

    @Override
    public void convert(ViewHolder holder, MemailFile item, int position) {
        // 只有一个大图
        holder.getView(R.id.iv_mask_big).setVisibility(getCount() == 1 ? View.VISIBLE : View.GONE);
        // Exactly one of the two masks is visible: the big one when the count is 1, the small one
        // otherwise.
        holder.getView(R.id.iv_mask_small).setVisibility(getCount() == 1 ? View.GONE : View.VISIBLE);
        holder.getView(R.id.feed_video_img).setFocusableInTouchMode(false);
        String path = item.getFilepath();
        if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
            path = path + ".thumb.jpg";
            holder.setImageByUrl(R.id.feed_video_img, path, options, mImageSize);
        } else {
            // 加载本地文件时，统一不显示原始视频，而显示前置封面
            holder.setImageByUrl(R.id.feed_video_img, item.getPreview(),
                    options, mImageSize);
        }
    }
}
