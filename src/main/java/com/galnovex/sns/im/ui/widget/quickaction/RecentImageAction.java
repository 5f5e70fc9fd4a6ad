package com.galnovex.sns.im.ui.widget.quickaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The chat's "send the picture just taken" hint: the entry shows a thumbnail of the image at its
 * path; a tap sends it.
 */
public class RecentImageAction extends QuickAction {

    public RecentImageAction(Context context) {
        super(context, VERTICAL);
    }

    @Override
    protected View createItemView(ActionItem item) {
        ImageView view = new ImageView(getContext());
        int size = (int) (80 * getContext().getResources().getDisplayMetrics().density);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getPath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
        return view;
    }
}
