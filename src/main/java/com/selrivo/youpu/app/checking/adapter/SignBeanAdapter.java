/*
 * Shows a list of sign entries, each row giving a shortened time, an address and, for sign type 1,
 * a label with an icon. The list passed to the constructor is held by reference and returned as is
 * by getSigns, so changes made through it appear once the adapter is notified. getView styles rows
 * by position: the first row gets a green background with white text, the others a white
 * background with grey text, and the last row hides its bottom divider.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.SignBean;

import java.util.ArrayList;

public class SignBeanAdapter extends BaseAdapter {
	private ArrayList<SignBean> signs;
	private Context context;
	static class ViewHolder2 {
		public TextView timeView;
		public TextView addressView;
		public TextView signTypeView;
		private ImageView signTypeIcon;
		private View itemBackground;
		private View bottomLine;
	}
	
	public SignBeanAdapter(ArrayList<SignBean> signs, Context context) {
		this.signs = signs;
		this.context = context;
	}
	
	public ArrayList<SignBean> getSigns() {
		return signs;
	}

	@Override
	public int getCount() {
		return signs.size();
	}

	@Override
	public Object getItem(int position) {
		return signs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		// Child views are looked up only when a row is first inflated; recycled rows get the same
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(R.layout.checking_main_list_item, null);
			holder.itemBackground = convertView.findViewById(R.id.rl_item_bg);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			holder.signTypeView = (TextView) convertView.findViewById(R.id.tv_sign_type);
			holder.signTypeIcon = (ImageView) convertView.findViewById(R.id.iv_sign_type);
			holder.bottomLine = convertView.findViewById(R.id.v_line_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		
		//考勤样式筛选
		if(position == 0){
			// Each style property is set on both branches, because a recycled view can move
			// between the first row and later rows and would otherwise keep the wrong look.
			holder.itemBackground.setBackgroundResource(R.drawable.checkin_list_item_green_bg);
			holder.timeView.setTextColor(Color.parseColor("#ffffff"));
			holder.addressView.setTextColor(Color.parseColor("#ffffff"));
		}else{
			holder.itemBackground.setBackgroundResource(R.drawable.checkin_list_item_white_bg);
			holder.timeView.setTextColor(Color.parseColor("#666666"));
			holder.addressView.setTextColor(Color.parseColor("#999999"));
		}
		
		SignBean s = signs.get(position);
		holder.addressView.setText(s.getSignAddress());
		// Type 1 shows the fixed label and an icon whose colour matches the row background; any
		// other type hides both so a recycled view does not keep them.
		if(s.getSignType() == 1){
			holder.signTypeView.setVisibility(View.VISIBLE);
			holder.signTypeIcon.setVisibility(View.VISIBLE);
			holder.signTypeView.setText("外勤");
			if(position == 0){ //第一项使用白色字体及对应图标
				holder.signTypeView.setTextColor(Color.parseColor("#ffffff"));
				holder.signTypeIcon.setImageResource(R.drawable.checkin_icon_info_gray);
			}else{
				holder.signTypeView.setTextColor(Color.parseColor("#24d0f5"));
				holder.signTypeIcon.setImageResource(R.drawable.checkin_icon_info);
			}
		}else{
			holder.signTypeView.setVisibility(View.GONE);
			holder.signTypeIcon.setVisibility(View.GONE);
		}
		
		String signTime = s.getSignTime();
		// At most the first six characters are kept: a ten-character time string shows only its
		// first six, while a five-character one is shown whole.
		if(signTime.length() > 6){
			signTime = signTime.substring(0, 6);
		}
		holder.timeView.setText(signTime);
		
		//列表最后一项设置底部线不显示
		if(position == signs.size() - 1){
			// With four signs only position 3 matches; the else branch restores the line on views
			// reused at other positions.
			holder.bottomLine.setVisibility(View.GONE);
		}else{
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
}
