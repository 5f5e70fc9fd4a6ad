/*
 * A floating button that can be dragged sideways and, when tapped, fades itself out and shows
 * another control found by name in its UMActivity. After a delay it hides that control and shows
 * itself again. The touch listener moves only the left margin, so the view needs a RelativeLayout
 * parent.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.core.UMActivity;

public class UMNaughty extends UMButton implements View.OnClickListener{
	
	private UMActivity activity = null;	
	private View mControl = null;
	private String controlName = "";
	private int maxX = 320;
	private int maxY = 480;
	private int mShowTime = 3000;//暂定默认时间值为3000
	
	public UMNaughty(Context context) {
		super(context);
		// Construction fails with an Error outside a UMActivity, since the screen size and the
		// control lookup both come from it.
		if(!(context instanceof UMActivity)){
			throw new Error("UMNaughty只能在UMActivity下使用");
		}
		activity = (UMActivity)context;//当前activity界面
		//放回屏幕的宽，高，密度    
		DisplayMetrics dm = new DisplayMetrics();    
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);    
		// maxX and maxY are in pixels, like the raw touch positions and the margins they bound.
		maxX = dm.widthPixels;//重新计算当前界面的长宽  
		maxY = dm.heightPixels;
		
		this.setOnTouchListener(new View.OnTouchListener() {           
		
		@Override    
		public boolean onTouch(View v, MotionEvent event) {            
			if(event.getAction() == MotionEvent.ACTION_MOVE){                
				// Example: on a 1080-pixel screen with a 200-pixel view, right is 880. A touch at
				// raw x 140 gives left 40, which snaps to 0. A touch at 950 gives 850, which is
				// past 830 (right minus 50), so it snaps to 880.
				int left = (int)(event.getRawX()-v.getWidth()/2);//以触点为控件中心计算左边距                
				
				if(left < 0)                    
					left = 0;                
				int right = maxX - v.getWidth();                
				if(left>right)                    
					left = right;
				//自动贴图片到左边或右边                
				if(left <  50)//根据实际图片宽度来调整                    
					left = 0;                
				if(left > right - 50)//根据实际图片宽度来调整                    
					left =  right;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();                
				layoutParams.leftMargin = left;   
				v.requestLayout();            
				
			}            
				// Returning false lets the view handle the event itself, so taps still reach
				// onClick.
				return false;
			}
		});
		
		this.setOnClickListener(this);
	}
	
	@Override
	public void setProperty(String key, String value) {
		if (key.equalsIgnoreCase("control")) 
		{
			controlName = value;
			// Dropping the cached control makes the next click look up the new name.
			mControl = null;
		}
		else if(key.equalsIgnoreCase("showtime")){
			try{
				mShowTime =Integer.parseInt(value);
			}catch(Exception e){
				// Non-numeric text falls back to 2000 ms, and anything below 1 is raised to 1.
				mShowTime = 2000;

			}
			if(mShowTime<1)
				mShowTime = 1;

		}
		
	}

	@Override
	public void onClick(View v) {
		//点击后自身淡出隐藏
		Animation animation =AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);		
		v.setAnimation(animation);
		v.setVisibility(View.GONE);
		if (mControl == null) 
		{
			// The lookup runs only while nothing is cached, and an unknown name throws an Error at
			// click time.
			mControl = activity.getControl(controlName);//按名称获取控件
			if(mControl == null){
				throw new Error("没有找到控件 - "+controlName);
			}			
		}
		mControl.setVisibility(View.VISIBLE);//将其显示出来
		// While the delayed task is pending the button is gone, so it cannot be clicked again
		// until the task restores it.
		final Handler handler = new Handler();
		//new一个handler函数，显示mShowTime毫秒后消失，延时消失
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Animation animation2 =AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
				mControl.setAnimation(animation2);
				mControl.setVisibility(View.GONE);
				UMNaughty.this.setVisibility(View.VISIBLE);
			}
		}, mShowTime);	
	}
}
