/*
 * Binds a list of MediaModel items to square grid cells, each showing its image through Universal
 * Image Loader and a checkbox that mirrors the model's checked flag. Tapping a checkbox reports
 * the item's position to an OnGridItemListener. The adapter itself never changes isChecked, so the
 * listener decides what a tap does and when the grid is refreshed.
 */
package com.galnovex.chaoke.base.esn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.model.MediaModel;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;

import java.util.List;

/**
 * Gridview适配器
 */
public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private int mWidth;
	private int itemWidth;
	private List<MediaModel> mGalleryModelList;
	public MFragmentActivity2 mActivity;

	private DisplayImageOptions defaultOptions;

	private OnGridItemListener listener;

	/**
	 * 可被回调事件
	 * 
	 */
	public interface OnGridItemListener {
		public void onItemListener(int position);
	}

	public void setOnGridItemListener(OnGridItemListener listener) {
		this.listener = listener;

	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public GridViewAdapter(MFragmentActivity2 context,List<MediaModel> models) {
		this.mActivity = context;
		this.mContext = context;;
		inflater = LayoutInflater.from(mContext);
		this.mGalleryModelList=models;
		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// Sets the cell side for four columns separated by three mini_pad gaps; for example, a
		// 1080 px wide screen with a 10 px pad gives (1080 - 30) / 4 = 262.
		itemWidth = (mWidth - (int) (mContext.getResources().getDimension(R.dimen.mini_pad)) * 3) / 4;
		defaultOptions = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return mGalleryModelList.size();
	}

	@Override
	public MediaModel getItem(int position) {
		return mGalleryModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tools_grid_gallery,parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.pic);
			holder.checkedView = (CheckBox) convertView.findViewById(R.id.checked);
			
			// Sizing happens only when a cell is inflated; recycled views keep their square layout
			// params.
			RelativeLayout.LayoutParams rl= (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
			rl.width=itemWidth;
			rl.height=itemWidth;
			holder.imageView.setLayoutParams(rl);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MediaModel gallery = mGalleryModelList.get(position);
			//带checkbox的图库
			
			if(gallery.getUrl().startsWith("http")){
				ImageLoader.getInstance().displayImage(gallery.getUrl(), holder.imageView, defaultOptions);
			}else{
				
				ImageLoader.getInstance().displayImage("file://"+gallery.getUrl(), holder.imageView, defaultOptions);
			}
			holder.checkedView.setChecked(gallery.isChecked());
			// The click handler reads the position back from this tag, which is rewritten on every
			// bind so that a recycled row reports its current position.
			holder.checkedView.setTag(position);
			holder.checkedView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A listener must be set through setOnGridItemListener before any checkbox is
					// tapped, because it is called here without a null check.
					listener.onItemListener(Integer.parseInt(String.valueOf(arg0.getTag())));

				}
			});
			
		
			

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		CheckBox checkedView;
	}

}
