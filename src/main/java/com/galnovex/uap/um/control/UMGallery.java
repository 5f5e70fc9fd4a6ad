/*
 * Builds an image gallery control as a FrameLayout with MyGallery filling it and two 50-unit,
 * semi-transparent strips laid over its left and right edges. Each strip holds an arrow that steps
 * the selection back or forward. Properties that shape the images go to UMGalleryAdapter and
 * MyGallery, and all other properties go to the ThirdControl in mControl. An item click stores the
 * index and fires "onitemclick" with the index and the adapter's item for that index. initView
 * must run before any property or event call, because those calls use the views and adapter it
 * creates.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.gallery.UMGalleryAdapter;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class UMGallery extends FrameLayout implements UMControl {
	private  String BTNISGONE="navArrowDisplay";
	private MyGallery mGallery;
	private ImageView leftBtn;
	private ImageView rightBtn;
	private UMGalleryAdapter mAdapter;
	protected ThirdControl mControl = new ThirdControl(this);

	private int nowSelectIndex;

	private FrameLayout.LayoutParams galleryParams;
	private FrameLayout.LayoutParams leftParams;
	private FrameLayout.LayoutParams rightParams;

	private LinearLayout leftLayout;
	private LinearLayout rightLayout;

	private int itemindex = 0;

	public UMGallery(Context context) {
		super(context);
		initView(context);
	}

	public UMGallery(Context context, AttributeSet attrs) {
		// This constructor does not call initView, so the gallery, arrows and adapter stay null
		// until initView is called.
		super(context, attrs);
	}

	public void initView(Context context) {
		mGallery = new MyGallery(context);
		leftBtn = new ImageView(context);
		rightBtn = new ImageView(context);
		galleryParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		leftParams = new FrameLayout.LayoutParams(
				UMAttributeHelper.getSize("50"),
				LayoutParams.FILL_PARENT);
		rightParams = new FrameLayout.LayoutParams(
				UMAttributeHelper.getSize("50"),
				LayoutParams.FILL_PARENT);
		// 19 is Gravity.LEFT | CENTER_VERTICAL (3 + 16), and 21 is Gravity.RIGHT | CENTER_VERTICAL
		// (5 + 16).
		leftParams.gravity = 19;
		rightParams.gravity = 21;
		
		leftLayout=new LinearLayout(context);
		rightLayout=new LinearLayout(context);
		leftLayout.setGravity(Gravity.CENTER);
		rightLayout.setGravity(Gravity.CENTER);
		leftLayout.addView(leftBtn, new FrameLayout.LayoutParams(
					UMAttributeHelper.getSize("24"), UMAttributeHelper.getSize("24")));
		rightLayout.addView(rightBtn, new FrameLayout.LayoutParams(
					UMAttributeHelper.getSize("24"), UMAttributeHelper.getSize("24")));
		// A single GradientDrawable with alpha 175 backs both strips, so a change to it shows on
		// both.
		GradientDrawable gw = new GradientDrawable ();
		gw.setAlpha(175);
		leftLayout.setBackgroundDrawable(gw);
		rightLayout.setBackgroundDrawable(gw);
		this.addView(mGallery, galleryParams);
		this.addView(leftLayout, leftParams);
		this.addView(rightLayout, rightParams);
		
		leftBtn.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("","galleary_left.png"));
		rightBtn.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("","galleary_right.png"));
		leftBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rightBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mAdapter = new UMGalleryAdapter(context);
		// Listeners are attached last, after the gallery and strips exist.
		this.setChange();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void setChange() {
		this.mGallery
				.setOnItemClickListener(new MyGallery.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int index) {
						nowSelectIndex = index;
						UMEventArgs arg = new UMEventArgs(
								(UMActivity) getContext());
						// Each click builds a fresh UMEventArgs, and the context must be a
						// UMActivity.
						arg.put("itemindex",
								nowSelectIndex);
						arg.put("item",
								mAdapter.getItem(index));
						mControl.onEvent("onitemclick",
								UMGallery.this, arg);
						Log.e("gallery ", "nowSelectIndex " + nowSelectIndex);
					}
				});
		this.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGallery.selectPrev();
			}
		});
		this.rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGallery.selectNext();
			}
		});

	}

	@Override
	public void init() {
		this.mControl.init();
	}

	@Override
	public void setup() {
		this.mControl.setup();
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("datasource")) {
			mAdapter.setDataSource(value);
			// The adapter is set again after each datasource change so the gallery reloads.
			mGallery.setAdapter(mAdapter);
		} else if (name.equalsIgnoreCase("spacing")) {
			mGallery.setSpacing(UMAttributeHelper.getSize(value));
		} else if (name.equalsIgnoreCase("itemwidth")) {
			// Only itemwidth forces notifyDataSetChanged; itemheight and scaletype apply when
			// views are next built.
			mAdapter.setItemWidth(value);
			mAdapter.notifyDataSetChanged();
		} else if (name.equalsIgnoreCase("itemheight")) {
			mAdapter.setItemHeight(value);
		} else if (name.equalsIgnoreCase("scaletype")) {
			mAdapter.setScaletype(value);
		} else if (name.equalsIgnoreCase("itemindex")) {
			try {
				// If parsing fails, a toast shows the raw value and itemindex keeps its old
				// number.
				itemindex = Integer.parseInt(value);
				mGallery.selectedItemIndex = itemindex;
				mGallery.selectIndex();
			} catch (Exception e) {
				Toast.makeText(getContext(), "无效的itemindex ：" + value, Toast.LENGTH_SHORT).show();
			}
		} else if (name.equalsIgnoreCase(BTNISGONE)) {
			// Only "false", in any case, hides the arrows; any other value shows them.
			if (value.equalsIgnoreCase("false")) {
				leftLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.GONE);
			}
			else
			{
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
			}
			// The value is still forwarded so mControl can report it back through getProperty.
			this.mControl.setProperty(name, value);
		} else {
			this.mControl.setProperty(name, value);
		}
	}
	
	@Override
	public void setProperty(UMAttributeSet attrSet) {
		if (attrSet.containsKey("spacing")) {
			mGallery.setSpacing(UMAttributeHelper
					.getSize(attrSet
							.get("spacing")));
		}

		if (attrSet.containsKey("itemwidth")) {
			// get, not pop, is used throughout, so mControl.setProperty at the end still receives
			// every key.
			mAdapter.setItemWidth(attrSet
					.get("itemwidth"));
			mAdapter.notifyDataSetChanged();
		}
		if (attrSet.containsKey("datasource")) {
			mAdapter.setDataSource(attrSet
					.get("datasource"));
			mGallery.setAdapter(mAdapter);
		}

		if (attrSet.containsKey("itemheight")) {
			mAdapter.setItemHeight(attrSet
					.get("itemheight"));
		}

		if (attrSet.containsKey("scaletype")) {
			mAdapter.setScaletype(attrSet
					.get("scaletype"));
		}

		// itemindex is handled after datasource, so the adapter is in place before the index is
		// selected.
		if (attrSet.containsKey("itemindex")) {
			try {
				itemindex = Integer.parseInt(attrSet
						.get("itemindex"));
				mGallery.selectedItemIndex = itemindex;
				mGallery.selectIndex();
			} catch (Exception e) {
				Toast.makeText(getContext(), "无效的itemindex ：" + attrSet.get("itemindex"), Toast.LENGTH_SHORT).show();
			}
		}
		
		if (attrSet.containsKey(BTNISGONE)) {
			if (attrSet.get(BTNISGONE).equalsIgnoreCase("false")) {
				leftLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.GONE);
			}
			else
			{
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
			}
		}
		this.mControl.setProperty(attrSet);
	}

	@Override
	public String getProperty(String key) {
		// Reads always come from mControl; gallery-specific values are not tracked separately
		// here.
		return this.mControl.getProperty(key);
	}

	@Override
	public String getAllProperty() {
		// Returns mControl's string form.
		return this.mControl.toString();
	}

	@Override
	public void setEvent(String event_name, OnEventListener listener) {
		this.mControl.setEvent(event_name, listener);
	}

}
