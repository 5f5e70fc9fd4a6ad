/*
 * Shows a swipeable, zoomable gallery of the images inside one combined message card. initData
 * loads the card's entries by the chat pid extra, keeps only non-GIF image entries, and returns
 * the index of the entry whose id equals the curid extra, or -1. The base class builds one page
 * per entry through initItemView, and the save, forward, bitmap and path actions all act on the
 * viewPager's current item. imageChats is the shared state these steps depend on, so it must be
 * loaded before any page is built.
 */
package com.galnovex.sns.im.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.view.subscaleview.ImageSource;
import com.galnovex.chaoke.base.esn.view.subscaleview.ImageViewState;
import com.galnovex.chaoke.base.esn.view.subscaleview.SubsamplingScaleImageView;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CombineImageScrollActivity
 * @Description: 合并消息卡中的图片浏览
 */
public class CombineImageScrollActivity extends BaseImageScrollActivity {
    /**
     * The filtered entries; list index equals viewPager position.
     */
    private List<YYCombineMessage> imageChats;
    public static final String EXTRA_CHAT_PID = "chat_pid";
    public static final String EXTRA_CURID = "curid";
    private GestureDetector gestureDetector;

    @Override
    protected int initData() {
        initImageCombineMessage();
        int current = -1;
        // 获取当前图片
        String curid = getIntent().getStringExtra(EXTRA_CURID);
        for (int i = 0; i < imageChats.size(); i++) {
            if (curid.equals(imageChats.get(i).getId())) {  // 存在并且能找到
                current = i;
                break;
            }
        }
        return current;
    }

    private void initImageCombineMessage() {
        String chatPid = getIntent().getStringExtra(EXTRA_CHAT_PID);
        List<YYCombineMessage> imageChatsAll = MessageHandler.getInstance().getCombineMessages(chatPid);
        imageChats = new ArrayList<YYCombineMessage>();
        for (YYCombineMessage imageChat : imageChatsAll) {
            // 8 为图片消息
            if (imageChat.getContentType() == YYMessage.CONTENT_IMAGE) {
                // GIF images get no page in this gallery.
                if (!JUMPHelper.isGif(imageChat.getMessageContent().getFileExtension())) {
                    imageChats.add(imageChat);
                }
            }
        }
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    protected String getImageUrl() {
        int currentPosition = viewPager.getCurrentItem();
        // A position outside the list yields an empty string.
        return currentPosition < imageChats.size() && currentPosition >= 0 ? JUMPHelper
                .getFullFilePath(imageChats.get(viewPager.getCurrentItem()).getMessageContent().getAttachId()) : "";
    }

    @Override
    protected int getImageCount() {
        return imageChats.size();
    }

    @Override
    protected void onDestroy() {
        // Releases the lists before the base class tears down.
        if (imageChats != null)
            imageChats.clear();
        if (viewCache != null)
            viewCache.clear();
        viewCache = null;
        imageChats = null;
        super.onDestroy();
    }

    @Override
    protected View initItemView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_lazyimage, null);
        final View preview = view.findViewById(R.id.preview);
        view.findViewById(R.id.image_view_more).setVisibility(View.GONE);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView)view.findViewById(R.id.imageview);
        // The field is replaced each time a page is built; every page's touch listener reads it at
        // touch time, so all pages use the most recently built detector.
        gestureDetector =
                new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        finish();
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // Options are filled only on the first long press, so repeated presses
                        // don't add duplicate entries.
                        if (dialogList.size() <= 0) {
                            dialogList.add(getString(R.string.zoom_image_save));
                            dialogList.add(getString(R.string.collect));
                            dialogList.add(getString(R.string.im_image_forword));
                        }
                        showDialog();
                    }
                });

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        imageView.setMaxScale(15.0f);
        imageView.setZoomEnabled(true);
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onImageLoaded() {
                // The loading placeholder is hidden via runOnUiThread once the image has loaded.
                CombineImageScrollActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preview.setVisibility(View.GONE);
                    }
                });
            }
        });

        // 显示图片
        showImage(imageChats.get(position).getResPath(), imageView);
        return view;
    }

    private void showImage(String localPath, SubsamplingScaleImageView imageView) {
        // Exits without loading anything when the view or the path is missing.
        if (imageView == null || TextUtils.isEmpty(localPath))
            return;
        Size pic = LocalBigImageUtil.getImageSize(localPath);
        int picWidth = pic.getWidth();
        int picHeight = pic.getHeight();
        int screenWidth = DensityUtils.getScreenWidth(this);
        // Fitting the width: a 540-pixel-wide picture on a 1080-pixel-wide screen gives scale 2.0.
        // A zero width produces Infinity through float division, not an exception.
        float scale = (float)screenWidth / picWidth;
        // Applies the rotation read from the file before the image is set.
        imageView.setOrientation(LocalBigImageUtil.readPictureDegree(localPath));
        // Long images start at the width-fitting scale; other images use center-inside scaling.
        if (IMHelper.isShowLargeHeightImage(this, picHeight, picWidth)) {// 长图按屏幕宽度缩放显示
            imageView.setImage(ImageSource.uri(Uri.fromFile(new File(localPath))),
                    new ImageViewState(scale, new PointF(0, 0), // sCenter 中心点
                            0));
            imageView.setMinimumScaleType(2);
        } else {
            imageView.setImage(ImageSource.uri(Uri.fromFile(new File(localPath))));
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        }
    }

    @Override
    protected void forwordImage() {
        YYCombineMessage imageChat = imageChats.get(viewPager.getCurrentItem());
        Intent intent = new Intent(this, ShareActivity.class);
        Bundle b = new Bundle();
        // The whole combined entry is serialized into the share screen's bundle under the key that
        // screen reads.
        b.putSerializable("COMBINE_MESSAGE_ENTITY_MARK", imageChat);
        b.putInt("SHARE_MARK", 1);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    protected Bitmap getImage() {
        Bitmap bitmap = null;
        // Returns null when there are no entries or the current entry's file does not exist;
        // otherwise the file is decoded at screen dimensions.
        if (imageChats != null && imageChats.size() > 0) {
            String resPath = imageChats.get(viewPager.getCurrentItem()).getResPath();
            File file = new File(TextUtils.isEmpty(resPath) ? "" : resPath);
            if (!file.exists()) {
                return null;
            }
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            bitmap =
                    BitmapUtils.createBitmap(context, Uri.fromFile(file), dm.widthPixels,
                            dm.heightPixels);
        }
        return bitmap;
    }

    @Override
    protected String getImagePath() {
        String resPath = null;
        // Null when the list is empty or already released.
        if (imageChats != null && imageChats.size() > 0) {
            resPath = imageChats.get(viewPager.getCurrentItem()).getResPath();
        }
        return resPath;
    }

    @Override
    protected void saveImage() {
        // 保存图片
        String imgUrl = imageChats.get(viewPager.getCurrentItem()).getResPath();
        // Saves the current entry's local file through IMHelper.
        IMHelper.saveImage(this, new File(imgUrl), false, true);
    }
}
