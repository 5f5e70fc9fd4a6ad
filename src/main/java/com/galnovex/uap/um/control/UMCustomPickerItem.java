/*
 * One column of a wheel picker: a UMViewWheelView, cyclic by default, filled from a JSON array of
 * strings through setData. setData chooses the starting row from selecteddata, or failing that
 * from the "value" property, and hands the current text to the binder. After each scroll settles,
 * the shown text is collected again and "onselectedchange" is raised through ThirdControl. A
 * "value" property set before setData is what lets it choose the starting row.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMCustomPickerItemBinder;
import com.galnovex.uap.um.control.wheeldate.NumericWheelAdapter;
import com.galnovex.uap.um.control.wheeldate.OnWheelScrollListener;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UMCustomPickerItem extends LinearLayout implements UMControl,IBindingAble{
	
	UMViewWheelView pickerItem = null;
	private Context mContext = null;
	/**
	 * Built at field initialisation, before the constructor body, so it is ready for every
	 * forwarded call.
	 */
	private ThirdControl mControl = new ThirdControl(this);
	
	private ArrayList<String> list = null;
	private String datasource;
	/**
	 * Empty by default, so setData only falls back to it once a "value" property is set.
	 */
	private String value = "";
	private String selecteddata;
	public UMCustomPickerItem(Context context) {
		super(context);
		mContext = context;
		initPicker();
	}
	
	
	public void initPicker() {
		pickerItem = new UMViewWheelView(mContext);
		pickerItem.setCyclic(true);
		String fontsize = "14";
		int size = UMAttributeHelper.getSize(fontsize);
		// The wheel's text size comes from the fixed size string "14" through
		// UMAttributeHelper.getSize.
		pickerItem.TEXT_SIZE = size;
		pickerItem.setCurrentItem(0);
		pickerItem.addScrollingListener(wheelListener);
		this.addView(
				pickerItem,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}
	
	OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
	
		@Override
		public void onScrollingStarted(UMViewWheelView wheel) {
			
		}
		
		@Override
		public void onScrollingFinished(UMViewWheelView wheel) {

			// Reads the label at the row where the wheel stopped.
			String currentText = wheel.getAdapter().getItem(
					wheel.getCurrentItem());
			collectData(currentText);
			mControl.onEvent("onselectedchange", wheel, null);
		}
	};

	
	private void collectData(String currentText) {
		IBinder binder = getBinder();
		// Data is pushed only when a binder exists and has auto-collect turned on.
		if(binder!=null &&binder.isAutoCollect()){
			binder.dataCollect(currentText+"");
		}
		
	}


	@Override
	public void init() {
	}

	@Override
	public void setup() {
		
	}

	@Override
	public void setProperty(String attrName, String attrValue) {
		// The datasource string is only stored, and callers read it back with getDatasource.
		if(attrName.equalsIgnoreCase("datasource")){
			datasource = attrValue;
		}else if(attrName.equalsIgnoreCase("value")){
			value = attrValue;
		}else if(attrName.equalsIgnoreCase("iscyclic")){
			// The wheel is created in the constructor, so this works whenever the property
			// arrives.
			pickerItem.setCyclic(Boolean.parseBoolean(attrValue));
		}else{
			mControl.setProperty(attrName, attrValue);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attribute) {
		mControl.setProperty(attribute);
		
	}

	@Override
	public String getProperty(String attrName) {
		return null;
	}

	@Override
	public void setEvent(String watchName, OnEventListener onEvent) {
		mControl.setEvent(watchName, onEvent);
	}
	
	public void setData(JSONArray jsArr, String selecteddata) {
		list = new ArrayList<String>();
		//当pickitem列的数据量为1时候，设置不循环滚动
		if (jsArr.length() == 1) {
			pickerItem.setCyclic(false);
		}
		for (int i = 0; i < jsArr.length(); i++) {
			try {
				// An element that getString rejects is skipped after its stack trace is printed.
				list.add(jsArr.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 设置这一列的dataSource
		pickerItem.setAdapter(new NumericWheelAdapter(list));
		// For example, with ["A","B","C"], selecteddata "B" gives row 1; with selecteddata empty
		// and value "C" it gives row 2; with no match the current row stays.
		if (!"".equals(selecteddata) && selecteddata != null) {
			// 设置selecteddata
			if(list.contains(selecteddata)){
				pickerItem.setCurrentItem(list.indexOf(selecteddata));
			}
		}else if(!"".equals(value)){
			if(list.contains(value)){
				pickerItem.setCurrentItem(list.indexOf(value));
			}
		}
		// An empty list has no current item to collect.
		if(pickerItem.getAdapter().getCount()>0){
			collectData(pickerItem.getAdapter().getItem(pickerItem.getCurrentItem()));
		}
	}

	public String getDatasource() {
		return datasource;
	}

	public UMViewWheelView getPickerItem() {
		return pickerItem;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public IBinder getBinder(boolean createNew) {
		return mControl.getBinder(this, UMCustomPickerItemBinder.class,createNew);
	}


	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMCustomPickerItemBinder.class);
	}


	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
		
	}
}
