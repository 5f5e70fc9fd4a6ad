/*
 * Builds a row or column with an optional icon and an optional title, described by a JSON object
 * passed to initData. initData copies each key that is present into fields and then always calls
 * initView. initView throws away the old children, makes fresh views, colours them and arranges
 * them by titlePosition. Fields keep their values between calls, so a key missing from a later
 * JSON keeps its earlier value.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteTextImageView  extends LinearLayout {

	private String title;
	private String titleColor;
	private String icon;
	private String iconColor;
	private String callback;
	/**
	 * 0默认字号 1小字号 2大字号
	 */
	private int fontType;
	/**
	 * 0横向，icon在前，1横向，icon在后，2竖直，icon在前，3竖直，icon在后
	 */
	private int titlePosition = 1;
	private ImageView ivIcon;
	private TextView tvTitle;
	/**
	 * Zero means no theme tint, so a colour whose int value is 0 can never act as the tint.
	 * setThemeColor only shows on the next initData call.
	 */
	private int tintColor = 0;
	

	public RemoteTextImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RemoteTextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteTextImageView(Context context) {
		super(context);
	}

	/**
	 * If getInt cannot read a key as a number, the keys after it are skipped, but the finally
	 * block still rebuilds the view from what was read so far.
	 */
	public void initData(JSONObject jObj){
		try {
			if(jObj.has("title")){
				title = jObj.getString("title");
			}
			if(jObj.has("titleColor")){
				titleColor = jObj.getString("titleColor");
			}
			if(jObj.has("icon")){
				icon = jObj.getString("icon");
			}
			if(jObj.has("iconColor")){
				iconColor = jObj.getString("iconColor");
			}
			if(jObj.has("callback")){
				callback = jObj.getString("callback");
			}
			if(jObj.has("fontType")){
				fontType = jObj.getInt("fontType");
			}
			if(jObj.has("titlePosition")){
				titlePosition = jObj.getInt("titlePosition");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}finally {
			initView();
		}
	}
	
	public void setThemeColor(int color) {
		tintColor = color;
	}
	
	private void initView(){
		// Children from an earlier call are removed so that repeated initData calls do not stack
		// views.
		removeAllViews();
		setGravity(Gravity.CENTER);
		if(!TextUtils.isEmpty(icon)){
			ivIcon = new ImageView(getContext());
			
			LinearLayout.LayoutParams params = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dimen_20), getResources().getDimensionPixelOffset(R.dimen.dimen_20));
			ivIcon.setLayoutParams(params);
			ImageLoaderUtil.displaySimpleImage(getContext(), icon, ivIcon);
			ivIcon.setId(R.id.base_nav_remote_icon);
			if(tintColor != 0){
				ivIcon.setColorFilter(tintColor);
			}
			// This runs after the tint, so an explicit iconColor overrides the theme color;
			// likewise titleColor below. A colour that cannot be read keeps the tint.
			if(!TextUtils.isEmpty(iconColor)){
				try {
					ivIcon.setColorFilter(Color.parseColor(iconColor));
				} catch (IllegalArgumentException e) {
				}
			}
		}
		if(!TextUtils.isEmpty(title)){
			tvTitle = new TextView(getContext());
			tvTitle.setText(title);
			// The base size is read in pixels from font_17 and set in pixels, so small and large
			// fontType change it by 4 px. Any other fontType keeps the base size.
			int fontSize = getResources().getDimensionPixelSize(R.dimen.font_17);
			if(fontType == 1){
				fontSize -=4; 
			} else if(fontType == 2){
				fontSize += 4;
			}
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			if(tintColor != 0){
				tvTitle.setTextColor(tintColor);
			}
			if(!TextUtils.isEmpty(titleColor)){
				try {
					tvTitle.setTextColor(Color.parseColor(titleColor));
				} catch (IllegalArgumentException e) {
				}
			}
			tvTitle.setId(R.id.base_nav_remote_text);
		}
		// Any titlePosition other than 0, 2 or 3, including the default 1, puts the title before
		// the icon in a row.
		if(!TextUtils.isEmpty(icon) && !TextUtils.isEmpty(title)){
			if(titlePosition == 0){
				setOrientation(LinearLayout.HORIZONTAL);
				addView(ivIcon);
				addView(tvTitle);
			}else if (titlePosition == 2) {
				setOrientation(LinearLayout.VERTICAL);
				addView(ivIcon);
				addView(tvTitle);
			}else if (titlePosition == 3) {
				setOrientation(LinearLayout.VERTICAL);
				addView(tvTitle);
				addView(ivIcon);
				
			}else{
				setOrientation(LinearLayout.HORIZONTAL);
				addView(tvTitle);
				addView(ivIcon);
			}
		} else {
			// With only one view shown, the orientation stays as it was last set.
			if(!TextUtils.isEmpty(icon)){
				addView(ivIcon);
			}
			if(!TextUtils.isEmpty(title)){
				addView(tvTitle);
			}
		}
	}
	
}
