/*
 * A plain View that acts as a UMControl and plays one of six animations when showAnimation is
 * called. Each style builds its animation, which lasts 3000 ms and waits interval seconds before
 * starting. It is attached with setAnimation, started at once, and set to keep its end state.
 * Attribute sets, events, init and setup go to a ThirdControl. The key/value setProperty does
 * nothing and getProperty always returns null.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

public class UMAnimationView extends View implements UMControl{

	public UMAnimationView(Context context) {
		super(context);
		
		this.mContext = context;
	}

	public UMAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public UMAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	private Context mContext = null;
	/**
	 * The four Move directions translate 1280 px; MoveFadeOut fades to transparent and MoveScale
	 * shrinks to nothing.
	 */
	public enum AnimationStyle {
		MoveLeft, MoveRight, MoveTop, MoveBottom, MoveFadeOut, MoveScale,
	}
	
	protected ThirdControl mControl = new ThirdControl(this);
	
	/**
	 * interval is in seconds and becomes the start offset in milliseconds: 1.5 gives 1500 ms. A
	 * style that matches no branch, including null, does nothing.
	 */
	public void showAnimation(UMAnimationView.AnimationStyle style, double interval) {
		if (style == AnimationStyle.MoveLeft) {
			// The four-argument TranslateAnimation uses absolute pixel deltas, so the view moves
			// 1280 px whatever its size or the screen's.
			TranslateAnimation anim = new TranslateAnimation(0, -1280, 0, 0); // 表示移动的类型
			anim.setDuration(3000); // 动画的运行需要3秒钟
			anim.setStartOffset((long) (interval * 1000));
			this.setAnimation(anim);
			anim.startNow();
			anim.setFillAfter(true);
		} else if (style == AnimationStyle.MoveRight) {
			TranslateAnimation anim = new TranslateAnimation(0, 1280, 0, 0); // 表示移动的类型
			anim.setDuration(3000); // 动画的运行需要3秒钟
			anim.setStartOffset((long) (interval * 1000));
			this.setAnimation(anim);
			anim.startNow();
			anim.setFillAfter(true);
		} else if (style == AnimationStyle.MoveTop) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -1280); // 表示移动的类型
			anim.setDuration(3000); // 动画的运行需要3秒钟
			anim.setStartOffset((long) (interval * 1000));
			this.setAnimation(anim);
			anim.startNow();
			anim.setFillAfter(true);
		} else if (style == AnimationStyle.MoveBottom) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 1280); // 表示移动的类型
			anim.setDuration(3000); // 动画的运行需要3秒钟
			anim.setStartOffset((long) (interval * 1000));
			this.setAnimation(anim);
			anim.startNow();
			anim.setFillAfter(true);
		} else if (style == AnimationStyle.MoveFadeOut) {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f); 
			anim.setDuration(3000); // 动画的运行需要3秒钟
			anim.setStartOffset((long) (interval * 1000));
			this.setAnimation(anim);
			anim.startNow();
			anim.setFillAfter(true);
		} else if (style == AnimationStyle.MoveScale) {
			// Scales both axes from 1 to 0 about the view's own centre, using pivot 0.5 relative
			// to itself.
			ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(3000); // 动画的运行需要3秒钟
			anim.setStartOffset((long) (interval * 1000));
			this.setAnimation(anim);
			anim.startNow();
			anim.setFillAfter(true);
		}
		
	}

	@Override
	public void setEvent(String eventName, OnEventListener listener) {
		mControl.setEvent(eventName, listener);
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
	public void setProperty(String key, String data) {
	}

	@Override
	public void setProperty(UMAttributeSet attSet) {
		mControl.setProperty(attSet);
	}

	@Override
	public String getProperty(String key) {
		return null;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

}
