/*
 * Base screen for swiping through full-size images in a PhotoViewPager, where subclasses supply
 * the start position, page count, page views and the save, forward, path, url and bitmap hooks.
 * onCreate loads the layout, asks initData for the start page, builds the long-press menu dialog
 * from dialogList and installs ImagePagerAdapter. Each onResume checks getPermissions and, if any
 * are missing, opens PermissionsActivity, whose result code 1 closes this screen. Showing the menu
 * starts a background QR decode of getImagePath that adds a scan entry to dialogList when a code
 * is found. Choosing that entry sets jump, decodes again and passes the text to the scan handler.
 */
package com.galnovex.sns.im.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.esn.scan.ScanResult;
import com.galnovex.chaoke.zxing.QrCodeResult;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.OPDialogAdapter;
import com.galnovex.sns.im.base.permission.PermissionsActivity;
import com.galnovex.sns.im.base.permission.PermissionsChecker;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.ui.widget.photoview.PhotoViewPager;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import com.google.zxing.Result;

public abstract class BaseImageScrollActivity extends MFragmentActivity{

    private ListView listView;

    /** 用户获取图片 */
    protected PhotoViewPager viewPager;
    /**
     * the custom right menu dialog
     */
    private Dialog imageDialog;

    /**
     * 缓存viewpager中的view
     */
    SparseArray<SoftReference<View>> viewCache = new SparseArray<SoftReference<View>>();
    /**
     * 图片处理方案
     */
    protected List<String> dialogList = new ArrayList<String>();
    
    /**
     * False when the menu is first shown, so that decode only adds the menu entry. It is true
     * after the user picks the scan entry, so that decode also opens the result.
     */
    private boolean jump = false;
    
    private PermissionsChecker permissionsChecker;
    
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onResume() {
    	super.onResume();
    	// 进来就检查权限
    	checkPermissions(getPermissions());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 1 with result code 1 from PermissionsActivity finishes the screen; any
        // other outcome leaves it open.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }
    }
    
    protected void checkPermissions(String[] permissions) {
        
        // 缺少权限时, 进入权限配置页面
        if (permissionsChecker.lacksPermissions(permissions)) {
            PermissionsActivity.startActivityForResult(this, REQUEST_CODE, permissions);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepager);
        // 图片列表
        viewPager = (PhotoViewPager) findViewById(R.id.image_pager);
        // 要显示的图片的位置
        int pagerPosition = initData();
        // Must run before the adapter is set, because the menu's list adapter wraps the same
        // dialogList that subclasses fill in initData.
        initshowImageDialog();
        viewPager.setAdapter(new ImagePagerAdapter());
        // 默认viewPager停留在当前点击的那张图片
        viewPager.setCurrentItem(pagerPosition<0?0:pagerPosition,false); // 无动画打开指定位图图片
        permissionsChecker = new PermissionsChecker(getApplicationContext());

    }

    protected String[] getPermissions(){
    	// Subclasses override this to list the permissions they need; this base class returns
    	// null.
    	return null;
    }
    /**
     * view长按时展示右键菜单
     */
    protected void showDialog() {
        if (imageDialog != null && !imageDialog.isShowing()) {
            ((OPDialogAdapter)listView.getAdapter()).notifyDataSetChanged();
            imageDialog.show();
            jump = false;
            scanImage();
        }
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a showing dialog before the activity goes away, since Android reports a leaked
		// window otherwise.
		if(imageDialog != null && imageDialog.isShowing()){
			imageDialog.dismiss();
		}
		imageDialog = null;
	}
    /**
     * init image show Items
     * 
     */
    private void initshowImageDialog() {
        imageDialog = new Dialog(this, R.style.DialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_photo_view_op, null, false);
        
        listView = (ListView) inflate.findViewById(R.id.dialog_list);
        listView.setAdapter(new OPDialogAdapter(dialogList,this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries are matched by comparing their text with the localized strings, so
                // dialogList must hold those exact strings for an action to run.
                imageDialog.dismiss();
                if(dialogList.get(position).equals(getString(R.string.zoom_image_save))){
                    saveImage();
                }else if(dialogList.get(position).equals(getString(R.string.collect))){
                    collect();
                }else if(dialogList.get(position).equals(getString(R.string.im_image_forword))){
                    forwordImage();
                }else if(dialogList.get(position).equals(getString(R.string.scan_qrcode))){
                	jump = true;
                	scanImage();
                }
            }
        });
        imageDialog.setContentView(inflate);
        Window window = imageDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // 70%的屏幕宽度
        params.width = (int)(0.7*DensityUtils.getScreenWidth(this));
        imageDialog.setCanceledOnTouchOutside(true);
    }
    
    /**
     * 
     * 获取当前显示的图片在图片列表中的位置
     * 
     * @return
     */
    protected abstract int initData();

    /**
     * 获取该页面图片总数目
     * 
     * @return
     */
    protected abstract int getImageCount();

    /**
     * 返回lauout 远程的或者SDCARD里面的，参数为position
     * 
     * @param position
     * @return
     */
    protected abstract View initItemView(int position);
    
    /**
     * 
     * save image to local file
     */
    protected abstract void saveImage();
    
    /**
     * forward the image to a member
     */
    protected abstract void forwordImage();
    
    /**
     * get Image bitmap
     * @return
     */
    protected abstract Bitmap getImage();
    
    /**
     * get image scan image path 
     * @return
     */
    protected abstract String getImagePath();
    
    /**
     * get image url
     * @return
     */
    protected abstract String getImageUrl();
    
    /**
     * collect the current image
     */
    protected void collect(){
    	// Only a success is handled here, and its toast is posted to the UI thread because the
    	// callback may arrive on another thread.
    	IMHelper.collectImage(getImageUrl(), new YYIMSimpleCallBack<BaseRespBean>() {
    		@Override
    		public void onSuccess(BaseRespBean response) {
    			super.onSuccess(response);
    			runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					// The toast is centred and moved down by the nav_height dimension.
    					ToastUtil.showToast(BaseImageScrollActivity.this, getString(R.string.collect_success), Gravity.CENTER, 0, (int)getResources().getDimension(AppResourceIds.DimenIds.nav_height));
    				}
    			});
    		}
    	});
    }
    
    /**
     * scan the current image for a QR code in the background.
     */
    private void scanImage(){
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Both the path lookup and the QR decode run on the pool thread, so getImagePath
				// must be safe to call off the UI thread; an empty path ends the scan with no UI
				// change.
				final String imagePath = getImagePath();
				if(TextUtils.isEmpty(imagePath))return;
				final Result result = QrCodeResult.decodeImage(imagePath);
				// dialogList, the list adapter and the scan jump are touched only on the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A decoded, non-empty result adds the scan entry once;
						// shouldInsertScanImage blocks a second copy on later shows.
						if(result != null && shouldInsertScanImage() && !TextUtils.isEmpty(result.toString())){
							dialogList.add(getString(R.string.scan_qrcode));
							((OPDialogAdapter)listView.getAdapter()).notifyDataSetChanged();
						}
						if(jump){
							// Cleared before use, so one pick of the menu entry starts at most one
							// scan handler.
							jump = false;
							if(result != null && !TextUtils.isEmpty(result.toString())){
								//链接跳入扫一扫SDK中进行扫一扫
								ScanResult.INSTANCE.jumpScan(result.toString(), null, BaseImageScrollActivity.this);
							}
						}
					}
				});
			}
		});
    }
    
    private boolean shouldInsertScanImage() {
		// Linear search of the menu text; false as soon as the scan entry is already present.
		for(String s : dialogList){
			if(s.equals(getString(R.string.scan_qrcode))){
				return false;
			}
		}
    	return true;
	}

	/**
     * 滑动实现类
     *
     *
     */
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * 获取图片的个数
         *
         * @return
         */
        @Override
        public int getCount() {
            return getImageCount();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the View itself, which instantiateItem returns as the page
            // object.
            return view == object;
        }

        /**
         * 页面创建
         */
        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View inflate = null;

            // A page's view is reused only while its soft reference has not been cleared;
            // otherwise initItemView builds a new one, which is added to the container and cached.
            if (viewCache.get(position) == null)
                inflate = null;
            else
                inflate = viewCache.get(position).get();

            if (null == inflate) {
                inflate = initItemView(position);

                container.addView(inflate);
                /**
                 * 缓存view
                 */
                viewCache.put(position, new SoftReference(inflate));
            }

            return inflate;
        }

        @Override
		public void destroyItem(ViewGroup container, int position, Object object) {
            View curView = null;
            if (viewCache.get(position) == null)
                curView = null;
            else
                curView = viewCache.get(position).get();
            /**
             * 释放图片出来以外的其他内存空间
             * 注意清除代码的书写位置
             */
            if (curView != null) {
                // Clearing the soft reference after removal makes the next instantiateItem for
                // this position build a fresh view.
                container.removeView(curView);
                viewCache.get(position).clear();
            }
		}


    }
}
