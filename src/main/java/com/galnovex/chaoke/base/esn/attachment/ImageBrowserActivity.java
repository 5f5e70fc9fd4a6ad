/*
 * Shows a list of image paths or URLs as a swipeable pager with dot indicators and an "n/total"
 * title, and in the create model lets the user delete the current image and hand the shortened
 * list back to the caller. onCreate reads the list, start index, model and type from the intent,
 * builds the dots, then gives the same list to MPagerAdapter, and the page-change listener keeps
 * dots and title in step with the pager. Each page picks either a GIF ImageView or a zoomable
 * SubsamplingScaleImageView from the path, loads it through Glide or from local storage, and keeps
 * the best known path to the image in that view's tag. A long press opens ImageDialog and runs QR
 * decoding on a pool thread, and saving goes through a WRITE_EXTERNAL_STORAGE request whose answer
 * arrives in permissionResult. onBackPressed always returns the current list as the "data" extra
 * with RESULT_OK.
 */
package com.galnovex.chaoke.base.esn.attachment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.HackyViewPager;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.view.subscaleview.ImageSource;
import com.galnovex.chaoke.base.esn.view.subscaleview.ImageViewState;
import com.galnovex.chaoke.base.esn.view.subscaleview.SubsamplingScaleImageView;
import com.galnovex.chaoke.zxing.QrCodeResult;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import com.google.zxing.Result;

/**
 * 图片浏览
 */
public class ImageBrowserActivity extends MFragmentActivity implements PermissionCallBack {

    /**
     * Intent int extra that selects MODEL_IMG_CREATE or MODEL_IMG_BROWSER; onCreate falls back to
     * the create model when it is absent.
     */
    public static final String EXTRA_MODEL = "image_browser_model";
    /**
     * Intent int extra copied into mType, which is -1 when the extra is absent.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final int MODEL_IMG_CREATE = 272;
    public static final int MODEL_IMG_BROWSER = 273;
    public static final int TYPE_NO_NAVBAR = 4371;
    /**
     * Key of a String ArrayList extra; the list read from it is edited in place by deletion and
     * sent back from onBackPressed.
     */
    public static final String KEY_MODEL_FILES="key_all_model_files_info";  //所有文件信息
    /**
     * Key of the int extra for the page shown first; it defaults to 0.
     */
    public static final String KEY_IMAGE_INDEX = "key_current_display_index"; //当前图片
    /**
     * Replaced by a new dialog on every long press in showDialog; the QR callback and
     * permissionResult both act on whichever dialog was created last.
     */
    private ImageDialog imageDialog;

    private int mModel = MODEL_IMG_CREATE; //默认新建模式

    private MPagerAdapter mAdapter;
    private DeleteImageDialog mDeleteImgaeDialog;
    private NavBar navBar;
    private ViewPager mPager;
    private Context mContext;

    private ViewGroup mPointsContainer;
    /**
     * Index 1 is the drawable for the selected dot, index 0 the one for every other dot.
     */
    private int[] indicatorId = new int[]{R.drawable.shape_index_gray,R.drawable.shape_index_white};
    /**
     * Holds one dot per entry of mFileList, in the same order; setPageIndicator rebuilds it from
     * scratch.
     */
    private List<ImageView> mPointViews = new ArrayList<ImageView>();

    /**
     * Shared by reference with mAdapter, so removing an entry here changes what the pager shows
     * once the adapter is told.
     */
    private List<String> mFileList;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mModel = getIntent().getIntExtra(EXTRA_MODEL,MODEL_IMG_CREATE);

        // Only the browser model goes fullscreen, and the flag is set before setContentView so the
        // layout is inflated into the fullscreen window.
        if(mModel == MODEL_IMG_BROWSER)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ckp_home_content_image_browser);
        mType = getIntent().getIntExtra(EXTRA_TYPE,-1);

        int pos =  getIntent().getIntExtra(KEY_IMAGE_INDEX,0);
        mContext = this;

        // May be null; the title then reads pos+1 over 0, and the adapter reports a count of 0.
        mFileList = getIntent().getStringArrayListExtra(KEY_MODEL_FILES);
        navBar = (NavBar)findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListener);

        int countTotal = mFileList!=null ? mFileList.size() : 0;
        // For example, pos 2 with five files gives the title "3/5".
        navBar.setTitle((pos+1)+"/"+countTotal);
        // The browser model hides the nav bar and disables its right button, so the delete sheet
        // cannot be opened there.
        if(mModel == MODEL_IMG_BROWSER){
            navBar.setRightMode(NavBar.RightMode.DISABLED);
            navBar.setVisibility(View.GONE);
        }

        mPager = (HackyViewPager)findViewById(R.id.image_pager_id);
        mPointsContainer = (ViewGroup) findViewById(R.id.ll_points);
        // Dots are built before the pager is set up so that setCurrentIndex can highlight the
        // start page straight away.
        setPageIndicator();
        setCurrentIndex(pos);

        mAdapter = new MPagerAdapter();
        // The adapter gets the same list object, not a copy.
        mAdapter.setStrings(mFileList);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(pos);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Highlights the selected dot and greys every other one; the title uses the
                // adapter count so it stays right after a deletion.
                for (int i = 0; i < mPointViews.size(); i++) {
                    mPointViews.get(arg0).setImageResource(indicatorId[1]);
                    if (arg0 != i) {
                        mPointViews.get(i).setImageResource(indicatorId[0]);
                    }
                }

                navBar.setTitle((arg0+1)+"/"+ mAdapter.getCount());
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * 设置导航级圆点
     */
    private void setPageIndicator() {
        // 清空之前的圆点
        mPointsContainer.removeAllViews();
        mPointViews.clear();

        // With no files the container and mPointViews are left empty.
        if(mFileList == null || mFileList.size() == 0)
            return;

        for (int i = 0; i < mFileList.size(); i++) {
            ImageView mImgPoint = new ImageView(this);

            // Only the first dot starts highlighted; setCurrentIndex moves the highlight
            // afterwards.
            if (mPointViews.isEmpty()) {
                mImgPoint.setImageResource(indicatorId[1]);
            } else {
                mImgPoint.setImageResource(indicatorId[0]);
            }

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each dot gets margin_6 on its right, spacing them out in a row.
            params.rightMargin = (int) getResources().getDimension(
                    R.dimen.margin_6);

            mPointViews.add(mImgPoint);
            mPointsContainer.addView(mImgPoint, params);
        }
    }

    /**
     * 改变导航圆点当前位置
     */
    private void setCurrentIndex(int cur) {
        // Sets dot cur to the selected drawable and all others to the grey one; cur has to be a
        // valid index into mPointViews.
        for (int i = 0; i < mPointViews.size(); i++) {
            mPointViews.get(cur).setImageResource(indicatorId[1]);
            if (cur != i) {
                mPointViews.get(i).setImageResource(indicatorId[0]);
            }
        }
    }

    /**
     * Builds one page per path: inflates item_image_browser, chooses the viewer from the path,
     * wires tap-to-close and the long-press menu, then starts the load.
     */
    class MPagerAdapter extends PagerAdapter {
        private List<String> mStrs;
        /**
         * One detector shared by all pages; a confirmed single tap finishes the activity.
         */
        private GestureDetector gestureDetector =new GestureDetector(ImageBrowserActivity.this,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
            }
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return false;
            }
        });

        /**
         * Keeps the reference it is given; after changing that list the caller has to notify the
         * adapter.
         */
        public void setStrings(List<String> strs) {
            this.mStrs = strs;
        }

        @Override
        public int getCount() {
            return mStrs == null ? 0 : mStrs.size();
        }

        public MPagerAdapter() {
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            String string = null;
            if (this.mStrs != null) {
                if (position < this.mStrs.size()) {
                    string = this.mStrs.get(position);
                }
            }

            View scaleImage;
            // Trimmed once so the GIF test, the tag and the load all see the same string.
            string = string.trim();
            final String uri = string;
            View view = View.inflate(context, R.layout.item_image_browser, null);
            final ImageView ivProgress = (ImageView) view.findViewById(R.id.iv_progress);
            final View ivFail = view.findViewById(R.id.ll_fail);
            scaleImage = (SubsamplingScaleImageView) view.findViewById(R.id.iv_image);
            ImageView view2 = (ImageView) view.findViewById(R.id.iv_gif);
            // Any path that contains ".gif" anywhere counts as a GIF, for example "a.gif?x=1";
            // just one of the two views is made visible.
            final boolean isGif = (uri != null && uri.contains(".gif"));
            view2.setVisibility(isGif ? View.VISIBLE : View.GONE);
            scaleImage.setVisibility(!isGif ? View.VISIBLE : View.GONE);
            // From here scaleImage refers to whichever view is visible, so the tag, listeners and
            // loader all target it.
            if(isGif){
                scaleImage = view2;
            }
            if(!isGif){
                // enable double tap
                ((SubsamplingScaleImageView) scaleImage)
                        .setQuickScaleEnabled(true);
                // enable zoom up to 15x
                ((SubsamplingScaleImageView) scaleImage).setMaxScale(15);
                // enable pinch zoom
                ((SubsamplingScaleImageView) scaleImage).setZoomEnabled(true);

                ((SubsamplingScaleImageView) scaleImage).setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            }

            // The tag starts as the source string and is later replaced by the local file path
            // once the image has been fetched; the long press reads it at press time, so save and
            // QR decoding use the local file when one is known.
            scaleImage.setTag(R.id.tag, uri);
            final View finalScaleImage = scaleImage;
            scaleImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String url = (String)finalScaleImage.getTag(R.id.tag);
                    if (!TextUtils.isEmpty(url)) {
                        // The dialog appears first; its scan option is revealed later, and only if
                        // decoding finds a code.
                        showDialog(url,isGif);
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                // QR decoding runs off the UI thread, and its result is posted
                                // back because setScanResult changes the dialog's views.
                                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 识别图片中的二维码
                                        final Result result2 = QrCodeResult.decode(url);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(result2 !=null) {
                                                    // imageDialog is read when the result arrives, so a
                                                    // newer long press in the meantime means the result
                                                    // goes to the newer dialog.
                                                    imageDialog.setScanResult(result2.getText(), null, ImageBrowserActivity.this);
                                                }
                                            }
                                        });

                                    }
                                });

                            }
                        });
                    }
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });
            // Every touch on the image goes through the shared detector first, and its return
            // value decides whether the event is consumed.
            scaleImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // Tapping the fail view retries the same load with the same views.
            if (!TextUtils.isEmpty(uri)) {
                ivFail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImage(isGif,uri,ivProgress,ivFail,finalScaleImage);
                    }
                });
                final String finalUri = uri;
                final View finalScaleImage1 = scaleImage;

                loadImage(isGif,finalUri,ivProgress,ivFail,finalScaleImage1);
            }else if (scaleImage instanceof SubsamplingScaleImageView) {
                ((SubsamplingScaleImageView) scaleImage).setImage(ImageSource.resource(R.drawable.please_upload_picture));
                ((SubsamplingScaleImageView) scaleImage).setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            }
            // The page fills the container; the view itself is the key object that
            // isViewFromObject compares.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        /**
         * Picks the loader by GIF flag and URI scheme and toggles the progress and fail overlays;
         * the instanceof checks make a mismatched view do nothing.
         */
        private void loadImage(final boolean isGif,final String uri, final ImageView ivProgress,
                               final View ivFail,final View finalScaleImage1){
            if (isGif) {
                if (finalScaleImage1 instanceof ImageView) {
                    final String newUri = (uri.startsWith("http") || uri.startsWith("content"))?uri:"file://"+uri;
                    ivFail.setVisibility(View.GONE);
                    ivProgress.setVisibility(View.VISIBLE);
                    Glide.with(ImageBrowserActivity.this).load(newUri).asGif().listener(new RequestListener<String, GifDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                            ivProgress.setVisibility(View.GONE);
                            ivFail.setVisibility(View.VISIBLE);
                            // Returning false lets Glide carry on with its normal failure
                            // handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            ivFail.setVisibility(View.GONE);
                            ivProgress.setVisibility(View.GONE);

                            // 记录缓存文件路径，供保存使用
                            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Integer.MIN_VALUE for both sizes asks Glide for the
                                        // original size, and get() blocks until the file is ready,
                                        // which is why this runs on a pool thread.
                                        final File cacheFile = Glide.with(context).load(newUri).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The tag is changed on the UI thread, swapping the
                                                // URI for the local file path used by save and QR
                                                // decoding.
                                                finalScaleImage1.setTag(R.id.tag,cacheFile.getAbsolutePath());
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        // On interruption or failure the tag simply keeps the
                                        // original URI.
                                        e.printStackTrace();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            return false;
                        }
                    }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into((ImageView) finalScaleImage1);

                }
            } else {
                if (finalScaleImage1 instanceof SubsamplingScaleImageView) {
                    final SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView)finalScaleImage1;
                    // http(s) images are downloaded to a file first because showImage reads the
                    // image size from a local path; content URIs go to showImage as they are, and
                    // anything else is treated as a file path.
                    if(uri.startsWith("http")) {
                        Glide.with(ImageBrowserActivity.this).load(uri).downloadOnly(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                ivFail.setVisibility(View.GONE);
                                ivProgress.setVisibility(View.GONE);
                                // The overlays are hidden before the image is shown, and the tag
                                // is then pointed at the downloaded file.
                                showImage(resource.getAbsolutePath(),subsamplingScaleImageView, ImageSource.uri(Uri.fromFile(resource)));
                                finalScaleImage1.setTag(R.id.tag,resource.getAbsolutePath());
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                ivFail.setVisibility(View.GONE);
                                ivProgress.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                ivProgress.setVisibility(View.GONE);
                                ivFail.setVisibility(View.VISIBLE);
                            }
                        });
                    } else  if(uri.startsWith("content")){
                        showImage(uri,subsamplingScaleImageView, ImageSource.uri(uri));
                    }else {
                        // Plain paths are wrapped as file URIs for the view.
                        showImage(uri,subsamplingScaleImageView, ImageSource.uri(Uri.fromFile(new File(uri))));
                    }
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Long images open at the top, scaled to the screen width. With a 1080 px wide screen,
         * w=540 gives scale 2.0 and w=2160 gives scale 0.5.
         */
        private void showImage(String path, SubsamplingScaleImageView imageView, ImageSource imageSource) {


            // The size is read from the path and set on the source, so the view knows the full
            // dimensions up front.
            Size size = LocalBigImageUtil.getImageSize(path);
            int w = size.getWidth();
            int h = size.getHeight();
            imageSource.dimensions(w, h);
            int screenW = DensityUtils.getScreenWidth(ImageBrowserActivity.this);
            int screenH = DensityUtils.getScreenHeight(ImageBrowserActivity.this);
            float scale = (float)screenW / w;
            // A long image is at least one screen tall and at least three times as tall as it is
            // wide: 1000x4000 on a 1920-high screen qualifies, while 1000x2500 does not since its
            // ratio is 2.5.
            if(h >= screenH && ((float)h/w) >= 3){
                // 长图：从顶部开始显示
                imageView.setImage(imageSource, null, new ImageViewState(scale, new PointF(0, 0), 0));
                // CENTER_CROP as the minimum keeps the width filled when the user zooms out of a
                // long image.
                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            }else if(w >0 && h>0) {
                imageView.setImage(imageSource,ImageSource.resource(0));
                imageView.setMinimumScaleType((SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE));
            }

        }
    }
    /**
     * Builds a new dialog per long press; its save button only asks for storage permission, and
     * the actual save happens in permissionResult.
     */
    private void showDialog(final String url, final boolean isGif) {
        imageDialog = new ImageDialog(this, url, isGif, new ImageDialog.SaveImageListener() {
            @Override
            public void saveImageToAlbum(String url) {
                requestPermission(ImageDialog.PERMISSION_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, ImageBrowserActivity.this);
            }
        });

        // The dialog is shown only when DialogUtil allows it, but imageDialog is assigned either
        // way, so the QR callback can still reach it.
        if (DialogUtil.canShow(this)) {
            imageDialog.showDialog();
        }

    }
    @Override
    public void permissionResult(String[] permissions, String[] grantResults) {
        // Acts on the first requested permission; for the storage permission it saves the dialog's
        // url, which may already be the local cached file path, with its GIF flag, then closes the
        // dialog.
        if(permissions!=null&&permissions.length>0){
            if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])){
                BitmapUtils.saveImageToAlbum(this,imageDialog.getUrl(),imageDialog.isGif());
                imageDialog.dismissDialog();
            }
        }
    }
    /**
     * Bottom action sheet with delete and cancel; both buttons share the click listener passed in,
     * which tells them apart by view id.
     */
    class DeleteImageDialog extends DialogAdapter {

        private View.OnClickListener mOnClickListener;

        public DeleteImageDialog(Context context,View.OnClickListener onClickListener) {
            super(context);
            this.mOnClickListener = onClickListener;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            View view = layoutInflater
                    .inflate(R.layout.dialog_delete_image, null);

            TextView mTvDelete = (TextView) view.findViewById(R.id.tv_delete);
            mTvDelete.setText("删除");
            mTvDelete.setOnClickListener(mOnClickListener);

            TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            mTvCancel.setText("取消");
            mTvCancel.setOnClickListener(mOnClickListener);

            return view;
        }

        @Override
        public int getWindowAnimations() {
            return R.style.action_sheet_animation;
        }

        @Override
        public int getWidth() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getGravity() {
            return Gravity.BOTTOM;
        }

    }

    /**
     * Shared by the nav bar buttons and the delete sheet's buttons, and routes each click by view
     * id.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            int id = v.getId();
            if (id == R.id.nav_left_bt) {
                onBackPressed();

            } else if (id == R.id.nav_right_bt) {
                mDeleteImgaeDialog = new DeleteImageDialog(ImageBrowserActivity.this,mAntiFastClickListener);
                mDeleteImgaeDialog.showDialog();

            } else if (id == R.id.tv_delete) {
                takePhotoOrSelectPicture(0);

            } else if (id == R.id.tv_cancel) {
                takePhotoOrSelectPicture(1);

            }
        }
    };
    /**
     * @param check 0：删除当前图片 ，1：取消
     */
    private void takePhotoOrSelectPicture(int check) {

        // A second guard on top of AntiFastClickListener; a quick repeat returns before anything
        // happens, including closing the sheet.
        if (Util.isFastClick())
            return;
        // Removes the current item; if the list becomes empty the activity exits through
        // onBackPressed, so the caller gets the empty list. Deleting the last of three pages
        // (index 2) moves the pager to index 1.
        if(check == 0 && mFileList != null && mFileList.size() > 0){
            int index = mPager.getCurrentItem();
            mFileList.remove(index);
            if(mFileList.size() == 0){
                onBackPressed();
                return;
            }else if(index >= mFileList.size())
                index = mFileList.size() - 1;

            mAdapter.setStrings(mFileList);
            mAdapter.notifyDataSetChanged();
            // Setting the adapter again rebuilds every page; notifyDataSetChanged alone keeps
            // existing pages, since PagerAdapter's default getItemPosition reports them unchanged.
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(index);
            int count = mFileList!=null ? mFileList.size() : 0;
            navBar.setTitle(String.valueOf(index+1)+"/"+ count);
            // Dots are rebuilt for the new count before the current one is highlighted.
            setPageIndicator();
            setCurrentIndex(index);
        }

        // The sheet is closed after both delete and cancel.
        if(mDeleteImgaeDialog!=null){
            mDeleteImgaeDialog.dismissDialog();
        }


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The cast holds because the list came from getStringArrayListExtra.
        intent.putStringArrayListExtra("data",(ArrayList<String>)mFileList);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
