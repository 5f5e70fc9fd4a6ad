/*
 * Shows an image file in an ImageView by handing its path to AQuery on the UI thread. The
 * background step does no work and passes the path straight through. The activity is held only
 * weakly, so if it has been collected, nothing is loaded.
 */
package com.selrivo.youpu.library.async;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageLoadAsync extends MediaAsync<String, String, String> {

    private ImageView mImageView;
    private WeakReference<Context> mContextRef;
    private int mWidth;

    public ImageLoadAsync(Fragment fragment, ImageView imageView, int width) {

        mImageView = imageView;
        mContextRef = new WeakReference<Context>(fragment.getActivity());
        mWidth = width;
    }

    @Override
    protected String doInBackground(String... params) {

        // Returns the first argument unchanged, so execute needs at least one path.
        return params[0];
    }

    @Override
    protected void onPostExecute(String path) {

        if (mContextRef != null) {
            Context context = mContextRef.get();
            if (context != null) {
                AQuery aQuery = new AQuery(context);
                aQuery.id(mImageView);
                // Loads the file scaled to mWidth into the ImageView selected on the line above.
                aQuery.image(new File(path), true, mWidth, new BitmapAjaxCallback());
            }
        }
    }
}
