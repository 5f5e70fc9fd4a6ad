/*
 * Shows a swipeable full-screen preview of the MediaModel list passed in the intent, starting at
 * image_index. A checkbox flips the current image's checked flag and keeps selectedList and
 * selectedSize in step, allowing at most 9. The back button returns selectedList and selectedSize.
 * The ok button returns the chosen URLs and ids as two parallel arrays. A long press opens
 * ImageDialog, and saving waits for the WRITE_EXTERNAL_STORAGE permission result. A tap on the
 * photo closes the preview without setting a result.
 */
package com.galnovex.chaoke.base.esn.attachment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.model.MediaModel;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Description: 预览图片
 */
public class PreviewImageActivity extends MFragmentActivity2 implements PermissionCallBack {
	/**
	 * These extra keys are shared with the caller that starts this activity for a result.
	 */
	public static final String IMAGEINDEX = "image_index";
	public static final String MODELSLIST = "list";
	public static final String SELECTEDLIST = "selectedlist";
	public static final String SELECTEDSIZE = "selected_size";
	public static final int OPEN_PREVIEW__REQUEST_CODE = 0x3100;
	private ViewPager mPager;
	private TextView title;

	private ArrayList<MediaModel> mediaList;
	private ArrayList<MediaModel> selectedList = new ArrayList<MediaModel>();
	private MPagerAdapter mAdapter;
	private TextView ok;
	private String text;
	private CheckBox checked;
	private Context mContext;
	private ImageDialog imageDialog;
	/**
	 * selectnum starts as the size of the incoming selectedList. selectedSize is the total count
	 * supplied by the caller. Both limits are checked against 9 before an image is added.
	 */
	private int selectnum = 0;//当前选择好的图片数量
	private int selectedSize = 0;//已选择的图片总数
	private ImageView back;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.preview_image);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		ok = (TextView) findViewById(R.id.ok);
		ok.setOnClickListener(mAntiFastClickListener);
		back.setOnClickListener(mAntiFastClickListener);
		checked = (CheckBox) findViewById(R.id.checked);
		
		// The index defaults to 0. It must be valid for mediaList, which is read at that index
		// below.
		int viewedPosition = getIntent().getIntExtra(IMAGEINDEX, 0);
		
		// A missing or empty label falls back to "确定".
		text = getIntent().getStringExtra("text");
		if (text == null || TextUtils.isEmpty(text)) {
			text = "确定";
		}
		mContext = this;
		mediaList = (ArrayList<MediaModel>) this.getIntent().getSerializableExtra(MODELSLIST);
		// The caller must supply SELECTEDLIST, because its size is read right away.
		selectedList = (ArrayList<MediaModel>) this.getIntent().getSerializableExtra(SELECTEDLIST);
		selectedSize = this.getIntent().getIntExtra(SELECTEDSIZE, 0);
		selectnum = selectedList.size();
		// The title is one-based: index 2 in a list of 5 shows "3/5".
		title.setText((viewedPosition + 1) + "/" + (mediaList != null ? mediaList.size() : 0));
		setOkText(selectnum);
		mPager = (HackyViewPager) findViewById(R.id.image_pager_id);
		mAdapter = new MPagerAdapter(mediaList);
		mPager.setAdapter(mAdapter);

		mPager.setCurrentItem(viewedPosition);
		checked.setChecked(mediaList.get(viewedPosition).isChecked());
		checked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time this runs, the click has already toggled the box. Adding is refused
				// when selectedSize or selectedList already counts 9 and the current image is
				// unchecked; the box is then reset and a toast is shown. Unchecking is always
				// allowed. For example, with selectedSize 9 and an unchecked image, nothing
				// changes.
				if(selectedSize >= 9 && !mediaList.get(mPager.getCurrentItem()).isChecked()){
					checked.setChecked(false);
					UtlsTools.showShortToast(PreviewImageActivity.this,"最多可选择9张相片");
					return;
				} else if (selectedList.size() >= 9 && !mediaList.get(mPager.getCurrentItem()).isChecked()){
					checked.setChecked(false);
					UtlsTools.showShortToast(PreviewImageActivity.this,"最多可选择9张相片");
					return;
				}
				if(!mediaList.get(mPager.getCurrentItem()).isChecked()){
						mediaList.get(mPager.getCurrentItem()).setChecked(true);
				}else {
					mediaList.get(mPager.getCurrentItem()).setChecked(false);
				}
				// On uncheck, only the first entry in selectedList with the same id is removed. On
				// check, the model is appended, so selectedList keeps the order in which images
				// were picked.
				if(!mediaList.get(mPager.getCurrentItem()).isChecked()) {
					for (int i = 0; i < selectedList.size(); i++) {
						if (mediaList.get(mPager.getCurrentItem()).getId() == selectedList.get(i).getId()) {
							selectedList.remove(i);
							selectedSize--;
							break;//避免出现全部删除的情况
						}
					}
				}else {
					selectedList.add(mediaList.get(mPager.getCurrentItem()));
					selectedSize++;
				}
				// The label counts selectedList, the same list the ok button returns.
				setOkText(selectedList.size());
			}
		});
		
		// On each page change, the checkbox and title are synced to the new page.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				checked.setChecked(mediaList.get(position).isChecked());
				title.setText(position+1 + "/" + (mAdapter.getCount()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	 /**
	  * Built fresh from the checked flags in mediaList, in list order, instead of from
	  * selectedList.
	  */
	 public ArrayList<MediaModel> getSelected() {
		 ArrayList<MediaModel> displayList = new ArrayList<MediaModel>();
	        for (MediaModel entity : mediaList ) {
	            if (entity.isChecked()) {
	                displayList.add(entity);
	            }
	        }
	        return displayList;
	    }

	/**
	 * A size of 0 shows only the label. A size of 3 shows "确定（3）" with full-width brackets.
	 */
	public void setOkText(int size) {
		if (size <= 0) {
			ok.setText(text);
		} else {
			ok.setText(text + "（" + size + "）");
		}
	}

	class MPagerAdapter extends PagerAdapter {

		/**
		 * This is the same list object as mediaList, so checked flags set in the activity are seen
		 * here.
		 */
		private List<MediaModel> mediaModels;
		DisplayImageOptions options;

		public MPagerAdapter(List<MediaModel> mediaModels) {
			this.mediaModels = mediaModels;
			options =ImageLoaderUtil.getCommonDisplayImageOptions();
		}

		public MPagerAdapter() {
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return mediaModels == null ? 0 : mediaModels.size();
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String imageUrl = mediaModels.get(position).getUrl();
			PhotoView photoView = new PhotoView(mContext);

			// The tag ties the URL to this page's view, so a long press reads the URL of the page
			// that was pressed.
			photoView.setTag(R.id.attachment_image, imageUrl);
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String url = (String) v.getTag(R.id.attachment_image);
					showDialog(url);
					return true;
				}
			});
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			// local paths are loaded through the file:// scheme
			if (imageUrl.startsWith("http") || imageUrl.startsWith("content")) {
				ImageLoader.getInstance().displayImage(imageUrl, photoView, options);
			} else {
				ImageLoader.getInstance().displayImage("file://" + imageUrl, photoView, options);
			}
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this page.
			container.removeView((PhotoView) object);
		}
	}

	/**
	 * The dialog is kept in a field so permissionResult can read its URL and dismiss it. Each long
	 * press replaces the previous dialog.
	 */
	private void showDialog(String url){
		imageDialog = new ImageDialog(this, url, new ImageDialog.SaveImageListener() {
			@Override
			public void saveImageToAlbum(String imageUrl) {
				// The activity itself receives the permission callback, under request code 10100.
				requestPermission(10100, Manifest.permission.WRITE_EXTERNAL_STORAGE, PreviewImageActivity.this);
			}
		});
		imageDialog.showDialog();
	}

	@Override
	public void permissionResult(String[] permissions, String[] grants) {
		// The save runs when the first returned permission is WRITE_EXTERNAL_STORAGE. It uses the
		// URL of the dialog shown last.
		if(permissions != null && permissions.length > 0 && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]))){
			BitmapUtils.saveImageToAlbum(PreviewImageActivity.this, imageDialog.getUrl());
			imageDialog.dismissDialog();
		}
	}

	private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View view){
			int id = view.getId();
			// Back returns the edited selection and count, so the caller can bring its own state
			// up to date.
			if (id == R.id.back) {
				Intent intent = new Intent();
				intent.putExtra(SELECTEDLIST,selectedList);
				intent.putExtra(SELECTEDSIZE,selectedSize);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else if (id == R.id.ok) {
				// allPath[i] and ids[i] describe the same image. Each id goes through its string
				// form, so 42 becomes "42" and then 42; a value that is not an int makes parseInt
				// throw.
				String[] allPath = new String[selectedList.size()];
				int[] id2 = new int[selectedList.size()];
				for (int i = 0; i < allPath.length; i++) {
					allPath[i] = selectedList.get(i).getUrl();
					id2[i] = Integer.parseInt(selectedList.get(i).getId()+"");
				}
				Intent intent = new Intent();
				intent.putExtra("all_path", allPath);
				intent.putExtra("ids", id2);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		}
	};

	/**
	 * The system back key only finishes the activity without setting a result, unlike the back
	 * button, which returns the selection.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
