package com.selrivo.youpu.library.utilties;

/**
 * Keeps the gallery thumbnail cache across loaders, so it is made once per process.
 */
public class GalleryRetainCache {
    private static GalleryRetainCache sInstance;

    public GalleryCache mRetainedCache;

    public static synchronized GalleryRetainCache getOrCreateRetainableCache() {
        if (sInstance == null) {
            sInstance = new GalleryRetainCache();
        }
        return sInstance;
    }
}
