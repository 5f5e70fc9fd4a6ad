/*
 * Provides a list control that builds each row from a template method on the hosting UMActivity
 * and forwards row, group, delete and refresh gestures as named events. Properties set as strings
 * or attribute sets adjust look, templates, status and binder data; names it does not handle pass
 * on to the shared ThirdControl in mControl. The ThirdControl also holds the registered events and
 * the UMListBinder that supplies rows. Templates must be registered through addListItemView or the
 * "templates" property before getItemView is asked for rows. Click handlers read the binder at
 * position - 1, and getControlView offsets by getHeaderViewsCount, because header rows come before
 * the data rows.
 */
package com.galnovex.uap.um.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.SimpleBinderGroup;
import com.galnovex.uap.um.binder.UMListBinder;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.control.list.ListViewSwipeGesture;
import com.galnovex.uap.um.control.list.XListView;
import com.galnovex.uap.um.core.ICursor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own XListView listener, so pull-to-refresh and load-more reach onRefresh and
 * onLoadMore here and are re-sent through mControl.
 */
public class UMListViewBase extends XListView implements
		AbsListView.OnScrollListener, IUMListView,
		UMControl , IBindingAble, XListView.IXListViewListener {

	/**
	 * BUTTONVIEW is the id of each row's delete ImageView; ROOTVIEW is given to the row wrapper
	 * only when exactly one template is registered.
	 */
	public static final int BUTTONVIEW = 87123;
	public static final int ROOTVIEW = 17002;
	/**
	 * Event names as registered with mControl; onRefresh and onLoadMore also fire the "refresh"
	 * spelling, so a handler under either spelling receives the event.
	 */
	public static final String ON_AFTERREFERSH = "onafterrefersh";
	public static final String ON_DOWNREFERSH = "ondownrefersh";
	public static final String ON_UPREFRESH = "onuprefersh";
	public static final String ON_ITEMLONGCLICK = "onlongclick";
	public static final String ON_ITEMCLICK= "onitemclick";
	public static final String ON_DELETECLICK = "onitemdelete";
	public static final String ON_GROUPCLICK = "ongrouclick";
	/**
	 * Resource id resolved from mDeleteImage when isdel is set; it keeps its last value otherwise
	 * and is reused as the button image when isPre is set.
	 */
	private int imgNormalId;

	protected ProgressDialog progressDlg;
	
	protected Context context;
	/**
	 * One entry per template index: either "dynamic:<name>", run through runFunction, or the name
	 * of a public activity method taking (UMActivity, IBinderGroup).
	 */
	protected ArrayList<String> mItemViewMethods = new ArrayList<String>();
	/**
	 * Optional per-template hook keyed by template index; it may replace the template view before
	 * buildListItemView wraps it.
	 */
	protected SparseArray<ListItemView> mItemViewExtend = new SparseArray<ListItemView>();
	protected ArrayList<IUMListItemViewBinder> mItemViewBinder = new ArrayList<IUMListItemViewBinder>();
	/**
	 * Read directly by getLevel, so the position must be below its size or get throws
	 * IndexOutOfBoundsException.
	 */
	protected ArrayList<Integer> mMapping = new ArrayList<Integer>();
	
	protected UMListValue mData = null;
	protected int imgNormal = -1;
	protected int imgSelected = -1;
	protected boolean isSelected = false;
	protected boolean isGroupList = false;
	protected boolean canLoad = true;
	protected boolean isCanRefresh = false;
	protected boolean hasEvent = false;
	protected boolean hasPageEvent = false;
	protected int sdk = Build.VERSION.SDK_INT;

	protected int oddNumberColor = 0;// 奇数行颜色
	protected int evenNumberColor = 0;// 偶数行颜色

	protected int oddNumberImg = 0;// 奇数行图片
	protected int evenNumberImg = 0;// 偶数行图片
	
	/**
	 * Set by the "syncContext" property and returned as-is by getSyncContext.
	 */
	protected String syncContext = "";
	
	/**
	 * Remembers the last "scrollto"/"rowno" value even when the binder has no rows yet, so it can
	 * be applied later through getScrollTo.
	 */
	protected String scrollTo = "";
	private int currentRow = 0;
	private static final String TAG = "UMListViewBase";

	private ListViewSwipeGesture touchListener = null;
	
	/**
	 * Only "auto" or "" is ever stored; explicit true/false values are applied at once by opening
	 * or closing load-more.
	 */
	private String loadMoreVisible = "";// auto:表示在没有上下拉刷新事件的时候隐藏
										// true:表示显示；false:表示隐藏

	private String blankPageID = "";// pageID,如果为""则不显示空白界面
	
	private boolean linedelshow = false;// linedelshow:true时，点table栏可以查看table栏目包含row中每个Col内容
	private String delBtnColor = "";// 删除按钮颜色
	private String delImgNormal = "";// 删除按钮普通态图片
	private String customViewsData = "";// linedelshow:true时每个row中每个col的名字及颜色
	private View mHeader = null;

	private static final String HRAD = "head";
	private static final String FOOT = "foot";

	/**
	 * On any selection change, resets descendant focusability so row children can still take
	 * focus.
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
	};
	
	/**
	 * Adapter positions put the list header first, so each binder lookup and event position uses
	 * position - 1.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			UMListBinder binder = (UMListBinder) getBinder();
			
			if(binder != null){
				int level = binder.getLevel(position - 1);
				// A top-level row in a group list is a group header; it only toggles its children
				// in expand status, and in other statuses the click fires no event.
				if(level <= 0 && getIsGroupList()) {// 处于扩展状态此时应该是展开和折叠区域
					if(status == UMListViewBase.Status.expand){
						// Walks the attached child views after the header and flips each one
						// between VISIBLE and GONE. getLevel(index++) reads the binder row of the
						// next adapter position, so the loop looks one row ahead. Example: header
						// at position 3, first visible 0: toggle child 4, read level of binder row
						// 4 (position 5), continue while it is greater than 0.
						int index = position + 1;
						do{
							View view_temp = getChildAt(index - getFirstVisiblePosition());
							if(view_temp == null)
								break;
							if(view_temp.getVisibility() != View.VISIBLE) {
								view_temp.setVisibility(View.VISIBLE);
							} else {
								view_temp.setVisibility(View.GONE);
							}
							
							// Stops once the toggled view was the last attached child; with first
							// visible 0 and 10 children it stops after index 9.
							if(index - getFirstVisiblePosition() > getChildCount() - 2)
								break;
							
							level = binder.getLevel(index++);
						}while(level > 0);
						
						// The row index travels on the listener via setPosition, not in the event
						// args, which are null.
						OnCursorEventListener event = (OnCursorEventListener) mControl.getEvent(UMListViewBase.ON_GROUPCLICK);
						if(event != null){
							event.setPosition(position - 1);
							mControl.onEvent(UMListViewBase.ON_GROUPCLICK, UMListViewBase.this, null);				
						}

						return;
					}
				} else {
					// Ordinary rows, and every row of a non-group list, fire the item-click event;
					// any failure in the handler is printed and swallowed.
					try {
						OnCursorEventListener event = (OnCursorEventListener) mControl.getEvent(UMListViewBase.ON_ITEMCLICK);

						if (event != null) {
							event.setPosition(position - 1);
							mControl.onEvent(UMListViewBase.ON_ITEMCLICK, UMListViewBase.this, null);						
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	public interface ListItemView {
		public View getItemView(Context context, View view, 
				IBinderGroup binderGroup, int rowIndex);
	}

	public interface OnRefreshListener {

		/**
		 * 当下拉列表的时候执行这个方法下刷新数据.
		 */
		public void onDownRefresh();
		/**
		 * 当下拉列表的时候执行这个方法上刷新数据.
		 */
		public void onUpRefresh();
	}
	
	/**
	 * Event args carry the row under "position", while doItemClick uses "rowindex"; handlers must
	 * read the matching key.
	 */
	public void doItemLongClick(int position){
		
		UMEventArgs args = UMEventArgs.obtain((UMActivity) getContext());
		args.put("position", position);
		mControl.onEvent(UMListViewBase.ON_ITEMLONGCLICK, UMListViewBase.this, args);

	}
	
	public void doItemClick(int position){
		
		UMEventArgs args = UMEventArgs.obtain((UMActivity) getContext());
		args.put("rowindex", position);
		mControl.onEvent(UMListViewBase.ON_ITEMCLICK, UMListViewBase.this, args);

	}

	/**
	 * Each constructor ends in init, which stores the context and sets up the list.
	 */
	public UMListViewBase(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public UMListViewBase(Context context, AttributeSet attrs) {
		super(context);
		init(context);
	}

	public UMListViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context);
		init(context);
	}

	/**
	 * Zero dividers plus a transparent cache hint and selector let row backgrounds show unchanged.
	 * mControl is already assigned here because field initializers run before the constructor
	 * body. Pull-load stays off until setEvent registers a down-refresh handler.
	 */
	private void init(Context context) {
		this.context = context;
		
		this.setDividerHeight(0);
		this.setCacheColorHint(0);
		this.setItemsCanFocus(false); 

		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		this.setSelector(new ColorDrawable(0));

		touchListener = new ListViewSwipeGesture(this, getContext(), mControl);
		setPullLoadEnable(false);
		super.setXListViewListener(this);
	}
	
	/**
	 * One-shot layout listener: it removes itself after the first global layout, and 1000 ms later
	 * pins the layout params height to the measured height.
	 */
	private void setListViewHeight() {
		ViewTreeObserver treeObserver = getViewTreeObserver();
	    treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	        @Override
	        public void onGlobalLayout() {
	        	postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ViewGroup.LayoutParams params = getLayoutParams();
		            	params.height = getHeight();
					}
				}, 1000);

	            getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        }
	    });
	}
	
	public void dataBinding(UMListBinder binder){

	}
	
	/**
	 * Returns the first registered binder, or null if none was added.
	 */
	@Override
	public IUMListItemViewBinder getItemViewBinder(){
		return getItemViewBinder(0);
	}

	public void addListItemView(String name){
		mItemViewMethods.add(name);
	}
	
	public void addListItemViewExtend(int position, UMListViewBase.ListItemView listItemView){
		mItemViewExtend.put(position, listItemView);
	}
	
	public void setAdaptiveHeight(boolean h) {
		adaptiveHeight = h;
	}
	
	public boolean getAdaptiveHeight(){
		return adaptiveHeight;
	}
	
	/**
	 * Fires ON_AFTERREFERSH on every call, before the row is built. The template index picks the
	 * building path; an index past the list yields a placeholder TextView.
	 */
	@Override
	public View getItemView(int indexInTemplate, IBinderGroup binderGroup, int rowIndex) {
		View view = null;
		
		mControl.onEvent(ON_AFTERREFERSH, this, null);
		
		if (indexInTemplate < mItemViewMethods.size()){
			String method = mItemViewMethods.get(indexInTemplate);
			UMActivity activity = (UMActivity) getContext();
			if(method.startsWith("dynamic:")){
				
				// dynamic:someMethodName	
				String dynamic = "dynamic";
				// Drops the prefix plus colon: "dynamic:rowTpl" gives "rowTpl" (7 + 1 = 8
				// characters removed).
				String methodName = method.substring(dynamic.length()+1, method.length());
				
				try {
					View v = activity.runFunction(methodName);
					if(v != null) {
						// The wrapper is full width with the template's own height, so v must
						// carry layout params; dynamic rows skip buildListItemView and get no
						// delete button.
						RelativeLayout h = new RelativeLayout(getContext());
						view = h;
						
						h.setLayoutParams(new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT, v.getLayoutParams().height));
						
						h.addView(v, UMAttributeHelper.convertToRelativeLayoutParamsAndSetToFill(v.getLayoutParams()));
					} else {
						view = v;
					}
				} catch (RoyalBlueException e) {
					TextView t = new TextView(getContext());
					view = t;
					t.setLayoutParams(new AbsListView.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					t.setText(e.getMessage());
				}
			} else {
				// 在此处重置binderGroup
				IBinderGroup tmpBG = activity.getBinderGroup();
				// While the template method runs, the activity's binder group is swapped for a
				// fresh SimpleBinderGroup, so anything registered through
				// activity.getBinderGroup() goes there; the row's own group arrives as the
				// argument. The finally block restores the original even when the call fails.
				try {
					activity.setBinderGroup(new SimpleBinderGroup());
					
					Class<? extends UMActivity> clsType = activity.getClass();
					// getMethod only finds public methods, inherited ones included, with exactly
					// these two parameter types.
					Method md = clsType.getMethod(method, UMActivity.class, IBinderGroup.class);
					final View layout = (View) md.invoke(activity, activity, binderGroup);
					view = buildListItemView(indexInTemplate, binderGroup, rowIndex, layout);
				} catch (Exception e) {
					e.printStackTrace();
					
					TextView t = new TextView(getContext());
					view = t;
					t.setLayoutParams(new AbsListView.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					t.setText(StringFormat.format("The method {0}({1}) is undefined", method, 
							activity.getClass().getName()));
				} finally {
					// set back
					activity.setBinderGroup(tmpBG);
				}
			}
		} else {
			TextView t = new TextView(getContext());
			view = t;
			
			t.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			t.setText("ListView controls did not contain any DIV, please check your DSL design.");
		}
		
		return view;
	}

	public View old_getItemView(int indexInTemplate, IBinderGroup binderGroup, int rowIndex) {
		View view = null;
		
		return view;
	}
	
	/**
	 * Wraps a template view in a RelativeLayout holding a delete button, the template and a hidden
	 * overlay, and runs the per-index extend hook first.
	 */
	private View buildListItemView(int indexInTemplate, IBinderGroup binderGroup, int rowIndex, View dynamic) {
		
		ListItemView extend = getListItemViewExtend(indexInTemplate);
		if(extend != null)
			dynamic = extend.getItemView(getContext(), dynamic, binderGroup, rowIndex);
		
		dynamic.setSaveEnabled(true);

		RelativeLayout h = new RelativeLayout(getContext());
		
		h.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, dynamic.getLayoutParams().height));

    	// The template background is copied to the wrapper only on SDK levels above 16.
    	if (sdk > 16) {
    		h.setBackgroundDrawable(dynamic.getBackground());
    	}
		
		ImageView button = new ImageView(getContext());
		button.setId(BUTTONVIEW);
		h.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int h_ = h.getLayoutParams().height;
		// The button square is 60% of the row height: a height of 100 gives p = 100 - 40 = 60.
		int p = (int) (h_ - h_ * 0.4f);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(p,
				p);
		layout.topMargin = UMAttributeHelper.getSize("10");
		layout.bottomMargin = UMAttributeHelper.getSize("10");
		layout.leftMargin = UMAttributeHelper.getSize("10");
		button.setLayoutParams(layout);

		if(isdel){
			imgNormalId = BitmapUtil.getImageResourceIDByImageFileName(getContext(),
					mDeleteImage);
			button.setBackgroundResource(imgNormalId);
		}
		
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if(isPre){
			if (!TextUtils.isEmpty(this.mDeletePressedImage)) {
				BitmapUtil.getImageResourceIDByImageFileName(getContext(),
						mDeletePressedImage);
			}
			
			button.setImageResource(imgNormalId);
		}
		
		h.setGravity(Gravity.CENTER_VERTICAL);
		// The row index is captured when the row is built and handed to the delete event through
		// setPosition.
		button.setOnClickListener(new OnCursorClickListener(rowIndex) {

			@Override
			public void onClick(View v) {
				OnCursorEventListener event = (OnCursorEventListener) mControl.getEvent(UMListViewBase.ON_DELETECLICK);
				if (event != null) {
					event.setPosition(getPosition());
					mControl.onEvent(ON_DELETECLICK, UMListViewBase.this, null);
				}
			}
		});

		// Children go in order button, template, overlay; later children draw on top, so the
		// template fills the row over the button.
		h.addView(button);

		h.addView(dynamic, UMAttributeHelper
				.convertToRelativeLayoutParamsAndSetToFill(dynamic
						.getLayoutParams()));
		
		if (getItemViewCount() == 1) {
			h.setId(ROOTVIEW);
		}

		// Hidden overlay covering the whole row; it is added last so that, once made visible, it
		// draws above everything else.
		LinearLayout view2 = new LinearLayout(context);
		view2.setId(20002);
		view2.setBackgroundColor(Color.parseColor("#334f4f4f"));
		view2.setVisibility(View.GONE);
		h.addView(view2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return h;
	}

	public ListItemView getListItemViewExtend(int index) {
		return mItemViewExtend.get(index);
	}

	@Override
	public IUMListItemViewBinder getItemViewBinder(int index) {
		// Out-of-range indexes return null instead of throwing; a negative index still throws.
		return index < mItemViewBinder.size() ? mItemViewBinder.get(index) : null;
	}

	@Override
	public void addItemViewBinder(IUMListItemViewBinder binder) {
		mItemViewBinder.add(binder);
	}
	
	@Override
	public int getLevel(int position){
		
		return mMapping.get(position);
	}

	/**
	 * Case-insensitive dispatch on the property name; names not matched here go to mControl.
	 * "bindfield" both sets the cursor path and reaches mControl.
	 */
	@Override
	public void setProperty(String property, String value) {
		if (property.equalsIgnoreCase("cursoraction")) {
			mCursor = ((UMActivity) getContext()).createCursor(value, "path");
		} else if (property.equalsIgnoreCase("bindfield")) {
			if (mCursor != null) {
				mCursor.setArrayPath(value);
			}
			mControl.setProperty("bindfield", value);
		} else if (property.equalsIgnoreCase("templates")) {
			setPropTemplates(value);
		} else if (property.equalsIgnoreCase("adaptiveHeight")) {
			setAdaptiveHeight("true".equalsIgnoreCase(value));
		} else if (property.equalsIgnoreCase("adapterAddition")) {
			adapterAddition = value.equalsIgnoreCase("true");
		} else if (property.equalsIgnoreCase("syncContext")) {
			setSyncContext(value);
		} else if (property.equalsIgnoreCase("status")) {
			setPropStatus(value);
		} else if (property.equalsIgnoreCase("readonly")) {
			// Boolean.valueOf is true only for "true" ignoring case, so any other value leaves the
			// list enabled.
			this.setEnabled(!Boolean.valueOf(value));
			this.setClickable(!Boolean.valueOf(value));
		} else if (property.equalsIgnoreCase("scrollto") || property.equalsIgnoreCase("rowno") ) {
			UMListBinder binder =  (UMListBinder) getBinder();
			if(binder != null){
				// Scrolling is applied at once only when the binder has rows; the value is stored
				// either way.
				int size = binder.getCount();
				if(size != 0) {
					scrollTo(value);
				}				
			}
			
			scrollTo = value;
		} else if (property.equalsIgnoreCase("oddnumber-background-color")) {
			//插件提供设置奇数行背景颜色属性
			oddNumberColor = Color.parseColor(value);
		} else if (property.equalsIgnoreCase("even-background-color")) {
			//插件提供设置偶数行背景颜色属性
			evenNumberColor = Color.parseColor(value);
		} else if (property.equalsIgnoreCase("oddnumber-background-img")) {
			//插件提供设置奇数行背景图片属性
			oddNumberImg = BitmapUtil.getImageResourceIDByImageFileName(getContext(), value);
		} else if (property.equalsIgnoreCase("even-background-img")) {
			//插件提供设置偶数行背景图片属性
			evenNumberImg = BitmapUtil.getImageResourceIDByImageFileName(getContext(), value);
		} else if (property.equalsIgnoreCase("allowdatacollect")) {
			allowDataCollect = Boolean.valueOf(value);
			
		} else if (property.equalsIgnoreCase("visibleLoadMore")) {
			
			if("auto".equalsIgnoreCase(value)){
				loadMoreVisible = "auto";
			}else{
				if (Boolean.valueOf(value)) {// 显示加载更多
					openLoadMore();
				}else{// 关闭加载更多
					closeLoadMore();
				}
				
				loadMoreVisible = "";
			}
		} else if (property.equalsIgnoreCase("linedelshow")) {
			linedelshow = Boolean.parseBoolean(value);
		} else if (property.equalsIgnoreCase("listreset")) {
			
			touchListener.resetlist();
		} else if (property.equalsIgnoreCase("clearCache")) {
			
			if(getBinder() != null){
				
				((UMListBinder) getBinder()).getBinderList().clear();
			}
		} else if (property.equalsIgnoreCase("data")) {
			
			if(getBinder() != null){
					
				// Replaces the binder data with the parsed array and resets it as the adapter; on
				// bad JSON the error is printed and the list is left unchanged.
				try {
					((UMListBinder) getBinder()).setSingleData(new JSONArray(value));
					setAdapter((UMListBinder)getBinder());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (property.equalsIgnoreCase("itemsource")) {
			
			UMListBinder binder = (UMListBinder) getBinder();
			if(binder != null){
				binder.editItemData(value,null);
			}
		} else if (property.equalsIgnoreCase("delrow")) {
			
			UMListBinder binder = (UMListBinder) getBinder();
			
			if(binder != null){
				
				// Integer.parseInt throws NumberFormatException on a non-numeric row, and it is
				// not caught here.
				binder.delItemData(Integer.parseInt(value));
				binder.notifyDataSetChanged();
			}
		} else if(property.equalsIgnoreCase("nodataPage")){
			blankPageID = value;
		} else if(property.equalsIgnoreCase("footertext")){
			super.setFooterText(value);
		} else if(property.equalsIgnoreCase("slidingItems")){
			customViewsData = value;
		} else {
			mControl.setProperty(property, value);
		}
	}

	/**
	 * Unknown values leave the status unchanged; "edit" also turns on data collection, and no
	 * other status turns it off.
	 */
	private void setPropStatus(String value) {
		if (value.equalsIgnoreCase("delete")) {
			status = Status.delete;
		} else if (value.equalsIgnoreCase("browse")) {
			status = Status.browse;
		} else if (value.equalsIgnoreCase("expand")){
			status = Status.expand;
		} else if (value.equalsIgnoreCase("edit")) {
			status = Status.edit;
			allowDataCollect = true;
		}
	}
	
	protected UMListBinder getListBinder(){
		return (UMListBinder) getBinder();
	}

	/**
	 * Appends to the template list, so repeated calls add more entries: "a, ,b" adds "dynamic:a"
	 * and "dynamic:b" and skips the blank part.
	 */
	private void setPropTemplates(String value) {
		String[] list = value.split(",");
		
		for (int i = 0; i < list.length; i++) {
			String id = list[i].trim();
			if (!TextUtils.isEmpty(id)) {
				addListItemView("dynamic:" + id);
			}
		}
	}
	
	public void scrollTo(String str) {
		if(str.equalsIgnoreCase("start")){
				setSelection(0);
		} else if(str.equalsIgnoreCase("end")){
			if(getBinder() != null){
				// Selects getCount(), which under the header-first numbering is the last data row;
				// a non-numeric value is silently ignored.
				setSelection(((UMListBinder)getBinder()).getCount());
			}
		} else {
			try{
				setSelection(Integer.parseInt(str));
			} catch (Exception e){}
		}
	}
	
	/**
	 * -1 means unknown; onMeasure records the height spec size, and an attribute set containing
	 * "height" resets it.
	 */
	int mRealHeight = -1;
	
	public String getSyncContext() {
		return syncContext;
	}
	
	public void setSyncContext(String syncContext){
		this.syncContext = syncContext;
	}
	
	public int getRealHeight(){
		return mRealHeight;
	}
	
	public void setRealHeight(int mRealHeight){
		this.mRealHeight = mRealHeight;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mRealHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	public void setProperty(UMAttributeSet attributes) {
		if(attributes.containsKey("height")){
			mRealHeight = -1;
		}
		if (attributes.containsKey("cursoraction")) {
			String cursoraction = attributes.pop("cursoraction");
			mCursor = ((UMActivity) getContext()).createCursor(cursoraction,
					attributes.get("synccontext"));
		}
		if (attributes.containsKey("adaptiveheight")) {
			setProperty("adaptiveheight", attributes.pop("adaptiveheight"));
		}
		if (attributes.containsKey("background-line-image")) {
			String s= new String(attributes
					.pop("background-line-image"));
			imgNormal = BitmapUtil.getImageResourceIDByImageFileName(getContext(),
					s);
		}
		if (attributes.containsKey("pressed-line-image")) {
			String s= new String(attributes
					.pop("pressed-line-image"));
			imgSelected = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), s);
		}

		// The selector needs both images resolved to positive ids, possibly across several calls,
		// since both fields persist.
		if (imgNormal>0&&imgSelected>0) {
			this.setSelector(BitmapUtil
					.createSelector(context, imgNormal, imgSelected, -1));
		}

		if (attributes.containsKey("listview-divider-color")) {
			String s= new String(attributes.pop("listview-divider-color"));
			this.setDivider(new ColorDrawable(Color.parseColor(s)));
		}
		// When both divider keys are present, the image is set after the color and wins.
		if (attributes.containsKey("listview-divider-image")) {
			String s= new String(attributes.pop("listview-divider-image"));
			int backgroundImgId = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), s);
			this.setDivider(getContext().getResources().getDrawable(
					backgroundImgId));
		}
		if (attributes.containsKey("listview-divider-height")) {
			String s= new String(attributes
					.pop("listview-divider-height"));
			this.setDividerHeight(Integer.parseInt(s));
		}
		
		if (attributes.containsKey("listview-delbtn-image")) 
			delImgNormal = new String(attributes.pop("listview-delbtn-image"));
		
		attributes.containsKey("listview-delbtn-pressedimage");
		
		if (attributes.containsKey("listview-delbtn-color")) 
			delBtnColor = new String(attributes.pop("listview-delbtn-color"));
		
		
		// In native web mode a "display" attribute re-runs data binding; this needs a non-null
		// binder.
		if (attributes.containsKey("display")) {
			if(UMActivity.isNativeWeb()){
				getBinder().dataBinding();
			}
		}
		
		mControl.setProperty(attributes);
	}
	
	public String getDelBtnImage(){
		return mDeleteImage;
	}
	
	public String getDelBtnPressedImage(){
		return mDeletePressedImage;
	}

	public void setIsSelected(boolean value) {
		isSelected = value;
	}
	
	public boolean getIsSelected() {
		return isSelected;
	}
	
	public void setIsGroupList(boolean value) {
		isGroupList = value;
	}
	
	public boolean getIsGroupList() {
		return isGroupList;
	}

	public int getImgNormal() {
		return imgNormal;
	}

	public int getImgSelected() {
		return imgSelected;
	}

	/**
	 * The sink is stored first. A down-refresh handler toggles load-more at the footer, and an
	 * up-refresh handler toggles the pull header; removing a handler (null) hides its part.
	 */
	@Override
	public void setEvent(String name, OnEventListener sink) {
		mControl.setEvent(name, sink);
		if (name.equalsIgnoreCase("ondownrefersh")|| name.equalsIgnoreCase("ondownrefresh")) {
			if (sink == null)
				closeLoadMore();
			else
				openLoadMore();
		}
		if (name.equalsIgnoreCase("onuprefersh")|| name.equalsIgnoreCase("onuprefresh")) {
			if (sink == null)
				closeRefresh();
			else
				openRefresh();
		}
	}

	private void openRefresh() {
		setPullRefreshEnable(true);
		mHeaderView.setVisibility(View.VISIBLE);
		
	}

	private void closeRefresh() {
		setPullRefreshEnable(false);
		mHeaderView.setVisibility(View.GONE);
	}

	public void openLoadMore() {
		
		setPullLoadEnable(true);
		
		mFooterView.setVisibility(View.VISIBLE);
	}

	public void closeLoadMore() {
		setPullLoadEnable(false);

		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	private boolean adaptiveHeight = false;

	/**
	 * Shared state for this control: registered events, the remaining properties and the binder.
	 * Nearly every property, event and binder call goes through it.
	 */
	protected ThirdControl mControl = new ThirdControl(this);

	/**
	 * browse is the default; expand turns on group toggling in onItemClick, and edit turns on data
	 * collection.
	 */
	private Status status = Status.browse;

	private ICursor mCursor = null;

	public static enum Status {
		browse, delete, expand, edit
	}

	private String mDeleteImage = null;
	private String mDeletePressedImage = null;

	private boolean isdel = false;
	private boolean isPre = false;

	boolean isCollect = false;
	boolean allowDataCollect = false;

	int currentNum = -1;

	public boolean isCanLoad() {
		return canLoad;
	}

	public void setCanLoad(boolean canLoad) {
		this.canLoad = canLoad;
	}

	/**
	 * "kk" is the 1 to 24 hour field; the string labels the last refresh time.
	 */
	private String getCurrentDate() {
		String strDate = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
		return strDate;
	}

	/**
	 * A "height" request with no positive measured height falls through the chain to
	 * mControl.getProperty. For "row", a single-level binder returns the value at
	 * bindField[currentRow], e.g. "items[2]", and other binders resolve through getRows.
	 */
	@Override
	public String getProperty(String name) {
		String value = "";

		if (name.equalsIgnoreCase("rowindex")) {
			value = this.getCurrentRow() + "";
		} else if (name.equalsIgnoreCase("status")) {
			value = status.toString();
		} else if (name.equalsIgnoreCase("height") && mRealHeight >0) {
			value = mRealHeight+"";
		} else if (name.equalsIgnoreCase("bindfield")) {
			value = getBinder().getBindInfo().getBindField();
		} else if (name.equalsIgnoreCase("row")) {
			IBinder iBinder = this.getBinder();
			if(iBinder == null) return value;
			if (iBinder instanceof UMListBinder) {
				UMListBinder listBinder = (UMListBinder) iBinder;
				listBinder.getBindInfo();
				this.getCurrentRow();
				
				if (listBinder.isSingle()) {
					String bindfiled = listBinder.getBindInfo().getBindField()+"[" + this.getCurrentRow() + "]";
					try {
						return ((UMActivity) getContext()).getValue(bindfiled).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					return getRows(listBinder);
				}
				value = "";
			}
		} else {
			return mControl.getProperty(name);
		}

		return value;
	}

	/**
	 * Returns "" when the path cannot be read as JSON.
	 */
	private String getRows(UMListBinder listBinder) {
		String bindfiled = getBindfieds(listBinder, getCurrentRow());
		
		String row = "";
		
		try {
			row = ((UMActivity) getContext()).getValue(bindfiled)
					.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			row = "";
		}

		return row;
	}
	
	/**
	 * The data-index map for a position holds the outer row under key 0 and an optional inner
	 * column under key 1. With bind field "groups,items", row 1 and column 3 give
	 * "groups[1].items[3]"; without a column the result is "groups[1]". With no map the result is
	 * "".
	 */
	public String getBindfieds(UMListBinder listBinder, int position){
		
		HashMap<Integer, Integer> map = listBinder.getDataIndex().get(position);
		
		if(map != null){
			
			int row = -1;
			int col = -1;
			
			for (int i = 0; i < map.size(); i++) {
				row = map.get(0);
				
				if(map.containsKey(1))
					col = map.get(1);
			}
			
			String[] bindField = listBinder.getBindInfo().getBindField().split(",");
			
			if(col != -1){
				
				return bindField[0]+"["+row+"]"+"."+bindField[1]+"["+col+"]";
			}else{
				
				return bindField[0]+"["+row+"]";
			}
		}
		
		return "";
	}

	/**
	 * Ends both the refresh and load-more animations and stamps the current time as the refresh
	 * label.
	 */
	private void stopLoad() {
		this.stopRefresh();
		this.stopLoadMore();
		this.setRefreshTime(getCurrentDate());
	}
	
	/**
	 * stopLoad runs right after dispatch, so the indicator closes whether or not the handlers'
	 * work has finished.
	 */
	@Override
	public void onRefresh() {
		mControl.onEvent(ON_UPREFRESH, this,  new UMEventArgs((UMActivity) getContext()));
		mControl.onEvent("onuprefresh", this,  new UMEventArgs((UMActivity) getContext()));
		stopLoad();
	}

	@Override
	public void onLoadMore() {
		// Both spellings receive the same args object, which carries the list binder under
		// "listbinder".
		UMEventArgs event = new UMEventArgs((UMActivity) getContext());
		event.put("listbinder", getBinder());
		
		mControl.onEvent(ON_DOWNREFERSH, this, event);
		mControl.onEvent("ondownrefresh", this, event);
		stopLoad();
	}
	
	public int getItemViewCount() {
		return mItemViewMethods.size();
	}

	public boolean getAllowDataCollect() {
		return allowDataCollect;
	}

	public Status getStatus() {
		return status;
	}

	private boolean adapterAddition = true;

	public boolean getAdapterAddition() {
		return adapterAddition;
	}

	public int getEvenNumberColor() {
		return evenNumberColor;
	}

	public int getEvenNumberImg() {
		return evenNumberImg;
	}

	public String getScrollTo() {
		return scrollTo;
	}

	public int getOddNumberColor() {
		return oddNumberColor;
	}

	public int getOddNumberImg() {
		return oddNumberImg;
	}

	public void setScrollTo(String scrollTo) {
		this.scrollTo = scrollTo;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	/**
	 * Keeps the cursor index in step and fires "onselectitem" on every call, even when the row is
	 * unchanged.
	 */
	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
        
		if(mCursor != null)
		  mCursor.setCurrentIndex(currentRow);
		
		mControl.onEvent("onselectitem", this, null);
	}
	
	public String getLoadMoreVisible(){
		return loadMoreVisible;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	public String getBlankPageID(){
		return blankPageID;
	}
	
	public ListViewSwipeGesture getTouchListener(){
		return touchListener;
	}
	
	public ThirdControl getmControl(){
		return mControl;
	}
	
	public boolean isLinedelshow(){
		return linedelshow;
	}
	
	public String getDelBtnColor(){
		return delBtnColor;
	}
	
	public String getDelImgNormal(){
		return delImgNormal;
	}
	
	public String getCustomViewsData(){
		return customViewsData;
	}
	
	/**
	 * Accepts only UMControl views whose "list-type" is "header" or "footer"; other views are
	 * dropped. Headers are wrapped in a LinearLayout, and mHeader keeps the unwrapped view.
	 */
	@Override
	public void addView(View view) {
		if (view == null) return;

		//是web设置的view
		if (view instanceof UMControl){
			String type = ((UMControl) view).getProperty("list-type");
			if (type.equals("header")){
				mHeader = view;
				//header
				addHeadView(view);
			} else if (type.equals("footer")){
				//footer
				addFootView(view);
			}
		}
	}

	public View getmHeader() {
		return mHeader;
	}

	private void addHeadView(View view){
		LinearLayout mView = new LinearLayout(context);
		mView.addView(view);
		addHeaderView(mView);
	}

	private void addFootView(View view){
		addFooterView(view);
	}

	/**
	 * Returns "" unless the lookup finds a UMControl; the error strings from getControlView are
	 * not controls, so they also give "".
	 */
	@Override
	public String getListProperty(UMEventArgs args) {
	  Object view=getControlView(args);
	  
	  if(view==null){
		  return "";
	  }
	  
	  if(view instanceof UMControl){
		  
		return ((UMControl)view).getProperty(args.getString("propertyname"));
	  }
	  
	  return "";
	}
	
	/**
	 * Row lookup adds getHeaderViewsCount because binder rows come after the header views. The
	 * child id is converted to a view id through the activity.
	 */
	public Object getControlView(UMEventArgs args){
		
		int rowIndex=args.getInt("rowindex", -1);
		if(rowIndex==-1){
			return "Error rowindex ";	
		}
		
		String childControlId=args.getString("childcontrolId", "");
		if(childControlId.equals("")){
			return "Error controlId ";	
		}
		
		UMActivity umActivity=args.getUMActivity();
		UMListBinder lBinder=(UMListBinder) getBinder();
		View parent = lBinder.getViewByPosition(rowIndex+this.getHeaderViewsCount(), this, null);
		int currentControlId=umActivity.getControlId(childControlId);
		if(parent==null){
			return null;
		}
		Object view=parent.findViewById(currentControlId);
		
		return view;
	}

	/**
	 * Every key in the args is forwarded as a property, including the lookup keys rowindex and
	 * childcontrolId, and only to UMThirdControl views.
	 */
	@Override
	public void setListProperty(UMEventArgs args) {
	  Object view=getControlView(args);
	  
	  Iterator<String> iterator=args.toJSONObject().keys();
	  
	  if(iterator==null||!(view instanceof UMThirdControl)){
		  return ;
	  }
	  
	  while(iterator.hasNext()){
		  
		  String key=iterator.next();

		  ((UMThirdControl) view).setProperty(key, args.getString(key, ""));
	  }
	}

	/**
	 * The binder is created and kept by mControl as a UMListBinder; autoCreate is passed through
	 * unchanged.
	 */
	@Override
	public IBinder getBinder(boolean autoCreate) {
		return mControl.getBinder(this, UMListBinder.class, autoCreate);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMListBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}
}
