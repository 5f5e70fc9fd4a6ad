/*
 * Backs a grid of App entries, showing each entry's name and marking one as selected. The selected
 * entry is the one whose id, as a string, equals appType; when appType is empty, the first entry
 * is selected instead. setList and setAppType each trigger a redraw, so changing either one
 * updates the selection at once.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.sns.im.R;

import java.util.ArrayList;
import java.util.List;

public class AppFilterAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 until setList runs; setList keeps the caller's list object
	 * itself.
	 */
	private List<App> list = new ArrayList<App>(); 
	private Context context;
	/**
	 * 关联类型，获取得到的关联类型
	 */
	private String appType;
	
	public AppFilterAdapter(Context context, String appType) {
		this.context = context;
		this.appType = appType;
	}
	
	public List<App> getList() {
		return list;
	}

	public void setList(List<App> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is stored as the view's tag, so recycled views skip the inflate and lookup
		// steps.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.app_filter_gridview_item, null);
			convertView.setTag(new AppViewHolder(convertView));
		} 
		AppViewHolder holder = (AppViewHolder) convertView.getTag();
		
		App app = list.get(position);
		holder.textView.setText(app.getName());
		
		// For example, with appType "12", the entry whose id is 12 matches "12".equals("12"). The
		// final setSelected(false) is needed because a recycled view keeps its previous selected
		// state.
		if (TextUtils.isEmpty(appType) && position == 0) {//如果关联类型为空，默认选中第一个
			holder.textView.setSelected(true);
		} else if (!TextUtils.isEmpty(appType) && appType.equals(app.getId() + "")) {
			holder.textView.setSelected(true);
		} else {
			holder.textView.setSelected(false);
		}
		
		return convertView;
	}

	class AppViewHolder {
		private TextView textView;
		
		public AppViewHolder(View convertView) {
			textView = (TextView) convertView.findViewById(R.id.app_item);
		}
	}
}
