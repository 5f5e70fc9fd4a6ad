/*
 * A vertical LinearLayout that shows one circle-menu entry as a 45dp icon above a wrap-content
 * title. It implements UMControl by handling the title and icon keys itself and passing every
 * other property, lifecycle call and event to a ThirdControl built around this view. A click
 * listener is only stored here, so it runs when another class calls runSelfOnClick, as
 * CircleMenuBase.onItemClick does for the tapped position.
 */
package com.galnovex.uap.um.control.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

/**
 *
 * 该类是每个圆形所呈现出来的样式
 */
@SuppressLint("ViewConstructor")
public class CircleImageView extends LinearLayout implements UMControl {
	private static final String DEFAULT_WIDTH = "45dp";
	private static final String DEFAULT_HEIGHT = "45dp";
	private static final String ICON = "icon";
	private static final String TITLE = "title";
	private float angle = 0;
	private int position = 0;
	private String name;
	private ImageView mIcon = null;
	private TextView mTitle = null;
	/**
	 * Created during field initialisation, before the constructor body runs, so it exists for
	 * every delegating call below.
	 */
	private ThirdControl mControl = new ThirdControl(this);
	public float getAngle() {
		return angle;
	}
	public void setAngle(float angle) {
		this.angle = angle;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public CircleImageView(Context context){
		super(context);
		initViews(context);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
		// mTitle is created in initViews, which the constructor calls, so setName can be used as
		// soon as the object exists.
		mTitle.setText(this.name);
	}
	private void initViews(Context context){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		mIcon = new ImageView(context);
		mTitle = new TextView(context);
		addView(mIcon, new LayoutParams(UMAttributeHelper.getSize(DEFAULT_WIDTH), UMAttributeHelper.getSize(DEFAULT_HEIGHT)));
		addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
	public void setProperty(String name, String value) {
		if(name.equalsIgnoreCase(TITLE)) {
			setName(value);
		}else if(name.equalsIgnoreCase(ICON)){
			// The icon value is handed to BitmapUtil.loadIdImage. getProperty has no icon branch,
			// so reading icon back goes to mControl.
			mIcon.setImageBitmap(BitmapUtil.loadIdImage(value,getContext()));
		}else{
			mControl.setProperty(name, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet properties) {
		if(properties.containsKey(TITLE)) {
			this.setProperty(TITLE, properties.pop(TITLE));
		}
		if(properties.containsKey(ICON)) {
			this.setProperty(ICON, properties.pop(ICON));
		}
		// setProperty(String, String) has no color branch, so this call reaches
		// mControl.setProperty(name, value) before the remaining set is passed on.
		if(properties.containsKey("color")) {
			this.setProperty("color", properties.pop("color"));
		}
		mControl.setProperty(properties);
	}


	@Override
	public String getProperty(String name) {
		if(name.equalsIgnoreCase(TITLE)){
			return getName();
		}else {
			return mControl.getProperty(name);
		}
	}

	@Override
	public void setEvent(String type, OnEventListener eListener) {
		mControl.setEvent(type, eListener);
	}
	private OnClickListener selfOnClick = null;
	public void runSelfOnClick() {
		if(selfOnClick != null){
			selfOnClick.onClick(this);
		}
	}
	@Override
	public void setOnClickListener(OnClickListener l) {
		selfOnClick = l;
	}
	@Override
	public String getAllProperty() {
		return mControl.toString()  ;
	}
}
