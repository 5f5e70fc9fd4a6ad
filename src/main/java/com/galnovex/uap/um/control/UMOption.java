/*
 * A text view used as an option item that carries its own label text, a value, a selected flag and
 * an enabled flag. setProperty handles content, selected and enabled itself and passes every other
 * key to a ThirdControl helper. The same helper serves init, setup, events, getProperty and
 * getAllProperty, so the flags set here are not reported by getProperty.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

public class UMOption extends UMTextView implements  UMControl {
	private String text;
	private boolean isSelected = false;//是否被选择
	private String mValue = null;
	private boolean isEnable = true;
	
	public String getMValue() {
		return mValue;
	}

	public void setMValue(String mValue) {
		this.mValue = mValue;
	}

	public boolean getIsSelected() {
		return isSelected;
	}
	
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean getIsEnable() {
		return isEnable;
	}
	
	/**
	 * The helper wraps this view and holds the attributes that getProperty reads.
	 */
	protected ThirdControl mControl = new ThirdControl(this);
	
	/**
	 * Stores the text without displaying it; setUMLabelText does both.
	 */
	public UMOption(Context context, String text) {
		super(context);
		this.text = text;
	}
	
	public UMOption(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UMOption(Context context) {
		super(context);
	}

	public void setUMLabelTextColor(int textColor) {
		this.setTextColor(textColor);
	}

	public void setUMLabelText(String text) {
		this.text = text;
		super.setText(text);
	}
	
	/**   
	* Title: getUMLabelText   
	* Description: 获得文本的内容字符串
	* @return 文本内容  
	*/  
	public String getUMLabelText() {
		return this.text;
	}
	
	/**   
	* Title: setUMLabelTextSize   
	* Description: 设置文本的字体的大小
	* @param textSize   
	*/  
	public void setUMLabelTextSize(float textSize) {
		this.setTextSize(textSize);
	}

	/**   
	* Title: setUMLabelAlignment   
	* Description: 设置文本的对齐方式
	* @param alignment   
	*/  
	public void setUMLabelAlignment(Alignment alignment) {
		// Alignments map to gravity only; the enum's numeric values are not used here.
		switch (alignment) {
			case Alignment_Left:
				this.setGravity(Gravity.LEFT);
				break;
			case Alignment_Right:
				this.setGravity(Gravity.RIGHT);
				break;
			case Alignment_Center:
				this.setGravity(Gravity.CENTER);
				break;
		}
	}
	
	/**   
	* Title: setUMLabelFont   
	* Description: 设置文本的字体
	* @param typeface   
	*/  
	public void setUMLabelFont(Typeface typeface) {
		this.setTypeface(typeface);
	}
	
	@Override
	public void setEvent(String key, OnEventListener listener) {
		mControl.setEvent(key, listener);
	}

	@Override
	public void init() {
		mControl.init();
	}
	
	@Override
	public void setup() {
		mControl.setup();
	}
	
	@Override
	public void setProperty(String key, String value) {
		if (key.equals("content")) {
			// Only the stored text changes; the visible text stays as it was.
			this.text = value;
		}else if(key.equals("selected")) {
			// Only "selected" sets the flag, and nothing here clears it apart from setIsSelected.
			if(value.equals("selected")) {
				isSelected = true;
			}
		}else if(key.equalsIgnoreCase("enabled")){
			// Only "false" clears the flag; any other value leaves it as it was.
			if(value.equals("false")) {
				isEnable = false;
			}
		}
		else {
			mControl.setProperty(key, value);
		}
	}


	@Override
	public void setProperty(UMAttributeSet attrs) {
		// value and color are popped before delegation, so the helper never sees them. An invalid
		// color makes Color.parseColor throw.
		if (attrs.containsKey("value")) {
			mValue = new String(attrs.pop("value"));
		}
		if(attrs.containsKey("color")) {
			this.setTextColor(Color.parseColor(new String(attrs.pop("color"))));
		}
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String key) {
		return mControl.getAttributes().get(key);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
	
	public enum Alignment {
		Alignment_Left(0),
		Alignment_Right(1),
		Alignment_Center(2);
		
		private int value;

		public int getValue() {
			return value;
		}

		private Alignment(int value) {
			this.value = value;
		}
	}

}
