package com.galnovex.sns.im.activity.fragment;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.entity.IPhotoSeclectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The album grid: the device's images, newest first; a tap selects or unselects one through the
 * host's IPhotoSeclectListener.
 */
public class PhotoFragment extends BaseFragment {

    private final List<YYMediaItem> items = new ArrayList<YYMediaItem>();
    private BaseAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo;
    }

    private IPhotoSeclectListener getListener() {
        return (IPhotoSeclectListener) getFragmentActivity();
    }

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        loadImages();
        GridView grid = (GridView) rootView.findViewById(R.id.photo_grid);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public YYMediaItem getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
                }
                YYMediaItem item = getItem(position);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                ((ImageView) convertView.findViewById(R.id.photo_image))
                        .setImageBitmap(BitmapFactory.decodeFile(item.getMediaPath(), options));
                ((CheckBox) convertView.findViewById(R.id.photo_check)).setChecked(getListener().isSelected(item));
                return convertView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getListener().selectedChanged(items.get(position));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadImages() {
        items.clear();
        Cursor cursor = getFragmentActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                items.add(new YYMediaItem(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
    }
}
