/*
 * Displays up to nine attachment images in a grid. Items whose preview is a GIF get an inflated
 * layout, and other images get a bare square view. getItemViewType decides the layout for each
 * item; getView then builds or reuses the matching view and its holder and loads the image with
 * rounded square options at the size set by setImageSize. A single image is loaded from its full
 * file path and several from their previews. Each holder remembers the last path it finished
 * loading, so a rebind to that same path skips the request.
 */
package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.util.DensityUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.view.SquareImageView;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

import java.util.List;

/**
 * 适用多图查看的适配器(默认最多同时展示9宫格)，以及处理显示GIF图片
 * 直接设置Gridview的Adapter即可
 * 注意使用setImageSize()来设置适应布局的宽度
 *
 */
public class ImageGridAdapter extends BaseAdapter {
    private static final int TYPE_IMAGE = 0;// 静态图片
    private static final int TYPE_GIF = 1;// GIF图片

    private Context mContext;
    private List<MemailFile> mFiles;
    private DisplayImageOptions options;

    /**
     * Kept as the view's tag. Its tag field is written only when a load completes, so a failed or
     * cancelled load is retried on the next bind.
     */
    class GifViewHolder {
        /**
         * 显示图片的URL值
         */
        String tag;
        /**
         * 图片显示的控件
         */
        SquareImageView imageView;
    }

    public ImageGridAdapter(Context ctx) {
        this.mContext = ctx;
        // Rounded square display options built from ad_bg and 4 dp converted to pixels for the
        // current screen density.
        options = ImageLoaderUtil.getSquareRoundedDisplayImageOptions(R.drawable.ad_bg,
                DensityUtils.dipTopx(ctx, 4.0F));
    }

    public void setImageFiles(List<MemailFile> files) {
        // Keeps the caller's list itself, so later changes to that list appear after the next
        // refresh.
        this.mFiles = files;
        notifyDataSetChanged();
    }

    public List<MemailFile> getFiles() {
        return this.mFiles;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    private ImageSize mImageSize;

    //设置正方形尺寸
    public void setImageSize(int columnWidth) {
        // Target decode size for every cell. For example, 240 gives 240×240; until this is called,
        // null is passed to the loader.
        mImageSize = new ImageSize(columnWidth, columnWidth);

    }

    @Override
    public int getCount() {
        if (mFiles == null) {
            return 0;
        } else {
            // Hard cap of nine cells, so 12 files show only the first 9.
            return mFiles.size() > 9 ? 9 : mFiles.size();
        }
    }

    // Indicate two different integer values for two different view types
    @Override
    public int getViewTypeCount() {
        // With two view types, the grid only hands back a convert view built for the same type,
        // which the casts in getView rely on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A preview containing ".gif" anywhere selects the GIF layout: ".../a.gif" is a GIF, and
        // ".../a.png" is a static image.
        MemailFile file = getItem(position);
        /**
         * 通过url地址来判断是否为GIF类型的图片文件
         */
        return file.getPreview().contains(".gif") ? TYPE_GIF : TYPE_IMAGE;
    }

    @Override
    public MemailFile getItem(int position) {
        // Past the end this returns null instead of throwing. The load callback relies on that
        // when the list shrinks before a load finishes.
        return position >= mFiles.size() ? null : mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        GifViewHolder holder = null;
        SquareImageView imageView = null;
        // lazy initialize convertView, int current view type
        if (convertView == null) {
            // Static images use the SquareImageView itself as the cell view, with the holder on
            // its tag. GIFs inflate a layout and find the image view inside it.
            holder = new GifViewHolder();
            switch (getItemViewType(position)) {
                case TYPE_IMAGE:
                    imageView = new SquareImageView(mContext);
                    holder.imageView = imageView;
                    holder.imageView.setFocusableInTouchMode(false);
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imageView.setFocusable(false);
                    imageView.setTag(holder);
                    convertView = imageView;
                    break;
                case TYPE_GIF:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.ckp_layout_gif, parent, false);
                    imageView = (SquareImageView) convertView.findViewById(R.id.iv_gif);
                    holder.imageView = imageView;
                    holder.imageView.setFocusableInTouchMode(false);
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imageView.setFocusable(false);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            // A reused static-type view is the image view itself. For the GIF type, the image view
            // is taken from the holder.
            switch (getItemViewType(position)) {
                case TYPE_IMAGE:
                    holder = (GifViewHolder) convertView.getTag();
                    imageView = (SquareImageView) convertView;
                    break;
                case TYPE_GIF:
                    holder = (GifViewHolder) convertView.getTag();
                    imageView = holder.imageView;
                    break;
            }
        }

        // holding a view, bind the value to that view at target positon
        String path;
        // One image shows the full file, while several show previews. For example, 3 files each
        // load their getPreview value.
        if (getCount() == 1) {// 如果只有一张图片的话，则显示原图。
            path = getItem(position).getFilepath();
        } else {
            path = getItem(position).getPreview();
        }
        if (!path.startsWith("http")) {
            path = "file://" + path;
        }
        if (imageView != null) {
            // Last path this holder finished loading. When nothing is stored yet, or the value
            // differs, a new request is made.
            String tag = holder.tag;
            /**
             * 不重新加载GIF图片
             */
            if (tag == null || !tag.equals(path)) {
                final GifViewHolder holder1 = holder;
                ImageLoader.getInstance().displayImage(path, new ImageViewAware(imageView), options, mImageSize, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Recomputes the path from the current data instead of using imageUri, and
                        // stores nothing if the position no longer has an item.
                        if (holder1 != null && getItem(position) != null) {
                            holder1.tag = getCount() == 1 ? getItem(position).getFilepath() : getItem(position).getPreview();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }, null);
            }
        }
        return convertView;
    }

}
