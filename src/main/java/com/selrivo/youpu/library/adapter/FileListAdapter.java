/*
 * Binds MediaModel entries from a Fragment's list to ListView rows showing an icon, a name, a
 * size, a time and a checked state. The row icon depends on the type fixed at construction: video,
 * audio or a file icon chosen from the name. addLatestEntry puts entries at the top of the same
 * list that getView reads by position.
 */
package com.selrivo.youpu.library.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.model.MediaModel;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;

import java.util.List;

/**
 * 文件列表适配器
 */
public class FileListAdapter extends BaseAdapter {
    private final String[] mimetype = {
            "text/plain", "application/pdf",
            "application/x-ppt", "application/msword",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-powerpoint"};
    private final Integer[] ICON = {R.drawable.icon_ext_txt,
            R.drawable.icon_ext_pdf, R.drawable.icon_ext_ppt,
            R.drawable.icon_ext_word, R.drawable.icon_ext_excel,
            R.drawable.icon_ext_excel, R.drawable.icon_ext_word,
            R.drawable.icon_ext_ppt, R.drawable.icon_ext_ppt};

    public Fragment mFragment;

    private Context mContext;
    private LayoutInflater inflater;
    private List<MediaModel> mGalleryModelList;

    private int itemWidth;
    private int type; //1 视频 2 语音 3 文件

    /**
     * getActivity must return a context here, because the inflater and the dimension lookup use it
     * at once; the fragment has to be attached when the adapter is built.
     */
    public FileListAdapter(Fragment fragment, List<MediaModel> list, int type) {
        this.mFragment = fragment;
        mContext = mFragment.getActivity();
        inflater = LayoutInflater.from(mContext);
        this.mGalleryModelList = list;
        this.type = type;
        itemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.avatar_width);
    }


    /**
     * A null entry is ignored but the list is still refreshed; entries go to index 0, so the
     * newest appears first.
     */
    public void addLatestEntry(MediaModel galleryModel) {

        if (galleryModel != null) {
            mGalleryModelList.add(0, galleryModel);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGalleryModelList.size();
    }

    @Override
    public MediaModel getItem(int position) {
        return mGalleryModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_file, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.pic);
            viewHolder.checkedView = (CheckBox) convertView.findViewById(R.id.checked);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MediaModel model = mGalleryModelList.get(position);
        // Type 3 picks the icon from the file name; a type other than 1, 2 or 3 sets no icon,
        // leaving what the layout or the reused row already showed.
        switch (this.type) {
            case 1:
                viewHolder.imageView.setImageResource(R.drawable.icon_ext_video);
                break;
            case 2:
                viewHolder.imageView.setImageResource(R.drawable.icon_ext_audio);
                break;
            case 3:
                viewHolder.imageView.setImageResource(FileUtil.getFileIcon(model.getName()));
                break;
        }
        // Falls back to the title when the name is null or empty.
        viewHolder.name.setText(TextUtils.isEmpty(model.getName()) ? model.getTitle() : model.getName());
        viewHolder.size.setText(FileUtil.formatFileSize(model.getSize()));//文件的大小
        // getTime is scaled by 1000 before formatting, and the long literal makes this long
        // arithmetic, so 1500000000 gives 1500000000000 rather than overflowing int.
        viewHolder.time.setText(DateUtil.getTimeFormat4(model.getTime() * 1000L));
        // Reflects isStatus only; the adapter sets no click handling, so the box changes only when
        // the model changes and the row is bound again.
        viewHolder.checkedView.setChecked(mGalleryModelList.get(position).isStatus());
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView time;
        TextView size;
        CheckBox checkedView;
    }
}
