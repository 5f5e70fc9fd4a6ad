package com.pelmetia.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelmetia.module.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Square thumbnails of photos; in select mode each carries a check box, and a tap toggles it.
 */
public class PhotoGridAdapter extends BaseAdapter {
    public interface OnSelectionChangedListener {
        /** allSelected: every photo of the grid is now checked. */
        void onSelectionChanged(boolean allSelected);
    }

    private final Context context;
    private ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
    private boolean selectMode;
    private OnSelectionChangedListener listener;

    public PhotoGridAdapter(Context context) {
        this.context = context;
    }

    public void setPhotos(ArrayList<PhotoModel> photos) {
        this.photos = photos == null ? new ArrayList<PhotoModel>() : photos;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<String>();
        for (PhotoModel p : photos) {
            if (p.checked) paths.add(p.path);
        }
        return paths;
    }

    public void selectAll() {
        for (PhotoModel p : photos) p.checked = true;
        changed();
    }

    public void clearSelection() {
        for (PhotoModel p : photos) p.checked = false;
        changed();
    }

    private void changed() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(!photos.isEmpty() && getSelectedPaths().size() == photos.size());
        }
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public PhotoModel getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : (int) (110 * context.getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            CheckBox box = new CheckBox(context);
            box.setClickable(false);
            cell.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.END | android.view.Gravity.TOP));
        }
        final PhotoModel photo = photos.get(position);
        ImageView image = (ImageView) cell.getChildAt(0);
        CheckBox box = (CheckBox) cell.getChildAt(1);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 8;
        Bitmap thumb = BitmapFactory.decodeFile(photo.path, o);
        image.setImageBitmap(thumb);
        box.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        box.setChecked(photo.checked);
        cell.setOnClickListener(selectMode ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo.checked = !photo.checked;
                changed();
            }
        } : null);
        return cell;
    }
}
