/*
 * Wraps an EditText as a multi-line text area whose properties, events and setup are delegated to
 * a ThirdControl helper. Unlike the single-line input wrapper, init turns line wrapping on and
 * pins the text to the top-left corner. getProperty returns null for every name, so the typed text
 * is not exposed through it.
 */
package com.galnovex.uap.um.third;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.base.UMThirdControl;

public class XTextArea extends EditText implements UMEventListener,UMThirdControl {

	public XTextArea(Context context) {
		super(context);
	}
	
	public XTextArea(Context context,AttributeSet attrs) {
		super(context,attrs);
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
    	// Runs after the helper's init, so these layout settings are the ones left in place.
    	setSingleLine(false);
    	this.setGravity(Gravity.TOP|Gravity.LEFT);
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
