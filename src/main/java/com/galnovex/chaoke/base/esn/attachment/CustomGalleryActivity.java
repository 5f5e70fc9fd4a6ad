/*
 * Lets the user pick images or videos from the device's MediaStore, in single or multiple
 * selection mode, and returns the chosen paths as the activity result. init reads the mode and
 * limits from the intent, then starts a background scan. The scan fills galleryList and, for
 * images, a per-folder list. A message to the weak handler then builds the grid adapter and the
 * folder popup on the main thread. Grid clicks toggle CustomGallery.isSeleted within a limit that
 * also counts the caller's earlier picks. Choosing a folder shows only the matching subset of
 * galleryList.
 */
package com.galnovex.chaoke.base.esn.attachment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.ImageFloder;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.WeakHandler;
import com.galnovex.chaoke.base.esn.view.ListImageDirPopupWindow;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class CustomGalleryActivity extends MFragmentActivity2 implements
        ListImageDirPopupWindow.OnImageDirSelected {
    private final String TAG = CustomGalleryActivity.class.getSimpleName();

    /**
     * Every item found by the scan. Folder filtering gives the adapter a subset but leaves this
     * list intact, so selections in other folders still count.
     */
    private ArrayList<CustomGallery> galleryList;
    /**
     * The intent action: ACTION_MULTIPLE_PICK or ACTION_PICK picks the click handler and the
     * result format. With any other non-null action, grid clicks do nothing.
     */
    private String action;
    public static final String ACTION_MULTIPLE_PICK = "action_multiple_pick";
    public static final String ACTION_PICK = "action_pick";
    /**
     * Intent extra; the value REQ_MEDIA_TYPE_VIDIO switches the scan and thumbnails to videos, and
     * any other value means images.
     */
    public static final String REQ_MEDIA_TYPE = "req_media_type";
    public static final String EXT_MAX_SELECT_NUM = "maxselectnum";

    GridView gridGallery;
    NavBar navBar;
    DisplayImageOptions defaultOptions;
    MyAdapter adapter;
    private RelativeLayout mBottomLy;
    /**
     * Items picked in multiple mode, in click order, which is the order of the returned arrays.
     * Created only in data2View for multiple mode.
     */
    private ArrayList<CustomGallery> mMutiSelected;
    /**
     * Number already selected by the caller (the "selectnum" extra). It is added to this screen's
     * count when enforcing limits and shown on the complete button.
     */
    private int pSelectedNum;

    /**
     * Track the image folder with the most matching files seen during the scan; mImgDir is later
     * overwritten by folder selection.
     */
    private int mPicsSize;
    private File mImgDir;
    private int mScreenHeight;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    public static final int REQ_MEDIA_TYPE_VIDIO = 1;
    private int reqType;
    private int MAX_PICTURE = 9;
    /**
     * Support a second guard on the complete button: presses less than 1000 ms apart are refused.
     */
    private long clickInterval;
    private long lastClick;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.ckp_gallery);
        mScreenHeight = Util.getWindowHeight(this);
        action = getIntent().getAction();
        // reqType must be read before initViews, because both the scan and the view setup branch
        // on it.
        reqType = getIntent().getIntExtra(REQ_MEDIA_TYPE, 0);
        // Without an action there is no mode, so the screen closes before any view setup or scan.
        if (action == null) {
            finish();
            return;
        }
        pSelectedNum = getIntent().getIntExtra("selectnum", 0);
        MAX_PICTURE = getIntent().getIntExtra(EXT_MAX_SELECT_NUM, 9);
        initImageLoader();
        initViews();
    }

    private void initImageLoader() {
        defaultOptions = getSimpleDisplayImageOptions();
    }

    private void initViews() {
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListener);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        // The video scan builds no folder list, so the bottom bar is hidden in that mode.
        if (reqType == REQ_MEDIA_TYPE_VIDIO) {
            navBar.setTitle(getString(R.string.choose_image));
            mBottomLy.setVisibility(View.GONE);
        } else {
            mBottomLy.setVisibility(View.VISIBLE);
        }
        gridGallery = (GridView) findViewById(R.id.gridGallery);
        mChooseDir = (TextView) findViewById(R.id.tv_choose_dir);
        gridGallery.setFastScrollEnabled(false);
        // Starts the asynchronous scan; the grid has no adapter until the handler calls data2View.
        getGalleryPhotos();
        findViewById(R.id.tv_choose_dir).setOnClickListener(mAntiFastClickListener);
    }

    /**
     * Runs on the main thread after the scan. It binds galleryList and installs the click handler
     * for the current mode, and in multiple mode it first shows the caller's preselected count.
     */
    private void data2View() {
        adapter = new MyAdapter(getApplicationContext(),
                galleryList, R.layout.ckp_gallery_item);
        gridGallery.setAdapter(adapter);
        if(action.equalsIgnoreCase(ACTION_MULTIPLE_PICK)){
            navBar.setRightText(getString(R.string.complete) + " (" + pSelectedNum + ")");
            mMutiSelected = new ArrayList<CustomGallery>();
            gridGallery.setOnItemClickListener(mItemMulClickListener);
        } else if(action.equalsIgnoreCase(ACTION_PICK)){

            gridGallery.setOnItemClickListener(mItemSingleClickListener);
        }
    }

    /**
     * Needs the folder list filled by the scan. The popup is 70% of the screen high, and closing
     * it restores the window alpha that was dimmed when it opened.
     */
    private void initListDirPopupWindw() {
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7), mImageFloders,
                LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.ckp_list_dir, null));
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            int selectedNum = adapter.getSelected().size();
            // At most one pick overall, including the caller's. With pSelectedNum 1 and nothing
            // picked here, currentSelected is 1, so only the toast is shown.
            int currentSelected = pSelectedNum + selectedNum;
            CustomGallery item = (CustomGallery) parent.getAdapter().getItem(position);
            if (item.isSeleted) {
                item.isSeleted = false;
            } else if (currentSelected < 1) {
                item.isSeleted = true;
            }else {
                ToastUtil.showToast(CustomGalleryActivity.this, "最多可选择1张相片");
            }
            ImageView imgQueueMultiSelected = (ImageView) v.findViewById(R.id.imgQueueMultiSelected);
            // The tag set in convert holds the position the cell is bound to; the indicator is
            // updated only when it matches the clicked position.
            if (position == ((Integer) imgQueueMultiSelected.getTag()).intValue()) {
                imgQueueMultiSelected.setSelected(item.isSeleted);
                imgQueueMultiSelected.invalidate();
            }
        }
    };

    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {
            MLog.e(TAG, "onItemClick position: " + position);
            // The adapter's item id is used both as the index into the adapter data and for
            // comparison with the cell's tag.
            long itemId = parent.getAdapter().getItemId(position);
            int selectedNum = adapter.getSelected().size();
            int currentSelected = pSelectedNum + selectedNum;
            CustomGallery item = adapter.getItem((int) itemId);
            boolean isMarked = false;
            // Toggles membership by path: a matching path means the item is removed, otherwise it
            // is appended. The branch below undoes the append when the limit is hit.
            for (int i = 0; i < mMutiSelected.size(); i++) {
                if (item.sdcardPath.equals(mMutiSelected.get(i).sdcardPath)) {
                    mMutiSelected.remove(item);
                    isMarked = true;
                    break;
                }
            }
            if (!isMarked) {
                mMutiSelected.add(item);
            }
            if (item.isSeleted) {
                item.isSeleted = false;
                navBar.setRightText(getString(R.string.complete) + " (" + (currentSelected - 1) + ")");
            } else if (currentSelected < MAX_PICTURE) {
                item.isSeleted = true;
                navBar.setRightText(getString(R.string.complete) + " (" + (currentSelected + 1) + ")");
            }else {
                if (reqType == REQ_MEDIA_TYPE_VIDIO) {
                    ToastUtil.showToast(CustomGalleryActivity.this, String.format(getString(R.string.most_video), MAX_PICTURE));
                } else {
                    ToastUtil.showToast(CustomGalleryActivity.this, String.format(getString(R.string.most_pic), MAX_PICTURE));
                }
                mMutiSelected.remove(item);
            }
            ImageView imgQueueMultiSelected = (ImageView) v.findViewById(R.id.imgQueueMultiSelected);
            if (itemId == ((Integer) imgQueueMultiSelected.getTag()).intValue()) {
                imgQueueMultiSelected.setSelected(item.isSeleted);
                imgQueueMultiSelected.invalidate();
            }
        }
    };

    /**
     * Receives the scan-finished message and builds the UI through the weak reference; the message
     * code is not checked.
     */
    private WeakHandler<CustomGalleryActivity> mWeakHandler = new WeakHandler<CustomGalleryActivity>(this) {
        @Override
        protected void handleMessageWithRef(Message msg, @NonNull CustomGalleryActivity ref) {
            ref.data2View();
            ref.initListDirPopupWindw();
        }
    };

    /**
     * The scan runs on a pool thread and writes galleryList, mDirPaths, mImageFloders, mPicsSize
     * and mImgDir. The UI reads these only after the handler message.
     */
    private void getGalleryPhotos() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String temp = null;
                galleryList = new ArrayList<CustomGallery>();
                Cursor cursor = null;
                if (reqType == REQ_MEDIA_TYPE_VIDIO) {
                    final String[] columns = {Video.Media.DATA, BaseColumns._ID};
                    cursor = getContentResolver().query(
                            Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, BaseColumns._ID);
                } else {
                    final String[] columns = {MediaStore.Images.Media.DATA, BaseColumns._ID};
                    cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                            BaseColumns._ID + " DESC");
                }
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String absolutePathOfImage = null;
                            int id = 0;
                            if (reqType == REQ_MEDIA_TYPE_VIDIO) {
                                // Video rows keep their MediaStore id so thumbnails can use the
                                // content URI; there is no file or extension check.
                                absolutePathOfImage = cursor.getString(cursor
                                        .getColumnIndex(MediaStore.Video.Media.DATA));
                                id = cursor.getInt(cursor
                                        .getColumnIndex(MediaStore.Video.Media._ID));
                                CustomGallery item = new CustomGallery();
                                item.sdcardPath = absolutePathOfImage;
                                item.id = id;
                                galleryList.add(item);
                            } else {
                                absolutePathOfImage = cursor.getString(cursor
                                        .getColumnIndex(MediaStore.Images.Media.DATA));
                                // Only images whose file exists are used. The extension test is
                                // case-sensitive, so ".JPG" is not added to the grid, but its
                                // folder is still counted.
                                if (new File(absolutePathOfImage).exists()) {
                                    String name = new File(absolutePathOfImage).getName();
                                    if (name.endsWith(".jpg") || name.endsWith(".png")
                                            || name.endsWith(".jpeg") || name.endsWith(".gif")) {
                                        CustomGallery item = new CustomGallery();
                                        item.sdcardPath = absolutePathOfImage;
                                        galleryList.add(item);
                                    }

                                    if (temp == null) {
                                        temp = absolutePathOfImage;
                                    }
                                    File parentFile = new File(absolutePathOfImage).getParentFile();
                                    if (parentFile == null) {
                                        continue;
                                    }
                                    String dirPath = parentFile.getAbsolutePath();
                                    ImageFloder imageFloder = null;
                                    // 利用一个HashSet防止多次扫描同一个文件夹
                                    if (mDirPaths.contains(dirPath)) {
                                        continue;
                                    } else {
                                        mDirPaths.add(dirPath);
                                        // 初始化imageFloder
                                        imageFloder = new ImageFloder();
                                        imageFloder.setDir(dirPath);
                                        imageFloder.setFirstImagePath(absolutePathOfImage);
                                    }

                                    // The count comes from the folder's files on disk matching the
                                    // same extensions, not from MediaStore rows.
                                    int picSize = parentFile.list(new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir, String filename) {
                                            if (filename.endsWith(".jpg")
                                                    || filename.endsWith(".png")
                                                    || filename.endsWith(".jpeg")
                                                    || filename.endsWith(".gif"))
                                                return true;
                                            return false;
                                        }
                                    }).length;
                                    imageFloder.setCount(picSize);
                                    mImageFloders.add(imageFloder);

                                    if (picSize > mPicsSize) {
                                        mPicsSize = picSize;
                                        mImgDir = parentFile;
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Sent from finally, so the UI is built even when the query returns null or
                    // the loop throws.
                    mWeakHandler.sendEmptyMessage(0x110);
                }
            }
        };
        CommonThreadPoolExecutor.getInstance().execute(runnable);
    }

    private class MyAdapter extends CommonAdapter<CustomGallery> {

        public MyAdapter(Context context, List<CustomGallery> list,
                int itemLayoutId) {
            super(context, list, itemLayoutId);
        }

        /**
         * The cell size is computed lazily because the grid width is known only after layout.
         * Videos with an id load through their content URI and others through a file URI. The
         * position tag lets the click handlers check which cell is bound.
         */
        @Override
        public void convert(ViewHolder helper, CustomGallery item, int position) {
            ImageView imageView = (ImageView) helper.getView(R.id.imgQueueMultiSelected);
            imageView.setVisibility(View.VISIBLE);
            imageView.setSelected(item.isSeleted);
            checkCellWidth();
            ImageSize imageSize = new ImageSize(mCellWidth, mCellWidth);
            if (reqType == REQ_MEDIA_TYPE_VIDIO) {
                Uri uri;
                if (item.id != 0) {
                    uri = Uri.withAppendedPath(Video.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(item.id));
                } else {
                    uri = Uri.fromFile(new File(item.sdcardPath));
                }
                ImageLoader.getInstance().displayImage(
                        uri.toString(),
                        new ImageViewAware((ImageView) helper.getView(R.id.imgQueue)),
                        defaultOptions, imageSize, null, null);
            } else {
                helper.setImageByUrl(R.id.imgQueue, item.sdcardPath, defaultOptions, imageSize);
            }
            imageView.setTag(position);
        }

        /**
         * Scans the full galleryList rather than the adapter's current subset, so picks in other
         * folders are included.
         */
        public ArrayList<CustomGallery> getSelected() {
            ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();
            for (CustomGallery item : galleryList) {
                if (item.isSeleted) {
                    dataT.add(item);
                }
            }
            return dataT;
        }
    }

     /**
      * On the complete button, every press within 1000 ms of the previous one also resets
      * lastClick, so rapid repeated taps stay blocked until there is a full second's pause.
      */
     private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.nav_left_bt) {
				onBackPressed();
            } else if (viewId == R.id.nav_right_tv) {
                clickInterval = SystemClock.elapsedRealtime() - lastClick;
                if (clickInterval <= 1000) {
                    lastClick = SystemClock.elapsedRealtime();
                    ToastUtil.showToast(CustomGalleryActivity.this,
                    		getString(R.string.operate_too_fast));
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();
                Intent data = new Intent();
                if (action.equalsIgnoreCase(ACTION_MULTIPLE_PICK)) {
                    // Arrays follow mMutiSelected order. ids are non-zero only for videos, since
                    // the image scan never sets id. A result is set even when nothing is picked.
                    String[] all_path = new String[mMutiSelected.size()];
                    int[] ids = new int[mMutiSelected.size()];
                    for (int i = 0; i < all_path.length; i++) {
                        all_path[i] = mMutiSelected.get(i).sdcardPath;
                        ids[i] = mMutiSelected.get(i).id;
                    }
                    data.putExtra("all_path", all_path);
                    data.putExtra("ids", ids);
                    setResult(RESULT_OK, data);
                } else if (action.equalsIgnoreCase(ACTION_PICK)) {
                    ArrayList<CustomGallery> selected = adapter.getSelected();
                    // Single mode needs exactly one selection; with none, the screen stays open.
                    if (selected == null || selected.size() == 0) {
                    	ToastUtil.showToast(CustomGalleryActivity.this, "请选择一张图片");
                        return;
                    }
                    if (selected.size() > 0) {
                        String single_path = selected.get(0).sdcardPath;
                        data.putExtra("single_path", single_path);
                        setResult(RESULT_OK, data);
                    }
                }
                // Closes in both modes. With an action matching neither mode, no result is set.
                finish();
            } else if (viewId == R.id.tv_choose_dir) {
                // Null until the scan finishes, so taps before that are ignored.
                if (mListImageDirPopupWindow != null) {
                    mListImageDirPopupWindow
                            .setAnimationStyle(R.style.anim_popup_dir);
                    mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.3f;
                    getWindow().setAttributes(lp);
                }
            }
		}
	};

     private TextView mChooseDir;
    /**
     * Folders already recorded during the scan, so each folder gets one ImageFloder.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Zero until checkCellWidth sees a laid-out grid.
     */
    private int mCellWidth = 0;
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

    /**
     * Builds full paths as dir + "/" + file name and keeps the galleryList items whose path
     * matches exactly, in scan order, as the new adapter data.
     */
    @Override
    public void selected(ImageFloder floder) {
        mImgDir = new File(floder.getDir());
        List<String> allFileName = Arrays.asList(mImgDir.list());
        List<String> filterAllFileName = new ArrayList<String>();
        for (String item : allFileName) {
            filterAllFileName.add(floder.getDir() + "/" + item);
        }
        ArrayList<CustomGallery> selListTmp = new ArrayList<CustomGallery>();
        for (CustomGallery item : galleryList) {
            if (filterAllFileName.contains(item.sdcardPath)) {
                selListTmp.add(item);
            }
        }
        adapter.setData(selListTmp);
        mChooseDir.setText(floder.getName());
        if (mListImageDirPopupWindow != null) {
            mListImageDirPopupWindow.dismiss();
        }
    }

    /**
     * One grid entry: id is set only by the video scan, and isSeleted is shared by the adapter and
     * the click handlers.
     */
    class CustomGallery {
        public String sdcardPath;
        public boolean isSeleted = false;
        public int id;
    }

    /**
     * Computed once from the grid width. For example, 1080 pixels over 3 columns gives 360. Before
     * layout, a width of 0 leaves it 0 so it is retried on the next bind. A non-positive column
     * count, as with auto-fit before layout, uses the whole width.
     */
    private void checkCellWidth() {
        if (mCellWidth <= 0) {
            int columnsNum = gridGallery.getNumColumns();
            int gridWidth = gridGallery.getWidth();
            mCellWidth = columnsNum > 0 ? gridWidth / columnsNum : gridWidth;
        }
    }

    private DisplayImageOptions getSimpleDisplayImageOptions() {
        return ImageLoaderUtil.getCommon565SimpleDisplayImageOptions();
    }
}
