/*
 * Base for avatar loading tasks bound to an ImageView. Subclasses implement executeTask and
 * cancel, share a main-thread Handler, and build memory-cache keys by prefixing the image loader's
 * own key. A task can be recovered from a view only when the view's drawable is an AsyncDrawable,
 * which holds the task weakly so the drawable does not keep the task alive.
 */
package com.galnovex.chaoke.base.esn.task.avatar;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.galnovex.chaoke.base.esn.util.MD5Util2;

import java.lang.ref.WeakReference;

public abstract class AbsAvatarTask {

    /**
     * Prefix added to every key from generateKey, so these keys differ from the keys the image
     * loader builds for the same URI and size.
     */
    public static final String PRE_KEY = "4.0_";
    protected Handler handler = new Handler(Looper.getMainLooper());

    public abstract void executeTask(ImageView imageView);

    public abstract void cancel();

    protected String generateKey(String imageUri, ImageSize targetSize) {
        return PRE_KEY + MemoryCacheUtils.generateKey(imageUri, targetSize);
    }

    /**
     * Returns null when the view's drawable is not an AsyncDrawable, or when the weakly held task
     * has already been garbage-collected.
     */
    public static AbsAvatarTask getAvatarTask(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AsyncDrawable) {
            AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
            return asyncDrawable.getUserAvatarTask();
        }
        return null;
    }

    public static class AsyncDrawable extends RoundedBitmapDisplayer.RoundedDrawable {
        private final WeakReference<AbsAvatarTask> avatarTaskReference;

        public AsyncDrawable(Bitmap bitmap, int cornerRadius, int margin, AbsAvatarTask userAvatarTask) {
            super(bitmap, cornerRadius, margin);
            avatarTaskReference = new WeakReference<>(userAvatarTask);
        }

        public AbsAvatarTask getUserAvatarTask() {
            return avatarTaskReference.get();
        }
    }

    /**
     * Hashes the four values joined as strings, with rectangle appended as "true" or "false". No
     * separator is used, so only the joined text matters, not where one argument ends and the next
     * begins.
     */
    public static String genMemeryKey(String path, String memeryName, String origin, boolean rectangle) {
        return MD5Util2.getMd5Str(path + memeryName + origin + rectangle);
    }
}
