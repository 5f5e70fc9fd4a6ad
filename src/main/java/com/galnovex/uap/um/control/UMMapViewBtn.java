/*
 * A button that opens UMMapActivity with the address, city and coordinates it has collected.
 * Values come from setProperty or from locationDataParser; onClick adds the address and city
 * extras only when both are non-empty, and the coordinate extras likewise only as a pair. posy is
 * held in mPosX and posx in mPosY, and onClick swaps them back, so each extra keeps the name it
 * arrived under.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

import org.json.JSONException;
import org.json.JSONObject;

public class UMMapViewBtn extends UMButton implements  View.OnClickListener, UMControl {

	private Context mContext;
	private String mPosX;
	private String mPosY;
	private String mAddress;
	private String mCity;
	
	ThirdControl mControl = new ThirdControl(this);

	public UMMapViewBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		setOnClickListener(this);

	}

	public UMMapViewBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setOnClickListener(this);

	}
	
	public UMMapViewBtn(Context context) {
		super(context);
		this.mContext = context;
		
		setOnClickListener(this);
	}
	
	@Override
	public void setProperty(String propName, String propValue) {
		// The base button handles every property first; the names below are also kept for the map
		// intent.
		super.setProperty(propName, propValue);
		
		if(propName.equals("address")) {
			mAddress = propValue;
		} else if(propName.equals("city")) {
			mCity = propValue;
		} else if(propName.equals("posy")) {
			mPosX = propValue;
		} else if(propName.equals("posx")) {
			mPosY = propValue;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, UMMapActivity.class);
		// An address without a city, or the reverse, sends neither extra.
		if(mAddress != null && mAddress.length() >0 && mCity != null && mCity.length() > 0) {
			intent.putExtra("address", mAddress);
			intent.putExtra("city", mCity);
		}
		if(mPosX != null && mPosX.length() >0 && mPosY != null && mPosY.length() > 0) {
			intent.putExtra("posy", mPosX);
			intent.putExtra("posx", mPosY);
		}
		// The activity is started from the stored context, even when no extras were added.
		mContext.startActivity(intent);
	}
	/**
	 * 解析定位数据
	 * @param jsonText
	 */
	public void locationDataParser(String jsonText){
		// Null or empty text is ignored.
		if(jsonText != null && jsonText.length() >0){
			try {
				// Expects {"location":{address, city, posy, posx}}. A missing key stops parsing,
				// and all fields keep their previous values.
				JSONObject jsonObject = new JSONObject(jsonText);
				// Fields are assigned only after all four keys are read, so a partial object
				// changes nothing.
				JSONObject ob = jsonObject.getJSONObject("location");
				String address = ob.getString("address");
				String city = ob.getString("city");
				String posX = ob.getString("posy");
				String posY = ob.getString("posx");
				mAddress = address;
				mCity = city;
				mPosX = posX;
				mPosY = posY;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		super.setProperty(attrs);
	}

	@Override
	public void setEvent(String eventName, OnEventListener handler) {
		mControl.setEvent(eventName, handler);
	}

	@Override
	public void init() {
		mControl.init();
		
	}

	@Override
	public void setup() {
		mControl.setup();
	}

}
