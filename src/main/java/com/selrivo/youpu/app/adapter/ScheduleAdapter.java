/*
 * Fills schedule rows on top of CommonAdapter, which calls convert for each item with its
 * ViewHolder. fillItem shows the title, a time text, a selection checkbox and an icon for entries
 * flagged both together and public. displayMode picks between a start-end range and a start date
 * with a role label. setShowCheckBox toggles the checkboxes of every row and redraws, and the
 * listener from setOnCheckedListener receives toggles by row position.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.ScheduleData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScheduleAdapter extends CommonAdapter {
	
	private boolean showCheckBox;
	
	private OnCheckedListener checkedListener;
	
	private int displayMode;
	
	/**
	 * The mode value that selects the range display; any other displayMode shows the date and
	 * role. displayMode starts at 0, so the range shows only after setDisplayMode(1).
	 */
	private int modeDefault = 1;

	@Override
	public void convert(ViewHolder holder, Object item, int position) {
		fillItem(holder, (ScheduleData)item, position);
	}

	public ScheduleAdapter(Context mContext, int itemRes) {
		super(mContext, itemRes);
	}
	
	/**
	 * Does not redraw; the mode takes effect on the next bind.
	 */
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}
	public void setShowCheckBox(boolean show) {
		showCheckBox = show;
		notifyDataSetChanged();
	}
	
	public void fillItem(ViewHolder holder, final ScheduleData item, final int position) {
		ImageView ivTogether = (ImageView) holder.getView(R.id.iv_together);
		CheckBox checkbox = (CheckBox) holder.getView(R.id.checkbox);
		TextView tv_title = (TextView) holder.getView(R.id.tv_title);
		tv_title.setText(item.getTitle());
		// All-day entries skip time parsing entirely.
		if (item.getIs_all_day() == 1) {
			holder.setText(R.id.tv_start_end_time, mContext.getResources().getString(R.string.all_day));
		} else {
			// Times arrive as strings of seconds and are scaled to milliseconds, e.g. "60" becomes
			// 60000; a non-numeric string throws NumberFormatException.
			long st = Long.parseLong(item.getStart_time()) * 1000;
			long et = Long.parseLong(item.getEnd_time()) * 1000;
			
			if (displayMode == modeDefault) {
				
				long curTodayStart = DateUtil.getDateStamp(DateUtil.getYear(), DateUtil.getMonth(), DateUtil.getCurrentMonthDay());
				long curTodayEnd = DateUtil.getDateStamp(DateUtil.getYear(), DateUtil.getMonth(), DateUtil.getCurrentMonthDay() + 1);
				String startTime = "", endTime = "";
				// A range starting before today's stamp or ending at or after the next day's stamp
				// gets full dates; only a range inside today shows times alone.
				if (st < curTodayStart || et >= curTodayEnd) {
					//不在今天
					SimpleDateFormat format =new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
					startTime = format.format(new Date(st));
					endTime = format.format(new Date(et));
				} else {
					//在今天
					startTime = DateUtil.getTimeFormat5(st);
					endTime = DateUtil.getTimeFormat5(et);
				}
				
				if (item.getIs_all_day() == 1) {
					holder.setText(R.id.tv_start_end_time, mContext.getString(R.string.all_day));
				} else {
					holder.setText(R.id.tv_start_end_time, startTime + " - " + endTime);
				}
			} else {
				// Shows only the start date; the end time is not displayed in this mode.
				holder.setText(R.id.tv_start_end_time, DateUtil.getDateFormat(st));
				TextView tvRole = (TextView) holder.getView(R.id.tv_role);
				String role = item.getRole();
				// Roles "1", "0" and "2" each pick their own label and colour; any other value,
				// including null, hides the label.
				if ("1".equals(role)) {
					tvRole.setVisibility(View.VISIBLE);
					tvRole.setText(R.string.schedule_create_role);
					tvRole.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_schedule));
				} else if ("0".equals(role)) {
					tvRole.setVisibility(View.VISIBLE);
					tvRole.setText(R.string.schedule_part_role);
					tvRole.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_schedule_part));
				} else if ("2".equals(role)) {
					tvRole.setVisibility(View.VISIBLE);
					tvRole.setText(R.string.schedule_knower_role);
					tvRole.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_schedule_knower));
				} else {
					tvRole.setVisibility(View.GONE);
				}
			}
		}
		if (showCheckBox) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);
		}
		// Cleared first so that setChecked on a recycled row does not fire the previous binding's
		// listener with a stale position.
		checkbox.setOnCheckedChangeListener(null);
		checkbox.setChecked(item.isChecked());
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Called without a null check, so a listener must be set before the user toggles a
				// box.
				checkedListener.onChecked(position, isChecked);
			}
		});
		
		
		// Both flags must be exactly "1" for the together icon to show.
		if ("1".equals(item.getIs_together()) && "1".equals(item.getIs_public())) {
			ivTogether.setVisibility(View.VISIBLE);
		} else {
			ivTogether.setVisibility(View.GONE);
		}
	}
	
	public void setOnCheckedListener(OnCheckedListener checkedListener) {
		this.checkedListener = checkedListener;
	}
	
	public static interface OnCheckedListener {
		void onChecked(int position, boolean flag);
	}

}
