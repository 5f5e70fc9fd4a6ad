/*
 * Renders deletable file-attachment rows: an icon or image thumbnail chosen by type code, the name
 * and the size, plus a delete control. Clicks on that control are handled by the parent class's
 * onClick. Each bind tags the delete control with the row position and shows it only for items
 * marked deletable.
 */
package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

/**
 * 文件显示，含处理视频显示，以及删除监听器<br/><br/>
 *
 */
public class FileDeletableAdapter extends AttachmentDeletableAdapter {

    private DisplayImageOptions options;

    public FileDeletableAdapter(Context context, int index) {
        super(context, R.layout.ckp_attachment_file_deletable_item, index);
        options = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
    }

    @Override
    public void convert(ViewHolder holder, MemailFile item, int position) {
        final int type;
        type = item.getExt();
        // Same code-to-icon mapping as FileAdapter: 6 is video, 8 is audio, and anything outside 0
        // to 8 gets the generic icon.
        switch (type) {
            case 0:
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_word);
                break;
            case 1:
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_ppt);
                break;
            case 2:
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_excel);
                break;
            case 3:
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_txt);
                break;
            case 4:
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_pdf);
                break;
            case 5:
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_rar);
                break;
            case 6:// 视频文件
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_video);
                break;
            case 7:// 附件
                if (item.isImg()) {//如果是图片类型，网络图片传入缩略图
                    holder.setImageByUrl(R.id.attachment_avatar, item.getFilepath().indexOf("http://") >= 0 ? item.getFilepath() + ".thumb.jpg" : item.getFilepath(), options);
                } else {
                    holder.setImageResource(R.id.attachment_avatar,
                            R.drawable.icon_ext_other);
                }
                break;
            case 8:
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_audio);
                break;
            default:
                holder.setImageResource(R.id.attachment_avatar, R.drawable.icon_ext_other);
                break;
        }

        if (TextUtils.isEmpty(item.getName())) {
            holder.setText(R.id.attachment_name, "未命名");
        } else {
            holder.setText(R.id.attachment_name, item.getName());
        }

        holder.setText(R.id.attachment_size, FileUtil.formatFileSize(item.getFilesize()));
        // The parent's onClick reads this position tag back and reports it as the deleted row. The
        // tag is set even when the control ends up hidden.
        holder.getView(R.id.delete_fl).setTag(position);
        holder.getView(R.id.delete_fl).setOnClickListener(this);

        // Visibility is set in both branches, so the control's state always follows the current
        // item's deletable flag.
        if (item.isDeletable() == true) {
            holder.setVisibility(R.id.delete_fl, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.delete_fl, View.GONE);
        }
    }
}
