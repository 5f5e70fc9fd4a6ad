package com.galnovex.chaoke.base.esn;

import com.selrivo.youpu.library.GalleryActivity;

/**
 * Picture picker by album (bucket), opened by the editors for a result; it is the file library's
 * gallery screen.
 */
public class BucketImageActivity extends GalleryActivity {
}
