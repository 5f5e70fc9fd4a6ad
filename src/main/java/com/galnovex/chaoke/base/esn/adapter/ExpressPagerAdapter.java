/*
 * Builds the pages of an expression picker, where each page is a 4 by 7 grid holding up to 27
 * expressions from a string array resource plus a trailing delete cell. Each array entry is split
 * on "|" into its display text (index 0) and its drawable name (index 1). Grid cells carry their
 * drawable name as a tag. A click looks the full entry back up by that name and passes both parts
 * to the registered listener.
 */
package com.galnovex.chaoke.base.esn.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnovex.chaoke.base.esn.R;

import java.util.ArrayList;

public class ExpressPagerAdapter extends PagerAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private String[] mExpressionIcons = null;
	private OnExpressionSelectListener mListener = null;

	public ExpressPagerAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mExpressionIcons = mContext.getResources().getStringArray(R.array.expression_path_and_name);
		// The context must be an Activity, because it is cast to one to read the display width.
		mScreeWith = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	public interface OnExpressionSelectListener {
		/**
		 * 
		 * @param position
		 *            当前点击表情位置
		 * @param count
		 *            当前页总数
		 * @param expressionStr
		 *            表情对应的汉字，eg: [微笑]
		 * @param expressionDraw
		 *            表情使用的图片名称，eg：ee_1
		 */
		public void onExpressionSelected(int position, int count, String expressionStr, String expressionDraw);
	}

	public void SetOnExpressionSelectListener(OnExpressionSelectListener listener) {
		mListener = listener;
	}

	private static final int GRID_ROW = 4;
	private static final int GRID_COL = 7;
	/**
	 * Each page has 28 cells, and the last one is the delete button, so a page holds GRID_COUNT -
	 * 1 expressions.
	 */
	private static final int GRID_COUNT = (GRID_COL * GRID_ROW);

	@Override
	public int getCount() {
		// For example, 60 entries give (60 - 1) / 27 + 1 = 3 pages.
		int total = ((mExpressionIcons.length - 1) / (GRID_COUNT - 1)) + 1;
		return total;
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		final int icons = GRID_COUNT - 1;
		View view = mInflater.inflate(R.layout.ckp_expression_viewpager_item, null);
		GridView gridview = (GridView) view.findViewById(R.id.express_gridview_img_id);
		ArrayList<String> datas = new ArrayList<String>();
		// Equal to arg1 * 27: page 0 starts at entry 0, and page 2 starts at entry 54 and shows
		// entries 54 to 80.
		int start = (arg1 * GRID_COUNT) - arg1;
		for (int i = start; (i < mExpressionIcons.length && i < (start + icons)); i++) {
			datas.add(mExpressionIcons[i].split("\\|")[1]);
		}
		// The delete cell is added after the last expression, so on a short final page it sits
		// right after that page's icons and not in the last grid slot.
		datas.add("delete");
		ExpressionGridviewdapter adapter = new ExpressionGridviewdapter(datas);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= mExpressionIcons.length) {
					return;
				}
				// The tag is the drawable name set in getView; a cell with no tag, such as a
				// freshly inflated delete cell, gives null, and the listener then receives an
				// empty expressionStr.
				String expressionDraw = (String) ((ImageView) view).getTag();
				String expressionStr = "";
				if (expressionDraw != null) {
					for (int i = 0; i < mExpressionIcons.length; i++) {
						// Entries are matched by the suffix of the whole entry string, so the
						// first entry that ends with the drawable name wins.
						if (mExpressionIcons[i].endsWith(expressionDraw)) {
							expressionStr = mExpressionIcons[i].split("\\|")[0];
							break;
						}
					}
				}
				// The position and count passed on are relative to this page's grid, and the count
				// includes the delete cell.
				if (mListener != null)
					mListener.onExpressionSelected(position, parent.getCount(), expressionStr, expressionDraw);
			}
		});
		arg0.addView(view);

		return view;
	}

	/**
	 * The container is cast to ViewPager, so this adapter works only inside one.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	class ExpressionGridviewdapter extends BaseAdapter {
		private ArrayList<String> smileyNames;
		public ExpressionGridviewdapter(ArrayList<String> datas) {
			this.smileyNames = datas;
		}

		@Override
		public final int getCount() {
			return smileyNames.size();
		}

		@Override
		public final Object getItem(int position) {
			if (position >= smileyNames.size()) {
				return null;
			}
			return smileyNames.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView icon;

			if (convertView == null) {
				icon = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.ckp_chat_smileies, parent, false);
			} else {
				icon = (ImageView) convertView;
			}
			if (position < smileyNames.size()) {

				if (position != smileyNames.size() - 1) {
					String smileyName = smileyNames.get(position);
					// The drawable is looked up by name at runtime, and getIdentifier returns 0
					// when no drawable has that name.
					icon.setImageResource(mContext.getResources().getIdentifier(smileyName, "drawable",
							mContext.getPackageName()));
					icon.setTag(smileyName);
				} else {
					icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					icon.setImageResource(R.drawable.chat_detail_icon_delete);
				}
			}
			return icon;
		}
	}

	int mScreeWith = 0;
}
