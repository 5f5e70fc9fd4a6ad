/*
 * Wraps a ScrollView as a container control. Each string property, attribute set, event and
 * lifecycle call is forwarded unchanged to a ThirdControl helper. Both constructors give the view
 * a transparent background, so whatever lies beneath shows through until a property sets another
 * colour. getProperty returns null for every name, and getAllProperty returns the helper's string
 * form.
 */
package com.galnovex.uap.um.third;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.base.UMThirdControl;

public class XScrollView extends ScrollView implements UMEventListener,UMThirdControl {

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The eight hex digits are read as ARGB, so an alpha of 00 makes the colour fully
		// transparent.
		setBackgroundColor(Color.parseColor("#00000000"));
	}
	
	public XScrollView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#00000000"));
    }
	
	/**
     * 第三方基本控件的控制器
     */
    protected ThirdControl mControl=new ThirdControl(this);
	
    /**
     * 更新控件的属性对象
     */
	@Override
    public void setProperty(String sName,String sValue){
		mControl.setProperty(sName, sValue);
	}
	
	/**
     * 更新控件的属性对象
     */
	@Override
    public void setProperty(UMAttributeSet attributes){
		mControl.setProperty(attributes);
	}
	
	/**
     * 更新控件的事件对象
     */
	@Override
	public void setEvent(String sName,OnEventListener event){
	    mControl.setEvent(sName, event);
	}

	@Override
	public void init(){
		mControl.init();
	}

	@Override
	public void setup(){
		mControl.setup();
	}
	
	/**
	 * 获得控件的属性对象
	 * @return
	 */
	@Override
	public String getProperty(String sName){
		return null;
	}
	
	/**
	 * 获取所有属性
	 * @return
	 */
	@Override
	public String getAllProperty(){
		return mControl.toString();
	}
}
