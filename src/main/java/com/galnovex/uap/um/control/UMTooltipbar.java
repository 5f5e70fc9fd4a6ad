/*
 * Shows one text at a time from a list loaded from JSON and moves on to the next entry with an
 * animation on each click. setFromSource fills the list and resets the position, listGet shows the
 * current entry and advances, and animationFor plays a three-second fade-in or grow-from-centre
 * effect. Other properties, events and the binder go to ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMTooltipbarBinder;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMTooltipbar extends UMTextView implements UMControl ,IBindingAble{

	private AnimationSet mset = null;

	private Animation mscale = null;
	
	/**
	 * Position of the next entry to show; kept between 0 and list.size() - 1.
	 */
	private int index=0;

	protected ThirdControl mControl = new ThirdControl(this);


	/**
	 * Each tooltip bar has its own list; setFromSource replaces its contents.
	 */
	public List<String> list = new ArrayList<String>();

	public UMTooltipbar(Context context) {
		// Only this constructor centres the text and installs the click handler.
		super(context);
		setGravity(Gravity.CENTER);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listGet();
				animationFor();
			}
		});
	}

	public UMTooltipbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UMTooltipbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void listGet() {
		// With an empty list a click leaves the text unchanged.
		if(list.size()==0){
			return;
		}
		String listGet = list.get(index);
		setText(listGet);
		index++;
		// Wraps around: with three entries successive clicks show entries 0, 1, 2, then 0 again.
		if(index==list.size()){
			index=0;
		}
	}

	public void animationFor() {
		int ran=new Random().nextInt();
		// Reduces the random int to 0..9, so odd and even results are equally likely.
		ran= Math.abs(ran%10);
		if (ran == 1 || ran== 3 ||ran== 5  ||ran== 7  ||ran== 9) {
			mset = new AnimationSet(true);
			AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setDuration(3000);
			mset.addAnimation(aa);
			startAnimation(mset);
		} else {
			// Grows from zero to full size about the view's centre (0.5, 0.5 relative to itself).
			mscale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mscale.setDuration(3000);
			startAnimation(mscale);
		}

	}

	/**
	 * Expects JSON such as {"select":[{"value":"a"},{"value":"b"}]}. The list and position are
	 * cleared first, so a missing "select" array leaves the list empty.
	 */
	public void setFromSource(String name) {
		list.clear();
		index=0;
		try {
			JSONObject node = new JSONObject(name);
			JSONArray selects = node.optJSONArray("select");
			if(selects!=null){
				for (int i=0;i<selects.length();i++) {
					// An element without "value" throws JSONException; entries added before it
					// stay in the list.
					JSONObject obj = (JSONObject) selects.opt(i);
					String sNode = obj.getString("value");
					list.add(sNode);
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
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
	public void setEvent(String event, OnEventListener cb) {
		mControl.setEvent(event, cb);
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		// "value" sets the text directly without touching the list or its position.
		if (propertyName.equals("value")) {
			setText(propertyValue);
		}else if (propertyName.equalsIgnoreCase("dataSource")) {
			setFromSource(propertyValue);
		} else if (propertyName.equals("disabled")) {
			if (propertyValue.equals("disabled")) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		}else {
			mControl.setProperty(propertyName, propertyValue);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attributes) {
		mControl.setProperty(attributes);

	}

	@Override
	public String getProperty(String name) {
		// Reads from the attributes held by ThirdControl, not from the view's current text.
		UMAttributeSet attrs = mControl.getAttributes();
		return attrs.pop(name);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public IBinder getBinder(boolean isCreatNew) {
		return mControl.getBinder(this, UMTooltipbarBinder.class, isCreatNew);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMTooltipbarBinder.class);
	}

	@Override
	public void setBinder(IBinder iBinder) {
		mControl.setBinder(iBinder);
	}
}
