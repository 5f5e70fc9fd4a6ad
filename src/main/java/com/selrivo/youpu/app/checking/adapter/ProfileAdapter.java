/*
 * Shows check-in detail entries, one newly inflated row per position, each with the entry's time
 * gap, the name of its check type and its approval step drawn as a coloured status label through
 * CheckinUtil.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckinDetaiBean;
import com.selrivo.youpu.app.checking.util.CheckinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到明细Adapter
 */
public class ProfileAdapter extends BaseAdapter {
	private Context context;
	private List<CheckinDetaiBean.Profile> profiles;

	public ProfileAdapter(Context context) {
		this.context = context;
		profiles = new ArrayList<CheckinDetaiBean.Profile>();
	}

	/**
	 * Replaces the held entries with a copy of the given list's contents and redraws.
	 */
	public void setProfiles(List<CheckinDetaiBean.Profile> profiles) {
		this.profiles.clear();
		this.profiles.addAll(profiles);
		notifyDataSetChanged();
	}

	public List<CheckinDetaiBean.Profile> getProfiles() {
		return profiles;
	}

	@Override
	public int getCount() {
		return profiles.size();
	}

	@Override
	public Object getItem(int position) {
		return profiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are not recycled; each call inflates a new view, so no values carry over from
		// another position.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_checkin_detail_adapter, parent, false);
		TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
		TextView reasonView = (TextView) convertView.findViewById(R.id.tv_reason);
		TextView statusView = (TextView) convertView.findViewById(R.id.tv_status);

		CheckinDetaiBean.Profile profile = profiles.get(position);
		timeView.setText(profile.getGap());
		reasonView.setText(CheckinUtil.getCheckTypeName(profile.getReason()));
		// The step string is parsed twice, once for the colour and once for the label, so a
		// non-numeric step throws NumberFormatException.
		statusView.setTextColor(CheckinUtil.getApproveColor(context, Integer
				.parseInt(profile.getStep())));
		statusView.setText(CheckinUtil.getApproveStatusName(Integer
				.parseInt(profile.getStep())));

		return convertView;
	}
}
