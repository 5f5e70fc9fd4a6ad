/*
 * Binds folder-browser rows from MediaModel entries, each checked against a File built from its
 * url. getView picks an icon by comparing getMimeType with extension names in a fixed order. If
 * none match, a directory gets a folder icon on an oval in the link_text_blue color and any other
 * file gets ICON[9]. Directories hide the selection checkbox, files show it with the model's
 * status.
 */
package com.selrivo.youpu.library.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.model.MediaModel;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;

import java.io.File;
import java.util.List;

/**
 * 文件夹列表
 */

public class FloderListAdapter extends BaseAdapter {
    private Context mContext;
    private List<MediaModel> list;
    private LayoutInflater inflater;

    public FloderListAdapter(Context context, List<MediaModel> list) {
        this.mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_folder, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            holder.checked = (CheckBox) convertView.findViewById(R.id.checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MediaModel model = list.get(position);
        // new File throws NullPointerException for a null url, so every entry needs one;
        // isDirectory asks the file system and returns false for a missing path.
        File f = new File(model.getUrl());
        // getMimeType is matched against bare extensions such as "pdf", not full MIME strings;
        // matching is case-sensitive and the first matching branch wins.
        if ("doc".equals(model.getMimeType()) || "docx".equals(model.getMimeType())
                || "wps".equals(model.getMimeType()) || "dps".equals(model.getMimeType())
                || "wpt".equals(model.getMimeType())) {

            holder.pic.setImageResource(ESNConstants.ICON[0]);
            // Each icon branch clears the background, since a reused row may still carry the
            // folder oval.
            holder.pic.setBackgroundDrawable(null);

        } else if ("pot".equals(model.getMimeType()) || "potx".equals(model.getMimeType())
                || "ppt".equals(model.getMimeType()) || "pptx".equals(model.getMimeType())
                || "dpt".equals(model.getMimeType()) || "pps".equals(model.getMimeType())
                || "ppsx".equals(model.getMimeType())) {

            holder.pic.setImageResource(ESNConstants.ICON[1]);
            holder.pic.setBackgroundDrawable(null);
        } else if ("xls".equals(model.getMimeType()) || "xlsx".equals(model.getMimeType())) {

            holder.pic.setImageResource(ESNConstants.ICON[2]);
            holder.pic.setBackgroundDrawable(null);
        } else if ("txt".equals(model.getMimeType())) {

            holder.pic.setImageResource(ESNConstants.ICON[3]);
            holder.pic.setBackgroundDrawable(null);
        } else if ("pdf".equals(model.getMimeType())) {

            holder.pic.setImageResource(ESNConstants.ICON[4]);
            holder.pic.setBackgroundDrawable(null);
        } else if ("rar".equals(model.getMimeType()) || "zip".equals(model.getMimeType())) {

            holder.pic.setImageResource(ESNConstants.ICON[5]);
            holder.pic.setBackgroundDrawable(null);
        }else if ("avi".equals(model.getMimeType()) || "rmvb".equals(model.getMimeType())
                || "rm".equals(model.getMimeType()) || "asf".equals(model.getMimeType())
                || "divx".equals(model.getMimeType()) || "mpg".equals(model.getMimeType())
                || "mpeg".equals(model.getMimeType()) || "mpe".equals(model.getMimeType())
                || "wmv".equals(model.getMimeType()) || "mp4".equals(model.getMimeType())
                || "mkv".equals(model.getMimeType()) || "vob".equals(model.getMimeType())
                || "flv".equals(model.getMimeType())) {

            // "divx" is listed for both video and images; this test runs first, so a "divx" entry
            // gets ICON[6].
            holder.pic.setImageResource(ESNConstants.ICON[6]);
            holder.pic.setBackgroundDrawable(null);
        } else if ("jpg".equals(model.getMimeType()) || "jpeg".equals(model.getMimeType())
                || "bmp".equals(model.getMimeType()) || "psd".equals(model.getMimeType())
                || "divx".equals(model.getMimeType()) || "gif".equals(model.getMimeType())
                || "png".equals(model.getMimeType()) || "tiff".equals(model.getMimeType())) {

            holder.pic.setImageResource(ESNConstants.ICON[7]);
            holder.pic.setBackgroundDrawable(null);
        } else if ("mp3".equals(model.getMimeType()) || "wav".equals(model.getMimeType())
                || "wma".equals(model.getMimeType())) {

            holder.pic.setImageResource(ESNConstants.ICON[8]);
            holder.pic.setBackgroundDrawable(null);
        } else {
            // Reached only when no extension matched, e.g. a getMimeType of null or "docm"; the
            // directory check then chooses between the folder icon and ICON[9].
            if (f.isDirectory()) {
                // A new oval drawable is built for every folder bind, so no drawable is shared
                // between rows.
                GradientDrawable myGrad = new GradientDrawable();
                myGrad.setShape(GradientDrawable.OVAL);
                myGrad.setColor(mContext.getResources().getColor(R.color.link_text_blue));
                holder.pic.setBackgroundDrawable(myGrad);
                holder.pic.setImageResource(R.drawable.icon_folder);
            } else {
                holder.pic.setBackgroundDrawable(null);
                holder.pic.setImageResource(ESNConstants.ICON[9]);
            }
        }
        // Visibility is set both ways because rows are reused, and a file row may land in a view a
        // directory had hidden.
        if (f.isDirectory()) {
            holder.checked.setVisibility(View.GONE);
        } else {
            holder.checked.setVisibility(View.VISIBLE);
        }
        // The checked state is set even for directories, keeping the hidden box in step with the
        // model when the view is later reused for a file.
        holder.checked.setChecked(model.isStatus());
        holder.name.setText(model.getName());
        return convertView;
    }


    class ViewHolder {
        TextView name;
        ImageView pic;
        CheckBox checked;
    }

}
