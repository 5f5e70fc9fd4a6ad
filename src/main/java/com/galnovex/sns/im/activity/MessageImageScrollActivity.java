/*
 * Full-screen pager over a chat's image messages, GIFs excluded, that shows each image from the
 * best local file and downloads better versions on demand. loadData builds the list on a pool
 * thread, finds the message whose _id matches EXTRA_IMAGE_CURID, then on the UI thread swaps the
 * list in, refreshes the pager and jumps to that page. initItemView builds each page: it shows the
 * original if present, else the compressed file, else the thumbnail while a ResourceDownloadTask
 * fetches the compressed file. Download callbacks reach the page through viewCache by position.
 * Saving, forwarding and bitmap export act on the pager's current item.
 */
package com.galnovex.sns.im.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.view.subscaleview.ImageSource;
import com.galnovex.chaoke.base.esn.view.subscaleview.ImageViewState;
import com.galnovex.chaoke.base.esn.view.subscaleview.SubsamplingScaleImageView;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.Size;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息大图片浏览
 */
public class MessageImageScrollActivity extends BaseImageScrollActivity {

    /**
     * EXTRA_IMAGE_CHATS is the string handed to getImageMessage. EXTRA_IMAGE_CURID is the int _id
     * of the message to open on.
     */
    public static final String EXTRA_IMAGE_CHATS = "EXTRA_IMAGE_CHATS";
    public static final String EXTRA_IMAGE_CURID = "EXTRA_IMAGE_CURID";
    private GestureDetector gestureDetector;
    /**
     * Only the most recent task is kept. It is cancelled on destroy and when the original button
     * starts a new one.
     */
    private ResourceDownloadTask downloadTask;
    /**
     * Starts empty, so getImageCount is 0 until loadData delivers the list.
     */
    private List<YYMessage> imageChats = new ArrayList<YYMessage>();


    @Override
    protected int initData() {
        // Returns -1 because the real start index is only known once loadData finishes and calls
        // setCurrentItem.
        loadData();
        return -1;
    }

    private void loadData() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<YYMessage> list = getImageChats();
                // Defaults to -1 when the extra is absent. With no matching _id, curIndex stays -1
                // and the pager opens at page 0.
                final Integer curId = getIntent().getIntExtra(EXTRA_IMAGE_CURID, -1);
                int curIndex = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (curId.equals(list.get(i).get_id())) {
                        curIndex = i;
                        break;
                    }
                }
                final int finalCurIndex = curIndex;
                MessageImageScrollActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is swapped on the UI thread, right before notifyDataSetChanged,
                        // so the pager adapter and imageChats change together.
                        imageChats = list;
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(finalCurIndex < 0 ? 0 : finalCurIndex, false);
                    }
                });
            }
        });
    }

    private List<YYMessage> getImageChats() {
        List<YYMessage> list = YYIMChatManager.getInstance().getImageMessage(getIntent().getStringExtra(EXTRA_IMAGE_CHATS));
        // After a removal, i is stepped back so the element that shifted into slot i is checked
        // too. For [png, gif, gif, jpg], both GIFs are removed and [png, jpg] remains.
        for (int i = 0; i < list.size(); i++) {
            if (!JUMPHelper.isGif(list.get(i).getChatContent().getFileExtension())) continue;
            list.remove(i);
            i--;
        }
        return list;
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    protected String getImageUrl() {
        int pos = viewPager.getCurrentItem();
        // Out-of-range positions, such as before loadData has filled the list, give an empty
        // string.
        if (pos < imageChats.size() && pos >= 0) {
            return JUMPHelper.getFullFilePath(imageChats.get(viewPager.getCurrentItem()).getChatContent().getAttachId());
        }
        return "";
    }

    @Override
    protected int getImageCount() {
        return imageChats != null ? imageChats.size() : 0;
    }

    @Override
    protected void onDestroy() {
        // Callbacks from a running download check imageChats and viewCache for null, so once these
        // are nulled, late results change nothing.
        if (imageChats != null)
            imageChats.clear();
        if (viewCache != null) {
            viewCache.clear();
        }
        if (downloadTask != null) downloadTask.cancel(true);
        viewCache = null;
        imageChats = null;
        super.onDestroy();
    }

    @Override
    protected View initItemView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_lazyimage, null);

        View itemLoadingLayout = view.findViewById(R.id.loading_image_layout);
        // The loading overlay swallows every touch, so the image below can't be zoomed or tapped
        // while a download runs.
        itemLoadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.findViewById(R.id.image_view_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPictureWallPage();
            }
        });
        final Button itemOriginalImageBtn = (Button) view.findViewById(R.id.image_view_original_btn);
        // Shows the loading overlay, cancels any running task, then downloads the original (third
        // argument false).
        itemOriginalImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownLoadView(position);
                if (downloadTask != null) downloadTask.cancel(true);
                downloadTask = new ResourceDownloadTask();
                downloadTask.execute(imageChats.get(position), position, false);
            }
        });
        final View preview = view.findViewById(R.id.preview);
        SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView) view.findViewById(R.id.imageview);
        // The field is replaced each time a page is built, so every page's touch listener uses the
        // newest detector. Its callbacks don't depend on the page.
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The three dialog options are added only on the first long press and reused after
                // that.
                if (dialogList.size() <= 0) {
                    dialogList.add(getString(R.string.zoom_image_save));
                    dialogList.add(getString(R.string.collect));
                    dialogList.add(getString(R.string.im_image_forword));
                }
                showDialog();
            }
        });
        subsamplingScaleImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        subsamplingScaleImageView.setMaxScale(15);
        subsamplingScaleImageView.setZoomEnabled(true);
        subsamplingScaleImageView.setMinimumScaleType(1);
        // The preview placeholder stays visible until the scale view reports the image loaded.
        subsamplingScaleImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onImageLoaded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preview.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Decides which file to show. An existing original wins. Otherwise the compressed file is
        // used, and if that is missing too, the thumbnail is shown while the compressed file
        // downloads. The original button appears only when an original is offered but not yet
        // stored.
        if (imageChats.get(position).getChatContent().getOriginal() == 1) { // 如果可以下载原文
            if (!FileUtils.isFileExist(imageChats.get(position).getRes_original_local())) { //如果原文文件不存在
                itemOriginalImageBtn.setVisibility(View.VISIBLE);
                if (!FileUtils.isFileExist(imageChats.get(position).getRes_local())) { // 如果压缩文件不存在
                    showImage(imageChats.get(position).getRes_thumb_local(), subsamplingScaleImageView, false);
                    showDownLoadView(position);
                    // Each page built starts its own download; downloadTask holds the latest one.
                    downloadTask = new ResourceDownloadTask();
                    downloadTask.execute(imageChats.get(position), position, true);
                } else { // 显示压缩文件
                    showImage(imageChats.get(position).getRes_local(), subsamplingScaleImageView, false);
                }
            } else {
                itemOriginalImageBtn.setVisibility(View.GONE);
                showImage(imageChats.get(position).getRes_original_local(), subsamplingScaleImageView, true);
            }
        } else {
            itemOriginalImageBtn.setVisibility(View.GONE);
            if (!FileUtils.isFileExist(imageChats.get(position).getRes_local())) { // 如果压缩文件不存在
                showImage(imageChats.get(position).getRes_thumb_local(), subsamplingScaleImageView, false);
                showDownLoadView(position);
                downloadTask = new ResourceDownloadTask();
                downloadTask.execute(imageChats.get(position), position, true);
            } else { // 显示压缩文件
                showImage(imageChats.get(position).getRes_local(), subsamplingScaleImageView, false);
            }
        }
        return view;
    }

    private void openPictureWallPage() {
        if (imageChats != null && imageChats.size() > 0) {
            YYMessage msg = imageChats.get(0);
            // Opens the picture wall for the other side of the chat: the sender for received
            // messages, otherwise the recipient. The first message in the list is used.
            PictureWallActivity.start(this, msg.getDirection() == YYMessage.DIRECTION_RECEIVE ? msg.getFromId() : msg.getToId(), msg.getChat_type());
        }
    }

    private void showImage(String loadImagePath, SubsamplingScaleImageView siv, boolean isOriginal) {
        // Does nothing without a view or a path.
        if (siv == null || TextUtils.isEmpty(loadImagePath)) return;
        Size size = LocalBigImageUtil.getImageSize(loadImagePath);
        int width = size.getWidth();
        int height = size.getHeight();
        // The scale fits the image width to the screen. For example, a 540-pixel-wide image on a
        // 1080-pixel screen gives 2.0.
        float scale = (float) DensityUtils.getScreenWidth(this) / width;
        siv.setOrientation(LocalBigImageUtil.readPictureDegree(loadImagePath));
        // Images that isShowLargeHeightImage flags open at the width-fitting scale, anchored at
        // the top-left corner. Others use the view's default placement.
        if (IMHelper.isShowLargeHeightImage(this, height, width)) {
            siv.setImage(ImageSource.uri(Uri.fromFile(new File(loadImagePath))), new ImageViewState(scale, new PointF(0, 0), 0));
            siv.setMinimumScaleType(2);
        } else {
            siv.setImage(ImageSource.uri(Uri.fromFile(new File(loadImagePath))));
            siv.setMinimumScaleType(1);
        }
    }

    /**
     * Shows the overlay, clears the old percentage and hides the original button. Pages not held
     * in viewCache are skipped.
     */
    private void showDownLoadView(int position) {
        if (viewCache != null) {
            View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
            if (view != null) {
                view.findViewById(R.id.loading_image_layout).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.loading_image_process)).setText("");
                ((Button) view.findViewById(R.id.image_view_original_btn)).setVisibility(View.GONE);
            }
        }
    }

    private void hideDownLoadView(int position) {
        if (viewCache != null) {
            View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
            if (view != null) {
                view.findViewById(R.id.loading_image_layout).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.loading_image_process)).setText("");
            }
        }
    }

    /**
     * Used for both compressed and original results. original only records which kind of file is
     * shown.
     */
    private void changeToOriginalImage(String path, int position, boolean original) {
        if (viewCache != null) {
            View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
            if (view != null) {
                showImage(path, (SubsamplingScaleImageView) view.findViewById(R.id.imageview), original);
            } else {
                Log.d("yyim", "viewCache getview null");
            }
        }
    }

    private void changeProgress(String progress, int position) {
        if (viewCache != null) {
            View view = viewCache.get(position) == null ? null : viewCache.get(position).get();
            if (view != null) {
                ((TextView) view.findViewById(R.id.loading_image_process)).setText(progress);
            }
        }
    }

    @Override
    protected void forwordImage() {
        // Sends the current message to ShareActivity, serialized under MESSAGE_ENTITY_MARK, with
        // SHARE_MARK 1.
        YYMessage message = imageChats.get(viewPager.getCurrentItem());
        Intent openShare = new Intent(this, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("MESSAGE_ENTITY_MARK", message);
        bundle.putInt("SHARE_MARK", 1);
        openShare.putExtras(bundle);
        startActivity(openShare);
    }

    @Override
    protected Bitmap getImage() {
        if (null != imageChats && imageChats.size() > 0) {
            YYMessage message = imageChats.get(viewPager.getCurrentItem());
            // Uses the original when its file exists, else the compressed path. The bitmap is
            // decoded bounded by the screen's pixel size. A missing file gives null.
            String imagePath = !FileUtils.isFileExist(message.getRes_original_local()) ? message.getRes_local() : message.getRes_original_local();
            File file = new File(TextUtils.isEmpty(imagePath) ? "" : imagePath);
            if (!file.exists()) return null;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            return BitmapUtils.createBitmap(context, Uri.fromFile(file), dm.widthPixels, dm.heightPixels);
        }
        return null;
    }

    @Override
    protected String getImagePath() {
        String imagePath = null;
        if (null != imageChats && imageChats.size() > 0) {
            YYMessage message = imageChats.get(viewPager.getCurrentItem());
            imagePath = !FileUtils.isFileExist(message.getRes_original_local()) ? message.getRes_local() : message.getRes_original_local();
        }
        return imagePath;
    }

    @Override
    protected void saveImage() {
        YYMessage message = imageChats.get(viewPager.getCurrentItem());
        // Unlike getImage, chooses by whether the path string is non-empty, not whether the file
        // exists. The fallback order is original, then compressed, then thumbnail.
        String imagePath = !TextUtils.isEmpty(message.getRes_original_local()) ? message.getRes_original_local() : message.getRes_local();
        imagePath = TextUtils.isEmpty(imagePath) ? message.getRes_thumb_local() : imagePath;
        IMHelper.saveImage(MessageImageScrollActivity.this, new File(imagePath), false, true);
    }

    /**
     * Parameters, in order: the message, its pager position, and true for the compressed file or
     * false for the original.
     */
    private class ResourceDownloadTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            final YYMessage message = (YYMessage) params[0];
            final int position = (int) params[1];
            final boolean isCompress = (boolean) params[2];
            // The message's stored file size, not the callback's totalSize, is the base for the
            // percentage shown.
            final int fileSize = (int) message.getChatContent().getFileSize();
            MessageResDownloadTask.getInstance().doDownLoad(message, isCompress ?
                            MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal() :
                            MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal(),
                    new ResHttpCallBack.ResDownloadCallBack() {
                        @Override
                        public void onSuccess(final String filePath) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideDownLoadView(position);
                                    // The new path is written back into the message, so getImage,
                                    // getImagePath and saveImage pick up the downloaded file.
                                    if (imageChats != null) {
                                        if (isCompress)
                                            imageChats.get(position).setRes_local(filePath);
                                        else
                                            imageChats.get(position).setRes_original_local(filePath);
                                    }
                                    changeToOriginalImage(filePath, position, !isCompress);
                                }
                            });
                        }

                        @Override
                        public void onProgress(final int currentSize, final int totalSize) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, 512000 of 1024000 bytes shows 50%. A stored
                                    // size of 0 shows 100%, and values over 100 are capped at 100.
                                    long progress = fileSize == 0 ? 100 : (currentSize * 100L) / fileSize;
                                    progress = progress <= 100 ? progress : 100;
                                    changeProgress(progress + "%", position);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Request request, final Throwable throwable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the overlay is hidden and the percentage cleared.
                                    // The error itself is only logged.
                                    hideDownLoadView(position);
                                    changeProgress("", position);
                                }
                            });
                            YYIMLogger.d(throwable);
                        }
                    });
            return null;
        }
    }
}
