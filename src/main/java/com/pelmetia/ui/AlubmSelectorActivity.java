/*
 * Lets the user pick gallery photos and copies the chosen ones into an upload group's folder.
 * onCreate reads the group, builds the grid and adapter, shows a loading dialog and loads the
 * gallery in the background, and the result then fills the adapter. The top button toggles
 * select-all. The import view saves the selected paths off the main thread, returns result code 1
 * and closes the screen.
 */
package com.pelmetia.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.R;
import com.pelmetia.module.PhotoModel;
import com.pelmetia.module.UpLoadFileGroup;
import com.pelmetia.ui.adapter.PhotoGridAdapter;
import com.pelmetia.util.MediaFileUtils;
import com.pelmetia.util.PreferenceUtils;

import java.util.ArrayList;

/**
 * 本地相册相片批量导入
 **/

public class AlubmSelectorActivity extends BaseActivity implements View.OnClickListener,PhotoGridAdapter.OnSelectionChangedListener {
	/**
	 * Only ever set to true, at start, in onStart and after each toggle, so toggleSelectAll always
	 * takes its branch.
	 */
	private boolean allSelected=true;
	private PhotoGridAdapter adapter;
	private GridView gridView;
	private UpLoadFileGroup group;
	private ArrayList<PhotoModel> photos;

	private void loadPhotos() {
		new AsyncTask<Void, Void, ArrayList<PhotoModel>>() {
			@Override
			protected ArrayList<PhotoModel> doInBackground(Void... params) {
				return MediaFileUtils.getGalleryPhotos(mContext);
			}
			@Override
			protected void onPostExecute(ArrayList<PhotoModel> result) {
				// Closes the dialog shown in onCreate. With no photos the select button is hidden
				// and the adapter stays empty.
				dismissDialog();
				photos=result;
				if (photos.size()>0) {
					mSelectButton.setVisibility(View.VISIBLE);
					adapter.setSelectMode(true);
					adapter.setPhotos(photos);
				}else{
					mSelectButton.setVisibility(View.GONE);
				}
			}

		}.execute();
	}
//初始化View
	private void initViews() {
		mBackButton = (TextView) this.findViewById(R.id.button_back);
		if (mBackButton != null) {
			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}

			});
		}
		
		title = (TextView) this.findViewById(R.id.textview_title);
		// The title comes from the apptitle preference, with a fixed fallback.
		title.setText(PreferenceUtils.getString3(mContext, "apptitle", "扫描软件"));
		
		mSelectButton = (Button) this.findViewById(R.id.button_opt);
		mSelectButton.setText(R.string.siitbase_select);
		gridView = (GridView) this.findViewById(R.id.gv_photos_ar);
		// The column count comes from the pagecount preference, or 3 if it is unset.
		gridView.setNumColumns(PreferenceUtils.getInt2(mContext, "pagecount", 3));
		mSelectButton.setOnClickListener(this);
		this.findViewById(R.id.tv_dec).setOnClickListener(this);
	}

	// 保存选择的图片
	private void importSelected() {
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				// Each selected path is saved into the folder of the group read from the
				// item_photo extra.
				MediaFileUtils.saveBitmaps(adapter.getSelectedPaths(), mContext, group.path,mContext);
				return null;
			} 
			@Override
			protected void onPostExecute(Void result) {
				dismissDialog();
				// Result code 1 tells the caller that an import ran.
				setResult(1);
				finish();
			}
			
		}.execute();
		
	}
	//全选与取消全选
	private void toggleSelectAll(){
		if(allSelected){
			// Compares the selected count with all photos: 5 of 5 selected clears the selection,
			// while 3 of 5 selects all. The photos must already be loaded.
			if (adapter.getSelectedPaths().size()==photos.size()){
				//已全部选中：清空选择
				mSelectButton.setText(getString(R.string.siitbase_select));
				adapter.clearSelection();
			}else{
				//未全部选中：全部选中
				mSelectButton.setText(getString(R.string.siitbase_no_select));
				adapter.selectAll();
			}
		}
		allSelected = true;
		adapter.setSelectMode(allSelected);
		
	}
	
	@Override
	public void onSelectionChanged(boolean selectNone) {
		if (selectNone) {
			mSelectButton.setText(getString(R.string.siitbase_no_select));
		}else{
			mSelectButton.setText(getString(R.string.siitbase_select));
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_opt) {
			//全选
			toggleSelectAll();
		} else if (id == R.id.tv_dec) {//导入
			// Import needs at least one selected photo and mounted external storage; otherwise a
			// toast explains and nothing runs.
			if (adapter.getSelectedPaths().size()<1) {
				Toast.makeText(this, "请先选择需要导入的图片", Toast.LENGTH_SHORT).show();
			}else{
				if (!Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
				}else{
					// The dialog shown here is closed in importSelected's onPostExecute.
					showDialog("正在导入");
					importSelected();
				}
			}
		}
		
	}
			@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.siitactivity_alubm_photo);
		
		group=(UpLoadFileGroup) getIntent().getSerializableExtra("item_photo");

		// initViews must run first because it assigns gridView, which the adapter is then set on.
		initViews();
		adapter = new PhotoGridAdapter(this);
		adapter.setOnSelectionChangedListener(this);
		gridView.setAdapter(adapter);
		// Shown before loading so that the dismiss in loadPhotos has a dialog to close.
		showDialog("正在扫描图片");
		loadPhotos();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		allSelected = true;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
}
