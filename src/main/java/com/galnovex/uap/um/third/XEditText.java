/*
 * Wraps an Android EditText as a single-line input control whose property, event and lifecycle
 * calls are forwarded to a shared ThirdControl helper. Two names are handled here: titleheight is
 * dropped on set, and value is read from the live text rather than from the helper, so a read
 * reflects what the user has typed.
 */
package com.galnovex.uap.um.third;

import android.content.Context;
import android.widget.EditText;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.base.UMThirdControl;

public class XEditText extends EditText implements UMEventListener,UMThirdControl {

	public XEditText(Context context) {
		super(context);
		// The field's null initializer runs after super returns, so the helper is created here in
		// the constructor body.
		mControl=new ThirdControl(this);
	}
	
	
	/**
     * 第三方基本控件的控制器
     */
    protected ThirdControl mControl=null;
	
    /**
     * 更新控件的属性对象
     */
    @Override
    public void setProperty(String sName,String sValue){
        /**
         *  重写 x:titleheight属性不更新
         */
        if(sName.equalsIgnoreCase("titleheight")){
            // Returning here means a titleheight value is never passed to the helper.
            return;
        }
        mControl.setProperty(sName, sValue);
    }
    
    /**
     * 更新控件的属性对象
     * @param attributes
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
    	// Called after the helper's init, so single-line mode is the setting left in place.
    	setSingleLine();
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
		// The match ignores case, so VALUE or Value also return the current text.
		if(sName.equalsIgnoreCase("value"))
        {
        	/*当获取属性值是value时，获取的值应该是文本值*/
        	return this.getText().toString();
        }
        return mControl.getProperty(sName);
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
