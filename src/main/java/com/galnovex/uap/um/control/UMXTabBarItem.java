package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMView;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

/**
 * Tab bar item drawn as text, icon, or icon above text. Its checked state decides which
 * background, icon and text color are shown.
 */
public class UMXTabBarItem extends TextView implements OnClickListener,
		OnTouchListener, UMControl {

	public enum ItemStyle {
		text, icon, icontext
	}

	private Context mContext;

	private ThirdControl mControl = new ThirdControl(this);

	private boolean isOnclick = true;
	private String targetWindow = "";
	private String onclickAction = "";
	private String imgPressPic;
	private String imgBackgroundPic;
	// 选中方式
	private boolean isChecked = false;
	private String itemText = "";
	// 角标数字
	private int tabIndexNum = -1;

	// 初始化时Item所在的TabBar的引用
	private UMXTabBar tabbar = null;

	// 类型
	private UMXTabBarItem.ItemStyle style = UMXTabBarItem.ItemStyle.icontext;
	// 点击时背景色
	private int pressColor;

	private BitmapDrawable imgBitmap = null;
	private BitmapDrawable imgPressBitmap = null;
	private Bitmap iconBitmap = null;
	private Bitmap iconPressBitmap = null;
	private Bitmap iconIndexNumBitmap = null;
	// 文字在点击时颜色
	private int pressedText = 0;

	// 文字在正常时颜色
	private int normalText = 0;

	private ColorStateList defaultTextColors = getTextColors();

	private int background;
	private String iconWidth = "25";
	private String iconHeight = "25";
	private BitmapDrawable backgroundImg = null;
	private boolean flag = true;
	
	private String value;

	/**
	 * Only this constructor stores mContext, registers the click and touch listeners and sets
	 * gravity and padding.
	 */
	public UMXTabBarItem(Context context) {
		super(context);

		mContext = context;

		setGravity(Gravity.CENTER_HORIZONTAL);
		setOnClickListener(this);
		setOnTouchListener(this);
		setPadding(0, 8, 0, 0);
	}

	public UMXTabBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UMXTabBarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public String getMValue() {
		return value;
	}

	@Override
	public void init() {
	}

	@Override
	public void setup() {
	}

	public boolean checked() {
		return isChecked;
	}

	@Override
	public void setProperty(String name, String value) {
		// Later properties read style when they are applied, so tabbaritemtype must be set before
		// text and icon properties.
		if (name.equalsIgnoreCase("value")) {
			this.value = value;
		}
		if (name.equalsIgnoreCase("tabbaritemtype")) {
			if ("text".equals(value)) {
				this.style = UMXTabBarItem.ItemStyle.text;
				setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
			}

			if ("icon".equals(value)) {
				this.style = UMXTabBarItem.ItemStyle.icon;
			}

			if ("icontext".equals(value)) {
				this.style = UMXTabBarItem.ItemStyle.icontext;
			}
		}

		else if (name.equalsIgnoreCase("font-pressed-color")) {
			this.pressedText = Color.parseColor(value);
		}

		else if (name.equalsIgnoreCase("color")) {
			this.normalText = Color.parseColor(value);
		}

		else if (name.equalsIgnoreCase("text")) {
			this.itemText = value;
			// Icon-only items keep the text in itemText but never display it.
			if (style != ItemStyle.icon) {
				this.setText(itemText);
				setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
			}

		} else if (name.equalsIgnoreCase("pressed-image")) {
			BitmapDrawable backgroundPic = new BitmapDrawable(
					BitmapUtil.loadIdImage(value, mContext));
			imgPressBitmap = backgroundPic;
		} else if (name.equalsIgnoreCase("pressed-color")) {
			pressColor = Color.parseColor(value);
		} else if (name.equalsIgnoreCase("background-image")) {
			BitmapDrawable backgroundPic = new BitmapDrawable(
					BitmapUtil.loadIdImage(value, mContext));
			imgBitmap = backgroundPic;
			backgroundImg = backgroundPic;
			setBackgroundDrawable(backgroundPic);

		} else if (name.equalsIgnoreCase("background")) {

			background = Color.parseColor(value);

		} else if (name.equalsIgnoreCase("icon-width")) {
			iconWidth = value;

		} else if (name.equalsIgnoreCase("icon-height")) {
			iconHeight = value;

		}

		else if (name.equalsIgnoreCase("icon-background-image")) {
			imgBackgroundPic = value;
			// Icon style only records the name; onDraw loads the image on every draw.
			if (style == ItemStyle.icon) {
				invalidate();
			} else if (style == ItemStyle.icontext) {
				iconBitmap = BitmapUtil.loadIdImage(value, mContext);
				// If loading by name yields nothing, the name is looked up as a resource ID; only
				// an ID greater than zero counts as found.
				if (iconBitmap == null) {
					UMActivity cnt = ((UMActivity) this.getContext());
					int resid = BitmapUtil.getImageResourceIDByImageFileName(
							cnt, value);
					if (resid > 0) {
						iconBitmap = BitmapUtil.getIdBitmap(cnt, resid);
					}
				}

				drawIconBitmap(iconBitmap);
			}
		}

		else if (name.equalsIgnoreCase("icon-pressed-image")) {
			imgPressPic = value;
			if (style == ItemStyle.icon) {
				invalidate();
			} else if (style == ItemStyle.icontext) {
				iconPressBitmap = BitmapUtil.loadIdImage(value, mContext);
				if (iconPressBitmap == null) {
					UMActivity cnt = ((UMActivity) this.getContext());
					int resid = BitmapUtil.getImageResourceIDByImageFileName(
							cnt, value);
					if (resid > 0) {
						iconPressBitmap = BitmapUtil.getIdBitmap(cnt, resid);
					}
				}
			}
		} else if (name.equalsIgnoreCase("target")) {
			isOnclick = false;
			targetWindow = value;
		} else if (name.equalsIgnoreCase("onclick")) {
			onclickAction = value;
		} else if (name.equalsIgnoreCase("checked")) {
			isChecked = Boolean.parseBoolean(value);
			// Zero means "not set" for every color field, so a parsed color of exactly 0 is
			// treated like no color.
			if (!isChecked) {
				if (background != 0) {
					this.setBackgroundColor(background);
				} else {
					this.setBackgroundColor(Color.TRANSPARENT);
				}
				// A background image is applied after the color, so it wins when both are set.
				if (imgBitmap != null) {
					setBackgroundDrawable(imgBitmap);
				}

				
				if(iconBitmap !=null&&style==ItemStyle.icontext){
					drawIconBitmap(iconBitmap);
				}
				this.getProperty("color");
				if (normalText != 0) {
					this.setTextColor(normalText);
				} else {
					this.setTextColor(defaultTextColors);
				}
			} else {

				if (isChecked) {

					if (pressColor != 0) {
						this.setBackgroundColor(pressColor);
					}
					if (imgPressBitmap != null) {
						setBackgroundDrawable(imgPressBitmap);
					}
					if(iconPressBitmap !=null&&style==ItemStyle.icontext){
						drawIconBitmap(iconPressBitmap);
					}
					if (pressedText != 0) {
						this.setTextColor(pressedText);
					}
				}
			}
		} else if (name.equalsIgnoreCase("indexnum")) {
			// Empty values are ignored. Only counts above zero draw a badge, so 0 or a negative
			// count hides it after the next redraw.
			if (!TextUtils.isEmpty(value)) {
				tabIndexNum = Integer.parseInt(value);

				if (style == ItemStyle.icon) {
					invalidate();
				} else if (style == ItemStyle.icontext) {
					if(isChecked){
						drawIconBitmap(iconPressBitmap);
					}else{
						drawIconBitmap(iconBitmap);
					}
				}
			}
		} else {
			mControl.setProperty(name, value);
		}

	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		// Only a subset of properties is handled here, and tabbaritemtype goes first so the style
		// is known.
		if (attrs.containsKey("tabbaritemtype")) {
			setProperty("tabbaritemtype",
					attrs.get("tabbaritemtype"));
		}
		if (attrs.containsKey("value")) {
			this.value = attrs.get("value");
		}
		if (attrs.containsKey("color")) {
			this.normalText = Color.parseColor(attrs.get("color"));
		}
		if (attrs.containsKey("pressed-image")) {
			BitmapDrawable backgroundPic = new BitmapDrawable(
					BitmapUtil.loadIdImage(
							attrs.get("pressed-image"), mContext));
			imgPressBitmap = backgroundPic;
		}
		if (attrs.containsKey("pressed-color")) {
			pressColor = Color.parseColor(attrs.get("pressed-color"));
		}
		if (attrs.containsKey("background-image")) {
			BitmapDrawable backgroundPic = new BitmapDrawable(
					BitmapUtil.loadIdImage(
							attrs.get("background-image"), mContext));
			imgBitmap = backgroundPic;
			backgroundImg = backgroundPic;
			setBackgroundDrawable(backgroundPic);
		}
		if (attrs.containsKey("background")) {
			background = Color.parseColor(attrs.get("background"));
		}
		mControl.setProperty(attrs);

	}

	/**
	 * Composes the icon, plus a badge when there is one, into a fresh bitmap placed above the
	 * text. Does nothing when the bitmap is null.
	 */
	private void drawIconBitmap(Bitmap iconBitmap) {

		if (style == ItemStyle.icontext) {
			int left = UMAttributeHelper.getSize(iconWidth);
			int top = UMAttributeHelper.getSize(iconHeight);
			if (iconBitmap != null) {
				Bitmap icon = Bitmap.createBitmap(left, top, Bitmap.Config.ARGB_8888);
				double iconRatio = iconBitmap.getWidth()*1.0/ iconBitmap.getHeight();
				// Height comes from the box height divided by the source's width/height ratio. For
				// a 25×25 box and a 50×25 source: ratio 2, height 12, drawn at rows 6–18 across
				// the full width. A taller source overflows and is clipped.
				int myHieght = (int) (top / iconRatio);
				Paint paint = new Paint();
				Canvas canvas = new Canvas(icon);
				canvas.drawBitmap(iconBitmap, null, new Rect(0, (top-myHieght)/2,
						left, myHieght+(top-myHieght)/2), paint);
				if (tabIndexNum > 0)
					drawIndexNumBitmap(canvas, paint);
				BitmapDrawable bmpDraw = new BitmapDrawable(icon);
				bmpDraw.setBounds(0, 0, left, top);
				this.setCompoundDrawables(null, bmpDraw, null, null);
			}                          
		}
	}

	/**
	 * Red rounded badge in the top-right quarter of the icon box. With a 25×25 box, integer
	 * division gives a rect of 12..25 × 0..12, text size 9, and text anchored at (18, 9).
	 */
	private void drawIndexNumBitmap(Canvas canvas, Paint paint) {
		if(paint==null)
			paint = new Paint();
		int iconRight = UMAttributeHelper.getSize(iconWidth);
		int iconBottom = UMAttributeHelper.getSize(iconHeight);
		float left = (float) (iconRight / 2), top = 0, right = iconRight, bottom = (float) (iconBottom / 2);
		RectF rect = new RectF(left, top, right, bottom);
		paint.setColor(Color.RED);
		canvas.drawRoundRect(rect, iconRight / 4, iconBottom / 4, paint);
		paint.setTextSize((float) (iconRight / 7 * 3));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(tabIndexNum),
				(float) (iconRight / 4 * 3),
				(float) (iconBottom / 8 * 3), paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (style == ItemStyle.icon) {
			this.setText(null);
			Bitmap bitmap = BitmapUtil.loadIdImage(imgBackgroundPic, mContext);
			Bitmap bitmapPress = BitmapUtil.loadIdImage(imgPressPic, mContext);
			if (bitmapPress == null) {
				bitmapPress = bitmap;
			}
			// 计算图片位置
			int left = (this.getMeasuredWidth() - bitmapPress.getWidth()) / 2;
			int top = (this.getMeasuredHeight() - bitmapPress.getHeight()) / 2;
			if (isChecked) {
				canvas.drawBitmap(bitmapPress, left, top, null);
			} else {
				canvas.drawBitmap(bitmap, left, top, null);
			}

			if (tabIndexNum > 0) {
				canvas.save();
				canvas.translate(left + bitmapPress.getWidth()
						- UMAttributeHelper.getSize(iconWidth), top);
				drawIndexNumBitmap(canvas, null);
				canvas.restore();
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public String getProperty(String name) {
		if (name.equalsIgnoreCase("value"))
			return value;
		return mControl.getProperty(name);
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public void onClick(View v) {
		UMActivity activity = (UMActivity) mContext;
		UMEventArgs evtArg = new UMEventArgs(activity);
		// Setting target clears isOnclick, so a target always wins over an onclick action,
		// whatever the order they were set.
		if (isOnclick) {
			ActionProcessor.execView(v, onclickAction, evtArg);
		} else {
			try {
				evtArg.put("viewid", targetWindow);
				UMView.open(evtArg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Needs setUMTabbar first, and every child of the bar must be a UMXTabBarItem.
			// Unchecks every other item so one stays selected.
			for (int i = 0; i < tabbar.getChildCount(); i++) {
				UMXTabBarItem t = (UMXTabBarItem) tabbar.getChildAt(i);
				if (t.isChecked && t != v) {
					t.setProperty("checked", "false");
				}
			}
			isChecked = true;
			if (imgPressBitmap != null) {
				// A press image replaces the icon and the text while the finger is down.
				this.setCompoundDrawables(null, null, null, null);
				this.setText(null);
				setBackgroundDrawable(imgPressBitmap);
				flag = false;
			}
			if (pressColor != 0) {
				this.setBackgroundColor(pressColor);
				flag = false;
			}
			// flag never returns to true. After the first press that applies a press image or
			// color, the pressed icon is not drawn here.
			if (flag == true) {
				if (iconPressBitmap != null && style == ItemStyle.icon) {
					
					for (int i = 0; i < tabbar.getChildCount(); i++) {
						UMXTabBarItem t = (UMXTabBarItem) tabbar.getChildAt(i);
						if (t.isChecked && t != v) {
							t.setProperty("checked", "false");
							invalidate();
						}
					}
				} else {
					drawIconBitmap(iconPressBitmap);
				}
			}

			if (pressedText != 0) {
				this.setTextColor(pressedText);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Restores the normal background but leaves isChecked true, so the pressed icon is
			// redrawn as the selected look.
			if (background != 0) {
				this.setBackgroundColor(background);
			} else {
				this.setBackgroundColor(Color.TRANSPARENT);
			}
			if (backgroundImg != null) {
				setBackgroundDrawable(backgroundImg);
			} else {
				if (background == 0) {
					this.setBackgroundDrawable(null);

				}

			}

			if (iconPressBitmap != null && style == ItemStyle.icon) {
				for (int i = 0; i < tabbar.getChildCount(); i++) {
					UMXTabBarItem t = (UMXTabBarItem) tabbar.getChildAt(i);
					if (t.isChecked && t != v) {
						t.setProperty("checked", "false");
						invalidate();
					}
				}
			} else {
				drawIconBitmap(iconPressBitmap);
			}

			if (style != ItemStyle.icon) {
				this.setText(itemText);
			}
			break;
		}
		// Not consuming the touch lets the click listener still receive the click.
		return false;
	}

	public void setUMTabbar(UMXTabBar bar) {
		this.tabbar = bar;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

}
