/*
 * A 300dp square FrameLayout that stacks a CircleLayout of CircleImageView items under a centred
 * header holding two 104dp images, and sends item clicks back to the matching item. Items arrive
 * either one at a time through addView(View) or all at once from a JSON array in initValueView.
 * Both paths append to the items list in the same order as the children they add to the circle.
 * Subclasses set the header image, the header's click listener, the background and the circle's
 * angles through the protected setters.
 */
package com.galnovex.uap.um.control.circle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *该类是整个圆形菜单的管理类
 */
public abstract class CircleMenuBase extends FrameLayout implements CircleLayout.OnItemClickListener, CircleLayout.OnItemSelectedListener {
	private CircleLayout mCircleLayout;
	private ImageView mHeadImage = null;
	private List<CircleImageView> items= new ArrayList<CircleImageView>();
	private Context context;
	public CircleMenuBase(Activity context) {
		super(context);
		// context must be stored before initview, because getHeadview builds its views from this
		// field.
		this.context=context;
		initview(null,context);
	}

	public CircleMenuBase(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initview(attrs,context);
	}
	public CircleMenuBase(Activity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initview(attrs,context);
	}
	
	@Override
	public void addView(View child) {
		if(child instanceof CircleImageView){
			items.add((CircleImageView)child);
			mCircleLayout.addView(child, UMAttributeHelper.getSize("45dp"), UMAttributeHelper.getSize("45dp"));
		}
	}

	private void initview(AttributeSet attrs,Activity context){
		FrameLayout.LayoutParams constlp = new FrameLayout.LayoutParams(getSize("300dp",0), getSize("300dp",0));
		this.setLayoutParams(constlp);

		mCircleLayout = new CircleLayout(context);
		this.addView(mCircleLayout, constlp);
		FrameLayout.LayoutParams imagelp = new FrameLayout.LayoutParams(getSize("300dp",0),getSize("300dp",0));

		RelativeLayout mHead = getHeadview();

		// Added after the circle so it is drawn on top. The RelativeLayout's centre gravity places
		// the 104dp images in the middle of the 300dp square.
		this.addView(mHead, imagelp);
		mCircleLayout.setOnItemSelectedListener(this);
		mCircleLayout.setOnItemClickListener(this);
		
	}
	
	private RelativeLayout getHeadview(){
		RelativeLayout mHead = new RelativeLayout(context);
		mHead.setGravity(Gravity.CENTER);
		mHeadImage = new ImageView(context);
		ImageView mStarImage = new ImageView(context);
		mHead.addView(mHeadImage, new RelativeLayout.LayoutParams(getSize("104dp",0), getSize("104dp",0)));
		mHead.addView(mStarImage, new RelativeLayout.LayoutParams(getSize("104dp",0), getSize("104dp",0)));
		return  mHead;
	}
	private int getSize(String size,int windowWidth) {
		return UMAttributeHelper.getSize(size,windowWidth);
	}

	@Override
	public void onItemClick(View view, int position, long id, String data) {
		// Positions outside items are ignored. items holds the views passed through addView(View)
		// and those built by initValueView.
		if (position >= 0 && position < items.size()) {
			CircleImageView item= items.get(position);
			if (item!=null){
				item.runSelfOnClick();
			}
		}
	}
	//该方法负责把json数据拼出来
	protected void initValueView(String menuJsons)  throws JSONException {
		mCircleLayout.removeAllViews();
		items.clear();
		JSONArray menuJsosnArray = new JSONArray(menuJsons);
		for (int i = 0; i < menuJsosnArray.length(); i++) {
			JSONObject menuobj = menuJsosnArray.optJSONObject(i);
			if (menuobj == null) {
				continue;
			}

			// id and icon are read with getInt and getString, so an object missing either throws
			// JSONException and leaves the items built so far in place. title and onclick default
			// to empty strings. For [{id:1,icon:a}, 5, {id:2,icon:b}], the 5 is skipped and items
			// holds two entries, at positions 0 and 1.
			CircleImageView item = (CircleImageView) ThirdControl.createControl(new CircleImageView(this.context), menuJsosnArray.getJSONObject(i).getInt("id"), new String[]{"icon",menuJsosnArray.getJSONObject(i).getString("icon"),"title", menuobj.optString("title", ""), "onclick" ,menuobj.optString("onclick", "")});

			items.add(item);
			mCircleLayout.addView(item);

		}
		this.setRotationAngle(100);
	}
	
	protected void setHeadViewOnClickListener(OnClickListener l){
		mHeadImage.setOnClickListener(l);
	}
	protected void setCenterImage(Bitmap bitmap){
		mHeadImage.setImageBitmap(bitmap);
	}
	
	protected void setAngle(float angle){
		mCircleLayout.setAngle(angle);
	}
	@SuppressWarnings("deprecation")
	public void setBgImage(Bitmap bitmap){
		mCircleLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
    protected void setRotationAngle(float roatationAngle){
        mCircleLayout.rotationAngle(roatationAngle);
    }
}
