/*
 * A CheckBox control whose checked state selects its background image and flows to a
 * UMCheckBoxBinder and an "onchange" event. The built-in check mark is replaced by a transparent
 * drawable, so the control's look comes from the check-on and check-off images set as its
 * background. A single checked-change listener, set at construction, swaps the image, passes the
 * state to an auto-collecting binder and fires "onchange" unless isInvokeOnChangeEvent is false,
 * which setProperty("checked") uses to stay silent. Keys that are not handled here go to a
 * ThirdControl delegate.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.BindInfo;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMCheckBoxBinder;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class UMCheckbox  extends  CheckBox implements UMControl ,IBindingAble{

	private Drawable mImageNormal=null,mImageSelected=null;
	
	public UMCheckbox(Context context) {
		super(context);
		initView();
		setFocusable(false);
		
	}

	private void initView(){

		updateDefaultStatus();
		setDefaultListener();
	}

	/**
	 * 设置默认的点击事件，主要为了实现点击改变背景的功能
	 */
	private void setDefaultListener(){
		// Calling setOnCheckedChangeListener again replaces this listener, which also drops the
		// image swapping, data collection and the onchange event.
		setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				updateCheckBoxStatus();
				// Pushes the new state as "true" or "false" to the binder on every change, whether
				// a user or code caused it.
				collectData(isChecked);

				// 通过 setProperty 设置选中状态时不触发 onchange 事件
				if (isInvokeOnChangeEvent) {
					mControl.onEvent("onchange", UMCheckbox.this, null);
				}
			}});

	}

	/**
	 * 设置默认的背景图片的状态
	 */
	private void updateDefaultStatus(){
		// A colour of 0 is fully transparent, which hides the standard check mark.
		ColorDrawable cd = new ColorDrawable(0);
		setButtonDrawable(cd);
	}

	private void updateCheckBoxStatus(){
		if(isChecked()){
			if(mImageSelected == null){
				updateDefaultStatus();
			}else{
				setBackgroundDrawable(mImageSelected);
			}
		}else {
			if(mImageNormal == null){
				updateDefaultStatus();
			}else{
				setBackgroundDrawable(mImageNormal);
			}
		}
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * 将CheckBox设置成只读的，也是防止用户修改其内容
	 * @param isReadOnly
	 */
	public void setUMCheckboxReadOnly( boolean isReadOnly)
	{
		// Read-only is done by disabling the view, so "readonly" and "disabled" share one state.
		setEnabled(!isReadOnly);
	}

	protected ThirdControl mControl=new ThirdControl(this);

	@Override
	public void setProperty(String key, String value) {
		if(key.equalsIgnoreCase("checked")){
			// The flag is lowered only around setChecked, so a programmatic change updates the
			// image and the binder without firing "onchange".
			isInvokeOnChangeEvent = false;
			// "checked" or "true" in any case checks the box; any other value unchecks it.
			super.setChecked(value.equalsIgnoreCase("checked") || value.equalsIgnoreCase("true") ? true : false);
			// setChecked fires the listener only when the state actually changes, so this call
			// makes sure the binder gets the value even when it stays the same.
			collectData(isChecked());
			isInvokeOnChangeEvent = true;
		}
		else if(key.equalsIgnoreCase("readonly")){
			setUMCheckboxReadOnly("true".equalsIgnoreCase(value));
		}
		else if(key.equalsIgnoreCase("disabled")){
			// Unlike "readonly", this key expects the value "disabled"; "true" leaves the control
			// enabled.
			setUMCheckboxReadOnly("disabled".equalsIgnoreCase(value));
		}else if(key.equalsIgnoreCase("check-on-image")){
			// The image is applied at once when it matches the current state.
			mImageSelected = new BitmapDrawable(BitmapUtil.getBitmap(value, getContext()));
			if(mImageSelected != null){
				updateCheckBoxStatus();
			}
		}else if(key.equalsIgnoreCase("check-off-image")){
			mImageNormal = new BitmapDrawable(BitmapUtil.getBitmap(value, getContext()));
			if(mImageNormal != null){
				updateCheckBoxStatus();
			}
		}
		else{

			mControl.setProperty(key, value);
		}
	}
	/**
	 * Public, so other code can also turn off "onchange" events for this control.
	 */
	public boolean isInvokeOnChangeEvent = true;

	private void collectData(boolean isCollect) {
		IBinder binder = getBinder();
		if (null != binder && binder.isAutoCollect()) {
			binder.dataCollect(isCollect+"");
		}
	}

	@Override
	public void setProperty(UMAttributeSet umas) {
		// With "bindfield", the binder is set up with the bind info, this control and the hosting
		// context as its data source before the remaining attributes go to mControl; the cast
		// requires that context to implement IUMContextAccessor.
		if(umas.containsKey("bindfield")) {
			IBinder binder = getBinder(true);
			binder.setBindInfo(new BindInfo(umas.get("bindfield")));
			binder.setControl(this);
			binder.setDataSource(((IUMContextAccessor)getContext()));
		}
		mControl.setProperty(umas);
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
	public String getProperty(String key) {
		if(key.equalsIgnoreCase("checked")){
			return isChecked()?"true":"false";
		}
		else if(key.equalsIgnoreCase("readonly")){
			// "readonly" and "disabled" both read the same enabled state, so they always report
			// the same value.
			return isEnabled()?"false":"true";
		}
		else if(key.equalsIgnoreCase("disabled")){
			return isEnabled()?"false":"true";
		}
		else if(key.equalsIgnoreCase("type")){
			return "checkbox";
		}else
			return mControl.getProperty(key);
	}

	@Override
	public IBinder getBinder(boolean notCreateWhenNull) {
		return mControl.getBinder(this, UMCheckBoxBinder.class, notCreateWhenNull);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMCheckBoxBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
