/*
 * Wraps a TextView as a label control and passes its properties, events and lifecycle calls to a
 * ThirdControl helper. The type property is handled here. It switches the view between single-line
 * and multi-line display, and it is still recorded in the helper's attribute set, so
 * getAllProperty keeps reporting it. getProperty returns null for every name.
 */
package com.galnovex.uap.um.third;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.base.UMThirdControl;

/**
 * label控件的第三方处理
 */
public class XLabel extends TextView implements UMEventListener,UMThirdControl {

	public XLabel(Context context) {
		super(context);
	}
	
	public XLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
	}
	
	/**
     * 第三方基本控件的控制器
     */
    protected ThirdControl mControl=new ThirdControl(this);
	
    /**
     * 更新控件的属性对象
     * @param sName
     * @param sValue
     */
	@Override
	public void setProperty(String sName,String sValue){
		if(sName.equalsIgnoreCase("type")){
	    	// Only multiline, in any case, allows wrapping; any other value, including empty,
	    	// forces one line.
	    	if(sValue.equalsIgnoreCase("multiline")){
	    		this.setSingleLine(false);
	    	}else{
	    		this.setSingleLine(true);
	    	}
	    	// The value is added straight to the helper's attributes instead of going through its
	    	// setProperty.
	    	mControl.getAttributes().add(sName, sValue);
	    }else
		{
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
