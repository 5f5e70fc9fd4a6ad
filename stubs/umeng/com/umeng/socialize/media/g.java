// Stand-in for Umeng social SDK (obfuscated name of its share image): an image from a resource, a URL or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class g implements UMediaObject {
    private final int resId;
    private final String url;
    private final Bitmap bitmap;

    public g(Context context, int resId) {
        this(resId, null, null);
    }

    public g(Context context, String url) {
        this(0, url, null);
    }

    public g(Context context, Bitmap bitmap) {
        this(0, null, bitmap);
    }

    private g(int resId, String url, Bitmap bitmap) {
        this.resId = resId;
        this.url = url;
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }
}
