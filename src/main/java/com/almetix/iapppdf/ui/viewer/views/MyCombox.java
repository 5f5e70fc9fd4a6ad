/*
 * Turns a Button into a drop-down chooser. init styles the button, shows the first string, and
 * builds a ListView inside a popup layout, with the popup layout and its list both looked up in
 * resources by name. Clicking toggles the popup below the button; picking an item closes it, puts
 * that string on the button and tells the optional listener. setWidth and setHeight must be called
 * before init, because init reads them to size the rows, the visible list height and the arrow
 * icon.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class MyCombox extends Button implements View.OnClickListener {
	private View combox;
	private ListView listView;
	private PopupWindow popupwindow;
	private ListViewAdapter listViewAdapter;
	/**
	 * Only stored, never applied directly; init, onClick and the adapter read them as pixel sizes.
	 */
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private ListViewItemClickListener listViewItemClickListener;
	
	
	public MyCombox(Context context) {
		super(context);
	}

	public MyCombox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyCombox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	/**
	 * The button's tag must already hold the item count as an Integer when this runs.
	 */
	public void init(Context context, final String[] content) {
		
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int backGroundId = resources.getIdentifier("edit_text_bg", "xml", packageName);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height);
		setLayoutParams(layoutParams);
		setTextColor(Color.BLACK);
		setBackgroundResource(backGroundId);
		setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		setOnClickListener(this);
		setData(content);
		listViewAdapter = new ListViewAdapter(context,content);

		int combox_layout_id = resources.getIdentifier("combobox", "layout", packageName);
		combox = LayoutInflater.from(context).inflate(combox_layout_id, null);

		int listview_id = resources.getIdentifier("listview", "id", packageName);
		listView = (ListView) combox.findViewById(listview_id);

		// At most five rows are visible, plus 10 px, so 8 items with height 40 give a 210 px list.
		int count = (int) getTag();
		count = count > 5 ? 5 : count;
		listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, count * height+10));
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				popupwindow.dismiss();
				// content is captured by this listener, so the shown text always comes from the
				// array passed to init.
				setText(content[position]);
				if(listViewItemClickListener != null){
					listViewItemClickListener.onItemClick(position);
				}
			}
		});

		Drawable drawable = resources.getDrawable(resources.getIdentifier("icon_dropdown", "drawable", packageName));
		// The icon size follows the stored size, so 120 by 40 gives a 40 by 20 icon.
		drawable.setBounds(0, 0, width / 3, height / 2);
		setCompoundDrawables(null, null, drawable, null);
	}

	private void setData(String[] content) {
		// A null or empty array leaves the button text unchanged, and the adapter then reports
		// zero rows.
		if (content == null || content.length <= 0) {
			return;
		}
		setText(content[0]);
		setSingleLine();
	}
	
	public interface ListViewItemClickListener{
		/**
		 * Item 点击事件接口
		 */
		public void onItemClick(int position);
	}
	
	public void setListViewOnClickListener(ListViewItemClickListener listViewItemClickListener){
		this.listViewItemClickListener = listViewItemClickListener;
	}
	
	/**
	 * Overrides Button's setWidth without calling it, so the button itself is not resized by this
	 * call.
	 */
	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void onClick(View v) {
		// The popup is created on the first click and reused; later clicks toggle it between
		// dismissed and shown.
		if (popupwindow == null) {
			popupwindow = new PopupWindow(combox, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupwindow.setBackgroundDrawable(new BitmapDrawable());
			popupwindow.setFocusable(true);
			popupwindow.setOutsideTouchable(true);
			popupwindow.showAsDropDown(this, 0, 0);
		} else if (popupwindow.isShowing()) {
			popupwindow.dismiss();
		} else {
			popupwindow.showAsDropDown(this);
		}
	}
	
	class ListViewAdapter extends BaseAdapter {

		private String[] data;
		private Context context;

		public ListViewAdapter(Context context, String[] data) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.length;
		}

		/**
		 * Every row returns null here; rows are bound directly from data in getView.
		 */
		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// A recycled row keeps the size and style it got when first created; only its text is
			// rebound.
			if (convertView == null) {
				textView = new TextView(context);
				textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
				textView.setSingleLine();
				// Rows use the button's own text size, in pixels, so the list matches the button.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyCombox.this.getTextSize());
			} else {
				textView = (TextView)convertView;
			}
			textView.setText(data[position]);
			return textView;
		}
	}
}
