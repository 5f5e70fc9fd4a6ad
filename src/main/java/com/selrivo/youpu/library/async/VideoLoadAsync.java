/*
 * Shows a video's image in an ImageView through a GalleryCache shared by all instances. The cache
 * lives in a static field and in a retained holder, so it survives new instances. The background
 * step only passes the path through. The fragment is held weakly, and nothing is loaded once it
 * has been collected.
 */
package com.selrivo.youpu.library.async;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.selrivo.youpu.library.utilties.GalleryCache;
import com.selrivo.youpu.library.utilties.GalleryRetainCache;

import java.lang.ref.WeakReference;

public class VideoLoadAsync extends MediaAsync<String, String, String> {

    private int mWidth;
    private boolean mIsScrolling;
    private ImageView mImageView;
    private WeakReference<Fragment> mFragmentRef;

    private static GalleryCache mCache;

    public VideoLoadAsync(Fragment fragment, ImageView imageView, boolean isScrolling, int width) {

        mImageView = imageView;
        mFragmentRef = new WeakReference<Fragment>(fragment);
        mWidth = width;
        mIsScrolling = isScrolling;

        final int memClass = ((ActivityManager) fragment.getActivity().getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Uses one eighth of the app's memory class in bytes, so a memory class of 64 gives
        // 1024*1024*64/8 = 8,388,608 bytes.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        GalleryRetainCache retainCache = GalleryRetainCache.getOrCreateRetainableCache();

        mCache = retainCache.mRetainedCache;

        // The cache is built only once, so the size and width of the first instance stay in force
        // for all later instances.
        if (mCache == null) {
            mCache = new GalleryCache(cacheSize, mWidth, mWidth);
            retainCache.mRetainedCache = mCache;
        }
    }

    @Override
    protected String doInBackground(String... params) {

        return params[0];
    }

    @Override
    protected void onPostExecute(String path) {

        if (mFragmentRef != null) {
            Fragment fragment = mFragmentRef.get();
            if (fragment != null) {
                // Passes the scrolling flag that was captured when the task was created, not the
                // current scroll state.
                mCache.loadBitmap(fragment, path, mImageView, mIsScrolling);
            }
        }
    }
}
