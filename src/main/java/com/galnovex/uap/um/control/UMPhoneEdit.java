/*
 * A phone-number text field that forwards event registration, init, setup and property reads to
 * the inherited mControl. It handles the "disabled" and "readonly" property writes itself and
 * passes every other key to the superclass. All three constructors call init(context), which
 * zeroes the vertical padding. Only the single-argument constructor also installs a digits-only
 * key listener.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.log.Log;

public class UMPhoneEdit extends UMEditText implements UMControl {

	/**
	 * 电话controller初始化方法
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public UMPhoneEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 电话controller构造方法，无style方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public UMPhoneEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 电话controller构造方法
	 * 
	 * @param context
	 */
	public UMPhoneEdit(Context context) {
		super(context);
		init(context);
		// The digits-only listener is set only on this path, so views built through the
		// AttributeSet constructors keep whatever key listener the superclass gives them.
		DigitsKeyListener dkl = new DigitsKeyListener();
		super.setKeyListener(dkl);
	}

	/**
	 * 电话控制级初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// Reads the current left and right padding back so that only the top and bottom are forced
		// to 0.
		setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
	}

	/**
	 * 设置事件方法，将所有事件都由mControl代理
	 */
	public void setEvent(String eventName, OnEventListener eventDelegate) {
		mControl.setEvent(eventName, eventDelegate);
	}

	/**
	 * 代理的初始化方法
	 */
	public void init() {
		mControl.init();
	}

	/**
	 * 代理的前台控件初始化方法
	 */
	public void setup() {
		mControl.setup();
	}

	/**
	 * 代理的控件属性设置方法
	 */
	public void setProperty(String propertyName, String value) {
		// The value is compared case-insensitively, and any other value, including "false" or "",
		// re-enables the field.
		if(propertyName.equals("disabled")){//设置可用或不可用
			if(value.equalsIgnoreCase("disabled"))
				this.setEnabled(false);
			else
				this.setEnabled(true);
		} else if(propertyName.equals("readonly")) {
			// Only the exact strings "true" and "false" act here; a value such as "TRUE" leaves
			// the read-only state as it was.
			if (value.equals("true")) {
				setEditTextReadOnly(this, true);

			} else if (value.equals("false")) {
				setEditTextReadOnly(this, false);

			}
		} else
			super.setProperty(propertyName, value);
	}
	
	@Override
	public void setProperty(UMAttributeSet attrs) {
		super.setProperty(attrs);
	}

	/**
	 * 代理的获取属性方法
	 */
	public String getProperty(String name) {
		return mControl.getProperty(name);
	}

	/**
	 * Each callback only logs or does nothing, so this watcher never changes the text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		/**
		 * 输入前检测方法
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG","beforeTextChanged--------------->");
		}

		/**
		 * 输入过程中检测方法
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * 输入后检测方法
		 */
		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG","afterTextChanged--------------->");
		}
	};
}
