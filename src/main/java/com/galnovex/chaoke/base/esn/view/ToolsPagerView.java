/*
 * A horizontal strip of gallery thumbnails with "original", "gallery" and "send" buttons, used for
 * picking up to nine pictures. The two-argument constructor inflates the layout and loads all
 * device images on a background thread, then posts message 1 so that handle() sizes the strip and
 * attaches the adapter. Taps on thumbnails toggle selection, and the checked flags on mediaModels,
 * selectedList, selectedSize and the button labels are kept in step with each other. Preview and
 * bucket-picker activities are started for result, and their results come back through
 * setSelectedMedia, updateMediaModels and setSelectListSize. The static helpers check camera and
 * storage permissions and launch the system camera.
 */
package com.galnovex.chaoke.base.esn.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.BucketImageActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.adapter.ViewPagerAdapter;
import com.galnovex.chaoke.base.esn.attachment.MoreOptionClickListener;
import com.galnovex.chaoke.base.esn.attachment.PreviewImageActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.model.MediaModel;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.MediaImage;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.util.WeakHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToolsPagerView extends LinearLayout {
	private Context mContext;
	private TextView original, gallery, send;
	private ViewPagerAdapter mViewAdapter;
	
	private TransGallery gal;
	private float galheight;
	
	private LinearLayout layout_2;
	/**
	 * Base label of the send button; a count in parentheses is appended to it while pictures are
	 * selected. resetSelected compares it with "发送" to decide whether selectedSize is cleared.
	 */
	String text = "确定";
	float first_x = 0;
    float last_x = 0;
	private boolean isOriginal;
	public  static final int PREMISSION_REQUEST_CODE =  0x10;
	private ToolsPagerClickListener toolsPagerClickListener; 
	private ArrayList<MediaModel> mediaModels = new ArrayList<MediaModel>();
    //当前选中的图片，供预览使用
    private ArrayList<MediaModel> selectedList = new ArrayList<MediaModel>();
    /**
     * Count checked against the nine-picture limit. It is incremented and decremented alongside
     * selectedList here, but setSelectListSize can seed it with pictures already chosen elsewhere,
     * so it may exceed selectedList.size().
     */
    int selectedSize;
    /**
     * Message 1 is sent by the loader thread once mediaModels is filled, and it runs handle()
     * through the view's reference.
     */
    private WeakHandler<ToolsPagerView> mWeakHandler = new WeakHandler<ToolsPagerView>(this) {
        @Override
        protected void handleMessageWithRef(Message msg, @NonNull ToolsPagerView ref) {
        	switch (msg.what) {
			case 1:
				ref.handle();
				
				break;
			default:
				break;
			}
        }
    };
	/**
	 * Only calls super: the layout, the buttons and the image load are set up only by the
	 * two-argument constructor.
	 */
	public ToolsPagerView(Context context) {
		super(context);
	}
	

    /**
     * Handles all three buttons; the base class decides which clicks count as valid before
     * onValidClick runs.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.gallery) {
            	// With no device images loaded, neither the picker nor send does anything.
            	if (mediaModels.size() <= 0) {
					return;
				}
            	if (selectedSize >= 9) {
					ToastUtil.showToast(mContext, "最多可选择9张相片");
					return;
				}
               // Hands the current selection and counts to the bucket picker so it can keep
               // enforcing the limit; the mContext cast requires this view to live inside an
               // Activity.
               Intent intent = new Intent(mContext,BucketImageActivity.class);
                intent.setAction("action_multiple_pick");
                intent.putExtra("text", text);
                intent.putExtra("select_list", selectedList);
                intent.putExtra("size", mediaModels.size());
                intent.putExtra("selected_size", selectedSize);
                intent.putExtra("isturn", true);
                ((Activity)mContext).startActivityForResult(intent, MoreOptionClickListener.OPTION_CHOOSE_PICTURE_REQUEST_CODE);
            } else if (v.getId() == R.id.original) {
            	// Toggles "send original"; turning it on shows the total size of the checked
            	// pictures, and turning it off drops the size from the label.
            	if (!isOriginal) {
            		Drawable drawable = getResources().getDrawable(
                            R.drawable.icon_checked_white_stroke);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    original.setCompoundDrawables(drawable, null, null, null);
                    isOriginal = true;
                    //选中原图
                    setOriginalText(getSelectedMedia().size());
				}else {
					Drawable drawable = getResources().getDrawable(
	                        R.drawable.icon_unchecked_ring_grey);
	                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
	                        drawable.getMinimumHeight());
	                original.setCompoundDrawables(drawable, null, null, null);
					setOriginalText(0);
					isOriginal = false;
				}
			}
            
            if (v.getId() == R.id.send) {
            	if (mediaModels.size() <= 0) {
    				return;
    			}
            	// Both the running count and the list size are checked; send fires only when
            	// neither exceeds nine and at least one picture is selected.
            	// toolsPagerClickListener must already be set, and the selection is cleared right
            	// after the callback returns.
            	if (selectedSize > 9) {
    				ToastUtil.showToast(mContext, "最多可选择9张相片");
    			}else if (selectedList.size() > 9) {
					ToastUtil.showToast(mContext, "最多可选择9张相片");
				}else if (selectedList.size() > 0) {
					toolsPagerClickListener.toSend();
					resetSelected();
				}
			}
        }
    };
	public ToolsPagerView(Context mContext, AttributeSet attrs) {
		super(mContext,attrs);
		this.mContext = mContext;
		// Item height taken from resources; handle() scales the first image to this height.
		galheight = getResources().getDimension(R.dimen.gallery_img_item_height);
		LayoutInflater.from(mContext).inflate(
				R.layout.view_tools_viewpager, this, true);
		gal = (TransGallery) findViewById(R.id.viewpager);
		gallery = (TextView) findViewById(R.id.gallery);
		original = (TextView) findViewById(R.id.original);
		send = (TextView) findViewById(R.id.send);
		layout_2 = (LinearLayout) findViewById(R.id.layout);

		gallery.setOnClickListener(mAntiFastClickListener);
		original.setOnClickListener(mAntiFastClickListener);
		
		send.setOnClickListener(mAntiFastClickListener);
		
		// Queries the device images off the UI thread; the list is only read by the adapter after
		// message 1 triggers handle().
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				MediaImage mediaImage=new MediaImage(mContext);
				List<MediaModel> tmpList=mediaImage.getAllMediaImageByTime();
				mediaModels.addAll(tmpList);
				mWeakHandler.sendEmptyMessage(1);
			}
		}).start();
	}

    /**
     * Builds the adapter once the images are loaded, and wires up thumbnail taps to the selection
     * bookkeeping.
     */
    private void handle(){
    	//设置横线图片居于中间
    	if (mediaModels.size() > 0) {
			MediaModel layMediaModel = mediaModels.get(0);
    		if (layMediaModel.getWidth() > 0 && layMediaModel.getHeight() > 0) {
				// Scales the first image to the strip height and shifts the strip left by the
				// spare width. Example: galheight 200, image 4000x800 gives scale 4 and itemWidth
				// 1000; on a 1080 window 1000 > 864, so itemWidth becomes 800 and the left margin
				// is -280.
				float scale = layMediaModel.getHeight()/galheight;
				int windowWidth = Util.getWindowWidth(mContext);
				int itemWidth = (int)(layMediaModel.getWidth()/scale);
				if (itemWidth > windowWidth * 0.8) {
					itemWidth = (int)(itemWidth * 0.8);
				}
	    		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)galheight);
				// The margin is negative so the strip starts off-screen to the left; it is zero
				// when the item is at least as wide as the window.
				layoutParams.setMargins(-(windowWidth > itemWidth ? windowWidth - itemWidth : 0), 0, 0, 0);
				gal.setLayoutParams(layoutParams);
			}
    	}
		mViewAdapter = new ViewPagerAdapter(mContext, mediaModels);
		gal.setAdapter(mViewAdapter);
    	mViewAdapter.setOnPagerItemListener(new ViewPagerAdapter.OnPagerItemListener() {

       @Override
       public void onItemListener(int id) {
           // Taps that would add a tenth picture are refused, by either count; an already checked
           // picture can still be unchecked.
           if (selectedSize >= 9 && !mediaModels.get(id).isChecked()) {
			mediaModels.get(id).setChecked(false);
			mViewAdapter.notifyDataSetChanged();
			ToastUtil.showToast(mContext, "最多可选择9张相片");
           }else if (selectedList.size() >= 9 && !mediaModels.get(id).isChecked()) {
				mediaModels.get(id).setChecked(false);
				mViewAdapter.notifyDataSetChanged();
				ToastUtil.showToast(mContext, "最多可选择9张相片");
			}else {
				// Flips the checked flag, then mirrors the change into selectedList: unchecking
				// removes the first entry with the same getId(), and checking appends the model
				// itself.
				mediaModels.get(id).setChecked(!mediaModels.get(id).isChecked());
				if (!mediaModels.get(id).isChecked()) {
					for (int i = 0; i < selectedList.size(); i++) {
						if (mediaModels.get(id).getId() == selectedList.get(i).getId()) {
							selectedList.remove(i);
							selectedSize--;
							break;
						}
					}
				}else {
					selectedSize++;
					selectedList.add(mediaModels.get(id));
				}

				// The send label goes to the active color with a count when anything is selected;
				// otherwise it reverts to the plain text and the hint color.
				if(selectedList.size() > 0){
					send.setTextColor(getResources().getColor(R.color.tools_pager_text_color));
				}else{
					send.setText(text);
					send.setTextColor(getResources().getColor(R.color.feed_hint_color));
				}

				int selectCount = selectedList.size();

				mViewAdapter.notifyDataSetChanged();
				//更新已选图片的数量
				if (selectCount > 0) {
					send.setText(text + "(" + selectCount + ")");
				}

				//更新原图的大小
				setOriginalText(selectedList.size());
			}

       }
   		});
    }
	public void setToolsPagerClickListener(ToolsPagerClickListener toolsPagerClickListener) {
		this.toolsPagerClickListener = toolsPagerClickListener;
	}
	public boolean isOriginal() {
		return isOriginal;
	}

	public void setOriginal(boolean isOriginal) {
		this.isOriginal = isOriginal;
	}

	/**
	 * Registered here rather than in the constructor; a thumbnail tap opens the full-screen
	 * preview at that index with the whole list and the current selection.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		gal.setOnItemClickListener(new TransGallery.IOnItemClickListener() {
			
			@Override
			public void onItemClick(int index) {
				 Intent intent = new Intent(mContext,PreviewImageActivity.class);
                 intent.putExtra("text", text);
				 intent.putExtra("list",mediaModels);
                 intent.putExtra("selectedlist", selectedList);
				 intent.putExtra("image_index", index);
                 intent.putExtra("selected_size", selectedSize);
				 ((Activity)mContext).startActivityForResult(intent, PreviewImageActivity.OPEN_PREVIEW__REQUEST_CODE);
			}
		});
	}
	
	/**
	 * Shows an arbitrary string, such as a size computed by the caller, in full-width parentheses
	 * after the label.
	 */
	public void setOriginalText(String text2) {
		original.setText(getResources().getString(R.string.origin_image) + "（" + text2 + "）");
	}

    /**
     * The size suffix appears only when something is selected and "original" is on; in every other
     * case the bare label is shown.
     */
    public void setOriginalText(int selected){
        if (selected <= 0){
            original.setText(getResources().getString(R.string.origin_image));
        }else{
            if (isOriginal)
                original.setText(getResources().getString(R.string.origin_image) + "（" + getSelectedSize(selectedList) + "）");
            else
                original.setText(getResources().getString(R.string.origin_image));
        }
    }

	/**
	 * 如果已经选择过的不能超过9张
	 * @param size
	 */
	public void setSelectListSize(int size){
		// Records how many pictures already count toward the limit, then clears the local
		// selection; resetSelected keeps this value unless the send label is "发送".
		selectedSize = size;

		resetSelected();

	}
	/**
	 * 6.0 以上权限跳转至手机设置
	 * @param activity
	 */
	public static void showSettingDialog(final MFragmentActivity activity){
		// Positive button opens the system application settings screen so the user can grant the
		// permission by hand.
		DialogUtil.showDialog(activity,
				activity.getResources().getString(R.string.permission_apply), activity.getResources().getString(R.string.camera_permission_hint),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
						activity.startActivity(intent);

					}
				}, true);
	}
	/**
	 * 所有权限检查完毕后进入拍照
	 * @param activity
	 * @param file 拍照存储文件
	 * @param requestCode
	 */
	public static void finishPersimission(final MFragmentActivity activity,File  file,final int requestCode){
		// Rechecks both camera and storage permission; if either is still missing it only shows a
		// toast, otherwise it launches the camera like checkPersimission does.
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(activity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			UtlsTools.showShortToast(activity, "拍照功能未授权");
		}else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
		}
	}
	/**
	 * 拍照时检测 相机和存储权限
	 * @param activity
	 * @param file
	 * @param requestCode
	 */
	public static void checkPersimission(final MFragmentActivity activity,File file,final int requestCode){
		// Below API 23 permissions are granted at install, so the camera is launched directly.
		// From API 23 a missing permission triggers a request under PREMISSION_REQUEST_CODE
		// instead of launching, and the caller must handle the result and try again.
		if (Build.VERSION.SDK_INT >= 23) {
			// Marshamallow+
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
							ContextCompat.checkSelfPermission(activity,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				
				ActivityCompat.requestPermissions(activity, 
						new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
						PREMISSION_REQUEST_CODE);
			}else{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
			}
		}else{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
		}
	}
	/**
	 * Fragment 拍照 检查权限
	 * @param fragment
	 * @param file
	 * @param RESULT_LOAD_IMAGE
	 * @param TAKE_CAMERA_CODE
	 */
	public static void checkPersimission(Fragment fragment, File file
			,int RESULT_LOAD_IMAGE
			, int TAKE_CAMERA_CODE){
		if (Build.VERSION.SDK_INT >= 23) {
			// Marshamallow+
			if (ContextCompat.checkSelfPermission(fragment.getActivity(),
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(fragment.getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				
				// The request goes through the host activity, so the permission result is
				// delivered to the activity rather than to the fragment.
				ActivityCompat.requestPermissions(fragment.getActivity(), 
						new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
						PREMISSION_REQUEST_CODE );
			}else{
				takePhoto(fragment, file, RESULT_LOAD_IMAGE, TAKE_CAMERA_CODE);
			}
		}else{
			takePhoto(fragment, file, RESULT_LOAD_IMAGE, TAKE_CAMERA_CODE);
		}
	}
	/**
	 * 检查权限
	 * @param activity
	 * @param file
	 * @param RESULT_CAMERA_IMAGE
	 * @param TAKE_CAMERA_CODE
	 */
	public static void checkPersimission(Activity activity, File file
			,int RESULT_CAMERA_IMAGE
			,int TAKE_CAMERA_CODE){
		if (Build.VERSION.SDK_INT >= 23) {
			// Marshamallow+
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				
				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
						PREMISSION_REQUEST_CODE);
			}else{
				takePhoto(activity, file, RESULT_CAMERA_IMAGE, TAKE_CAMERA_CODE);
			}
		}else{
			takePhoto(activity, file, RESULT_CAMERA_IMAGE, TAKE_CAMERA_CODE);
		}
	}
	/**
	 * 跳转至系统相机
	 * @param fragment
	 * @param file
	 * @param RESULT_LOAD_IMAGE
	 * @param TAKE_CAMERA_CODE
	 */
	public static void takePhoto(Fragment fragment, File file
			,int RESULT_LOAD_IMAGE
			, int TAKE_CAMERA_CODE){
		// The photo is written to file through EXTRA_OUTPUT, and the result comes back to the
		// fragment under TAKE_CAMERA_CODE.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		fragment.startActivityForResult(Intent.createChooser(intent, "Select Picture"), TAKE_CAMERA_CODE);
	}
	/**
	 * 跳转至系统相机
	 * @param activity
	 * @param file
	 * @param RESULT_CAMERA_IMAGE
	 * @param TAKE_CAMERA_CODE
	 */
	public static void takePhoto(Activity activity, File file
			,int RESULT_CAMERA_IMAGE
			,int TAKE_CAMERA_CODE){
		// Same as the fragment version, but the result is delivered to the activity under
		// TAKE_CAMERA_CODE.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), TAKE_CAMERA_CODE);
	}
	public void setSendText(int sendText){
		// Also updates the base label, so later counts are appended to the new text; the String
		// overload changes only what is shown.
		text = getResources().getString(sendText);
		send.setText(sendText);
	}
	public void setSendText(String sendText){
		send.setText(sendText);
	}
    /**
     * Unchecks every model, empties selectedList, and resets the "original" state, its icon and
     * the send label. selectedSize is zeroed only when the label is "发送", so other callers keep
     * the count seeded by setSelectListSize.
     */
    private void resetSelected(){
        for (int i = 0; i < mediaModels.size(); i++) {
            mediaModels.get(i).setChecked(false);

			if (mViewAdapter != null) {
				mViewAdapter.notifyDataSetChanged();
			}
        }
        selectedList.clear();
        isOriginal = false;
        setOriginalText(0);
		if("发送".equals(text)){
			selectedSize = 0;

		}
        setSendText(text);
        Drawable drawable = getResources().getDrawable(
                R.drawable.icon_unchecked_ring_grey);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        original.setCompoundDrawables(drawable, null, null, null);
    }
    public interface ToolsPagerClickListener{
		 public void toSend();
		 
	}
    /**
     * 获取已经选中图片大小
     * @return
     */
    public String getSelectedSize(List<MediaModel> list){
    	// Sums getSize() over the checked entries of list only, and formats the total with
    	// FileUtil; an empty list formats zero.
    	long size = 0;
        for (MediaModel fileItem : list) {
			if (fileItem.isChecked()) {
				size +=fileItem.getSize();
			}
        }
        return FileUtil.formatFileSize(size);

    }
    /**
	 * 获取选中的图片
	 * @return ArrayList
	 */
    public List<MediaModel> getSelectedMedia(){
    	// Returns the live list rather than a copy, so changes made by the caller affect this
    	// view's selection.
    	return selectedList;
    }
    /**
     * 设置选中的图片
     * @param mList
     */
    public void setSelectedMedia(ArrayList<MediaModel> mList){
    	// Replaces the selection, for example with a result from the preview; the checked flags
    	// and labels change only after updateMediaModels.
    	selectedList.clear();
    	selectedList.addAll(mList);
    }
    /**
     * 更新图片选中状态
     */
    public void updateMediaModels(){
    	// Re-derives every checked flag by matching URLs against selectedList, clearing first so
    	// that pictures removed elsewhere become unchecked. A model matches if any selected entry
    	// has an equal URL.
    	for (int i = 0; i < mediaModels.size(); i++) {
			mediaModels.get(i).setChecked(false);
			for (int j = 0; j < selectedList.size(); j++) {
				if (selectedList.get(j).getUrl().equals(mediaModels.get(i).getUrl())) {
					mediaModels.get(i).setChecked(true);
				}
			}
		}
		if (mViewAdapter != null) {
			mViewAdapter.notifyDataSetChanged();
		}
		// Always writes the count first; when the selection is empty, the else branch below
		// overwrites it with the plain label.
		send.setText(text + "（" + getSelectedMedia().size() + "）");
		setOriginalText(selectedList.size());
		if(selectedList.size() > 0){
			send.setTextColor(getResources().getColor(R.color.tools_pager_text_color));
		}else{
			send.setText(text);
			send.setTextColor(getResources().getColor(R.color.feed_hint_color));
		}
    }
    /**
	 * 设置ViewPagerAdapter
	 * @param mList
	 */
    public void setMediaModels(ArrayList<MediaModel> mList){
    	// Replaces the contents of the list the adapter already holds, so it may only be called
    	// after handle() has created mViewAdapter.
    	mediaModels.clear();
    	mediaModels.addAll(mList);
    	mViewAdapter.notifyDataSetChanged();
    	send.setText(text + "（" + getSelectedMedia().size() + "）");
    	setOriginalText(selectedList.size());
    }

}
