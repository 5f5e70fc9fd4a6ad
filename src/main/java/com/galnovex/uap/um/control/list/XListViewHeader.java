/*
 * A list header inflated from loadlistview_header into a container that starts at zero height.
 * Because the header is aligned to the bottom, increasing that height reveals it from the bottom
 * up. setState moves among normal, ready and refreshing, turning the arrow with 180 ms rotations
 * and swapping the hint text; setVisiableHeight sets how much of the header is revealed.
 */
package com.galnovex.uap.um.control.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.uap.um.util.ResourceUtil;

public class XListViewHeader extends LinearLayout {
	private final int ROTATE_ANIM_DURATION = 180;
	
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	
	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private int mState = STATE_NORMAL;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// init the containers layout view
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout)LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "loadlistview_header"), null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
		
		mArrowImageView = (ImageView)findViewById(ResourceUtil.getId(context,"xlistview_header_arrow"));
		mHintTextView = (TextView)findViewById(ResourceUtil.getId(context,"xlistview_header_hint_textview"));
		mProgressBar = (ProgressBar)findViewById(ResourceUtil.getId(context,"xlistview_header_progressbar"));
		
		
		//animations
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		// fillAfter leaves the arrow at its final angle after each rotation.
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}
	
	public void setState(int state) {
		// Setting the current state again does nothing, so animations are not restarted.
		if (state == mState) return ;
		
		if (state == STATE_REFRESHING) {	// show progress
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {	// show arrow image
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		
		switch(state){
		case STATE_NORMAL:
			// The arrow rotates back down only when coming from READY. Coming from REFRESHING it
			// is only cleared, because it was hidden during refresh.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(ResourceUtil.getStringId(getContext(), "xlistview_header_hint_normal"));
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateUpAnim);
				mHintTextView.setText(ResourceUtil.getStringId(getContext(), "xlistview_header_hint_ready"));
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(ResourceUtil.getStringId(getContext(), "xlistview_header_hint_loading"));
			break;
			default:
		}
		
		
		// The new state is stored last so the checks above can compare against the previous state.
		mState = state;
	}
	
	public void setVisiableHeight(int height) {
		// A negative height is clamped to 0.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}
	
	public int getVisiableHeight() {
		// Returns the laid-out height, which can lag behind setVisiableHeight until the next
		// layout pass.
		return mContainer.getHeight();
	}

}
