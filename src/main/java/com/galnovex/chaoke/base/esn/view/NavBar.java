/*
 * A configurable title bar with left, title and right areas, built from the ckp_title layout. The
 * constructor reads XML attributes into mode, drawable and text fields, inflates the layout, binds
 * the child views and calls updateViews once. Later setters change one field and rerun the
 * matching update method, which sets child visibility, images and listeners. Each of those update
 * methods ends in setMiddleTextNumWrap, which sets the title's margins from the measured widths of
 * the side groups. Child clicks go to onClick, which passes them to the single listener stored by
 * the overridden setOnClickListener.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Callers tell clicked children apart by comparing the view passed to their listener with the
 * getters below, such as getRightBt or getLeftTv.
 */
public class NavBar extends LinearLayout implements View.OnClickListener {
	private ImageView leftBt;
	private ImageView leftIv2;
	// 标题
	private CharSequence title;
	private TextView leftTv;
	private TextView tvLeftBack;
	private ImageView rightBt;
	private ImageView rightBt2;
	private ImageView rightBt3;
	private TextView rightTv;

	private Drawable leftDrawable;
	private Drawable middleDrawable;
	private Drawable rightDrawable;
	private Drawable leftDrawable2;
	private Drawable rightDrawable2;
	private Drawable rightDrawable3;
	private boolean hasnew;
	private boolean hasRightnew;
	private ImageView nav_news_sign;
	private ImageView nav_news_right_sign;

	private TextView titleTv;

	private View.OnClickListener mListener;


	/**
	 * Colour given to right views created by setNavRightView. Zero means they are left untinted.
	 */
	private int tintColor = 0;

	/**
	 * 右侧的控件图片url, 默认null
	 */
	private String rightBtnUrl;

	/**
	 * The int values match the right_mode XML attribute. BUTTON2 has no case in updateRightView,
	 * so selecting it changes no visibility.
	 */
	public enum RightMode {
		DISABLED(0), BUTTON(1), TEXT(2), BUTTON2(3), // BUTTON和TEXT的混合版本
		TEXTBUTTON(4);

		private int mIntValue;

		RightMode(int value) {
			mIntValue = value;
		}

		int getIntValue() {
			return mIntValue;
		}

		/**
		 * Linear search over the constants. An unknown value such as 7 yields DISABLED, not an
		 * error.
		 */
		static RightMode mapIntToValue(final int stateInt) {
			for (RightMode value : RightMode.values()) {
				if (stateInt == value.getIntValue()) {
					return value;
				}
			}

			return DISABLED;
		}
	}

	/**
	 * The int values match the left_mode XML attribute.
	 */
	public enum LeftMode {
		DISABLED(0), BUTTON(1), TEXT(2), BOTH(3);

		private int mIntValue;

		LeftMode(int value) {
			mIntValue = value;
		}

		int getIntValue() {
			return mIntValue;
		}

		static LeftMode mapIntToValue(final int stateInt) {
			for (LeftMode value : LeftMode.values()) {
				if (stateInt == value.getIntValue()) {
					return value;
				}
			}

			return DISABLED;
		}
	}

	/**
	 * The constructor overwrites this only when right_mode is present in XML. Otherwise the right
	 * side starts hidden.
	 */
	private RightMode mRightMode = RightMode.DISABLED;
	private LeftMode mLeftMode = LeftMode.BUTTON;
	private final Context mContext;

	/**
	 * Fields declared further down, such as showTitleIndicator and rightViews, get their
	 * initializers before this body runs. The values read here are therefore not reset afterwards.
	 */
	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.NavBar, 0, 0);

		try {
			leftDrawable = typedArray
					.getDrawable(R.styleable.NavBar_left_src);
			middleDrawable = typedArray
					.getDrawable(R.styleable.NavBar_middle_src);
			title = typedArray.getText(R.styleable.NavBar_title_text);
			showTitleIndicator = typedArray.getBoolean(
					R.styleable.NavBar_title_indicator, false);

			// hasValue keeps the DISABLED default when the attribute is absent, rather than
			// mapping 0 back to DISABLED.
			if (typedArray.hasValue(R.styleable.NavBar_right_mode)) {
				mRightMode = RightMode.mapIntToValue(typedArray
						.getInteger(R.styleable.NavBar_right_mode, 0));
			}
			// A missing left_mode reads as 1, so a bar declared with no attributes shows the back
			// button.
			mLeftMode = LeftMode
					.mapIntToValue(typedArray.getInteger(
							R.styleable.NavBar_left_mode, 1));

			rightDrawable = typedArray
					.getDrawable(R.styleable.NavBar_right_src);
			rightDrawable2 = typedArray
					.getDrawable(R.styleable.NavBar_right_src2);
			rightDrawable3 = typedArray
					.getDrawable(R.styleable.NavBar_right_src3);

			rightText = typedArray.getString(R.styleable.NavBar_right_text);

			leftText = typedArray.getString(R.styleable.NavBar_left_text);

			hasnew = typedArray.getBoolean(R.styleable.NavBar_hasnew, false);
			hasRightnew = typedArray.getBoolean(
					R.styleable.NavBar_has_right_new, false);

			// A default of 0 means "no colour". setAllTextColor ignores 0, so the layout's own
			// colours remain.
			textColor = typedArray.getColor(R.styleable.NavBar_all_text_color,
					0x00);

			// Attributes are read before inflating. The findViewById calls below are only valid
			// after the layout is attached to this view.
			inflate(context, R.layout.ckp_title, this);
			leftBt = (ImageView) findViewById(R.id.nav_left_bt);
			leftBt.setOnClickListener(this);
			leftIv2 = (ImageView) findViewById(R.id.nav_left_iv2);
			titleTv = (TextView) findViewById(R.id.nav_tv);
			rightBt = (ImageView) findViewById(R.id.nav_right_bt);
			rightBt2 = (ImageView) findViewById(R.id.nav_right_bt2);
			rightBt2RedDot = (ImageView) findViewById(R.id.nav_right_bt2_red_dot);
			rightBt3 = (ImageView) findViewById(R.id.nav_right_bt3);
			rightTv = (TextView) findViewById(R.id.nav_right_tv);
			leftTv = (TextView) findViewById(R.id.nav_left_tv);
			nav_news_sign = (ImageView) findViewById(R.id.nav_news_sign);
			nav_news_right_sign = (ImageView) findViewById(R.id.nav_news_right_sign);
			mVDivider = findViewById(R.id.view_divider);
			tvLeftBack = (TextView)findViewById(R.id.nav_left_bt_tv);

			titleRightIv = (ImageView)findViewById(R.id.nav_title_right_iv);
			titleRightIv.setOnClickListener(this);
			titleRightIv2 = (ImageView)findViewById(R.id.nav_title_right_iv2);
			titleRightIv2.setOnClickListener(this);
			
			titleLeftIcon = (ImageView)findViewById(R.id.nav_title_left_iv);
			
			llRight = (LinearLayout)findViewById(R.id.nav_ll_right);
			llTitle = (LinearLayout)findViewById(R.id.nav_ll_title);
			mLlLeft = (LinearLayout)findViewById(R.id.nav_left_ll);
			// Runs last because every update method needs the child views bound above.
			updateViews();
		} finally {
			// The finally block recycles the TypedArray even if inflation or an update throws.
			typedArray.recycle();
		}
	}

	private ImageView titleRightIv;
	private ImageView titleRightIv2;
	private ImageView titleLeftIcon;

	/**
	 * A colour that cannot be read keeps the current one. The image is only loaded when the value
	 * starts with "http".
	 */
	public void setNavLeftBackBtn(String leftColor, String rightImage) {
		if (!TextUtils.isEmpty(leftColor)) {
			try {
				tvLeftBack.setTextColor(Color.parseColor(leftColor));
			} catch (IllegalArgumentException e) {
			}
			// Any non-empty colour string shows the back text, even one that fails to parse.
			setNavLeftBackTextVisible(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(rightImage) && rightImage.startsWith("http")) {
			ImageLoaderUtil.displayImage(getContext(), rightImage, leftBt);
		}
	}

	public void setNavLeftBackTextVisible(int visibility) {
		tvLeftBack.setVisibility(visibility);
	}

	/**
	 * Sets text and listener but not visibility. Pair it with setNavLeftCloseBtnVisible. An
	 * unreadable colour is ignored.
	 */
	public void setNavLeftCloseBtn(String leftColor, String title) {
		leftTv.setText(title);
		leftTv.setOnClickListener(this);
		if (!TextUtils.isEmpty(leftColor)) {
			try {
				leftTv.setTextColor(Color.parseColor(leftColor));
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public void setNavLeftCloseBtnVisible(int visibility) {
		leftTv.setVisibility(visibility);
	}

	private LinearLayout llRight;
	private LinearLayout llTitle;
	private LinearLayout mLlLeft;
	/**
	 * Tracks the views added by setNavRightView so they can be cleared together with llRight.
	 */
	private ArrayList<View> rightViews = new ArrayList<View>();
	/**
	 * Builds one RemoteTextImageView from the JSON model and appends it to the right group. The
	 * current tintColor is applied at creation only. A later setAllTextColor does not recolour
	 * views already added. The title margins are not recomputed here, so they follow the wider
	 * right group only on the next setMiddleTextNumWrap.
	 */
	public View setNavRightView(JSONObject model, boolean isFrist) {
		RemoteTextImageView remoteTextImageView = new RemoteTextImageView(getContext());
		if(tintColor != 0) {
			remoteTextImageView.setThemeColor(tintColor);
		}
		// The dimension is converted to pixels and truncated, then used as right padding so
		// adjacent views don't touch.
		int padding = (int)getResources().getDimension(R.dimen.nav_padding_h);
		remoteTextImageView.setPadding(0, 0, padding, 0);
		remoteTextImageView.initData(model);
		llRight.addView(remoteTextImageView);
		rightViews.add(remoteTextImageView);
		return remoteTextImageView;
	}

	/**
	 * Clears both the layout and the tracking list so they stay in step.
	 */
	public void removeAllRightViews() {
		llRight.removeAllViews();
		rightViews.clear();
	}

	/**
	 * An empty title or colour keeps the current value. The url selects an icon beside the title,
	 * and without one both icons are hidden. Returns the title TextView so callers can attach
	 * listeners.
	 */
	public View setNavTitleView(String title, String color, String url, int arrowPosition) {
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		if (!TextUtils.isEmpty(color)) {
			try {
				titleTv.setTextColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
			}
		}

		if (!TextUtils.isEmpty(url)) {
			// Only 0 puts the icon on the left. Any other arrowPosition, such as 1 or 2, uses the
			// right icon.
			if (arrowPosition == 0) {// 箭头在左边
				ImageLoaderUtil.displaySimpleImage(getContext(), url, titleLeftIcon);
				titleRightIv.setVisibility(View.GONE);
				titleLeftIcon.setVisibility(View.VISIBLE);
			} else {
				ImageLoaderUtil.displaySimpleImage(getContext(), url, titleRightIv);
				titleLeftIcon.setVisibility(View.GONE);
				titleRightIv.setVisibility(View.VISIBLE);
			}
		} else {
			titleRightIv.setVisibility(View.GONE);
			titleLeftIcon.setVisibility(View.GONE);
		}
		return titleTv;
	}

	/**
	 * Only stores the drawable. It appears on the next updateTitle, for example via setTitle or
	 * showTitleIndicator, and only while the indicator is on.
	 */
	public void setMiddleDrawable(Drawable drawable) {
		indicator = drawable;
	}

	/**
	 * Applies every field once, in the constructor. The indicator block below runs after
	 * updateTitle, so at construction middleDrawable or icon_dropdown replaces the drawable
	 * updateTitle set. It also lacks updateTitle's textColor filter.
	 */
	private void updateViews() {
		updateLeftView();
		if (title != null && titleTv != null) {
			titleTv.setText(title);
		}
		updateTitle();
		if (showTitleIndicator) {
			Drawable drawable = null;
			if (middleDrawable != null) {
				drawable = middleDrawable;
			} else {
				drawable = getContext().getResources().getDrawable(
						R.drawable.icon_dropdown);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			titleTv.setCompoundDrawablePadding(Util.dip2px(mContext, 6));
			titleTv.setCompoundDrawables(null, null, drawable, null);
			titleTv.setOnClickListener(this);
		}
		// The final setAllTextColor stores textColor and tintColor, but only when the XML colour
		// is non-zero.
		updateNavNewsSign();
		updateNavRightNewsSign();
		updateRightView();

		// 设置所有字体颜色（所有在创建后可能发生变化的字体颜色）
		setAllTextColor(textColor);
	}

	/**
	 * Each mode only shows views whose content is set. A view whose content is missing keeps its
	 * layout visibility. BOTH hides nothing.
	 */
	private void updateLeftView() {
		switch (mLeftMode) {
		case DISABLED:
			leftBt.setVisibility(View.GONE);
			leftTv.setVisibility(View.GONE);
			tvLeftBack.setVisibility(View.GONE);
			break;
		case BUTTON:
			if (leftBt != null && leftDrawable != null) {
				leftBt.setImageDrawable(leftDrawable);
				leftBt.setVisibility(View.VISIBLE);
				leftBt.setOnClickListener(this);
				// The whole left container is also made clickable, which enlarges the touch area.
				// The callback then receives the container rather than the button.
				findViewById(R.id.nav_left_rl).setOnClickListener(this);
				leftBt.setVisibility(View.VISIBLE);
				// The text is hidden only when leftText exists, so a button-only bar never shows
				// stale left text.
				if (leftText != null) {
					leftTv.setVisibility(View.GONE);
				}
			}
			if (leftIv2 != null) {
				if (leftDrawable2 != null) {
					leftIv2.setImageDrawable(leftDrawable2);
					leftIv2.setOnClickListener(this);
					leftIv2.setVisibility(View.VISIBLE);
				} else {
					leftIv2.setVisibility(View.GONE);
				}
			}
			break;

		// With no leftText this mode changes nothing. leftIv2 is not touched in TEXT or BOTH.
		case TEXT:
			if (leftText != null) {
				leftTv.setText(leftText);
				leftTv.setOnClickListener(this);
				leftTv.setVisibility(View.VISIBLE);
				leftBt.setVisibility(View.GONE);
			}
			break;
		case BOTH:
			if (leftBt != null && leftDrawable != null) {
				leftBt.setImageDrawable(leftDrawable);
				leftBt.setVisibility(View.VISIBLE);
				leftBt.setOnClickListener(this);
			}
			if (leftText != null) {
				leftTv.setText(leftText);
				leftTv.setOnClickListener(this);
				leftTv.setVisibility(View.VISIBLE);
			}
			break;
		}
		// Left visibility changes alter the left group's width, so the title margins are
		// recomputed.
		setMiddleTextNumWrap();
	}

	/**
	 * Shows or removes the title's trailing indicator. The indicator falls back to icon_dropdown
	 * when none was set.
	 */
	private void updateTitle() {
		if (showTitleIndicator) {
			if (indicator == null) {
				indicator = getContext().getResources().getDrawable(
						R.drawable.icon_dropdown);
			}
			// SRC_ATOP recolours the icon's opaque pixels with textColor. A textColor of 0
			// restores the drawable's own colours.
			if (textColor != 0) {
				indicator.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
			}else{
				indicator.clearColorFilter();
			}
			// Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds
			// variant, draws nothing without them.
			indicator.setBounds(0, 0, indicator.getMinimumWidth(),
					indicator.getMinimumHeight());
			titleTv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dimen_6));
			titleTv.setCompoundDrawables(null, null, indicator, null);
			titleTv.setOnClickListener(this);
		} else {
			// Removing the listener as well stops title taps from reaching the callback when no
			// indicator is shown.
			if (titleTv != null) {
				titleTv.setCompoundDrawables(null, null, null, null);
				titleTv.setOnClickListener(null);
			}
		}
		setMiddleTextNumWrap();
	}

	/**
	 * In BUTTON mode the main button uses rightDrawable first, then rightBtnUrl, and is hidden if
	 * neither is set. Buttons two and three show only when their drawables are set.
	 */
	private void updateRightView() {
		switch (mRightMode) {
		case DISABLED:
			rightBt2.setVisibility(View.GONE);
			rightBt3.setVisibility(View.GONE);
			rightBt.setVisibility(View.GONE);
			rightTv.setVisibility(View.GONE);
			break;
		case BUTTON:
			if (rightBt != null && rightDrawable != null) {
				rightBt.setImageDrawable(rightDrawable);
				rightBt.setOnClickListener(this);
				rightBt.setVisibility(View.VISIBLE);
				if (rightText != null) {
					rightTv.setVisibility(View.GONE);
				}
			} else if (!TextUtils.isEmpty(rightBtnUrl)) {
				if (rightBt != null) {
					// The options use more_write as the drawable during loading or on failure, so
					// the button is never blank while the URL loads.
					DisplayImageOptions options = ImageLoaderUtil.getSimpleDisplayImageOptions(R.drawable.more_write);
					ImageLoader.getInstance().displayImage(rightBtnUrl, rightBt, options);

					rightBt.setOnClickListener(this);
					rightBt.setVisibility(View.VISIBLE);
				}
				if (rightText != null) {
					rightTv.setVisibility(View.GONE);
				}
			} else if (rightBt != null) {
				rightBt.setVisibility(View.GONE);
			}

			// 右侧第二个按钮
			if (rightBt2 != null) {
				// Any visible second button hides the right text, as the main button does.
				if (rightDrawable2 != null) {
					rightBt2.setImageDrawable(rightDrawable2);
					rightBt2.setOnClickListener(this);
					rightBt2.setVisibility(View.VISIBLE);
					if (rightText != null) {
						rightTv.setVisibility(View.GONE);
					}
				} else {
					rightBt2.setVisibility(View.GONE);
				}
			}

			// 右侧第三个按钮
			if (rightBt3 != null) {
				if (rightDrawable3 != null) {
					rightBt3.setImageDrawable(rightDrawable3);
					rightBt3.setOnClickListener(this);
					rightBt3.setVisibility(View.VISIBLE);
				} else {
					rightBt3.setVisibility(View.GONE);
				}
			}

			break;
		// Text mode hides all three image buttons first. An empty or null rightText then hides the
		// text too.
		case TEXT:
			rightBt.setVisibility(View.GONE);
			rightBt2.setVisibility(View.GONE);
			rightBt3.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(rightText)) {
				rightTv.setText(rightText);
				rightTv.setOnClickListener(this);
				rightTv.setVisibility(View.VISIBLE);
			} else {
				rightTv.setVisibility(View.GONE);
			}

			break;

		// With both text and rightDrawable set, both stay visible and the second button is hidden.
		// The third button is always hidden in this mode.
		case TEXTBUTTON:
			if (rightText != null) {
				rightTv.setText(rightText);
				rightTv.setOnClickListener(this);
				rightTv.setVisibility(View.VISIBLE);
				if (rightDrawable != null) {
					rightBt.setVisibility(View.GONE);
					rightBt2.setVisibility(View.GONE);
				}
			}
			if (rightBt != null && rightDrawable != null) {
				rightBt.setImageDrawable(rightDrawable);
				rightBt.setOnClickListener(this);
				rightBt.setVisibility(View.VISIBLE);
				if (rightText != null) {
					rightTv.setVisibility(View.VISIBLE);
				}
			}

			rightBt3.setVisibility(View.GONE);
			break;
		}
		// Right visibility changes alter llRight's width, so the title margins are recomputed.
		setMiddleTextNumWrap();
	}

	/**
	 * updateTitle reapplies the indicator and margins, since the title's length may now differ.
	 */
	public void setTitle(int resId) {
		titleTv.setText(resId);
		updateTitle();
	}

	public void setTitle(String string) {
		titleTv.setText(string);
		updateTitle();
	}

	/**
	 * The result is trimmed, so "  Home " returns "Home".
	 */
	public String getTitle() {
		return titleTv.getText().toString().trim();
	}

	/**
	 * The argument is a colour resource id, resolved through getResources, not an ARGB value.
	 */
	public void setTitleColor(int color) {
		titleTv.setTextColor(getResources().getColor(color));
	}

	/**
	 * Color.parseColor is not guarded here. An unreadable string throws IllegalArgumentException
	 * to the caller.
	 */
	public void setTitleColor(String color) {
		titleTv.setTextColor(Color.parseColor(color));
	}

	private boolean showTitleIndicator = false;

	/**
	 * updateTitle applies the indicator immediately and makes the title clickable.
	 */
	public void showTitleIndicator() {
		showTitleIndicator = true;
		updateTitle();
	}

	/**
	 * Stores the flag and applies it. Visibility is VISIBLE for true and GONE for false, so the
	 * hidden badge takes no space.
	 */
	public void setNavNewsSign(boolean hasnew) {
		this.hasnew = hasnew;
		updateNavNewsSign();
	}

	public void setNavNewsRightSign(boolean hasnew) {
		this.hasRightnew = hasnew;
		updateNavRightNewsSign();
	}

	private void updateNavRightNewsSign() {
		if (hasRightnew) {
			nav_news_right_sign.setVisibility(View.VISIBLE);
		} else {
			nav_news_right_sign.setVisibility(View.GONE);
		}
	}

	private void updateNavNewsSign() {
		if (hasnew) {
			nav_news_sign.setVisibility(View.VISIBLE);
		} else {
			nav_news_sign.setVisibility(View.GONE);
		}
	}

	public View getTitleView() {
		return titleTv;
	}

	public void hideTitleIndicator() {
		showTitleIndicator = false;
		updateTitle();
	}

	/**
	 * The mode is stored first, because updateRightView reads it.
	 */
	public void setRightMode(RightMode mode) {
		mRightMode = mode;
		updateRightView();
	}

	public void setLeftMode(LeftMode mode) {
		mLeftMode = mode;
		updateLeftView();
	}

	public void hideRightBt() {
		rightBt.setVisibility(View.GONE);
	}

	/**
	 * A resId of -1 clears the drawable. In BUTTON mode this lets rightBtnUrl or hiding take over.
	 */
	public void setRightDrawable(int resId) {
		if (resId == -1)
			rightDrawable = null;
		else
			rightDrawable = getContext().getResources().getDrawable(resId);
		updateRightView();
	}
	
	/**
	 * The drawable is cleared so the URL branch of updateRightView can run, because rightDrawable
	 * takes priority there. The URL is used only in BUTTON mode.
	 */
	public void setRightDrawable(String url) {
		rightBtnUrl = url;
		rightDrawable = null;
		updateRightView();
	}

	public void setRightDrawable2(int resId) {
		if (resId == -1)
			rightDrawable2 = null;
		else
			rightDrawable2 = getContext().getResources().getDrawable(resId);
		updateRightView();
	}

	public void setRightDrawable3(int resId) {
		if (resId == -1)
			rightDrawable3 = null;
		else
			rightDrawable3 = getContext().getResources().getDrawable(resId);
		updateRightView();
	}

	/**
	 * Shared by setMiddleDrawable, setTitleImage and updateTitle. After the first updateTitle it
	 * is never null.
	 */
	private Drawable indicator;

	/**
	 * Shows the image at once, whatever showTitleIndicator says. A later updateTitle with the
	 * indicator off removes it.
	 */
	public void setTitleImage(int resId) {
		indicator = getContext().getResources().getDrawable(resId);
		indicator.setBounds(0, 0, indicator.getMinimumWidth(),
				indicator.getMinimumHeight());
		titleTv.setCompoundDrawablePadding(DensityUtils.dipTopx(getContext(), 6));
		titleTv.setCompoundDrawables(null, null, indicator, null);
	}

	public String getRightText() {
		return rightText;
	}

	/**
	 * Stores the text and reruns updateRightView. The text appears only in TEXT or TEXTBUTTON
	 * mode.
	 */
	public void setRightText(String text) {
		rightText = text;
		updateRightView();
	}

	/**
	 * Changes only clickability and colour, not the text.
	 */
	public void setRightText(boolean bl, int color) {
		rightTv.setClickable(bl);
		rightTv.setTextColor(color);
	}

	public ImageView getRightBt() {
		return rightBt;
	}

	public void setRightBtClickable(boolean b) {
		rightBt.setClickable(b);
	}

	public ImageView getRightBt2() {
		return rightBt2;
	}

	public void setRightBt2Clickable(boolean b) {
		rightBt2.setClickable(b);
	}

	public ImageView getLeftBt() {
		return leftBt;
	}

	public ImageView getLeftIv2() {
		return leftIv2;
	}

	public TextView getLeftTv() {
		return leftTv;
	}

	/**
	 * Read by both update methods. Null and empty are treated differently by different modes.
	 */
	private String rightText;
	private String leftText;
	/**
	 * Kept for updateTitle's indicator tint. Only the int setAllTextColor changes it.
	 */
	private int textColor;

	public void setLeftText(String text) {
		leftText = text;
		updateLeftView();
	}

	public void setLeftDrawable(int resId) {
		if (resId == -1)
			leftDrawable = null;
		else
			leftDrawable = getContext().getResources().getDrawable(resId);
		updateLeftView();
	}

	public void setLeftIv2Drawable(int resId) {
		if (resId == -1) {
			leftDrawable2 = null;
		} else {
			leftDrawable2 = getContext().getResources().getDrawable(resId);
		}
		updateLeftView();
	}

	/**
	 * Zero is ignored, so this cannot reset colours. The value is stored in textColor, for the
	 * indicator, and in tintColor, for later right views. ImageView.setColorFilter with an int
	 * uses SRC_ATOP, so icons take the flat colour.
	 */
	public void setAllTextColor(int color) {
		if (color != 0) {
			textColor = color;
			tintColor = color;
			titleTv.setTextColor(color);
			leftTv.setTextColor(color);
			tvLeftBack.setTextColor(color);
			rightTv.setTextColor(color);

			rightBt.setColorFilter(color);
			rightBt2.setColorFilter(color);
			rightBt3.setColorFilter(color);

			// 左侧按钮字体与图标同色
			leftBt.setColorFilter(color);
			leftIv2.setColorFilter(color);
		}
	}

	/**
	 * Color.parseColor throws on an unreadable string, and that is not caught here. A value that
	 * parses to 0, such as "#00000000", sets tintColor to 0 and changes no view. textColor is left
	 * unchanged, so the indicator tint does not follow.
	 */
	public void setAllTextColor(String color) {
		if (!TextUtils.isEmpty(color)) {
			tintColor = Color.parseColor(color);
			if(tintColor != 0) {
				titleTv.setTextColor(tintColor);
				leftTv.setTextColor(tintColor);

				// 左侧按钮字体与图标同色
				leftBt.setColorFilter(tintColor);
				leftIv2.setColorFilter(tintColor);
				tvLeftBack.setTextColor(tintColor);

				rightTv.setTextColor(tintColor);

				rightBt.setColorFilter(tintColor);
				rightBt2.setColorFilter(tintColor);
				rightBt3.setColorFilter(tintColor);
			}
		}
	}

	public void setLeftTvColor(int color) {
		leftTv.setTextColor(color);
	}

	/**
	 * This is not passed to super, so the bar itself does not become clickable. The stored
	 * listener receives only child clicks routed through onClick.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return mListener;
	}


	private ImageView rightBt2RedDot;

	/**
	 * Every child registered with this as listener ends here. With no listener set, clicks are
	 * dropped.
	 */
	@Override
	public void onClick(View v) {
		if(mListener != null) {
			mListener.onClick(v);
		}
	}

	public TextView getRightTv() {
		return rightTv;
	}


	private View mVDivider;

	public void setDividerVisibility(int visibility) {
		mVDivider.setVisibility(visibility);
	}

	/**
	 * Holds a TitleType constant. Every value other than LEFT is laid out as MIDDLE.
	 */
	private int mTitleType = TitleType.MIDDLE;

	/**
	 * measure(0, 0) passes an UNSPECIFIED spec, so each side group reports its natural content
	 * width. In MIDDLE, left 120px and right 200px give 200px margins on both sides, which keeps
	 * the title centred and stops it overlapping either group. In LEFT, the margins match each
	 * side's own width. If the left group is GONE, the left margin is dimen_12 instead.
	 */
	public void setMiddleTextNumWrap() {
		mLlLeft.measure(0, 0);
		int leftWidth = mLlLeft.getMeasuredWidth();
		
		llRight.measure(0, 0);
		int rightWidth = llRight.getMeasuredWidth();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();

		switch (mTitleType) {
		default:
			int maxWidth = Math.max(leftWidth, rightWidth);
			params.setMargins(maxWidth, 0, maxWidth, 0);
			break;
		case TitleType.LEFT:
			if(mLlLeft.getVisibility() == View.GONE){
				params.setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.dimen_12), 0, rightWidth, 0);
			}else {
				params.setMargins(leftWidth, 0, rightWidth, 0);
			}
			break;
		}
		llTitle.setLayoutParams(params);
		// A high ems cap of 100 leaves the width limit to the margins set above.
		titleTv.setMaxEms(100);
	}

	/**
	 * The left margin is reset to dimen_12 here. The margins computed by setMiddleTextNumWrap
	 * return only on its next call.
	 */
	public void setTitleType(int titleType) {
		mTitleType = titleType;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
		int leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_12);
		params.leftMargin = leftMargin;
		switch (titleType) {
		default:
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			break;
		case TitleType.LEFT:
			// addRule with 0 removes a rule. Both centring rules are cleared so the title can sit
			// at the start while staying vertically centred.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			break;
		}
		llTitle.setLayoutParams(params);
	}

	/**
	 * 标题类型
	 */
	public static class TitleType {
		/**
		 * Values accepted by setTitleType. Any other int behaves as MIDDLE.
		 */
		public static final int MIDDLE = 0;
		public static final int LEFT = 1;
	}

	/**
	 * Hides or shows the whole left group. In LEFT title mode, GONE makes the next margin pass use
	 * dimen_12.
	 */
	public void setLeftVisibility(int visibility) {
		mLlLeft.setVisibility(visibility);
	}

	public ImageView getTitleRightIv() {
		return titleRightIv;
	}

	public ImageView getTitleRightIv2() {
		return titleRightIv2;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public ImageView getRightBt2RedDot() {
		return rightBt2RedDot;
	}

	public ImageView getRightBt3() {
		return rightBt3;
	}
}
