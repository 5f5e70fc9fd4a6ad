/*
 * Shows a person's attendance records as a list that mixes two kinds of row, chosen by each
 * record's data type. Type 1 rows show a sign-in time, an address and a sign-type badge, and every
 * other type shows a time gap, a reason name and an approval step. Views are recycled through a
 * tag holder whose class matches the row kind, which works because the list only hands back a
 * recycled view of the same view type.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.MyAttendanceBean;
import com.selrivo.youpu.app.checking.util.CheckinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人考勤记录列表Adapter
 */
public class AttendanceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Filled by setRecords, and getRecords hands out this same list, so changes made through it
	 * need notifyDataSetChanged before the list shows them.
	 */
	private List<MyAttendanceBean.SignData> records = new ArrayList<MyAttendanceBean.SignData>();

	/**
	 * Holder for type 1 rows, built once per inflated row and stored as its tag.
	 */
	private class SignViewHolder {
		public TextView timeView;
		public TextView durationView; // 签到时长
		public TextView reasonView; // 原因
		public TextView statusView; // 状态
		public TextView addressView; // 地址
		public TextView signTypeView;
		public ImageView signTypeIcon;

		public View normalLayout;
		public View waitLayout;
		public View bottomLine;
	}

	/**
	 * Holder for every type other than 1, backed by the second row layout.
	 */
	private class DetailViewHolder {
		public TextView timeView;
		public TextView causeView;
		public TextView stepView;
	}

	public AttendanceAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setRecords(List<MyAttendanceBean.SignData> records) {
		this.records.clear();
		this.records.addAll(records);
		notifyDataSetChanged();
	}

	public List<MyAttendanceBean.SignData> getRecords() {
		return records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type picks both the layout to inflate and the holder class the tag is cast to below.
		int type = getItemViewType(position);
		MyAttendanceBean.SignData record = records.get(position);

		if (convertView == null) {
			if (type == 1) {
				SignViewHolder holder = new SignViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.checkin_record_list_item, null);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.signTypeView = (TextView) convertView
						.findViewById(R.id.tv_sign_type);
				holder.signTypeIcon = (ImageView) convertView
						.findViewById(R.id.iv_sign_type);
				holder.durationView = (TextView) convertView
						.findViewById(R.id.tv_time_during);
				holder.reasonView = (TextView) convertView
						.findViewById(R.id.tv_reason);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.normalLayout = convertView
						.findViewById(R.id.rl_checkin_normal);
				holder.waitLayout = convertView
						.findViewById(R.id.rl_checkin_wait);
				holder.bottomLine = convertView.findViewById(R.id.line_bottom);
				convertView.setTag(holder);
			} else {
				DetailViewHolder holder = new DetailViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.checkin_record_list_item2, null);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.causeView = (TextView) convertView
						.findViewById(R.id.tv_cause);
				holder.stepView = (TextView) convertView
						.findViewById(R.id.tv_step);
				convertView.setTag(holder);
			}
		}

		// 加载数据
		if (type == 1) {
			SignViewHolder holder = (SignViewHolder) convertView.getTag();
			MyAttendanceBean.SignData data = record;

			holder.timeView.setText(data.getTime());
			holder.addressView.setText(data.getAddress());
			// A type of "0" hides the sign-type icon and label, and any other value shows them.
			// Both branches set visibility so a reused row does not keep its previous record's
			// state, and a null type throws.
			if (data.getType().equals("0")) {
				holder.signTypeIcon.setVisibility(View.GONE);
				holder.signTypeView.setVisibility(View.GONE);
			} else {
				holder.signTypeIcon.setVisibility(View.VISIBLE);
				holder.signTypeView.setVisibility(View.VISIBLE);
			}

			// 只有最后一项隐藏底部分割线，复用的视图需恢复显示
			if (position == records.size() - 1) {
				holder.bottomLine.setVisibility(View.GONE);
			} else {
				holder.bottomLine.setVisibility(View.VISIBLE);
			}
		} else {
			DetailViewHolder holder = (DetailViewHolder) convertView.getTag();
			MyAttendanceBean.SignData data = record;

			// The step is parsed as an integer for both the colour and the label, so it must be
			// numeric.
			holder.timeView.setText(data.getGap());
			holder.stepView.setTextColor(CheckinUtil.getApproveColor(context,
					Integer.parseInt(data.getStep())));
			holder.stepView.setText(CheckinUtil.getApproveStatusName(Integer
					.parseInt(data.getStep())));
			holder.causeView.setText(CheckinUtil.getCheckTypeName(data
					.getReason()));
		}

		return convertView;
	}

	/**
	 * With three view types, getDataType must return 0, 1 or 2. Type 1 uses the sign-in layout,
	 * and 0 and 2 share the detail layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return records.get(position).getDataType();
	}

}
