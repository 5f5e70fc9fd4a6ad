/*
 * Wraps an Android ImageView so that name/value properties can configure it, handing most of the
 * work to a ThirdControl helper. Only scaletype is handled locally, by mapping its text onto a
 * ScaleType. Every other property, attribute set, event and lifecycle call goes straight to the
 * helper. getProperty returns null for every name, and getAllProperty returns the helper's string
 * form.
 */
package com.galnovex.uap.um.third;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;

public class XImageView extends ImageView implements UMThirdControl {

	public XImageView(Context context) {
		super(context);
	}
	
	/**
     * 第三方基本控件的控制器
     */
    protected ThirdControl mControl=new ThirdControl(this);
	
    /**
     * 更新控件的属性对象
     */
    @SuppressLint("DefaultLocale")
	@Override
    public void setProperty(String sName,String sValue){
    	// scaletype is applied to the view directly and never reaches the helper.
    	if(sName.equalsIgnoreCase("scaletype")){
			ScaleType scaletype = null;
	    	if(sValue.equalsIgnoreCase("fitCenter")){
	    		scaletype = ScaleType.FIT_CENTER;
	    	}else if(sValue.equalsIgnoreCase("fitXY")){
	    		scaletype = ScaleType.FIT_XY;
	    	}else{
	    		// Any other text falls back to CENTER, including an empty value or a spelling such
	    		// as centerCrop.
	    		scaletype = ScaleType.CENTER;
	    	}
	    	setScaleType(scaletype);
		}else{
			mControl.setProperty(sName, sValue);
		}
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
     * @param sName
     * @param event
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
