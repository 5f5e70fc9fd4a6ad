package com.galnovex.email.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One mail person: the name (or the address when there is none) and the address. Further
 * persons may be added below as child views.
 */
public class MailPersonInfoView extends LinearLayout {
	private TextView nameView;
	private TextView addressView;
	private String userName;
	private String address;

	public MailPersonInfoView(Context context) {
		this(context, null);
	}

	public MailPersonInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		nameView = new TextView(context);
		addressView = new TextView(context);
		addView(nameView);
		addView(addressView);
	}

	public void setData(String userName, String address) {
		this.userName = userName;
		this.address = address;
		nameView.setText(TextUtils.isEmpty(userName) ? address : userName);
		addressView.setText(address);
	}

	public String getUserName() {
		return userName;
	}

	public String getAddress() {
		return address;
	}

	/** Empties the person and drops the persons added below it. */
	public void clear() {
		removeViews(2, getChildCount() - 2);
		setData(null, null);
	}
}
