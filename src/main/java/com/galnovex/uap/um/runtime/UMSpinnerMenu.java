/*
 * Shows a dropdown popup menu that lists ActionItem rows in a ListView, placed above or below an
 * anchor view. The constructor builds three nested views: the transparent pRootView holds
 * mRootView, and mRootView holds mListView. It also applies a background from the attribute set.
 * setProperty stores text style, margins, row height and show type in fields. addAction and
 * cleanAction mark the list dirty, and show() rebuilds the adapter only when it is dirty, then
 * positions the popup. Tapping a row dismisses the popup, runs the item's action through the
 * UMActivity and then notifies the OnItemOnClickListener.
 */
package com.galnovex.uap.um.runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.control.XVerticalLayout;
import com.galnovex.uap.um.core.UMActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class UMSpinnerMenu extends PopupWindow implements View.OnTouchListener, UMControl, UMEventListener {

	private String color;
	private String margin_left;
	private String halign;
	private String actionMenu;
	private String textsize;
	protected static final String DEFAULT_HEIGHT = "45dp";
	protected final int LIST_PADDING = 10;
	private ListView mListView;
	/**
	 * Stays 0 (Gravity.NO_GRAVITY), so showAtLocation treats x and y as offsets from the screen's
	 * top-left corner.
	 */
	private int popupGravity = 0;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Screen bounds of the current anchor, refreshed on every show() call.
	 */
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	/**
	 * Set by addAction and cleanAction and cleared by populateActions, so the adapter is rebuilt
	 * only once per batch of changes.
	 */
	private boolean mIsDirty;
	private OnItemOnClickListener mItemOnClickListener;
	private String mShowType;
	public static final String SHOWTYPE = "showtype";
	/**
	 * Row height in pixels, set only through the "height" property; the icon bitmap is also sized
	 * from it.
	 */
	public int mHeight;
	private String splitColor;
	private String margin_right;
	private UMActivity mContext;
	private String margin_top;
	private String margin_bottom;
	private HashMap<String, OnEventListener> events = new HashMap<String, OnEventListener>();
	/**
	 * mRootView carries the border and panel style and wraps the list; pRootView is the
	 * transparent outer layer whose top padding applies margin-top.
	 */
	XVerticalLayout mRootView;
	XVerticalLayout pRootView;

	public UMSpinnerMenu(UMActivity context, UMAttributeSet defaultAttrs) {
		mContext = context;
		// Focusable plus outside-touchable, together with the non-null background set below, lets
		// a tap outside the popup dismiss it.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// Screen size is read once here and later used by show() for alignment and for choosing
		// whether to open above the anchor.
		mScreenWidth = getScreenWidth(mContext);
		mScreenHeight = getScreenHeight(mContext);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
        pRootView = new XVerticalLayout(mContext);
        pRootView.setBackgroundColor(Color.TRANSPARENT);
        
		mRootView = new XVerticalLayout(mContext);

		mListView = new ListView(mContext);
		mListView.setPadding(UMAttributeHelper.getSize("20"),0,UMAttributeHelper.getSize("20"),0);
		mListView.setScrollingCacheEnabled(false);

		// background-image wins over background, and either value is read as a color. pop removes
		// the key, and when border-radius is present the corner radius is a fixed 10 px whatever
		// value the key holds.
		if (defaultAttrs.containsKey("background-image")) {
			if(defaultAttrs.containsKey("border-radius")){
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(UMAttributeHelper.getColor(defaultAttrs.pop("background-image")));
				drawable.setCornerRadius(10);
				mListView.setBackgroundDrawable(drawable);
			}else{
				mListView.setBackgroundColor(UMAttributeHelper.getColor(defaultAttrs.pop("background-image")));
			}
		} else if(defaultAttrs.containsKey("background")){
			if(defaultAttrs.containsKey("border-radius")){
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(UMAttributeHelper.getColor(defaultAttrs.pop("background")));
				drawable.setCornerRadius(10);
				mListView.setBackgroundDrawable(drawable);
			}else{
				mListView.setBackgroundColor(UMAttributeHelper.getColor(defaultAttrs.pop("background")));
			}
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRootView.setBackgroundColor(UMAttributeHelper.getColor("#000000"));
		mRootView.addView(mListView, params);
		pRootView.addView(mRootView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setContentView(pRootView);
		
		initUI();
	}

	public String getActionMenu() {
		return actionMenu;
	}

	public void setActionMenu(String actionMenu) {
		this.actionMenu = actionMenu;
	}

	// UI 初始化
	private void initUI() {
		// The popup is dismissed before the event fires. The action string runs only when it is
		// non-empty, and the Java listener is called after it.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				dismiss();
				UMEventArgs args = new UMEventArgs(mContext);
				args.put("name", mActionItems.get(position).mTitle);
				args.put("id", mActionItems.get(position).id);
				args.put("action", mActionItems.get(position).mAction);
				args.put("image", mActionItems.get(position).image);
				if (!TextUtils.isEmpty(mActionItems.get(position).mAction)) {
					mContext.run(mActionItems.get(position).mAction, args, view);
				}
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	/**
	 * The horizontal position centers the popup on the anchor. For example, an anchor at x=100
	 * with width 80 and a popup width of 300 gives x = 100-150+40 = -10. margin-right snaps a
	 * right-half x to the right screen edge, and margin_left snaps a left-half x to the left edge.
	 */
	public void show(View v) {
		v.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + v.getWidth(), mLocation[1] + v.getHeight());

		if (mIsDirty) {
			populateActions();
		}
		int x = mLocation[0]-getWidth()/2+v.getWidth()/2;
		
		if(!TextUtils.isEmpty(margin_right) && x>mScreenWidth/2){//右对齐
			x = mScreenWidth-getWidth()-UMAttributeHelper.getSize(margin_right);
		}
		if(!TextUtils.isEmpty(margin_left) && x<mScreenWidth/2){//左对齐
			x = UMAttributeHelper.getSize(margin_left);
		}
		
		// Used with BOTTOM gravity, this y puts the popup's bottom edge at the anchor's top. For
		// example, a 1920 px screen with the anchor top at 1500 gives y=420.
		int y = mScreenHeight - mLocation[1];
		pRootView.setPadding(0, UMAttributeHelper.getSize(margin_top), 0, 0);
		
		// 处理view在屏幕下面2/3以下，menu在view上面弹出
		if (mLocation[1] > mScreenHeight / 3 * 2) {
			showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, x, y);
		} else {
			// "left" aligns the left edges, "right" aligns the right edges, and anything else uses
			// the centered x; all three open just under the anchor's bottom.
			if ("left".equals(mShowType)) {
				showAtLocation(v, popupGravity, mLocation[0], mRect.bottom);
			}
			else if ("right".equals(mShowType)) {
				showAtLocation(v, popupGravity, mLocation[0] + v.getWidth() - getWidth(), mRect.bottom);
			} else {
				int centerY = mRect.bottom;
				showAtLocation(v, popupGravity, x, centerY);
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Installs a fresh adapter over mActionItems. The style fields (color, textsize, halign,
	 * mHeight) are read only when a row view is first created, so set them before show().
	 */
	private void populateActions() {
		mIsDirty = false;
		mListView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView txv;
				if (convertView == null) {
					txv = new TextView(mContext);
					txv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, mHeight));// 设置高
					txv.setTextColor(UMAttributeHelper.getColor(color));
					// textsize is parsed as a whole number in sp; a null or non-numeric value
					// leaves the default size because the exception is swallowed.
					try {
						txv.setTextSize(Integer.valueOf(textsize));
					} catch (Exception e) {
					}
					txv.setGravity(getHAlign(halign));// halign
					txv.setSingleLine(true);
					txv.setEllipsize(TextUtils.TruncateAt.END);
				} else {
					txv = (TextView) convertView;
				}
				ActionItem item = mActionItems.get(position);
				txv.setText(item.mTitle);
				txv.setCompoundDrawablePadding(0);
				if (item.mDrawable != null) {

					drawIconBitmap(drawableToBitamp(item.mDrawable), txv, mHeight, mHeight);
				} else {
					txv.setCompoundDrawables(null, null, null, null);
				}
				return txv;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public int getCount() {
				return mActionItems.size();
			}
		});
	}

	private int intrinsicWidth, intrinsicHeight;

	/**
	 * Renders the drawable at its intrinsic size. Opaque drawables use RGB_565 and translucent
	 * ones use ARGB_8888 to keep alpha. The intrinsic size is also kept in the two fields above.
	 */
	private Bitmap drawableToBitamp(Drawable drawable) {
		// 普通圖片
		if (drawable == null) {
			return null;
		} else {
			// 轉換圖片
			intrinsicWidth = drawable.getIntrinsicWidth();
			intrinsicHeight = drawable.getIntrinsicHeight();
			Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565;
			Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
			drawable.draw(canvas);
			return bitmap;
		}
	}

	/**
	 * Composes a width×height canvas, stretches the icon to the full width and keeps its aspect
	 * ratio, then centers it vertically. For example, a 100×50 icon with width=height=90 gives
	 * realW=2, a height of 45 and a top of 22. The result is shown at a 16-unit square left of the
	 * text.
	 */
	private void drawIconBitmap(Bitmap bitmap, TextView txView, int width, int height) {
		// 结果图片
		Bitmap newIcon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// 缩放比例
		double realW = bitmap.getWidth() * 1.0 / bitmap.getHeight();
		int finalBmpHeight = (int) (height / realW);
		int finalBmpWidth = width;

		Paint paint = new Paint();
		Canvas canvas = new Canvas(newIcon);
		int newIcontop = (height - finalBmpHeight) / 2;
		canvas.drawBitmap(bitmap, null, new Rect(0, newIcontop , finalBmpWidth , newIcontop + finalBmpHeight), paint);
		Drawable newDrawable = new BitmapDrawable(newIcon);
		newDrawable.setBounds(0, 0, UMAttributeHelper.getSize("16"), UMAttributeHelper.getSize("16"));
		txView.setCompoundDrawables(newDrawable, null, null, null);
	}

	/**
	 * Matching is case-insensitive; "left" and "right" also center vertically, and any other
	 * value, including null, gives full centering.
	 */
	private static int getHAlign(String horizontalAlignment) {
		int hAlign = Gravity.CENTER;

		if ("left".equalsIgnoreCase(horizontalAlignment)) {
			hAlign = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		} else if ("right".equalsIgnoreCase(horizontalAlignment)) {
			hAlign = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		} else if ("center".equalsIgnoreCase(horizontalAlignment)) {
			hAlign = Gravity.CENTER;
		} else {
			hAlign = Gravity.CENTER;
		}

		return hAlign;
	}

	/**
	 * 动作项
	 * 
	 */
	public class ActionItem {
		public String id;
		public CharSequence mTitle;
		public Drawable mDrawable;
		public String mAction;
		public String image;

		public ActionItem(CharSequence title, String action) {
			mTitle = title;
			mAction = action;
		}

		public ActionItem(Drawable drawable, CharSequence title, String action) {
			mDrawable = drawable;
			mTitle = title;
			mAction = action;
		}

		/**
		 * Resolves both the title and the icon from resource ids through the given context.
		 */
		public ActionItem(Context context, int titleId, int drawableId, String action) {
			mTitle = context.getResources().getText(titleId);
			mDrawable = context.getResources().getDrawable(drawableId);
			mAction = action;
		}

		public ActionItem(Context context, CharSequence title, Drawable drawable, String action) {
			mTitle = title;
			mDrawable = drawable;
			mAction = action;
		}
	}

	/**
	 * Null items are ignored; the change becomes visible on the next show().
	 */
	public void addAction(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	/**
	 * Marks the list dirty only when something was actually removed.
	 */
	public void cleanAction() {
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	/**
	 * Returns null instead of throwing for an out-of-range index.
	 */
	public ActionItem getAction(int index) {
		if (index >= 0 && index < mActionItems.size()) {
			return mActionItems.get(index);
		} else {
			return null;
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	public interface OnItemOnClickListener {
		public abstract void onItemClick(ActionItem item, int position);
	}

	public int getScreenWidth(Context cx) {
		return cx.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight(Context cx) {
		return cx.getResources().getDisplayMetrics().heightPixels;
	}

	public float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Rounds to the nearest pixel; at density 3, 16 dp gives 3*16+0.5 = 48.5, truncated to 48.
	 */
	public int dip2px(Context cx, float dpValue) {
		final float scale = getScreenDensity(cx);
		return (int) (scale * dpValue + 0.5);
	}

	/**
	 * Same rounding as dip2px, but uses scaledDensity so the user's font scale is included.
	 */
	public int sp2px(Context cx, float dpValue) {
		final float scale = cx.getResources().getDisplayMetrics().scaledDensity;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转dip
	 * 
	 * @param cx
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context cx, float pxValue) {
		final float scale = cx.getResources().getDisplayMetrics().density;
		// At density 3, 48 px gives 16.5, truncated to 16.
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public void setProperty(String name, String value) {
		// "width" sets the popup width in pixels, while "height" sets only the row height.
		// "border-color" draws a 1-unit border on all four sides of mRootView. "split-color" goes
		// through Color.parseColor, which throws IllegalArgumentException for an unknown color
		// string. Unrecognized names are ignored.
		if (name.equals("width")) {
			this.setWidth(UMAttributeHelper.getSize(value));

		} else if (name.equals("height")) {
			this.mHeight = UMAttributeHelper.getSize(value);

		} else if (name.equals("panelstyle"))
			mRootView.setProperty(name, value);

		else if (name.equals("border-color")) {
			mRootView.setProperty("border-top-color", value);
			mRootView.setProperty("border-bottom-color", value);
			mRootView.setProperty("border-left-color", value);
			mRootView.setProperty("border-right-color", value);
			mRootView.setProperty("border-top-width", "1");
			mRootView.setProperty("border-bottom-width", "1");
			mRootView.setProperty("border-left-width", "1");
			mRootView.setProperty("border-right-width", "1");
		} else if (name.equals(SHOWTYPE)) {
			this.mShowType = value;
		}else if (name.equals("split-color")) {
			splitColor = value;
			ColorDrawable drawable = new ColorDrawable(Color.parseColor(splitColor));
			mListView.setDivider(drawable);
			mListView.setDividerHeight(1);
		}
		else if (name.equals("margin-right")) {
			margin_right = value;
		}
		else if (name.equals("margin-top")) {
			margin_top = value;
		}
		else if (name.equals("margin-bottom")) {
			margin_bottom = value;
		}
		else if (name.equals("color")) {
			color = value;
		}
		else if (name.equalsIgnoreCase("margin_left")) {
			margin_left = value;
		}
		else if (name.equalsIgnoreCase("textsize")) {
			textsize = value;
		}
		else if (name.equalsIgnoreCase("halign")) {
			halign = value;
		}

	}

	@Override
	public void setProperty(UMAttributeSet defaultAttrs) {
		// The whole attribute set goes to mRootView, not to the list or the popup.
		mRootView.setProperty(defaultAttrs);

	}

	@Override
	public String getProperty(String name) {
		return null;
	}

	@Override
	public void init() {

	}

	@Override
	public void setup() {

	}

	@Override
	public void setEvent(String event, OnEventListener listener) {
		// Event names are stored lowercased, so lookups must use the lowercase form.
		events.put(event.toLowerCase(), listener);

	}

	
	public void setBackgroundDrawable(int resid, UMAttributeSet defaultAttrs) {
		// A resid of 0 means "no resource": the attributes are applied to mRootView instead.
		if (resid == 0)
			mRootView.setProperty(defaultAttrs);
		else
			mRootView.setBackgroundResource(resid);
	}

	public void setAlpha(float a) {
		// Only mRootView fades; the transparent outer layer is not affected.
		mRootView.setAlpha(a);
	}

	@Override
	public String getAllProperty() {
		return null;
	}
}
