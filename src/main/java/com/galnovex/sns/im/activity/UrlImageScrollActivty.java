/*
 * Shows a swipeable, zoomable set of remote images whose URLs come from the launching intent,
 * filling in the page and dialog hooks of BaseImageScrollActivity. Each page downloads its image
 * through Glide into a file and records that file in a map keyed by the original URL, then hands
 * it to a subsampling view. The save, bitmap and path hooks all read that map for the current
 * pager position, so they find a file only once that page's download has completed.
 */
package com.galnovex.sns.im.activity;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.view.subscaleview.ImageSource;
import com.galnovex.chaoke.base.esn.view.subscaleview.ImageViewState;
import com.galnovex.chaoke.base.esn.view.subscaleview.SubsamplingScaleImageView;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.Size;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * url图片内容显示
 */
public class UrlImageScrollActivty extends BaseImageScrollActivity {

    public static final String EXTRA_IMAGE_CHATS = "EXTRA_IMAGE_CHATS";

    public static final String EXTRA_IMAGE_CURID = "EXTRA_IMAGE_CURID";

    public static final String EXTRA_SHOW_FAVORITE = "EXTRA_SHOW_FAVORITE";

    /**
     * URL list read from EXTRA_IMAGE_CHATS; it must be set in initData before any page is built,
     * since every hook indexes it.
     */
    private List<String> urls;

    /**
     * Downloaded file per original, unsigned URL, filled as Glide downloads finish; duplicate URLs
     * share one entry.
     */
    private Map<String, File> paths = new HashMap<>();

    /**
     * Rebuilt for each page; every page's touch listener reads this field when touched, so it uses
     * the most recently built detector, and all of them behave alike.
     */
    private GestureDetector gestureDetector;

    @Override
    protected int initData() {
        urls = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_CHATS);
        int index = getIntent().getIntExtra(EXTRA_IMAGE_CURID, -1);
        // An index past the end becomes -1, and a missing extra also yields -1 through the
        // default; for example, index 5 with 3 URLs gives -1.
        return index >= urls.size() ? -1 : index;
    }

    @Override
    protected View initItemView(final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.big_picture_wall_scroll_item, null);
        final View preview = view.findViewById(R.id.preview);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.imageview);
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onImageLoaded() {
                // Posts to the UI thread before hiding the placeholder, so the visibility change
                // happens there whichever thread reports the load.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preview.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The option list is filled only on the first long press and reused afterwards;
                // the favourite entry is added unless the intent sets EXTRA_SHOW_FAVORITE to
                // false.
                if (dialogList.size() <= 0) {
                    dialogList.add(getString(R.string.zoom_image_save));
                    if (getIntent().getBooleanExtra(EXTRA_SHOW_FAVORITE, true)) {
                        dialogList.add(getString(R.string.collect));
                    }
                }
                showDialog();
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector reports the event as handled, the view's own touch handling is
                // skipped for that event.
                return gestureDetector.onTouchEvent(event);
            }
        });
        imageView.setMaxScale(15f);
        imageView.setZoomEnabled(true);
        imageView.setMinimumScaleType(1);

        // The download uses the signed URL, but the file is stored under the plain URL so that the
        // current-page lookups, which only know the plain URL, can find it.
        Glide.with(this).load(getImageUrl(urls.get(position))).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {

                paths.put(urls.get(position), resource);
                Size size = LocalBigImageUtil.getImageSize(resource.getAbsolutePath());
                int imgWidth = size.getWidth();
                int imgHeight = size.getHeight();
                // Scale that makes the image fill the screen width; for example, a 1080-pixel
                // screen and a 540-pixel image give 2.0.
                float rate = (float) DensityUtils.getScreenWidth(UrlImageScrollActivty.this) / imgWidth;

                imageView.setOrientation(LocalBigImageUtil.readPictureDegree(resource.getPath()));
                // Images that IMHelper reports as extra tall start at that width-filling scale,
                // anchored at point (0,0), instead of the default fit.
                if (IMHelper.isShowLargeHeightImage(UrlImageScrollActivty.this, imgHeight, imgWidth)) {
                    imageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(rate, new PointF(0, 0), 0));
                    imageView.setMinimumScaleType(2);
                } else {
                    imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                    imageView.setMinimumScaleType(1);
                }


            }
        });

        return view;
    }

    @Override
    protected String getImageUrl() {
        int position = viewPager.getCurrentItem();
        // Falls back to an empty string when the pager position is outside the list.
        return position < urls.size() && position >= 0 ? urls.get(position) : "";
    }

    @Override
    protected void forwordImage() {

    }

    @Override
    protected void saveImage() {
        String url = getImageUrl();
        // Passes whatever the map holds for the current URL, which is null until that page's
        // download finishes.
        IMHelper.saveImage(this, paths.get(url), false, true);
    }

    @Override
    protected Bitmap getImage() {
        if (urls != null && urls.size() > 0) {
            String url = urls.get(viewPager.getCurrentItem());
            File file = paths.get(url);
            // the file is only known once its download has finished
            if (file == null || !file.exists()) {
                return null;
            }
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            return BitmapUtils.createBitmap(context, Uri.fromFile(file), dm.widthPixels, dm.heightPixels);
        }
        return null;
    }

    @Override
    protected String getImagePath() {
        if (urls != null && urls.size() > 0) {
            String url = urls.get(viewPager.getCurrentItem());
            // Returns an empty string when the URL is empty or not yet downloaded, but null when
            // the list itself is missing or empty.
            return !TextUtils.isEmpty(url) && paths != null && paths.get(url) != null ? paths.get(url).getPath() : "";
        }
        return null;
    }

    @Override
    protected int getImageCount() {
        return urls.size();
    }


    /**
     * Resolves a stored URL to a full one through IMHelper. Only when it begins with the file
     * server address from the settings does it append the downloader id, the saved token and the
     * ordinal of DOWNLOAD_ORIGINAL as mediaType; other URLs, and a null result, pass through
     * unchanged.
     */
    private String getImageUrl(String fromUrl) {
        String url = IMHelper.getFullFilePath(fromUrl);

        if (url != null && url.startsWith(YYIMChatManager.getInstance().getYmSettings().getFileServer())) {
            Map<String, String> params = new HashMap<>();
            params.put("downloader", YYIMSessionManager.getInstance().getFullUserId());
            params.put("token", YYIMPreferenceConfig.getInstance().getString("TOKEN", ""));
            params.put("mediaType", String.valueOf(MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal()));
            url = UrlUtils.plusExtendUrlParam(url, params);
        }
        return url;
    }
}
