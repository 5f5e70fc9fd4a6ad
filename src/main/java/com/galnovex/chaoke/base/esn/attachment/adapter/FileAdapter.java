/*
 * Renders a plain file-attachment list. Each row shows an icon picked from the item's numeric type
 * code (or a thumbnail when a type-7 item is an image), the name or a placeholder when it is
 * empty, and the formatted size. getPreviewUri is package-private and is also used by
 * ExpandableFileAdapter.
 */
package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

/**
 * 文件显示，含处理视频显示<br/><br/>
 *
 */
public class FileAdapter extends CommonAdapter<MemailFile> {

    private DisplayImageOptions options = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();

    public FileAdapter(Context context) {
        super(context, R.layout.ckp_attachment_file_item);
    }

    public FileAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, MemailFile item, int position) {

        final int type;// 文件类别
        type = item.getExt();
        // Codes 0 to 8 each select a fixed icon. Any code outside that range falls to the generic
        // icon, as does a type-7 item that is not an image.
        switch (type) {
            case 0:// Word文件
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_word);
                break;
            case 1:// PPT文件
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_ppt);
                break;
            case 2:// EXCEL文件
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_excel);
                break;
            case 3:// TXT文件
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_txt);
                break;
            case 4:// PDF文件
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_pdf);
                break;
            case 5:// ZIP文件
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_rar);
                break;
            case 6:// 视频文件
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_video);
                break;
            case 7:// 附件
                if (item.isImg()) {//如果是图片类型
                    // ".thumb.jpg" is appended only to remote paths; local files are shown directly.
                    holder.setImageByUrl(R.id.attachment_avatar, getPreviewUri(item.getFilepath()), options);//传入缩略图
                } else {
                    holder.setImageResource(R.id.attachment_avatar,
                            R.drawable.icon_ext_other);
                }
                break;
            case 8:// AUDIO文件
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_audio);
                break;
            default:// 其他格式
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_other);
                break;
        }

        if (TextUtils.isEmpty(item.getName())) {
            holder.setText(R.id.attachment_name, "未命名");
        } else {
            // Unlike ExpandableFileAdapter, the extension is never appended here, whether or not
            // the file is uploaded.
            holder.setText(R.id.attachment_name, item.getName());
        }

        holder.setText(R.id.attachment_size, FileUtil.formatFileSize(item.getFilesize()));
    }

    static String getPreviewUri(String path) {
        // setImageByUrl adds the file scheme to local paths itself.
        return URLUtil.isNetworkUrl(path) ? path + ".thumb.jpg" : path;
    }
}
