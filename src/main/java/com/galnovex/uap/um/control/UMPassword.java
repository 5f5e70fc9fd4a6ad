/*
 * A single-line, masked password field with a transparent background that can cap its value by a
 * weighted length. Characters with codes 1 to 126 count as one and all others as two. A
 * "maxlength" property sets the cap and registers the inherited textWatcher, and a "value"
 * property is cut to the cap before display. Setting text or a hint reapplies the password
 * transformation so the text stays masked.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.binder.UMBaseBinder;

public class UMPassword extends UMEditText implements UMControl {
	private String text;              //文本框中显示的内容
	private UMBaseBinder adapter;       //绑定的数据源
	private String defaultValues;       //默认值（初始值）
	private Object value;               //值
	private boolean required;           //是否必须字段
	private boolean readOnly;
	private boolean modified;           //值是否被改变
	private String tValue = null;// 存取控件值
	/**
	 * -1 means no cap; any value of 0 or more turns on truncation in setProperty.
	 */
	private int tValueNum = -1;// 最大长度
	private int i= 0;
	private int sum = 0;
 

	public UMPassword(Context context) {
		super(context);
		init(context);
	}

	public UMPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UMPassword(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setPadding(0, 0, 0, 0);
		this.setTransformationMethod(PasswordTransformationMethod.getInstance());
		getBackground().setAlpha(0);//输入框背景透明
		this.setSingleLine(true);//文本框不换行
		
		this.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	
	//ASCII字符计1，其他字符计2
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 1;
			} else {
				len += 2;
			}
		}
		return Math.round(len);
	}
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public void setup() {
		super.setup();
	}
	@Override
	public void setProperty(String key, String value) {
		if (key.equals("value")) {
			if (tValueNum >= 0) {
				if (calculateLength(value) > tValueNum) {
					double len = 0;
					int i;
					// Example with a cap of 5 and "abcd中文": after "abcd" the count is 4. The wide
					// character takes it to 6, one over the cap, so that character is dropped and
					// "abcd" is shown. With "abcdefg" the count reaches exactly 5, and "abcde" is
					// kept.
					for (i = 0; len < tValueNum; i++) {
						int tmp = (int) value.charAt(i);
						if (tmp > 0 && tmp < 127) {
							len += 1;
						} else {
							len += 2;
						}
					}
					if (len == (tValueNum + 1)) {
						easyText(value.substring(0, i - 1));
					} else {
						easyText(value.substring(0, i));
					}
				} else {
					easyText(value);
				}
			} else {
				easyText(value);
			}
		}else if(key.equals("disabled")){
			// Any value other than "disabled", ignoring case, enables the field.
			if (value.equalsIgnoreCase("disabled"))
			{
				this.setEnabled(false);
			}else
			this.setEnabled(true);			
	   }else if(key.equals("maxlength")){	
		   tValueNum = Integer.parseInt(value);
			// The number is parsed first, so a non-numeric length throws before the watcher is
			// added.
			this.addTextChangedListener(textWatcher);
	   }else if(key.equals("readonly")){
		   if(value.equalsIgnoreCase("true"))
		    UMEditText.setEditTextReadOnly(this, true);
		   else
			UMEditText.setEditTextReadOnly(this, false);
	     }else if(key.equals("placeholder")){
	    this.setHint(value);
		// Reapplied after setting the hint so the field keeps masking typed text.
		this.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
	     }else {
		    super.setProperty(key, value);
			}
	}
	
	   private void easyText(String value){
		setText(value);
		this.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	
	@Override
	public void setProperty(UMAttributeSet attrs) {
		if (attrs.containsKey("maxlength")) {
			// The key is popped so super does not handle it again.
			tValueNum = Integer.parseInt(new String(attrs.pop("maxlength")));
			this.addTextChangedListener(textWatcher);
		}
		super.setProperty(attrs);
	}

	@Override
	public void setEvent(String key, OnEventListener listener) {
		mControl.setEvent(key, listener);
	}
	
	@Override
	public String getProperty(String key) {
		return super.getProperty(key);
	}

}
