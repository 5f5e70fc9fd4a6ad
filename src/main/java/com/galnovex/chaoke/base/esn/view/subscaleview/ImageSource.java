package com.galnovex.chaoke.base.esn.view.subscaleview;

import android.net.Uri;

/**
 * Where a SubsamplingScaleImageView reads its picture: a file, content or asset Uri, or a drawable
 * resource; optionally with the picture's known size.
 */
public final class ImageSource {

    private final Uri uri;
    private final int resource;
    private int sWidth;
    private int sHeight;

    private ImageSource(Uri uri, int resource) {
        this.uri = uri;
        this.resource = resource;
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri, 0);
    }

    /**
     * A Uri text, or a plain file path.
     */
    public static ImageSource uri(String uri) {
        return new ImageSource(uri.contains("://") ? Uri.parse(uri) : Uri.parse("file://" + uri), 0);
    }

    public static ImageSource resource(int resId) {
        return new ImageSource(null, resId);
    }

    /**
     * The picture's width and height, when the caller knows them.
     */
    public ImageSource dimensions(int width, int height) {
        sWidth = width;
        sHeight = height;
        return this;
    }

    Uri getUri() {
        return uri;
    }

    int getResource() {
        return resource;
    }

    int getSWidth() {
        return sWidth;
    }

    int getSHeight() {
        return sHeight;
    }
}
