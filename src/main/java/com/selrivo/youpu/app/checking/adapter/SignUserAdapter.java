/*
 * Lists users' sign records with date, punch time, check type and a coloured approval status, and
 * in mode 2 adds a checkbox to each row for multiple selection. Checked states live in a map keyed
 * by position, which resetChecks fills with false for every row and which setData resets on
 * entering mode 2. selectAll and deselectAll overwrite the map, and each checkbox change writes
 * back through onCheckedChanged, which reports the new checked total to the registered listener.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.SignUser;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.selrivo.youpu.app.checking.util.CheckinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignUserAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {
	private Context context;
	private List<SignUser> users;
	/**
	 * Keys are positions in users, not user identities. In mode 2 the map needs an entry for every
	 * position, because getView and getCheckedUsers unbox each value directly.
	 */
	private HashMap<Integer, Boolean> checkedStates;// 储存CheckBox状态，value为CheckBox是否被选中

	public interface OnCheckedCountListener {
		public void onCheckedCountChanged(int count);
	}

	private OnCheckedCountListener listener;

	// 初始化模式，默认为单选模式（1），2为多选模式
	private int mode = 1;

	public SignUserAdapter(Context context) {
		this.context = context;
		users = new ArrayList<SignUser>();
		checkedStates = new HashMap<Integer, Boolean>();
	}

	/**
	 * Mode 2 goes through resetChecks, which clears every selection and redraws; mode 1 only
	 * redraws and leaves the map as it is.
	 */
	public void setData(List<SignUser> users, int mode) {
		this.users.clear();
		this.users.addAll(users);
		this.mode = mode;
		if (this.mode == 2) {
			resetChecks();
		} else {
			this.notifyDataSetChanged();
		}
	}

	public List<SignUser> getUsers() {
		return users;
	}

	public HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	/**
	 * Walks the positions in order and collects each user whose state is true, so the result keeps
	 * list order.
	 */
	public List<SignUser> getCheckedUsers() {
		List<SignUser> checkedUsers = new ArrayList<SignUser>();
		for (int i = 0; i < users.size(); i++) {
			if (getCheckedStates().get(i)) {
				checkedUsers.add(users.get(i));
			}
		}
		return checkedUsers;
	}

	public void selectAll() {
		for (int i = 0; i < users.size(); i++) {
			checkedStates.put(i, true);
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (int i = 0; i < users.size(); i++) {
			checkedStates.put(i, false);
		}
		notifyDataSetChanged();
	}

	public void resetChecks() {
		checkedStates.clear();
		for (int i = 0; i < users.size(); i++) {
			checkedStates.put(i, false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_absence_list_adapter, parent, false);
			SignUserViewHolder holder = new SignUserViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.reasonText = (TextView) convertView
					.findViewById(R.id.tv_reason);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		}

		SignUserViewHolder holder = (SignUserViewHolder) convertView.getTag();
		SignUser user = users.get(position);
		// 加载时间
		holder.dateText.setText(user.getDate());
		String timeText = user.getGap();
		// A null or empty gap becomes the no-record text; otherwise the gap is trimmed and
		// appended, so " 08:30 " shows as "打卡时间:08:30".
		timeText = StringUtils.isNullOrEmpty(timeText) ? "打卡时间: 无打卡记录"
				: "打卡时间:" + timeText.trim();
		holder.timeText.setText(timeText);

		// 加载打卡类型
		if (!StringUtils.isNullOrEmpty(user.getReason())) {
			String checkTypeName = CheckinUtil.getCheckTypeName(user
					.getReason());
			holder.reasonText.setText(checkTypeName);
		} else {
			holder.reasonText.setText("");
		}
		// 加载打卡状态
		int step = user.getStep();
		String statusName = CheckinUtil.getApproveStatusName(step);
		int approveColor = CheckinUtil.getApproveColor(context, step);
		holder.statusText.setTextColor(approveColor);
		holder.statusText.setText(statusName);

		if (mode == 2) {
			// The listener and position tag are both set before setChecked, so when restoring the
			// stored state flips the box, the callback writes that same value back under this
			// position and reports the count again.
			holder.checkBox.setOnCheckedChangeListener(this);
			holder.checkBox.setTag(position);
			// 决定checkbox是否可见
			holder.checkBox.setVisibility(View.VISIBLE);
			if (checkedStates.get(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			// In mode 1 the listener is removed before the box is hidden, so a recycled row cannot
			// change the map.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// setOnCheckedCountListener must have been called first. Keys are filled as 0 to size-1,
		// so the loop visits every row: states {0:true, 1:false, 2:true} report 2.
		checkedStates.put((Integer) buttonView.getTag(), isChecked);
		int count = 0;
		for (int i = 0; i < checkedStates.size(); i++) {
			if (checkedStates.get(i)) {
				count++;
			}
		}
		listener.onCheckedCountChanged(count);
	}

	public void setOnCheckedCountListener(OnCheckedCountListener listener) {
		this.listener = listener;
	}

	class SignUserViewHolder {
		private TextView dateText;
		private TextView timeText;
		private TextView reasonText;
		private TextView statusText;
		private CheckBox checkBox;
	}
}
