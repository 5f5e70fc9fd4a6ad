/*
 * Wraps an expandable, pull-to-refresh list so that a script-driven page can feed it grouped data,
 * style it and receive its events. Property strings arrive through the two setProperty overloads,
 * which handle list-specific keys here and pass the rest on to the ThirdControl held in mControl,
 * which also supplies the binder and dispatches events. Row views come from getItemView, which
 * either runs a "dynamic:" function on the activity or reflectively invokes a named activity
 * method, then wraps the result in a RelativeLayout with a delete icon and a hidden mask. Group
 * clicks, item clicks, refresh and load-more gestures become named events sent through mControl,
 * and the selection stored by setCurrentRow drives what getProperty reports for "row" and
 * "rowindex".
 */
package com.galnovex.uap.um.control.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.IUMListItemViewBinder;
import com.galnovex.uap.um.base.IUMListView;
import com.galnovex.uap.um.base.OnCursorClickListener;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.GroupListBinder;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.SimpleBinderGroup;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.control.list.XListItemView;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UMFloatingExpandListViewBase extends XExpListView implements
		AbsListView.OnScrollListener, IUMListView, UMControl, IBindingAble,
		XExpListView.IXListViewListener {
	public static final int CHILDLAYOUT = 102;
	public static final int GROUPLAYOUT = 101;
	/**
	 * Property key whose JSON value targets one attached row and sets properties on controls
	 * inside it; see setItemSource.
	 */
	public static final String ITEMSOURCE = "itemsource";
	public static final String JSMETHOD = "onitemcreat";
	public static final String ON_ITEMCLICK = "onitemclick";
	/**
	 * View id given to the wrapper built in buildListItemView when exactly one item-view method is
	 * registered.
	 */
	public static final int ROOTVIEW = 17002;
	private static final String TAG = "UMFloatingExpandListView";
	
	/**
	 * Sets up the list without a ThirdControl; mControl stays null here and is only assigned by
	 * the two-argument constructor, so the group click handler, events and property delegation
	 * need that constructor.
	 */
	public UMFloatingExpandListViewBase(Context context) {
		super(context);
		this.context = context;
		// Passing null removes the default expand/collapse indicator drawn beside each group.
		setGroupIndicator(null);
		// Registers this object as the pull listener, so onRefresh and onLoadMore below become the
		// callbacks for the header and footer gestures; both gestures are then enabled by default.
		initViews(context);
		openRefresh();
		openLoadMore();
		 /*-------------------指定滚动事件--------------------*/;
		setOnScrollFloatingGroupListener(new FloatingExpandableBaseListView.OnScrollFloatingGroupListener() {
			
			@Override
			public void onScrollFloatingGroupListener(View FloatingGroupView,
					int groupPosition, int childPosition) {
				
			}
		});
		/*
		 * 指定组单击事件
		 */
		setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The cast expects every group row to be an XListItemView; its stored group index,
				// not groupPosition, is reported, with childindex -1 marking a group-level click.
				XListItemView groupv = (XListItemView)v;
				UMEventArgs args = UMEventArgs
						.obtain((UMActivity) getContext());
				args.put("groupindex", groupv.getmGroupIndex());
				args.put("childindex", -1);
				mControl.onEvent(UMFloatingExpandListViewBase.ON_ITEMCLICK,
						UMFloatingExpandListViewBase.this, args);
				// Flips the remembered expansion state for this group, starting from false when
				// the group has no entry, so the first click records true.
				expandGroup.put(groupPosition, !expandGroup.get(groupPosition, false));
				// Returning true consumes the click and stops ExpandableListView from expanding or
				// collapsing the group itself, so groups only toggle on click when isshrinklist is
				// true.
				return !isshrinklist;
			}
		});
	}
	
	
	public void setShowBar(boolean isShowBar) {
		this.isShowBar = isShowBar;
	}
	
	public boolean isShowBar() {
		return isShowBar;
	}

	public boolean isIsshrinklist() {
		return isshrinklist;
	}
	
	/**
	 * Returns the live map held in the field, so callers see the toggles made by group clicks and
	 * can change them.
	 */
	public SparseArray<Boolean> getExpandGroup() {
		return expandGroup;
	}

	public void setIsshrinklist(boolean isshrinklist) {
		this.isshrinklist = isshrinklist;
	}
	
	public GroupListBinder getmBinder() {
		return (GroupListBinder) getBinder();
	}
	
	
	
	public String getSyncContext() {
		return syncContext;
	}

	public void setSyncContext(String syncContext) {
		this.syncContext = syncContext;
	}
	
	GroupListBinder adapter;
	private boolean isShowBar;
	private boolean isshrinklist;

	protected ThirdControl mControl;
	/** js中定义创建ItemView的方法 */
	public String mJsMethod = "";
	/** 创建 itemView的method */
	protected ArrayList<String> mItemViewMethods = new ArrayList<String>();
	/** 用于扩展itemView 的 view */
	protected SparseArray<UMListViewBase.ListItemView> mItemViewExtend = new SparseArray<UMListViewBase.ListItemView>();

	protected ArrayList<UMListViewBase.ListItemView> mItemView = new ArrayList<UMListViewBase.ListItemView>();
	/**
	 * Group and child position of the selected row, set only by setCurrentRow; a child value of -1
	 * makes getProperty("row") address the whole group.
	 */
	private int currentRowGroup;
	private int currentRowChild;
	private int currentRow = 0;
	/**
	 * Expansion flag per group position, toggled on each group click; positions with no entry read
	 * as false.
	 */
	protected SparseArray<Boolean> expandGroup=new SparseArray<Boolean>();


	
	/**
	 * Stores the selection before firing "onselectitem" with no arguments, so handlers that read
	 * "row", "rowindex", "groupindex" or "childindex" through getProperty see the new values.
	 */
	public void setCurrentRow(int currentRowGroup, int currentRowChild) {
		this.currentRowGroup = currentRowGroup;
		this.currentRowChild = currentRowChild;
		mControl.onEvent("onselectitem", this, null);
	}

	public UMFloatingExpandListViewBase(Context context,
			ThirdControl u) {
		this(context);
		this.mControl = u;
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(Context context) {
		super.setXListViewListener(this);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	protected GroupListBinder getGroupListBinder() {
		return (GroupListBinder) getBinder();
	}

	/**
	 * JSMETHOD and "datasource" are checked first; an ITEMSOURCE value is applied and then falls
	 * through the remaining chain, so it also reaches mControl; "readonly" returns early; any name
	 * not matched below is handed to mControl.
	 */
	@Override
	public void setProperty(String name, String value) {

		if (name.equalsIgnoreCase(JSMETHOD)) {
			mJsMethod = value;

		} else if (name.equalsIgnoreCase("datasource")) {
			// Without a binder the datasource value is dropped.
			if (getGroupListBinder() != null) {

				try {
					// The bind field is a comma list such as "groups,items": the first name is the
					// group array, the second the child array inside each group. With two or more
					// names the raw JSON is also stored on the activity under the first name
					// before the binder parses it.
					String[] field = getBinder().getBindInfo().getBindField()
							.split(",");
					if (field.length > 1) {
						((UMActivity) getContext()).setValue(field[0], value);
					}
					
					getGroupListBinder().dataAll(value);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {

			// 置入值
			if (name.equalsIgnoreCase(ITEMSOURCE)) {
				try {
					setItemSource(new JSONObject(value));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (name.equalsIgnoreCase("readonly")) {
				// Boolean.valueOf treats only "true" in any case as true, so "true" disables the
				// list and any other value enables it.
				setEnabled(!Boolean.valueOf(value));
				setClickable(!Boolean.valueOf(value));

				return;
			}
			// 列表滚动

			else if (name.equalsIgnoreCase("scrollto")
					|| name.equalsIgnoreCase("rowno")) {
				// Scrolls right away only when the binder has rows; the value is kept in scrollTo
				// either way.
				if (getGroupListBinder() != null
						&& getGroupListBinder().getCount() != 0) {
					scrollTo(value);
				}
				scrollTo = value;
			}

			else if (name.equalsIgnoreCase("oddnumber-background-color")) {
				// Color.parseColor throws IllegalArgumentException for an unrecognised colour
				// string, and that propagates to the caller.
				oddNumberColor = Color.parseColor(value);
			} else if (name.equalsIgnoreCase("even-background-color")) {
				evenNumberColor = Color.parseColor(value);
			} else if (name.equalsIgnoreCase("oddnumber-background-img")) {
				oddNumberImg = BitmapUtil.getImageResourceIDByImageFileName(
						getContext(), value);
			} else if (name.equalsIgnoreCase("even-background-img")) {
				evenNumberImg = BitmapUtil.getImageResourceIDByImageFileName(
						getContext(), value);
			} else if (name.equalsIgnoreCase("linedelshow")) {
				setLinedelshow(Boolean.parseBoolean(value));

			} else if (name.equalsIgnoreCase("visibleLoadMore")) {
				// Accepts "auto", which only records the mode and leaves the footer as it is, or a
				// boolean; any value other than "auto" or "true" closes load-more, and both
				// boolean cases reset loadMoreVisible to "".
				if ("auto".equalsIgnoreCase(value)) {
					loadMoreVisible = "auto";
				} else if (Boolean.valueOf(value)) {
					openLoadMore();
					loadMoreVisible = "";
				} else {
					closeLoadMore();
					loadMoreVisible = "";
				}

			} else if (name.equalsIgnoreCase("visibleRefresh")) {
				// Same three-way rule as visibleLoadMore, applied to the pull-refresh header and
				// openRefreshVisible.
				if ("auto".equalsIgnoreCase(value)) {
					openRefreshVisible = "auto";
				} else if (Boolean.valueOf(value)) {
					openRefresh();
					openRefreshVisible = "";
				} else {
					closeRefresh();
					openRefreshVisible = "";
				}
			}else if (name.equalsIgnoreCase("slidingItems")) {
				customViewsData = value;
			}else if (name.equalsIgnoreCase("adaptiveHeight")) {
				// Also matches "adaptiveheight" sent from the attribute-set overload, since names
				// are compared ignoring case.
				setAdaptiveHeight("true".equalsIgnoreCase(value));
			}else if (name.equalsIgnoreCase("adapterAddition")) {
				adapterAddition = value.equalsIgnoreCase("true");
			}
			else {
				mControl.setProperty(name, value);
			}

		}
	}

	public boolean getAdaptiveHeight() {
		return adaptiveHeight;
	}
	
	@Override
	public void setProperty(UMAttributeSet newAttrs) {

		// Each handled key is read with pop and applied here; the set is then given to mControl at
		// the end for the remaining attributes.
		if (newAttrs.containsKey(JSMETHOD)) {
			setProperty(JSMETHOD, newAttrs.pop(JSMETHOD));

		}
		if (newAttrs.containsKey("adaptiveheight")) {
			setProperty("adaptiveheight",
					newAttrs.pop("adaptiveheight"));

		}

		if (newAttrs.containsKey("background-line-image")) {
			final String normalImgParam = new String(
					newAttrs.pop("background-line-image"));

			imgNormal = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), normalImgParam);
		}
		if (newAttrs.containsKey("pressed-line-image")) {
			final String selectedImgParam = new String(
					newAttrs.pop("pressed-line-image"));
			imgSelected = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), selectedImgParam);
		}
		// The pressed-state selector is built only when both image ids are positive; the fields
		// persist, so one image may come from an earlier call.
		if (imgNormal > 0 && imgSelected > 0) {
			setSelector(BitmapUtil.createSelector(context, imgNormal,
					imgSelected, -1));

		}

		if (newAttrs.containsKey("adaptiveheight")) {
			setProperty("adaptiveheight",
					newAttrs.pop("adaptiveheight"));
		}

		if (newAttrs.containsKey("listview-divider-color")) {
			final String normalImgParam = new String(
					newAttrs.pop("listview-divider-color"));
			setDivider(new ColorDrawable(Color.parseColor(normalImgParam)));
		}
		if (newAttrs.containsKey("listview-divider-image")) {
			final String normalImgParam = new String(
					newAttrs.pop("listview-divider-image"));
			int normalImgid = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), normalImgParam);
			setDivider(getContext().getResources().getDrawable(normalImgid));
		}
		if (newAttrs.containsKey("listview-divider-height")) {
			final String normalImgParam = new String(
					newAttrs.pop("listview-divider-height"));
			// Integer.parseInt needs a plain integer string such as "2"; a unit suffix throws
			// NumberFormatException.
			setDividerHeight(Integer.parseInt(normalImgParam));
		}
		if (newAttrs.containsKey("listview-delbtn-image")) {
			final String selectedImgParam = new String(
					newAttrs.pop("listview-delbtn-image"));
			setDelImgNormal(selectedImgParam);
		}
		newAttrs.containsKey("listview-delbtn-pressedimage");
		if (newAttrs.containsKey("listview-delbtn-color")) {
			final String normalImgParam = new String(
					newAttrs.pop("listview-delbtn-color"));
			setDelBtnColor(normalImgParam);
		}
		mControl.setProperty(newAttrs);
	}

	@Override
	public String getProperty(String name) {
		String result = "";
		// 排除原本属性名获取无效的属性值
		if (name.equalsIgnoreCase("row")) {

			// For bind field "groups,items", group 2 and child 3 the path is "groups[2].items[3]";
			// with child -1 it is "groups[2]". The activity resolves that path to the row data,
			// and any exception inside the try, such as a one-name bind field while a child is
			// selected, yields "".
			String[] field = getGroupListBinder().getBindInfo().getBindField()
					.split(",");
			try {

				StringBuilder sb = new StringBuilder(field[0]);
				if (currentRowChild != -1) {
					sb.append("[").append(currentRowGroup).append("].")
							.append(field[1]).append("[")
							.append(currentRowChild).append("]");

				} else {

					sb.append("[").append(currentRowGroup).append("]");

				}
				result = ((UMActivity) getContext()).getValue(sb.toString())
						.toString();
			} catch (Exception e) {
				e.printStackTrace();
				result = "";

			}

		} else if (name.equalsIgnoreCase("rowindex")) {
			// The binder turns the group/child pair into a single row index.
			result = getGroupListBinder().getRowIndex(currentRowGroup,
					currentRowChild) + "";

		} else if (name.equalsIgnoreCase("childindex")) {
			result = currentRowChild + "";
		} else if (name.equalsIgnoreCase("groupindex")) {
			result = currentRowGroup + "";
		} else
			result = mControl.getProperty(name);

		return result;
	}

	public void setEvent(String eventName, OnEventListener eventListener) {
		mControl.setEvent(eventName, eventListener);
		// Both spellings are accepted. Setting a down-refresh handler switches the load-more
		// footer on and clearing it switches the footer off; the up-refresh pair does the same for
		// the pull-refresh header.
		if (eventName.equalsIgnoreCase("ondownrefersh")
				|| eventName.equalsIgnoreCase("ondownrefresh")) {
			if (eventListener == null) {
				closeLoadMore();
			} else {
				openLoadMore();
			}
		}
		if (eventName.equalsIgnoreCase("onuprefersh")
				|| eventName.equalsIgnoreCase("onuprefresh")) {
			if (eventListener == null) {
				closeRefresh();
			} else {
				openRefresh();
			}
		}
	}

	private String syncContext;

	/**
	 * 按 groupindex/childindex 找到对应行，并将 row 数组中的属性设置到行内控件上
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void setItemSource(JSONObject json) throws JSONException {
		// Expected shape:
		// {"groupindex":0,"childindex":-1,"row":[{"controlid":"title","text":"Hi"}]}. Nothing
		// happens without groupindex, and getJSONArray throws if "row" is missing.
		int groupindex = json.optInt("groupindex", -1);
		int childindex = json.optInt("childindex", -1);
		if (groupindex != -1) {
			// Only rows currently attached as children can be found, so a row scrolled off screen
			// is skipped.
			XListItemView itemView = getItemView(groupindex, childindex);
			JSONArray jArray = json.getJSONArray("row");
			if (jArray != null && itemView != null)
				setDataJson((UMActivity) getContext(), jArray, itemView);
		}
	}

	private void setDataJson(UMActivity activity, JSONArray json, View row)
			throws JSONException {
		for (int i = 0; i < json.length(); i++) {
			JSONObject obj = json.getJSONObject(i);
			String controlId = obj.optString("controlid", "");
			// Each entry names a control inside the row; every key of the entry, controlid
			// included, is set as a property on that control.
			View view = row.findViewById(activity.getControlId(controlId));
			Iterator i_it = obj.keys();
			// The loop stops at the first entry whose control is not a UMThirdControl, so later
			// entries in the array are not applied.
			if (i_it == null || !(view instanceof UMThirdControl)) {
				break;
			}
			UMThirdControl c = (UMThirdControl) view;
			while (i_it.hasNext()) {
				String name = (String) i_it.next();
				c.setProperty(name, obj.optString(name, ""));
			}
		}
	}

	/**
	 * 获得当前的日期和时间
	 * 
	 * @return 日期和时间
	 */
	private String getCurrentDate() {
		CharSequence datefmt = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				new Date());
		return datefmt.toString();
	}

	/**
	 * Called once the refresh or load-more event calls return, so both indicators are reset and
	 * the refresh time is stamped with the current date right after dispatch.
	 */
	private void stopLoad() {
		stopRefresh();
		stopLoadMore();
		setRefreshTime(getCurrentDate());
	}

	/**
	 * 下拉刷新，更新时间数据
	 */
	@Override
	public void onRefresh() {
		// Both spellings are fired so a handler registered under either name runs.
		mControl.onEvent("onuprefersh", this, new UMEventArgs(
				(UMActivity) getContext()));
		mControl.onEvent("onuprefresh", this, new UMEventArgs(
				(UMActivity) getContext()));
		stopLoad();

	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {

		UMEventArgs args = new UMEventArgs((UMActivity) getContext());
		// The binder travels in the arguments under "listbinder", so load-more handlers can reach
		// it; the same arguments object is used for both spellings.
		args.put("listbinder", getGroupListBinder());
		mControl.onEvent("ondownrefersh", this, args);
		mControl.onEvent("ondownrefresh", this, args);
		stopLoad();
	}

	/**
	 * 开启刷新
	 */
	private void openRefresh() {
		// mHeaderView and mFooterView come from XExpListView; the enable flag and the view
		// visibility are changed together here and in the three methods below.
		setPullRefreshEnable(true);
		mHeaderView.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭刷新
	 */
	private void closeRefresh() {
		setPullRefreshEnable(false);
		mHeaderView.setVisibility(View.GONE);
	}

	/**
	 * 开启加载更多
	 */
	public void openLoadMore() {
		setPullLoadEnable(true);
		mFooterView.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭加载更多
	 */
	public void closeLoadMore() {
		setPullLoadEnable(false);
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public View getItemView(int position, IBinderGroup binderGroup,
			int binderGroupPosition) {
		View itemView = null;
		// Each position indexes mItemViewMethods; a position past its end yields a text
		// placeholder instead of throwing.
		if (position >= mItemViewMethods.size()) {
			TextView tv = new TextView(getContext());

			tv.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			tv.setText("ListView controls did not contain any DIV, please check your DSL design.");
			itemView = tv;

		} else {

			String method = mItemViewMethods.get(position);

			final UMActivity activity = (UMActivity) getContext();

			// A "dynamic:" prefix means the rest is a script function name: "dynamic:makeRow"
			// gives "makeRow", because the cut starts at "dynamic".length() + 1 = 8.
			if (method.startsWith("dynamic:")) {
				String dmethodName = method.substring(
						"dynamic".length() + 1, method.length());
				try {
					View dview = activity.runFunction(dmethodName);
					// A returned view is wrapped in a full-width RelativeLayout of the view's own
					// height, with its params converted to RelativeLayout params; a null result is
					// returned as is.
					if (dview != null) {
						RelativeLayout layout = new RelativeLayout(
								getContext());

						layout.setLayoutParams(new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT, dview
										.getLayoutParams().height));
						ViewGroup.LayoutParams paramsBegin = UMAttributeHelper
								.convertToRelativeLayoutParamsAndSetToFill(dview
										.getLayoutParams());
						layout.addView(dview, paramsBegin);

						itemView = layout;
					} else {
						itemView = dview;
					}

				} catch (RoyalBlueException e) {

					// A script failure shows its message as a text row in place of the item.
					itemView = createDefaultView(e.getMessage());
				}
			} else {
				itemView = createViewByMethod(position, binderGroup,
						binderGroupPosition, method, activity);
			}

		}

		return itemView;
	}

	private View createViewByMethod(int position, IBinderGroup binderGroup,
			int binderGroupPosition, String method, final UMActivity activity) {
		View itemView;
		// The previous binder group is saved here and restored in finally, so it comes back even
		// when the lookup or the call fails.
		IBinderGroup tmp = activity.getBinderGroup();
		try {
			// ListView内部不能发生UMControl的绑定
			activity.setBinderGroup(new SimpleBinderGroup());

			// getMethod finds only public methods with exactly the parameters (UMActivity,
			// IBinderGroup); a missing method, a failing call or a non-View result all end in the
			// catch and show an "undefined" message row.
			Method m = activity.getClass().getMethod(method,
					new Class<?>[] { UMActivity.class, IBinderGroup.class });
			Object result = m.invoke(activity,
					new Object[] { activity, binderGroup });
			
			View uiView = (View) result;

			itemView = buildListItemView(position, binderGroup,
					binderGroupPosition, uiView);

		} catch (Exception e) {
			e.printStackTrace();
			String msg = StringFormat.format("The method {0}({1}) is undefined",
					method, activity.getClass().getName());
			itemView = createDefaultView(msg);
		} finally {
			activity.setBinderGroup(tmp);
		}
		return itemView;
	}

	private TextView createDefaultView(String msg) {
		TextView tv = new TextView(getContext());

		tv.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		tv.setText(msg);
		return tv;
	}

	private View buildListItemView(final int position,
			IBinderGroup binderGroup, int binderGroupPosition, View uiView) {
		// A registered extension for this position may wrap or replace the built view before the
		// delete icon is added.
		final UMListViewBase.ListItemView iv = getListItemViewExtend(position);
		if (iv != null) {
			uiView = iv.getItemView(getContext(), uiView, binderGroup,
					binderGroupPosition);
		}

		uiView.setSaveEnabled(true);

		// 添加删除按钮图片
		final RelativeLayout foreground = new RelativeLayout(getContext());

		foreground.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, uiView.getLayoutParams().height));
		if (sdk > 16) {
			foreground.setBackgroundDrawable(uiView.getBackground());
		}
		ImageView image = new ImageView(getContext());
		image.setId(87123);
		foreground.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		int height = foreground.getLayoutParams().height;

		// The delete icon is a square 60% of the row height: a height of 100 gives 100 - 40 = 60.
		int scaledResult = (int) (height - height * 0.4f);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaledResult, scaledResult);
		params.topMargin = UMAttributeHelper.getSize("10");
		params.bottomMargin = UMAttributeHelper.getSize("10");
		params.leftMargin = UMAttributeHelper.getSize("10");
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);

		foreground.setGravity(Gravity.CENTER_VERTICAL);

		// The click fires "onitemdelete" with no arguments; the position given to
		// OnCursorClickListener is not put into the event.
		image.setOnClickListener(new OnCursorClickListener(position) {

			@Override
			public void onClick(View v) {

				mControl.onEvent("onitemdelete",
						UMFloatingExpandListViewBase.this, null);
			}
		});

		// Children are added as icon, then row content, then mask; RelativeLayout draws later
		// children on top, so the mask covers both when shown.
		foreground.addView(image);

		ViewGroup.LayoutParams paramsBegin = UMAttributeHelper
				.convertToRelativeLayoutParamsAndSetToFill(uiView
						.getLayoutParams());

		foreground.addView(uiView, paramsBegin);

		// Only when exactly one item-view method is registered does the wrapper get the ROOTVIEW
		// id.
		if (getItemViewCount() == 1) {
			foreground.setId(ROOTVIEW);
		}

		LinearLayout mask = new LinearLayout(context);
		// The mask starts hidden with GONE; its id lets it be looked up inside the row with
		// findViewById.
		mask.setId(20002);
		mask.setBackgroundColor(Color.parseColor("#334f4f4f"));
		mask.setVisibility(View.GONE);

		foreground.addView(mask, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// This replaces any background copied from uiView above, leaving the wrapper transparent.
		foreground.setBackgroundColor(Color.TRANSPARENT);
		return foreground;
	}

	private int getItemViewCount() {
		return mItemViewMethods.size();
	}

	/**
	 * 为listViewItem的每行添加附加操作，如编辑、删除按钮，动画或者其他
	 * 
	 * @param position
	 *            行编号
	 * @param subItemView
	 *            要添加itemview
	 */
	public void addListItemViewExtend(int position, UMListViewBase.ListItemView subItemView) {
		// Keyed by the same position used to index mItemViewMethods; a second call for a position
		// replaces the first.
		mItemViewExtend.put(position, subItemView);
	}

	/**
	 * <code>@return the {@link #mItemViewExtend} 获得listViewItem的每行附加操作</code>
	 */
	private UMListViewBase.ListItemView getListItemViewExtend(int position) {
		return mItemViewExtend.get(position);
	}

	@Override
	public int getLevel(int position) {

		return 0;
	}

	public IUMListItemViewBinder getItemViewBinder(int viewType) {
		return null;
	}

	@Override
	public IUMListItemViewBinder getItemViewBinder() {
		return null;
	}

	@Override
	public void addItemViewBinder(IUMListItemViewBinder factory) {

	}

	public void scrollTo(String idStr) {

		// Accepts "start", "end" (the binder count as the position) or an integer position;
		// anything else, including a non-numeric string, is ignored.
		if (idStr.equalsIgnoreCase("start")) {
			setSelection(0);
		} else if (idStr.equalsIgnoreCase("end")) {
			if (getGroupListBinder() != null)
				setSelection(getGroupListBinder().getCount());
		} else {
			try {
				int value = Integer.parseInt(idStr);
				setSelection(value);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Scans the attached child views in order and returns the first XListItemView whose group and
	 * child index both match, or null when none does.
	 */
	public XListItemView getItemView(int groupIndex, int childPositin) {
		int itemCount = this.getChildCount();
		for (int i = 0; i < itemCount; i++) {
			if (getChildAt(i) instanceof XListItemView) {
				XListItemView itemV = (XListItemView) getChildAt(i);
				if (groupIndex == itemV.getmGroupIndex()) {

					if (childPositin == itemV.getmChildPositin()) {
						return itemV;

					}
				}
			}
		}
		return null;
	}

	private Context context;
	/**
	 * Holds "auto" when that mode was requested through visibleLoadMore, otherwise "";
	 * openRefreshVisible follows the same rule for visibleRefresh.
	 */
	private String loadMoreVisible = "";
	private String openRefreshVisible = "";
	// 滚动控制
	protected String scrollTo = "";
	private String row;
	/** 数据提供源 */
	private String source;
	private String delBtnColor = "";

	private String mDeleteImage = null;
	private String mDeletePressedImage = null;
	private String delImgNormal = "";

	private boolean isdel = false;
	private boolean isPre = false;
	protected int imgNormal = -1;
	protected int imgSelected = -1;
	/** 奇数行背景色 */
	protected int oddNumberColor = 0;
	/** 偶数行背景色 */
	protected int evenNumberColor = 0;
	/** 奇数行背景图 */
	protected int oddNumberImg = 0;
	/** 偶数行背景图 */
	protected int evenNumberImg = 0;
	/**
	 * Read once per instance; buildListItemView copies the item background only above API level
	 * 16.
	 */
	private int sdk = Build.VERSION.SDK_INT;
	private boolean linedelshow;
	private String customViewsData;
	private boolean adapterAddition;

	public String getLoadMoreVisible() {
		return loadMoreVisible;
	}

	public String getOpenRefreshVisible() {
		return openRefreshVisible;
	}

	public int getEvenNumberColor() {
		return evenNumberColor;
	}

	public int getEvenNumberImg() {
		return evenNumberImg;
	}

	public int getOddNumberColor() {
		return oddNumberColor;
	}

	public int getOddNumberImg() {
		return oddNumberImg;
	}

	private boolean adaptiveHeight;

	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Fires ON_ITEMCLICK with both indices; group clicks reach the same event from the group click
	 * handler with childindex -1.
	 */
	public void doItemClick(int childPosition, int groupPosition) {
		UMEventArgs args = UMEventArgs.obtain((UMActivity) getContext());
		args.put("childindex", childPosition);
		args.put("groupindex", groupPosition);
		mControl.onEvent(ON_ITEMCLICK, this, args);

	}

	public String getDelImgNormal() {
		return delImgNormal;
	}

	public void setDelImgNormal(String delImgNormal) {
		this.delImgNormal = delImgNormal;
	}

	public String getDelBtnColor() {
		return delBtnColor;
	}

	public String getCustomViewsData() {
		return customViewsData;
	}

	public void setDelBtnColor(String delBtnColor) {
		this.delBtnColor = delBtnColor;
	}

	public boolean isLinedelshow() {
		return linedelshow;
	}

	public void setLinedelshow(boolean linedelshow) {
		this.linedelshow = linedelshow;
	}

	/**
	 * Returns -1 when no binder is available; otherwise the binder maps the section to a position.
	 */
	public int getPositionForSection(String section) {

		if (getGroupListBinder() == null)
			return -1;
		else
			return getGroupListBinder().getPositionForSection(section);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void addView(View child) {
		// Only UMControl children whose "list-type" property is "header" or "footer" are added;
		// all other views are ignored and not added to the list.
		if (child != null && child instanceof UMControl) {
			String type = ((UMControl) child).getProperty("list-type");
			if (type.equals("header")) {
				mHeader = child;
				addHeadView(child);
			}

			else if (type.equals("footer")) {

				addFootView(child);

			}

		}
	}
	
	
	/** 通过addView添加的header */
	private View mHeader;

	private void addHeadView(View child) {
		// Headers are wrapped in a LinearLayout before addHeaderView; mHeader keeps the unwrapped
		// child.
		LinearLayout head = new LinearLayout(context);
		head.addView(child);
		addHeaderView(head);
	}
	
	private void addFootView(View child) {
		addFooterView(child);
	}

	@Override
	public String getListProperty(UMEventArgs args) {

		Object control = getControlView(args);

		if (control instanceof UMControl) {

			UMControl c = (UMControl) control;

			return c.getProperty(args.getString("propertyname"));
		}

		return "";
	}

	public Object getControlView(UMEventArgs args) {

		// Indices default to -1 and the control id to ""; null is returned when no attached row
		// matches.
		XListItemView item = getItemView(args.getInt("groupindex", -1),
				args.getInt("childindex", -1));
		if (item == null) {
			return null;
		}

		View control = item.findViewById(args.getUMActivity().getControlId(
				args.getString("childcontrolId", "")));

		return control;
	}

	@Override
	public void setListProperty(UMEventArgs args) {

		Object control = getControlView(args);
		// Every key in the arguments, including the lookup keys groupindex, childindex and
		// childcontrolId, is applied as a property of the found control.
		Iterator i_it = args.toJSONObject().keys();
		if (i_it != null) {
			if (control instanceof UMThirdControl) {
				UMThirdControl c = (UMThirdControl) control;
				while (i_it.hasNext()) {
					String name = (String) i_it.next();
					c.setProperty(name, args.getString(name, ""));
				}
			}
		}
	}

	@Override
	public IBinder getBinder() {
		// The binder is owned by mControl and requested as a GroupListBinder; getGroupListBinder
		// and getmBinder cast this result.
		return mControl.getBinder(this,GroupListBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

	public void doItemLongClick(int childIndex, int groupIndex) {
		UMEventArgs args = UMEventArgs.obtain((UMActivity) getContext());
		args.put("childindex", childIndex);
		args.put("groupindex", groupIndex);
		mControl.onEvent("onlongclick", this, args);

	}

	public ThirdControl getmControl() {
		return mControl;
	}
	
	@Override
	public IBinder getBinder(boolean isNewInstance) {
		
		return mControl.getBinder(this,GroupListBinder.class, isNewInstance);
	}

	private boolean collapsed;

	public void setCollapsed(boolean isCollapsed) {
		this.collapsed = isCollapsed;

	}

	public boolean isCollapsed() {
		return collapsed;
	}
	public void setAdaptiveHeight(boolean adaptiveHeight) {
		this.adaptiveHeight = adaptiveHeight;
	}
	
	public boolean getAdapterAddition() {
		return false;
	}
	
	public View getmHeader() {
		return mHeader;
	}
	
	/**
	 * Stays -1 until setRealHeight is called.
	 */
	int mRealHeight = -1;

	public int getRealHeight() {
		return mRealHeight;
	}

	public void setRealHeight(int mRealHeight) {
		this.mRealHeight = mRealHeight;
	}
	
	
}
