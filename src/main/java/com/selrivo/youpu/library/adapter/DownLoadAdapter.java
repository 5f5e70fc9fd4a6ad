/*
 * Binds a download transfer list to a ListView, with header rows and file rows mixed in one
 * DownLoadData list and told apart by isHeader through getItemViewType. getView inflates or reuses
 * a row of the right layout, then fills it from the entry. Header rows get a title, and the first
 * header also gets an all-downloads button. File rows get progress, size, pause state, a type
 * icon, name and time. Clicks never change the data; they report a row position to the delete or
 * download listener.
 */
package com.selrivo.youpu.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galderel.http.download.DownLoadData;
import com.selrivo.youpu.library.R;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.zhy.view.RoundProgressBarWidthNumber;

import java.util.List;

/**
 * 文件下载传输列表。
 */
public class DownLoadAdapter extends BaseAdapter {
    /**
     * Stored by reference, so edits the caller makes show up once it calls notifyDataSetChanged;
     * every getView reads it again by position.
     */
    private List<DownLoadData> list;
    private onDeleteListener listener;
    private onSelectListener selectListener;
    /**
     * Receives both the header's all-downloads click and each row's progress-ring click; the
     * handlers call it without a null check, so it must be set before any click.
     */
    private onDownListener downListener;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Shared across getView calls, not kept per row: every header bind first reassigns it from the
     * new or reused view, so when used it points at the current header's holder.
     */
    HeaderHolder headerHolder = null;

    public DownLoadAdapter(List<DownLoadData> list, Context context) {
        this.list = list;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * 删除
     */
    public void setOnDeleteListener(onDeleteListener listener) {
        this.listener = listener;
    }

    public void setOnDownistener(onDownListener listener) {
        this.downListener = listener;
    }

    /**
     * 勾选
     */
    public void setOnSelectistener(onSelectListener listener) {

        this.selectListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 分类
     */
    @Override
    public synchronized int getItemViewType(int position) {
        // Returns 1, the file-row type, for a null or empty list or a position past the end, and 0
        // only for an in-range header entry.
        return list != null && list.size() > 0 && list.size() > position && list.get(position).isHeader() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {

        // Must match the two values returned above; ListView recycles a view only into rows of the
        // same type, which lets the tag check below pick the right holder.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final DownLoadData date = list.get(position);
        holder = null;
        if (convertView == null) {
            if (getItemViewType(position) == 1) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_list_download, null);
                holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checked);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.delete = (TextView) convertView.findViewById(R.id.delete);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                holder.progress = (RoundProgressBarWidthNumber) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                headerHolder = new HeaderHolder();
                convertView = inflater.inflate(R.layout.item_down_header, null);
                headerHolder.download = (TextView) convertView.findViewById(R.id.download);
                headerHolder.header = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(headerHolder);
            }
        } else {
            // A recycled view keeps its holder in the tag, and the holder's class shows which
            // layout the view has; holder stays null for header views.
            if (convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
            }
        }

        if (getItemViewType(position) == 0) {

            // The first header reads index 1, the row after it, so a list starting with a header
            // needs at least two entries; the button is shown only when that row is below 100 and
            // has a non-empty file name, and later headers hide it.
            if (position == 0) {
                if (!(list.get(1).getProgress() >= 100)) {
                    if (list.get(1).getFilename() != null) {
                        if (!TextUtils.isEmpty(list.get(1).getFilename())) {
                            headerHolder.download.setVisibility(View.VISIBLE);

                        }
                    }
                }
            } else {
                headerHolder.download.setVisibility(View.GONE);
            }
            // The position travels in the view tag and is parsed back on click, e.g. tag 0 becomes
            // "0" and then 0 for downListener.
            headerHolder.download.setTag(position);
            headerHolder.download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int dato = Integer.parseInt(String.valueOf(arg0.getTag()));
                    downListener.onClick(true, dato);
                    TextView clicked = (TextView) arg0;
                    // The label is compared with a literal text, so the pause label must display
                    // exactly that text for a click to switch it to the resume label; any other
                    // label switches to the pause label.
                    if ("全部暂停下载".equals(clicked.getText())) {
                        clicked.setText(R.string.all_download_resume);
                    } else {
                        clicked.setText(R.string.all_download_pause);
                    }
                }
            });
            headerHolder.header.setText(date.getHeader());
        } else {
            if (date.isShow()) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else if (holder != null && holder.checkBox != null) {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.progress.setProgress(date.getProgress());
            // Progress below 100 counts as unfinished and shows completed size, a slash and total
            // size; 100 or more counts as finished and shows only the total.
            if (date.getProgress() < 100) {
                //未下载完成，显示已下载大小/总大小
                holder.size.setText(FileUtil.formatFileSize(date.getCompeleteSize()) + "/" + FileUtil.formatFileSize(date.getSize()));//文件的大小
                // Only type 1 entries make the ring visible here, and other types keep the reused
                // view's visibility; once finished, only type 1 shows the arrow and the ring is
                // hidden for all.
                if (date.getType() == 1)
                    holder.progress.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.size.setText(FileUtil.formatFileSize(date.getSize()));//文件的大小
                if (date.getType() == 1)
                    holder.arrow.setVisibility(View.VISIBLE);
                else
                    holder.arrow.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
            }
            // Tapping the ring reports this row with all set to false, which tells it apart from
            // the header button's call.
            holder.progress.setTag(position);
            holder.progress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int dato = Integer.parseInt(String.valueOf(arg0.getTag()));
                    downListener.onClick(false, dato);
                }
            });
            if (date.isPause()) {
                holder.progress.setBackgroundResource(R.drawable.icon_download);
            } else {
                holder.progress.setBackgroundResource(R.drawable.icon_pause);
            }
            holder.checkBox.setChecked(date.isChecked());
            holder.checkBox.setTag(position);

            // Takes the text after the last dot, e.g. "report.pdf" gives "pdf"; a name with no dot
            // gives the whole name, because lastIndexOf returns -1 and the substring starts at 0.
            String ex = date.getFilename().substring(date.getFilename().lastIndexOf(".") + 1);

            // Branches are tried in order and the first match wins, by extension or by extflag;
            // e.g. "a.pdf" with extflag 0 gets ICON[0], not ICON[4]. Matching is case-sensitive,
            // so "PDF" does not match "pdf".
            if ("doc".equals(ex) || "docx".equals(ex) || "wps".equals(ex) || "dps".equals(ex)
                    || "wpt".equals(ex) || date.getExtflag() == 0) {
                holder.pic.setImageResource(ESNConstants.ICON[0]);
                holder.pic.setBackgroundDrawable(null);
            } else if ("pot".equals(ex) || "potx".equals(ex)
                    || "ppt".equals(ex) || "pptx".equals(ex)
                    || "dpt".equals(ex) || "pps".equals(ex)
                    || "ppsx".equals(ex) || date.getExtflag() == 1) {
                holder.pic.setImageResource(ESNConstants.ICON[1]);
                holder.pic.setBackgroundDrawable(null);
            } else if ("xls".equals(ex) || "xlsx".equals(ex) || date.getExtflag() == 2) {
                holder.pic.setImageResource(ESNConstants.ICON[2]);
                holder.pic.setBackgroundDrawable(null);
            } else if ("txt".equals(ex) || date.getExtflag() == 3) {
                holder.pic.setImageResource(ESNConstants.ICON[3]);
                holder.pic.setBackgroundDrawable(null);
            } else if ("pdf".equals(ex) || date.getExtflag() == 4) {
                holder.pic.setImageResource(ESNConstants.ICON[4]);
                holder.pic.setBackgroundDrawable(null);
            } else if ("rar".equals(ex) || "zip".equals(ex)
                    || date.getExtflag() == 5) {
                holder.pic.setImageResource(ESNConstants.ICON[5]);
                holder.pic.setBackgroundDrawable(null);
            } else if ("avi".equals(ex) || "rmvb".equals(ex)
                    || "rm".equals(ex) || "asf".equals(ex)
                    || "divx".equals(ex) || "mpg".equals(ex)
                    || "mpeg".equals(ex) || "mpe".equals(ex)
                    || "wmv".equals(ex) || "mp4".equals(ex)
                    || "mkv".equals(ex) || "vob".equals(ex)
                    || "flv".equals(ex) || date.getExtflag() == 6) {
                holder.pic.setImageResource(ESNConstants.ICON[6]);
                holder.pic.setBackgroundDrawable(null);
            } else if ("jpg".equals(ex) || "jpeg".equals(ex)
                    || "bmp".equals(ex) || "psd".equals(ex)
                    || "divx".equals(ex) || "gif".equals(ex)
                    || "png".equals(ex) || "tiff".equals(ex)
                    || date.getExtflag() == 7) {
                // "divx" is also in the video test above, which runs first, so a .divx name never
                // reaches this branch by extension.
                holder.pic.setImageResource(ESNConstants.ICON[7]);
                holder.pic.setBackgroundDrawable(null);

            } else if ("mp3".equals(ex) || "wav".equals(ex)
                    || "wma".equals(ex) || date.getExtflag() == 8) {
                holder.pic.setImageResource(ESNConstants.ICON[8]);
                holder.pic.setBackgroundDrawable(null);

            }
            holder.name.setText(date.getFilename());
            holder.time.setText(DateUtil.getTimeFormat4(date.getTime()));
            holder.delete.setTag(position);
            // The delete button reports its row position to the delete listener, which is called
            // without a null check and so must be set first.
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String tag = String.valueOf(arg0.getTag());
                    Log.i("Listener", "adapter 删除 tag" + tag);
                    listener.onClick(Integer.parseInt(tag));
                }
            });
        }
        return convertView;
    }


    class ViewHolder {
        ImageView pic;
        TextView name;
        TextView delete;
        TextView time;
        TextView size;
        CheckBox checkBox;
        RoundProgressBarWidthNumber progress;
        ImageView arrow;
    }

    class HeaderHolder {
        TextView download;
        TextView header;
    }

    public interface onDeleteListener {
        public void onClick(int tag);
    }

    public interface onSelectListener {
        public void onClick(int tag, boolean checked);
    }

    public interface onDownListener {
        /**
         * all is true for the header button, whose tag is the header's position, and false for a
         * row's progress ring, whose tag is that row's position.
         */
        public void onClick(boolean all, int tag);
    }
}
