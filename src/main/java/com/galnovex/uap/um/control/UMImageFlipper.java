/*
 * Shows a horizontally paged image carousel with a translucent footer over its bottom edge that
 * holds a title, an optional description and a row of dot indicators. Items come either as JSON
 * through the "datasource" property and setData, or one at a time through addView of
 * UMImageFlipperItem children, which are gathered into a shared JSONArray and passed back to
 * setData. setData rebuilds, by index, the parallel lists of URLs, titles, descriptions, page
 * views and dots, then reattaches the adapter. The page listener keeps the dots and text in step
 * and fires next/previous events. Names not handled here fall through to a ThirdControl, which
 * also holds the binder and registered events.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMImageFlipperBinder;
import com.galnovex.uap.um.control.imageflipper.AutoScrollViewPager;
import com.galnovex.uap.um.control.imageflipper.anim.ZoomOutPageTransformer;
import com.galnovex.uap.um.control.imageview.PhotoView;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.XDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMImageFlipper extends FrameLayout implements UMControl, IBindingAble {
	private Context mContext = null;
	private ThirdControl mControl = new ThirdControl(this);
	private LinearLayout bottomLayout = null;
	private LinearLayout textLayout = null;
	private LinearLayout footLayout = null;
	public TextView description = null;
	private LinearLayout indicatorLayout = null;
	private TextView title = null;
	/**
	 * Dots, URLs, titles, descriptions and raw items are filled by the same loop in setData, so
	 * index i in each list refers to the same item; the adapter and onPageSelected index them with
	 * one shared position.
	 */
	private ArrayList<PhotoView> indicator_imgs = new ArrayList<PhotoView>();
	private ArrayList<String> urls = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> descriptions = new ArrayList<String>();
	private ArrayList<JSONObject> listitems = new ArrayList<JSONObject>();
	private MyAdapter adapter;
	private AutoScrollViewPager view_pager;
	List<View> list = null;
	// 记录当前选中的图片位置
	private int currentNum = 0;
	/**
	 * Title bar height in pixels, starting from the converted "25"; the titlelabelfontsize branch
	 * compares the requested size against it.
	 */
	private int mFootLayout;
	/**
	 * Decides whether setData starts or stops auto-scroll; it defaults to true, so loading data
	 * starts scrolling unless autoflip was set to false.
	 */
	private boolean isCicle = true;
	private boolean flipperbtnvisible = true;
	/**
	 * When true, the adapter reports Integer.MAX_VALUE pages and positions wrap by modulo, so
	 * swiping can continue past the last item.
	 */
	private boolean isloop = false;
	/**
	 * Read only while setData builds pages, so it affects only pages built after it is set.
	 */
	private String scaletype = "fitxy";

	/**
	 * These four are static, so a value set through any flipper, for example iszoom through the
	 * "zoom" property, is shared by every instance.
	 */
	public static boolean hasDot = false;
	public static Drawable dotcurrent = BitmapUtil.getDrawableFromSrc("", "dotcurrent.png");
	public static Drawable dotothers = BitmapUtil.getDrawableFromSrc("", "dotothers.png");
	private int descheight = 0;
	public static boolean iszoom = false;

	/**
	 * Every constructor builds the pager and child views; setProperty, addView and setData all
	 * use them.
	 */
	public UMImageFlipper(Context context) {
		this(context, null, 0);
	}

	public UMImageFlipper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UMImageFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// The pager is created before initView because initView attaches listeners to it and adds
		// it as the first child.
		view_pager = new AutoScrollViewPager(mContext, this);
		mFootLayout = UMAttributeHelper.getSize("25");
		initView();
	}

	/**
	 * The pager fills the frame. The footer, a vertical stack of the title/dot bar and the
	 * description, is added after it so it is drawn on top.
	 */
	private void initView() {
		this.indicatorLayout = new LinearLayout(mContext);
		this.bottomLayout = new LinearLayout(mContext);
		this.textLayout = new LinearLayout(mContext);
		this.title = new TextView(mContext);
		title.setTextSize(UMAttributeHelper.getSize("14sp"));
		title.setPadding(15, 0, 0, 0);
		title.setSingleLine(true);
		title.setTextColor(Color.WHITE);
		title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		description = new TextView(mContext);
		description.setVisibility(View.GONE);
		description.setTextSize(UMAttributeHelper.getSize("13sp"));
		description.setPadding(15, 5, 5, 10);
		description.setTextColor(Color.WHITE);
		description.setTextColor(Color.parseColor("#808080"));
		description.setSingleLine(true);
		description.setHeight(UMAttributeHelper.getSize("40"));
		description.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		list = new ArrayList<View>();
		adapter = new MyAdapter();
		view_pager.setOnPageChangeListener(new MyListener());
		view_pager.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Log.v("onlong", "" + currentNum);
				return false;
			}
		});

		FrameLayout.LayoutParams layoutParams_myviewflipper = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout.LayoutParams layoutParams_footLayout = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams layoutParams_bottomLayout = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				UMAttributeHelper.getSize("40"));
		FrameLayout.LayoutParams layoutParams_textLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,
				1);

		FrameLayout.LayoutParams layoutParams_indicatorLayout = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1);

		// The footer and title bar are pinned to the bottom edge.
		layoutParams_footLayout.gravity = Gravity.BOTTOM;
		layoutParams_bottomLayout.gravity = Gravity.BOTTOM;
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		textLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textLayout.addView(title);

		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);

		indicatorLayout.setPadding(0, 0, 10, 0);
		indicatorLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		bottomLayout.addView(textLayout, layoutParams_textLayout);

		// This runs from the constructor while the field still holds its initial true, so the dot
		// row is always added; the flipperbtnvisible property later only toggles its visibility.
		if (flipperbtnvisible) {
			bottomLayout.addView(indicatorLayout, layoutParams_indicatorLayout);
		}

		footLayout = new LinearLayout(mContext);
		footLayout.setOrientation(LinearLayout.VERTICAL);
		// An alpha byte of 0xaa (170 of 255, about 67% opaque) lets the image show faintly through
		// the dark footer.
		footLayout.setBackgroundColor(0xaa292424);

		footLayout.addView(bottomLayout, layoutParams_bottomLayout);
		footLayout.addView(description);
		this.addView(view_pager, layoutParams_myviewflipper);
		this.addView(footLayout, layoutParams_footLayout);
	}

	@Override
	public void init() {
	}

	@Override
	public void setup() {
	}

	@Override
	public IBinder getBinder(boolean lazy) {
		return this.mControl.getBinder(this, UMImageFlipperBinder.class, lazy);
	}

	@Override
	public IBinder getBinder() {
		return this.mControl.getBinder(this, UMImageFlipperBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		this.mControl.setBinder(binder);
	}

	private String actionClick;
	float titleAlpha;
	private boolean alpha = false;

	/**
	 * zoom, onclick and titleheight are handled alone. Every other name passes through the
	 * independent title and description ifs and then the else-if chain, so title and description
	 * names also reach mControl.setProperty at the end of that chain.
	 */
	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("zoom")) {
			iszoom = Boolean.parseBoolean(value);
		} else if (name.equalsIgnoreCase("onclick")) {
			actionClick = value;
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click reports the page index as "viewindex" to the action.
					UMEventArgs eventArg = new UMEventArgs((UMActivity) mContext);
					eventArg.put("viewindex", currentNum);
					ActionProcessor.execView(v, actionClick, eventArg);
				}
			});
		} else if (name.equalsIgnoreCase("titleheight")) {
			if (bottomLayout.getLayoutParams() == null) {
				FrameLayout.LayoutParams layoutParams_bottomLayout = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				bottomLayout.setLayoutParams(layoutParams_bottomLayout);
			}
			mFootLayout = UMAttributeHelper.getSize(value);
			bottomLayout.getLayoutParams().height = mFootLayout;
			// A zero height falls back to 20 pixels and makes the footer background fully
			// transparent.
			if (mFootLayout == 0) {
				bottomLayout.getLayoutParams().height = 20;
				footLayout.setBackgroundColor(Color.parseColor("#00000000"));
			}
		} else {
			if (name.equalsIgnoreCase("titlelabelfontsize")) {
				// When the font size equals the bar height, the title is shifted up 6 pixels.
				if (mFootLayout == UMAttributeHelper.getSize(value)) {
					title.setPadding(15, -6, 0, 0);
				}
				// Non-numeric characters are stripped before parsing, so "16sp" becomes 16.
				title.setTextSize(Float.parseFloat(value.replaceAll("[^0-9.]", "")));
			}
			if (name.equalsIgnoreCase("titlelabelfontcolor")) {
				title.setTextColor(Color.parseColor(value));
			}
			if (name.equalsIgnoreCase("titlebackgroundalpha")) {
				// The alpha is kept so that a later titlebackground can apply it too, whichever
				// order the two arrive in; 0.5 gives (int)(255 * 0.5) = 127.
				titleAlpha = Float.valueOf(value);
				alpha = true;
				if (bottomLayout.getBackground()!= null)
					bottomLayout.getBackground().setAlpha((int) (255 * titleAlpha));
			}
			if (name.equalsIgnoreCase("titlebackground")) {
				bottomLayout.setBackgroundColor(Color.parseColor(value));
				if (alpha)
					bottomLayout.getBackground().setAlpha((int) (255 * titleAlpha));
			}
			if (name.equalsIgnoreCase("titlebackground-image")) {
				Bitmap b = BitmapUtil.getBitmap(value, getContext());
				bottomLayout.setBackgroundDrawable(new BitmapDrawable(b));
			}
			if (name.equalsIgnoreCase("descheight")) {
				descheight = UMAttributeHelper.getSize(value);
				description.setSingleLine(false);
				description.setHeight(descheight);
				description.setVisibility(View.VISIBLE);
			}
			if (name.equalsIgnoreCase("autoflip")) {
				if (Boolean.valueOf(value).booleanValue()) {
					this.view_pager.startAutoScroll();
				} else {
					this.view_pager.stopAutoScroll();
				}
				this.isCicle = Boolean.valueOf(value).booleanValue();
			} else if (name.equalsIgnoreCase("viewindex")) {
				// The index wraps by the page count; 7 with 3 pages gives 1. With no pages loaded,
				// the raw value is kept.
				this.currentNum = (this.adapter.getmList().size() == 0 ? Integer.parseInt(value) : Integer.parseInt(value)
						% this.adapter.getmList().size());
				this.view_pager.setCurrentItem(this.currentNum);
			} else if (name.equalsIgnoreCase("interval")) {
				this.view_pager.setInterval(Long.parseLong(value));
			} else if (name.equalsIgnoreCase("isloop")) {
				this.view_pager.setCycle(Boolean.valueOf(value).booleanValue());
				this.isloop = Boolean.valueOf(value).booleanValue();
			} else if (name.equalsIgnoreCase("flipperbtnvisible")) {
				this.flipperbtnvisible = Boolean.valueOf(value).booleanValue();
				if (this.flipperbtnvisible)
					this.indicatorLayout.setVisibility(View.VISIBLE);
				else
					this.indicatorLayout.setVisibility(View.GONE);
			}

			else if (name.equalsIgnoreCase("anim")) {
				// Any value of "anim" installs the zoom-out transformer; the value itself is not
				// read.
				view_pager.setPageTransformer(true, new ZoomOutPageTransformer());
			}

			else if (name.equalsIgnoreCase("datasource")) {
				this.setData(value);
			} else if (name.equalsIgnoreCase("scaletype")) {
				scaletype = value;
			} else {
				this.mControl.setProperty(name, value);
			}
		}
	}

	private XDrawable getXdDrawable(LinearLayout bottomLayout2) {
		return null;
	}

	/**
	 * Unrecognised names leave the scale type unchanged, which during setData means the FIT_XY set
	 * just before the call.
	 */
	private void makeScaleType(PhotoView view, String type) {
		if (type.equalsIgnoreCase("fitxy")) {

			view.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (type.equalsIgnoreCase("fitcenter")) {
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else if (type.equalsIgnoreCase("center")) {
			view.setScaleType(ImageView.ScaleType.CENTER);
		} else if (type.equalsIgnoreCase("centercrop")) {
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else if (type.equalsIgnoreCase("centerinside")) {
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		} else if (type.equalsIgnoreCase("fitstart")) {
			view.setScaleType(ImageView.ScaleType.FIT_START);

		} else if (type.equalsIgnoreCase("fitend")) {
			view.setScaleType(ImageView.ScaleType.FIT_END);

		}
	}

	/**
	 * disabled and onclick are popped before the set is handed on, so ThirdControl never sees
	 * them. Paging is disabled only when the value is the word "disabled".
	 */
	@Override
	public void setProperty(UMAttributeSet attrs) {
		if (attrs.containsKey("disabled")) {
			String disaObe = attrs.pop("disabled");
			if (disaObe.equalsIgnoreCase("disabled")) {
				this.view_pager.setEnabled(false);
			}
		}
		if (attrs.containsKey("onclick")) {
			String value = attrs.pop("onclick");
			setProperty("onclick", value);
		}
		this.mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String name) {
		// viewindex wraps the pager's virtual position to a real item, so with looping on and 3
		// items, page 7 reads as "1". datasource returns the array last parsed by setData.
		return name.equalsIgnoreCase("viewindex") ? String.valueOf(this.adapter.getmList().size() == 0 ? this.view_pager.getCurrentItem()
				: this.view_pager.getCurrentItem() % this.adapter.getmList().size()) : name.equalsIgnoreCase("datasource") ? datasource : this.mControl
				.getProperty(name);
	}

	@Override
	public String getAllProperty() {
		return this.mControl.toString();
	}

	@Override
	public void setEvent(String key, OnEventListener li) {
		this.mControl.setEvent(key, li);
	}

	/**
	 * Only UMImageFlipperItem children are handled, and nothing is passed to the parent addView.
	 * Items with empty src, image and title are dropped. Each accepted item is appended to the
	 * shared array, and the whole array is parsed again by setData, so n items cause n rebuilds.
	 */
	@Override
	public void addView(View v) {
		if (v instanceof UMImageFlipperItem) {
			JSONObject jb = new JSONObject();
			if ((TextUtils.isEmpty(((UMImageFlipperItem) v).getProperty("src")))
					&& (TextUtils.isEmpty(((UMImageFlipperItem) v).getProperty("image")))
					&& (TextUtils.isEmpty(((UMImageFlipperItem) v).getProperty("title")))) {
				return;
			}
			this.mItems.add((UMImageFlipperItem) v);
			this.view_pager.removeAllViews();
			this.indicatorLayout.removeAllViews();
			UMImageFlipperItem item = (UMImageFlipperItem) v;
			if (this.root == null) {
				this.root = new JSONObject();
			}

			if (this.array == null)
				this.array = new JSONArray();
			try {
				// "image" takes precedence over "src", and a non-empty action replaces the
				// description text.
				if (TextUtils.isEmpty(item.getProperty("image"))) {
					jb.put("image", item.getProperty("src"));
				} else {
					jb.put("image", item.getProperty("image"));
				}
				jb.put("title", item.getProperty("title"));
				if (TextUtils.isEmpty(item.getProperty("action"))) {
					jb.put("description", item.getProperty("description"));
				} else
					jb.put("description", item.getProperty("action"));
				this.array.put(jb);
				this.root.put("array", this.array);
				this.setData(root.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private List<UMImageFlipperItem> mItems = new ArrayList<UMImageFlipperItem>();
	JSONObject root = null;
	JSONArray array = null;

	public void setData(String src) {
		JSONArray js;
		try {
			try {
				// A bare JSON array is tried first; otherwise an object whose "array" member holds
				// the items is expected. If the second parse also fails, the JSONException is
				// caught below before any list is cleared, so the old items stay and the adapter
				// is reattached with them.
				js = new JSONArray(src);
			} catch (Exception e) {
				JSONObject json = new JSONObject(src);
				js = new JSONArray(json.get("array").toString());
			}
			datasource = js.toString();
			indicator_imgs.clear();
			urls.clear();
			descriptions.clear();
			adapter.getmList().clear();
			indicatorLayout.removeAllViews();
			listitems.clear();
			titles.clear();
			for (int i = 0; i < js.length(); i++) {
				JSONObject item = (JSONObject) js.get(i);
				listitems.add(item);
				// A non-empty "src" takes precedence over "image" here, the reverse of the order
				// addView uses when it writes only "image".
				if (!TextUtils.isEmpty(item.optString("src"))) {
					urls.add(item.getString("src"));
				} else
					urls.add(item.optString("image"));
				titles.add(item.optString("title"));
				descriptions.add(item.optString("description"));
				final PhotoView mImg = new PhotoView(mContext);

				mImg.setScaleType(ImageView.ScaleType.FIT_XY);
				makeScaleType(mImg, scaletype);

				mImg.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						UMEventArgs eArgs = new UMEventArgs((UMActivity) mContext);
						// The listener reports currentNum, the index the page listener last
						// selected, rather than the index this page was built for.
						eArgs.put("viewindex", currentNum + "");
						eArgs.put("itemImage", urls.get(currentNum));
						mControl.getEvent("onitemlongclick").onEvent(mImg, eArgs);
						return false;
					}
				});

				adapter.getmList().add(mImg);
				PhotoView img_selected = new PhotoView(mContext);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UMAttributeHelper.getSize("10"),
						UMAttributeHelper.getSize("10"));
				layoutParams.setMargins(UMAttributeHelper.getSize("5"), UMAttributeHelper.getSize("5"),
						UMAttributeHelper.getSize("5"), UMAttributeHelper.getSize("5"));
				img_selected.setLayoutParams(layoutParams);
				indicator_imgs.add(img_selected);

				// 默认显示第一个热点
				if (i == 0) {
					indicator_imgs.get(i).setImageDrawable(dotcurrent);
					title.setText(item.optString("title"));
					if (!(TextUtils.isEmpty(item.optString("description")))) {
						description.setText(item.optString("description"));
					}
				} else {
					indicator_imgs.get(i).setImageDrawable(dotothers);
				}
				// The description row becomes visible once any item has a description, and setData
				// never hides it again.
				if (!(TextUtils.isEmpty(item.optString("description")))) {
					description.setVisibility(View.VISIBLE);
				}
				indicatorLayout.addView(indicator_imgs.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// setCurrentItem reuses the previous currentNum, so reloading data keeps the selected
		// position instead of resetting to 0.
		view_pager.setAdapter(adapter);
		view_pager.setCurrentItem(currentNum);
		if (this.isCicle) {
			view_pager.startAutoScroll();
		} else {
			view_pager.stopAutoScroll();
		}
	}

	private String datasource = "";

	/**
	 * Pages are the prebuilt PhotoViews in mList. Virtual positions map to them by modulo, so with
	 * looping one view backs many positions.
	 */
	private class MyAdapter extends PagerAdapter {
		private List<View> mList = new ArrayList<View>();

		public int getPosition(int position) {
			return mList.size() != 0 ? (position % mList.size()) : position;
		}

		@Override
		public int getCount() {
			// Exactly one item always gives one page. Any other count gives Integer.MAX_VALUE when
			// looping, or the real count otherwise.
			if (mList.size() != 1)
				return isloop ? Integer.MAX_VALUE : mList.size();
			return 1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 一般情况下都是不需要销毁的。
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PhotoView view;
			if (mList.isEmpty()) {
				view = null;
			} else {
				// The image is loaded again each time a position is instantiated.
				position = getPosition(position);
				view = (PhotoView) mList.get(position);
				BitmapUtil.displayImage(view, urls.get(position), mContext);

				// Because one view backs several positions, it may already sit in the container;
				// removing it first avoids the exception addView throws for a view that already
				// has a parent.
				container.removeView(view);
				container.addView(view);
			}
			return view;
		}

		public List<View> getmList() {
			return mList;
		}
	}

	private class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			if (indicator_imgs.size() == 0)
				return;
			position = position % indicator_imgs.size();
			for (int i = 0; i < indicator_imgs.size(); i++) {
				indicator_imgs.get(i).setImageDrawable(dotothers);
			}
			indicator_imgs.get(position).setImageDrawable(dotcurrent);
			title.setText(titles.get(position));
			description.setText(descriptions.get(position));
			if (currentNum != position) {
				if (currentNum < position) {
					mControl.onEvent("onnextflipper", UMImageFlipper.this, null);
				} else {
					mControl.onEvent("onpreviousflipper", UMImageFlipper.this, null);
				}

				currentNum = position;
			}
		}
	}
}
