/*
 * Renders a file-attachment list that shows at most a configurable number of rows, three at first,
 * so a caller can collapse or expand the list by changing that limit. Each row gets an icon chosen
 * from the item's numeric type code, or a thumbnail for images, plus the name and the formatted
 * size. The row background depends on whether the list is marked as a nested child list.
 */
package com.galnovex.chaoke.base.esn.attachment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

/**
 * 可展开文件列表 适配器----展开/收起<br/><br/>
 *
 */
public class ExpandableFileAdapter extends CommonAdapter<MemailFile> {
    public static final int INITAL_FILE_MAX_NUM = 3;
    /**
     * Current row limit read by getCount. It starts at three and changes only through
     * setNeedExpandFileNum.
     */
    public int NEED_EXPAND_FILE_NUM = INITAL_FILE_MAX_NUM;

    private DisplayImageOptions options = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();

    private boolean isChild;


    public ExpandableFileAdapter(Context context) {
        super(context, R.layout.ckp_attachment_file_item);
    }

    public ExpandableFileAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setNeedExpandFileNum(int need) {
        this.NEED_EXPAND_FILE_NUM = need;
        // Refresh so that getCount's new cap takes effect. For example, 5 files shown as 3 rows
        // all appear after the limit is set to 5.
        this.notifyDataSetChanged();
    }

    // 更多文件的数目
    public int getMoreFileCount() {
        // Measured against the fixed initial limit, not the current one. For example, 5 files give
        // 2, and fewer than 3 files give a negative number, such as -2 for one file.
        return getData().size() - INITAL_FILE_MAX_NUM;
    }

    @Override
    public int getCount() {
        // Caps the rows at the limit. With a limit of 3, 7 files give 3 rows, while 2 files fall
        // through to the full count.
        if (getData().size() > NEED_EXPAND_FILE_NUM) {
            return NEED_EXPAND_FILE_NUM;
        } else {
            return super.getCount();
        }
    }

    @Override
    public void convert(ViewHolder holder, MemailFile item, int position) {
        // Both branches set a colour, so the background always follows the current flag: white for
        // a nested list and the f7 colour otherwise.
        if (isChild) {
            holder.getView(R.id.root).setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            holder.getView(R.id.root).setBackgroundColor(mContext.getResources().getColor(R.color.color_f7));
        }

        ImageView imageView = (ImageView) holder.getView(R.id.attachment_avatar);
        // Cancels any image load still pending for this view, so a thumbnail requested for an
        // earlier item cannot replace the icon set below.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        final int type;// 文件类别
        type = item.getExt();
        // Type codes 0 to 8 map to fixed icons. Any other code gets the generic icon, as does a
        // type-7 item that is not an image.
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
                    holder.setImageByUrl(R.id.attachment_avatar, FileAdapter.getPreviewUri(item.getFilepath()), options);//传入缩略图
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
            // Uploaded items get their extension appended, so name "report" with fileext "pdf"
            // shows "report.pdf". Items not yet uploaded show the name as stored.
            if (item.isUploaded()) {
                holder.setText(R.id.attachment_name, item.getName() + "."
                        + item.getFileext());
            } else {
                holder.setText(R.id.attachment_name, item.getName());
            }
        }

        holder.setText(R.id.attachment_size, FileUtil.formatFileSize(item.getFilesize()));
    }

    /**
     * convert reads this flag on every bind to pick the row background, so call
     * notifyDataSetChanged afterwards for rows already drawn.
     */
    public void setIsChild(boolean isChild){
        this.isChild =isChild;
    }
}
