/*
 * A button that opens UMTwoDCodeActivity when clicked and passes all property, event and setup
 * calls on to a ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 二维码识别按钮控件类
 */
public class UMTwoDCodeBtn extends UMButton implements View.OnClickListener,
		UMControl {

	private String data;
	ThirdControl mControl = new ThirdControl(this);

	public UMTwoDCodeBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UMTwoDCodeBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public UMTwoDCodeBtn(Context context) {
		super(context);
		// This constructor and the two-argument constructor register the click handler; the
		// three-argument constructor leaves clicks unhandled.
		setOnClickListener(this);
	}

	/**
	 * 调用二维码页面
	 */
	@Override
	public void onClick(View arg0) {
		startTwoDCodeActivity();
	}

	/**
	 * 打开二维码扫描页面
	 */
	public void startTwoDCodeActivity() {

		// The activity is started with startActivity, not startActivityForResult, so the result
		// code and "code" extra set by a scan are not returned to this button's context.
		Intent intent = new Intent(this.getContext(), UMTwoDCodeActivity.class);
		this.getContext().startActivity(intent);

	}

	/**
	 * 获取二维码内容
	 */
	public String getCode() {
		return data;
	}

	/**
	 * No property is handled locally; every key goes to mControl.
	 */
	@Override
	public void setProperty(String key, String value) {
		mControl.setProperty(key, value);
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	@Override
	public void setEvent(String name, OnEventListener eventListener) {
		mControl.setEvent(name, eventListener);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}
}
