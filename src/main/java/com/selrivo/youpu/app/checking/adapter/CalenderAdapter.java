/*
 * Fills a month grid of CheckBean cells, each showing its day number on a green background unless
 * it is a padding cell with no date. Days of the current month up to today, and days of earlier
 * months, get a click listener that stores the position, redraws the grid and reports the day to
 * the CalenderView cell listener; later days are greyed and do nothing when tapped. Check-status
 * and in-check flags then replace the background, and the selected cell, or today by default, gets
 * a white circle.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckBean;
import com.selrivo.youpu.app.checking.widget.CalenderView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日历的Adapter
 */
public class CalenderAdapter extends BaseAdapter {
	private Context context;
	// 日期的集合
	private ArrayList<CheckBean> days;
	// 当前天数
	private int today = 0;
	// 当前月份, with its year: "yyyy-MM"
	private String currentMonth;
	// 日期的监听
	private CalenderView.CellClickListener listener;

	// 选中的日期
	private int selectedPosition = -1;
	// 此月份视图中的今天是否已经留下选中标记
	private boolean todayMarked = false;

	public CalenderAdapter(Context context, ArrayList<CheckBean> days,
			CalenderView.CellClickListener l) {
		this.context = context;
		this.days = days;
		// Day of the month, such as 14, compared with each cell's date number.
		today = Calendar.getInstance().get(Calendar.DATE);
		// Calendar.MONTH is zero-based, so March gives "yyyy-03", the form that starts each day
		// cell's date.
		currentMonth = String.format(Locale.US, "%d-%02d", Calendar.getInstance().get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH) + 1);
		this.listener = l;
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each property set below is reset on every call: background and
		// listener first, then text colour in every branch.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calender_cell_view, null);
		}
		// 日期视图
		final TextView dateView = (TextView) convertView
				.findViewById(R.id.tv_date);

		final CheckBean checkBean = days.get(position);
		if (checkBean.getDate() > 0) {
			dateView.setText(checkBean.getDate() + "");
			dateView.setVisibility(View.VISIBLE);
		} else {
			dateView.setText("");
			dateView.setVisibility(View.INVISIBLE);
		}

		// 设置文字和背景
		// 设置背景
		dateView.setBackgroundResource(R.color.checking_green);
		dateView.setOnClickListener(null);
		// A day cell's date is "yyyy-MM-dd", so its year and month compare as text. A later month
		// counts as future and gets no click listener; a padding cell has no date and counts as past.
		String month = checkBean.getCurrentDate() == null ? "" : checkBean.getCurrentDate().substring(0, 7);
		if (month.equals(currentMonth)) {
			// With today the 14th, a cell for the 10th of this month is white and clickable, and
			// the 20th is grey with no listener.
			if (checkBean.getDate() <= today) {
				dateView.setTextColor(context.getResources().getColor(
						R.color.white));
				dateView.setOnClickListener(new DayClickListener(checkBean,
						position));
			} else {
				// 不可点击
				dateView.setTextColor(context.getResources().getColor(
						R.color.black_e_f0));
			}
		} else if (month.compareTo(currentMonth) > 0) {
			// 超出时间
			dateView.setTextColor(context.getResources().getColor(
					R.color.black_e_f0));
		} else {
			dateView.setOnClickListener(new DayClickListener(checkBean,
					position));
			dateView.setTextColor(context.getResources()
					.getColor(R.color.white));
		}

		// 签到异常，绘制签到失败背景
		if ("0".equals(checkBean.getCheckStatus())) {
			dateView.setBackgroundResource(R.drawable.calender_cell_red_circle);
			dateView.setTextColor(context.getResources().getColor(R.color.white));
		}
		if (checkBean.isInCheck()) {
			dateView.setBackgroundResource(R.drawable.calender_cell_yellow_circle);
			dateView.setTextColor(context.getResources().getColor(R.color.white));
		}

		// 选中效果
		if (selectedPosition == -1) {
			// 默认选中今天
			if (checkBean.getDate() == today
					&& month.equals(currentMonth)) {
				todayMarked = true;
				dateView.setBackgroundResource(R.drawable.calender_cell_white_circle);
				dateView.setTextColor(context.getResources().getColor(
						R.color.checking_green));
			} else {
				// 本月没有今天的，在日历的最后一个Cell上标注选中
				if (position == days.size() - 1) {
					if (!todayMarked) {
						dateView.setBackgroundResource(R.drawable.calender_cell_white_circle);
						dateView.setTextColor(context.getResources().getColor(
								R.color.checking_green));
					}
				}
			}
		} else {
			if (selectedPosition == position) {
				dateView.setBackgroundResource(R.drawable.calender_cell_white_circle);
				dateView.setTextColor(context.getResources().getColor(
						R.color.checking_green));
			}
		}
		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * 监听日历天的监听器
	 *
	 */
	private class DayClickListener implements View.OnClickListener {
		CheckBean day;
		int position;

		public DayClickListener(CheckBean day, int position) {
			this.day = day;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// With no listener a tap does nothing, not even select the cell; otherwise the
			// position is stored before the redraw so the white circle moves to the tapped cell.
			if (listener != null) {
				// 重新绘制选中标记Cell
				selectedPosition = this.position; // 选中事件
				CalenderAdapter.this.notifyDataSetChanged();
				listener.onCellClick(day);
			}
		}

	}

}
