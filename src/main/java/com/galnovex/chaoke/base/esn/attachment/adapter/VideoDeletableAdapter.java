/*
 * Renders a video attachment grid with a delete control in each cell. Remote videos show the
 * server thumbnail. Local videos use a source resolved from the media-store id, or from the file
 * path when there is no id. Each bind tags the delete control with its position for the parent
 * class's onClick.
 */
package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

import java.io.File;

/**
 * 多视频显示以及对删除功能的支持<br/><br/>
 *
 */
public class VideoDeletableAdapter extends AttachmentDeletableAdapter {

    protected DisplayImageOptions options;

    public VideoDeletableAdapter(Context context, int index) {
        super(context, R.layout.ckp_attachment_video_item, index);
        options = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
    }

    @Override
    public void convert(ViewHolder holder, MemailFile item, int position) {
        if (item.getFilepath().startsWith("http")) {
            holder.setImageByUrl(R.id.image, item.getFilepath() + ".thumb.jpg", options);
        } else {
            Uri uri;
            // With an id such as 42, the URI is the external video media content URI with "/42"
            // appended. Without an id, a file URI is built from the path.
            if (StringUtil.isNotEmptyOrNull(item.getId())) {
                uri = Uri.withAppendedPath(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(item.getId()));
            } else {
                uri = Uri.fromFile(new File(item.getFilepath()));
            }
            holder.setImageByUri(R.id.image, uri.toString(), options);
        }
        // The delete control is tagged and wired on every bind and is never hidden here.
        holder.getView(R.id.delete_fl).setTag(position);
        holder.getView(R.id.delete_fl).setOnClickListener(this);
    }
}
