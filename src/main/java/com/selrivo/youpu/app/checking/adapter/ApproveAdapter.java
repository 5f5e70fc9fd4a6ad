/*
 * Lists the steps of an approval flow, inflating a new row for each position with a lettered
 * avatar made from the person's name, their time and a status name parsed from the item's numeric
 * status. The first row always reads as the request being started, and only the second row can be
 * restyled, which getView does by handing the step to applyStatusStyle through view fields it has
 * just filled for that row.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.AddDetailInfo;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CharacterView;
import com.galnovex.chaoke.base.esn.view.CircleImageView;
import com.galnovex.email.utils.EmailContactUtil;
import com.selrivo.youpu.app.checking.util.CheckinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请流程Adapter
 */
public class ApproveAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<AddDetailInfo.ListItem> items;
	/**
	 * These hold the views of the row getView is building; applyStatusStyle reads them, so they
	 * are only meaningful right after getView assigns them.
	 */
	private ImageView iconView;
	private TextView nameView;
	private TextView dateView;
	private TextView statusView;
	private LinearLayout cardLayout;

	public ApproveAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<AddDetailInfo.ListItem>();
	}

	public void setItems(List<AddDetailInfo.ListItem> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so the shared view
		// fields always point into the row being returned.
		convertView = inflater.inflate(R.layout.item_approve_adapter, parent,
				false);
		iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
		CharacterView logoView = (CharacterView) convertView
				.findViewById(R.id.cv_logo);
		nameView = (TextView) convertView.findViewById(R.id.tv_name);
		dateView = (TextView) convertView.findViewById(R.id.tv_date);
		statusView = (TextView) convertView.findViewById(R.id.tv_status);

		CircleImageView CivLogoView = (CircleImageView) convertView
				.findViewById(R.id.civ_logo);

		AddDetailInfo.ListItem listItem = items.get(position);
		listItem.getImage();
		CivLogoView.setVisibility(View.GONE);
		logoView.setVisibility(View.VISIBLE);
		logoView.setTitleText(EmailContactUtil.getLogoLettersFromNiCkName(listItem.getPsnname()));
		// The colour index is the position plus two, so row 0 takes the third entry of
		// LOGO_COLORS.
		logoView.setBackgroundColor(context.getResources().getColor(
				CheckinUtil.LOGO_COLORS[position + 2]));
		nameView.setText(listItem.getPsnname());
		dateView.setText(listItem.getTime());
		// The status must be an integer string, or parseInt throws.
		int step = Integer.parseInt(listItem.getStatus());
		String status = CheckinUtil.getApproveStatusName(step);
		statusView.setText(status);

		if (position == 0) {
			statusView.setText("发起申请");
			return convertView;
		}

		if (position == 1) {
			cardLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_background);
			// Step 1 shows only the gray circle on the second row; steps 2 and 3 go on to the pass
			// or refuse styling.
			if (step == 1) {
				iconView.setImageResource(R.drawable.checking_circle_gray);
				return convertView;
			}

			applyStatusStyle(step);
		}

		return convertView;
	}

	/**
	 * Resizes the icon to 18dp and centres it, turns all three texts white, then uses the pass
	 * icon and green card for step 2 or the refuse icon and red card for step 3. Other steps keep
	 * the resized icon and white text with no new image or card.
	 */
	private void applyStatusStyle(int step) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Util.dip2px(context, 18.0F), Util.dip2px(context, 18.0F));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconView.setLayoutParams(params);

		dateView.setTextColor(Color.WHITE);
		nameView.setTextColor(Color.WHITE);
		statusView.setTextColor(Color.WHITE);

		if (step == 2) {
			iconView.setImageResource(R.drawable.checkin_approve_pass);
			cardLayout.setBackgroundResource(R.drawable.chatbox_green);
		} else if (step == 3) {
			iconView.setImageResource(R.drawable.checkin_approve_refuce);
			cardLayout.setBackgroundResource(R.drawable.chatbox_red);
		}
	}

}
