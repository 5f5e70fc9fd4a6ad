package com.galnovex.chaoke.base.esn.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.data.ImageFloder;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of the picture folders of the gallery; picking one tells OnImageDirSelected.
 */
public class ListImageDirPopupWindow extends PopupWindow {

    /**
     * Told which folder was picked.
     */
    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }

    private final List<ImageFloder> mDatas;
    private OnImageDirSelected mListener;

    public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
        super(convertView, width, height, true);
        mDatas = datas == null ? new ArrayList<ImageFloder>() : datas;
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        List<String> names = new ArrayList<String>();
        for (ImageFloder floder : mDatas) {
            names.add(floder.getName());
        }
        ListView listView = (ListView) convertView.findViewById(R.id.id_list_dir);
        listView.setAdapter(new ArrayAdapter<String>(convertView.getContext(),
                android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.selected(mDatas.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected listener) {
        mListener = listener;
    }
}
