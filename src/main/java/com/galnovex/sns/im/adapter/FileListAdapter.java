/*
 * Binds a list of FileModel entries to rows of the file_item layout for a ListView-style widget.
 * Callers replace, append to or remove from the backing list through setData, addData and remove,
 * and each change ends in notifyDataSetChanged so the widget asks for getCount and getView again.
 * getView fills a recycled row with the file name, the uploader, the creation time plus the size,
 * and an icon. The icon is chosen from the directory flag, the extflag and an optional thumbnail
 * URL.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    /**
     * Backing list. setData stores the caller's list itself rather than a copy, so later changes
     * to that list appear after the next notify.
     */
    protected List<FileModel> mDatas = new ArrayList<FileModel>();
    private Context context;

    public FileListAdapter(Context ct) {
        this.context = ct;
    }

    public List<FileModel> getData() {
        return mDatas;
    }

    /**
     * A null argument empties the current list in place instead of replacing it, so the widget
     * shows no rows. Observers are notified in both cases.
     */
    public void setData(List<FileModel> mDatas) {
        if (mDatas != null) {
            this.mDatas = mDatas;
        } else {
            if (this.mDatas == null) {
                this.mDatas = new ArrayList<FileModel>();
            }
            this.mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list. A null list changes nothing and sends no notification.
     */
    public void addData(List<FileModel> list) {
        if (mDatas == null) {
            mDatas = new ArrayList<FileModel>();
        }
        if (list != null) {
            mDatas.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing on an empty list. Otherwise pos must lie in 0..size-1, because List.remove
     * throws for any other index.
     */
    public void remove(int pos) {
        if (mDatas != null && mDatas.size() > 0) {
            mDatas.remove(pos);
        } else {
            return;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions out of range return null instead of throwing.
        if (mDatas != null && mDatas.size() > position && position >= 0) {
            return mDatas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        try {
            // The holder is created once per inflated row and reused through the tag. Its view
            // fields are still looked up again on every bind below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
                viewHold = new ViewHold();
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            try {
                FileModel model = (mDatas.get(position));
                viewHold.titleTv = (TextView) convertView.findViewById(R.id.file_title);
                viewHold.dateTV = (TextView) convertView.findViewById(R.id.file_date);
                viewHold.authorTv = (TextView) convertView.findViewById(R.id.file_author);
                viewHold.fileIV = (ImageView) convertView.findViewById(R.id.file_icon);
                viewHold.fileLL = (LinearLayout) convertView.findViewById(R.id.file_item);
                viewHold.titleTv.setText(model.getFilename());
                // created is in seconds, so it is scaled to milliseconds; for example, 1500000000
                // becomes 1500000000000.
                String exttime = TimeUtil.parseTimeFully(model.getCreated() * 1000L);
                // The user name is HTML-escaped before it is wrapped in the font tags, so any
                // markup in it shows as plain text. String.valueOf turns a null name into the text
                // "null".
                viewHold.authorTv.setText(Html.fromHtml("<font color=\"#b7c0c7\">来自</>" + "<font color=\"#292f33\">" + TextUtils.htmlEncode(String.valueOf(model.getUname())) + "</>"));
                //为图标设置样式，展示分3种，
                if (model.isDir()) {
                    viewHold.fileIV.setImageResource(R.drawable.icon_dir);
                } else {
                    viewHold.fileIV.setImageDrawable(this.context.getResources().getDrawable(FileUtil.getFileIcon(model.getFileext())));
                }

                if (model.isDir()) {
                    viewHold.fileIV.setImageResource(R.drawable.icon_dir);//文件夹
                } else {
                    // Only files get the formatted size, appended after two spaces. Directories
                    // show the time alone.
                    exttime += "  " + FileUtil.formatFileSize(model.getFileSize());
                    // extflag values 0 to 6 and 8 index ICON directly; for example, 3 uses
                    // ICON[3]. A value of 7 uses the thumbnail URL when one is present and ICON[7]
                    // otherwise. Every other value, including negatives, falls back to ICON[9].
                    if (model.getExtflag() >= 0 && model.getExtflag() < 7 || model.getExtflag() == 8) {
                        viewHold.fileIV.setImageResource(ESNConstants.ICON[model.getExtflag()]);
                    } else if (model.getExtflag() == 7) {
                        if(!TextUtils.isEmpty(model.getThumb())){
                            ImageLoader.getInstance().displayImage(model.getThumb(),
                                    viewHold.fileIV, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                        }else{
                            viewHold.fileIV.setImageResource(ESNConstants.ICON[model.getExtflag()]);
                        }
                    } else {
                        viewHold.fileIV.setImageResource(ESNConstants.ICON[9]);//其他图标
                    }
                }
                viewHold.dateTV.setText(exttime);
            } catch (Exception e) {
                // Blanks a recycled row when binding fails, so the row does not keep the previous
                // item's text and icon. This is skipped when any of the four views was not found.
                if (viewHold.titleTv != null && viewHold.dateTV != null && viewHold.authorTv != null && viewHold.fileIV != null) {
                    viewHold.titleTv.setText("");
                    viewHold.dateTV.setText("");
                    viewHold.authorTv.setText("");
                    viewHold.fileIV.setImageDrawable(null);
                }
            }
        } catch (Exception e) {

        }
        // Any exception from inflating or binding is swallowed by the outer catch, and the row is
        // returned as far as it was filled.
        return convertView;
    }

    /**
     * Holds the row's views and is stored as the row's tag.
     */
    private class ViewHold {
        public TextView titleTv;
        public TextView dateTV;
        public TextView authorTv;
        public ImageView fileIV;
        public LinearLayout fileLL;
    }
}
