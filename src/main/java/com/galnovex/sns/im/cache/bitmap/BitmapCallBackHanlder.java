/*
 * Loads images into ImageViews from cached bytes, with a subclass supplying createBitmapFromByte
 * and the callbacks choosing between a placeholder and the decoded image. Each onSuccess call
 * decodes on a new thread, while every view update from onStart and onSuccess goes through
 * BitmapHandler on the thread its looper belongs to. The view's tag holds the URL of the image
 * currently shown, so a repeat success for the same URL skips decoding. The placeholder is the
 * resource id when one is set, otherwise the loading bitmap.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.galnovex.sns.im.cache.ICacheCallBackHandler;
import com.galnovex.sns.im.log.YYIMLogger;

/**
 * 图片Cache Callback模版方法
 */
public abstract class BitmapCallBackHanlder implements ICacheCallBackHandler {
    private Bitmap mLoadingBitmap;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * that thread needs a Looper, and handleMessage runs on it.
     */
    private BitmapHandler handler = new BitmapHandler();
    /**
     * -1 means no resource id is set; any other value takes precedence over mLoadingBitmap in
     * LOAD_DEFAULT_BITMAP.
     */
    private int defaultIconId = -1;
    private static final int LOAD_DEFAULT_BITMAP = 0;
    private static final int LOAD_SPECIAL_BITMAP = 1;
    private static final String BITMAP = "BITMAP";
    private static final String IMAGE_URL = "IMAGE_URL";

    @Override
    public void onStart(final Object respObject, final Object data) {
        // onStart shows the default image as the placeholder while loading. It is queued on the
        // handler directly, so it always arrives before the image posted by a later onSuccess.
        if (respObject instanceof ImageView && (mLoadingBitmap != null || defaultIconId != -1)) {
            ImageView iconIv = (ImageView) respObject;
            // Clearing the tag makes the next onSuccess treat the view as showing nothing, so it
            // decodes and shows the image even for the same URL.
            iconIv.setTag(null);
            handler.obtainMessage(LOAD_DEFAULT_BITMAP, iconIv).sendToTarget();
        }
    }

    @Override
    public void onSuccess(final Object respObject, final Object data, final byte[] buffer) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (respObject != null && respObject instanceof ImageView) {
                    final ImageView iconIv = (ImageView) respObject;
                    if (buffer != null) {
                        // 判断数据是否更改并且现有的是否已显示
                        if (iconIv.getTag() == null || !iconIv.getTag().equals(data)) {
                            try {
                                Bitmap bitmap = createBitmapFromByte(buffer);
                                if (bitmap != null) {
                                    Message message = handler.obtainMessage(LOAD_SPECIAL_BITMAP, iconIv);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable(BITMAP, bitmap);
                                    // data must be a String here; any other type throws
                                    // ClassCastException, which is logged below, and nothing is
                                    // shown.
                                    bundle.putString(IMAGE_URL, (String) data);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                } else if (mLoadingBitmap != null || defaultIconId != -1) {// 如果是一个非法的图片，用默认图片来代替
                                    handler.obtainMessage(LOAD_DEFAULT_BITMAP, iconIv).sendToTarget();
                                }
                            } catch (Exception e) {
                                YYIMLogger.d(e);
                            }
                        }
                    } else if (mLoadingBitmap != null || defaultIconId != -1) {// 这个没有缓存，还未下载下来，先用默认图片来代替。
                        handler.obtainMessage(LOAD_DEFAULT_BITMAP, iconIv).sendToTarget();
                    }
                }
            }

        }.start();

    }

    @Override
    public void onFailure(Object respObject, Object data) {
        // Unlike the other callbacks, this one ignores defaultIconId, sets the view on the calling
        // thread, and acts only when a loading bitmap exists.
        if (respObject != null && respObject instanceof ImageView) {
            ImageView imageView = (ImageView) respObject;
            if (mLoadingBitmap != null) {
                setImageBitmap(imageView, mLoadingBitmap);
            }

        }
    }

    @Override
    public void setLoadingImage(Bitmap bitmap) {
        this.mLoadingBitmap = bitmap;
    }

    @Override
    public void setLoadingImage(int resId) {
        this.defaultIconId = resId;
    }

    @Deprecated
    public void setLoadingImage(Context context, int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    private void setImageBitmap(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Runs on the worker thread started by onSuccess; returning null marks the bytes as an invalid
     * image, and the placeholder is shown instead.
     */
    protected abstract Bitmap createBitmapFromByte(byte[] bytes);

    private class BitmapHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_DEFAULT_BITMAP:
                    if (defaultIconId != -1) {
                        setImageBitmap((ImageView) msg.obj, defaultIconId);
                    } else {
                        setImageBitmap((ImageView) msg.obj, mLoadingBitmap);
                    }
                    break;
                // The tag is set to the URL before the bitmap is shown, so later onSuccess calls
                // for the same URL are skipped.
                case LOAD_SPECIAL_BITMAP:
                    ((ImageView) msg.obj).setTag(msg.getData().getString(IMAGE_URL));
                    setImageBitmap((ImageView) msg.obj, (Bitmap) msg.getData().getParcelable(BITMAP));
                    break;
            }
        }

    }
}
