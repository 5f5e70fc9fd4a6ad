/*
 * A RelativeLayout row for a list that, when the owning list has line delete turned on, lets the
 * user drag the row left to show a layer of action buttons behind it. onInterceptTouchEvent
 * records the down point and takes over horizontal drags. onTouchEvent then adds the button layer
 * on first use (one delete button, or buttons built from the list's JSON config), scrolls the
 * movable view with the finger, and opens or closes the row on release. The static openItem holds
 * the last opened row, so opening a new row closes the old one first. Rows come from create for
 * flat lists or createGroup for floating expandable lists; their click listeners forward to the
 * list and briefly show a mask view through one shared static handler.
 */
package com.galnovex.uap.um.control.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.binder.SimpleBinderGroup;
import com.galnovex.uap.um.control.UMImageButton;
import com.galnovex.uap.um.control.floating.UMFloatingExpandListViewBase;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XListItemView extends RelativeLayout{
	/**
	 * Shared by all rows. openDeleteStatus sets it and uses it to close any other row, so only one
	 * row is left open.
	 */
	private static XListItemView openItem = null;// 标记当前是否有View被打开
	/**
	 * Static default slide distance and layer width. Each row copies it into mMax, which
	 * addCustomView replaces with the summed button widths for that row only.
	 */
	private static int MAX = UMAttributeHelper.getSize("100dp");// 滑动的最大距离
	private int mMax = MAX;// 本行滑动的最大距离
	/**
	 * Stays -1 for rows built by createGroup, which use groupIndex and childPositin instead.
	 */
	private int mPosition = -1;// item的索引
	private ListView mList = null;// ListView
	/**
	 * Id given to every row by both create and createGroup.
	 */
	public static final int ROOT_ID = 168;// 最外层的id
	/**
	 * Must be set through setViewMove before any drag, open or close, because all of them call
	 * scrollTo on it directly.
	 */
	private View viewMove = null;// 能够划动的view
	/**
	 * Id of an optional mask child; sendMaskMessage shows it and MyHandler hides it again.
	 */
	public static final int XListItemMasterID = 20002;
	private SparseArray<SimpleBinderGroup> binderGroup = new SparseArray<SimpleBinderGroup>();
	
	private int childPositin;
	private int groupIndex;
	private boolean isGroup;
	
	private XListItemView(Context context) {
		super(context);
	}
	
	public boolean isShowClickBg() {
		return showClickBg;
	}
	
	/**
	 * Static, so it is shared across rows. onTouchEvent sets it when a move stays within 10 px,
	 * and the long-click listener in create reads it and then clears it.
	 */
	private static boolean showClickBg = false;
	private static MyHandler myHandler = new MyHandler();
	// 延时隐藏点击遮罩
	static class MyHandler extends Handler{
		XListItemView view;
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			view = (XListItemView)msg.obj;
			view.findViewById(XListItemMasterID).setVisibility(View.GONE);
		};
	}

	/**
	 * 当前item的索引
	 * 
	 * @return
	 */
	public int getPosition() {
		return mPosition;
	}

	/**
	 * 当前item的索引
	 */
	public void setPosition(int position) {
		mPosition = position;
	}

	/**
	 * onInterceptTouchEvent overwrites this on every ACTION_DOWN; onTouchEvent only reads it.
	 */
	float startX = 123456;// 按下时的x值
	float startY = 0;// 按下时的y值
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(mList instanceof UMListViewBase){
			customViewsData = ((UMListViewBase)mList).getCustomViewsData();
			if(!((UMListViewBase)mList).isLinedelshow()){
				return super.onTouchEvent(event);
			}
		}
		if(mList instanceof UMFloatingExpandListViewBase){
			customViewsData = ((UMFloatingExpandListViewBase)mList).getCustomViewsData();
			if(!((UMFloatingExpandListViewBase)mList).isLinedelshow()){
				return super.onTouchEvent(event);
			}
		}
		// Moves are always consumed. Other actions return super's result unless a release returns
		// false early.
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			 Log.d("XListItemView", "onTouchEvent-down");
			 startY = event.getRawY();
        }

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Horizontal offset from the down point; a negative value means the finger moved left.
			int step = (int) (event.getRawX() - startX);
			// isAddView stops the layer from being added twice. Closing clears it only for a
			// custom layer, so a default delete layer stays in place. Group header rows never get
			// a layer.
			if (!isAddView && !isGroup) {
				if (TextUtils.isEmpty(customViewsData)) {
					addDeleteView();
				}else {
					addCustomView();
				}
			}
			Log.d("XListItemView", "onTouchEvent-move (" + step + ")isOpen="
					+ isOpen);
			// A near-still move sets showClickBg, which stops a following long click from showing
			// the mask.
			if(Math.abs(step)<10){
				showClickBg = true;
			}
			if (step < 0) {
				if (!isOpen) {
					// Clamps the reveal. With mMax 200, a step of -250 becomes -200, so the row
					// scrolls 200 px.
					int rStep = step;
					if (rStep < 0 - mMax) {// 左滑超过最大距离
						rStep = 0 - mMax;
					}
					viewMove.scrollTo(0 - rStep, 0);// 移动View
				}

			} else {
				// A right drag on an open row slides back from mMax. With mMax 200, step 50
				// scrolls to 150.
				if (isOpen) {
					viewMove.scrollTo(0 - step + mMax, 0);// 移动View
				}

			}

			result = true;
		}else {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				Log.d("XListItemView", "onTouchEvent-up or cnacel"+event.getAction());
				int step = (int) (event.getRawX() - startX);// 手指滑动的距离
				int stepY = (int) (event.getRawY() - startY);
				Log.d("XListItemView", "onTouchEvent-up or cnacel step<0"+"==="+"yyy"+event.getY()+"|"+stepY+"|"+"stepY"+"="+startY);
				// Opening needs more than 40 px to the left with under 40 px of vertical drift.
				// For example, step -60 with stepY 10 opens the row, while step -60 with stepY 50
				// closes it.
				if (step < -40&&Math.abs(stepY)<40) {// 左滑 打开
					 openDeleteStatus();
				} else {
					// Releasing an open row closes it and returns false without calling super, so
					// the release is not taken as a click.
					if (isOpen) {
						 closeDeleteStatus();
						 return false;
					}
					closeDeleteStatus();
				}
				// A release after more than 3 px of horizontal travel is also not passed on, so a
				// drag does not fire a click.
				if (Math.abs(step) > 3) {
					return false;
				}
			}
			result = super.onTouchEvent(event);
			Log.d("XListItemView", "onTouchEvent-result="+result);
		}
		return result;
	}

	/**
	 * item被展开
	 */
	public void openDeleteStatus() {
		// Closes the previously open row, then scrolls viewMove by mMax to show the layer and
		// records this row as openItem.
		if (openItem != null && openItem != this) {
			openItem.closeOtherDeleteStatus();// 关闭已经展开的item
			Log.i("XListItemView", "close potion=" + openItem.getPosition());
		}
		viewMove.scrollTo(mMax, 0);// 移动View
		Log.i("XListItemView", "openDeleteStatus");
		isOpen = true;
		openItem = this;
	}

	boolean isOpen = false;// 标记此item是否为打开状态

	/**
	 * item被关闭
	 */
	public void closeOtherDeleteStatus() {

		// When called from openDeleteStatus, openItem still refers to this row, so the layer
		// removed below is this row's own.
		viewMove.scrollTo(0, 0);

		isOpen = false;
		if (!TextUtils.isEmpty(customViewsData)) {
		View findViewById = openItem.findViewById(DETTLEIV);
		if (findViewById!=null) {
			openItem.removeView(findViewById);
			isAddView = false;
		}
		}
	}
	/**
	 * True while a button layer is attached to this row.
	 */
	boolean isAddView = false;
	/**
	 * item被关闭
	 */
	public void closeDeleteStatus() {
		Log.i("XListItemView", "close potion=" + getPosition());

		viewMove.scrollTo(0, 0);

		isOpen = false;
		// Only a custom layer is removed on close. The layer from addDeleteView stays attached and
		// is reused the next time the row opens.
		if (!TextUtils.isEmpty(customViewsData)) {
		if (findViewById(DETTLEIV)!=null) {
			removeView(findViewById(DETTLEIV));
			isAddView = false;
		}
		}
	}

	private static final int DETTLEIV = 34;// 删除区域布局的id
	View currentItemView = null;
	/**
	 * JSON array text read from the list in onTouchEvent. An empty value selects addDeleteView;
	 * anything else selects addCustomView.
	 */
	private String customViewsData;
	
	
    /**
     * When these are empty, addDeleteView uses the #ff3a30 background and the del_list.png image.
     */
    private String delBtnColor = "";
    private String delImgNormal = "";

    /**
     * 添加一个删除按钮在后面
     */
    @SuppressWarnings("deprecation")
	public void addDeleteView() {

        // The layer is mMax wide, as tall as the row and aligned right. It is added at index 0, so
        // it draws beneath the row's other children.
        LinearLayout mDetteleLayout = new LinearLayout(mList.getContext());
        mDetteleLayout.setId(DETTLEIV);
        RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(
                mMax, getHeight());
        reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mDetteleLayout.setLayoutParams(reLayoutParams);
        mDetteleLayout.setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(delBtnColor)){
            mDetteleLayout.setBackgroundColor(Color.parseColor("#ff3a30"));
        } else {
            mDetteleLayout.setBackgroundColor(Color.parseColor(((UMListViewBase)mList).getDelBtnColor()));
        }
        // Touches on the layer go to delListener, which acts only while the row is open.
        mDetteleLayout.setOnTouchListener(delListener);
        ImageView imageView = new ImageView(mList.getContext());
        if (TextUtils.isEmpty(delImgNormal)) {
        	imageView.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("", "del_list.png"));
		}else {
			int imageResourceID = BitmapUtil.getImageResourceIDByImageFileName(mList.getContext(), delImgNormal);
	        // A zero id is skipped, which leaves the image with no background.
	        if(imageResourceID != 0){
	        	imageView.setBackgroundResource(imageResourceID);
	        }
		}
        
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mDetteleLayout.addView(imageView,UMAttributeHelper.getSize("70"),UMAttributeHelper.getSize("40"));
        this.addView(mDetteleLayout, 0);
        isAddView = true;
    }
    
    /**
     * Base id: button i gets ITEMID+i, and the LEFT_OF rules below refer to these ids.
     */
    private int ITEMID = 111111;
    
    /**
     * 按customViewsData中的配置在后面添加自定义按钮
     */
    public void addCustomView(){
    	try {
    		// Reverses the configured array. The loop below walks the reversed copy from its end,
    		// so buttons are added in the configured order.
    		JSONArray jsonObject = new JSONArray(customViewsData);
    		JSONArray jsonArray = new JSONArray();
    		for (int i = 0; i < jsonObject.length(); i++) {
				Object object = jsonObject.get(jsonObject.length()-1-i);
				jsonArray.put(object);
			}
    		int width = 0;
    		LinearLayout mDetteleLayout = new LinearLayout(mList.getContext());
    		mDetteleLayout.setId(DETTLEIV);
    		mDetteleLayout.setGravity(Gravity.CENTER_VERTICAL);
    		// Starts at the static MAX width; the width is replaced with mMax once every button
    		// width is known.
    		RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(
    				MAX, getHeight());
    		for (int i = jsonArray.length()-1; i >=0; i--) {
    			try {
    				
    				JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
    				UMImageButton imageButton = new UMImageButton(getContext());
    				imageButton.setId(ITEMID+i);
    				UMAttributeSet attrSet = new UMAttributeSet();
    				// The default width is added to the layer width as well, so a button without
    				// "width" and one of width 60 give getSize("140").
    				if (!jsonObject2.has("width")) {
    					attrSet.put("width", "80");
    					width += 80;
					}
    				// Default backgrounds follow configured order: the first button gets #ff3a30,
    				// the second #D3D3D3, and later buttons get none.
    				if (!jsonObject2.has("background")) {
    					if (i==jsonArray.length()-1) {
    						attrSet.put("background", "#ff3a30");
						}
    					if (i==jsonArray.length()-2) {
    						attrSet.put("background", "#D3D3D3");
						}
					}
    				// Every key is copied as a string attribute. A width value adds to the layer
    				// width, and onclick attaches an ItemsTouchListener. A non-numeric width
    				// throws JSONException, and that button is not added.
    				for (Iterator<?> iterator = jsonObject2.keys(); iterator.hasNext();) {
    					String types = (String) iterator.next();
    					
    					attrSet.put(types, jsonObject2.getString(types));
    					if (types.equals("width")) {
    						width+=jsonObject2.getInt(types);
    					}
    					if (types.equals("onclick")) {
    						imageButton.setOnTouchListener(new ItemsTouchListener(imageButton, jsonObject2.getString(types)));
						}
    				}
    				// A button with no height fills the row.
    				if (jsonObject2.has("height")) {
    					attrSet.put("height", jsonObject2.getInt("height")+"");
					}else {
						attrSet.put("height", "fill");
					}
    				imageButton.setProperty(attrSet);
					if (i==jsonArray.length()-1) {
						reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}else {
						reLayoutParams.addRule(RelativeLayout.LEFT_OF, ITEMID+i+1);
					}
					mDetteleLayout.setLayoutParams(reLayoutParams);
					mDetteleLayout.setGravity(Gravity.CENTER);
					mDetteleLayout.addView(imageButton);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		// Sets this row's slide distance to the summed button widths.
    		mMax = UMAttributeHelper.getSize(width+"");
    		// The layer is exactly as wide as the slide distance, so an open row shows all of its
    		// buttons.
    		reLayoutParams.width = mMax;
			mDetteleLayout.invalidate();
    		this.addView(mDetteleLayout, 0);
    		isAddView = true;
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    /**
     * Runs the button's configured action with the row position, then closes the row. While the
     * row is closed it returns false, so the touch is not consumed.
     */
    class ItemsTouchListener implements OnTouchListener{

    	UMImageButton imageButton = null;
    	String action = "";
    	public ItemsTouchListener(UMImageButton imageButton,String action) {
    		this.imageButton = imageButton;
    		this.action = action;
		}
    	
		@Override 
		public boolean onTouch(View v, MotionEvent event) {
			if (isOpen) {
				UMEventArgs args = ActionProcessor.getUMEventArgs(v);
				args.put("position", mPosition);
				ActionProcessor.execView(this.imageButton, this.action, args);
				closeDeleteStatus();
				return true;
			}else {
				return false;
			}
		}
    	
    }

    /**
     * While the row is open, it fires onitemdelete on the list's control (UMListViewBase only)
     * with the row position, then closes the row.
     */
    private OnTouchListener delListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isOpen) {
                final UMEventArgs args = ActionProcessor.getUMEventArgs(v);
                args.put("position", mPosition);
                if (mList instanceof UMListViewBase){
                	((UMListViewBase)mList).getmControl().onEvent("onitemdelete", v, args);
                }
                closeDeleteStatus();

                return true;
            }
            return false;
        }

    };

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {	
		// Records the down point for both touch handlers and tells the list which row is current.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			Log.i("XListItemView", "onInterceptTouchEvent=down");
			startX = ev.getRawX();
			startY = ev.getRawY();
			Log.i("XListItemView", "startYstartYstartYstartY==="+startY);
			if (mList instanceof UMListViewBase){
				((UMListViewBase)mList).setCurrentRow(getPosition());
			}else if (mList instanceof UMFloatingExpandListViewBase){
				((UMFloatingExpandListViewBase)mList).setCurrentRow(getmGroupIndex(),getmChildPositin());
			}
		}

		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			Log.i("XListItemView", "onInterceptTouchEvent=move");
			int rowMove = (int) (ev.getRawX() - startX); // 左右滑动距离
			int rowstops = (int) (ev.getRawY() - startY);
			Log.v("onInterceptTouchEvent  ", "x: " + Math.abs(rowMove) + ", Y"
					+ Math.abs(rowstops));
			// Takes the gesture from children once a move passes 25 px across within 160 px
			// vertically. For example, dx 30 with dy 100 is taken, but dx 20 is not.
			if (Math.abs(rowMove) > 25 && Math.abs(rowstops) < 160)
				return true;
			else {
				if(mList instanceof UMListViewBase){
					if(!((UMListViewBase)mList).isLinedelshow())
						return super.onInterceptTouchEvent(ev);
				}
				if(mList instanceof UMFloatingExpandListViewBase){
					if(!((UMFloatingExpandListViewBase)mList).isLinedelshow())
						return super.onInterceptTouchEvent(ev);
				}
			}
		}

		// 手指抬起时，如果水平偏移量大于45，则拦截事件
		if ((ev.getAction() == MotionEvent.ACTION_UP)
				|| (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			int rowMove = (int) (ev.getRawX() - startX);
			int rowstops = (int) (ev.getRawY() - startY);
			Log.v("onInterceptTouchEvent  ", "x: " + Math.abs(rowMove) + ", Y"
					+ Math.abs(rowstops));
			// A release passes on the same 160 px vertical limit with a wider 45 px horizontal
			// threshold.
			if (Math.abs(rowMove) > 45 && Math.abs(rowstops) < 160)
				return true;
			Log.i("XListItemView", "onInterceptTouchEvent=up or cancel");
			isIntercept = false;
		}

		return isIntercept || super.onInterceptTouchEvent(ev);
	}
	private boolean isIntercept = false;
	/**
	 * 创建列表的item
	 */
	static public XListItemView create(ListView lv, int position){
		// Builds a flat-list row for position. A click shows the mask and calls doItemClick; a
		// long click calls doItemLongClick. Both act only when the list is a UMListViewBase.
		XListItemView item = new XListItemView(lv.getContext());
		item.setId(ROOT_ID);
		item.mList = lv;
		item.mPosition = position;
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
		if (lv instanceof UMListViewBase) {
			UMListViewBase umListViewBase = (com.galnovex.uap.um.base.UMListViewBase) lv;
			umListViewBase.getCustomViewsData();
		}
		item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v instanceof XListItemView){
					XListItemView item = (XListItemView) v;
					if (item.mList instanceof UMListViewBase){
						sendMaskMessage(item);
						((UMListViewBase) item.mList).doItemClick(item.getPosition());
					}
				}
			}
		});
		item.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (v instanceof XListItemView){
					XListItemView item = (XListItemView) v;
					if (item.mList instanceof UMListViewBase){
						// The mask appears only if no near-still move set showClickBg; the flag is
						// then cleared for the next gesture.
						if (!showClickBg) {
							sendMaskMessage(item);
						}
						showClickBg = false;
						((UMListViewBase) item.mList).doItemLongClick(item.getPosition());
						return true;
					}
				}
				return false;
			}
		});
		return item;
    }
	
	static public XListItemView createGroup(ListView lv, int childPosition, int groupPostion,boolean isGroup){
		// Group header rows (isGroup true) get no click listeners and no button layer. Child rows
		// pass their child and group index to the list.
		XListItemView item = new XListItemView(lv.getContext());
		item.setId(ROOT_ID);
		item.mList = lv;
		item.childPositin = childPosition;
		item.groupIndex = groupPostion;
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
		item.isGroup = isGroup;
		if (!isGroup) {
			if (lv instanceof UMFloatingExpandListViewBase) {
				UMFloatingExpandListViewBase umListViewBase = (UMFloatingExpandListViewBase)lv;
				umListViewBase.getCustomViewsData();
			}
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v instanceof XListItemView){
						XListItemView item = (XListItemView) v;
						if (item.mList instanceof UMFloatingExpandListViewBase){
							sendMaskMessage(item);
							((UMFloatingExpandListViewBase) item.mList).doItemClick(item.getmChildPositin(),item.getmGroupIndex());
						}
					}
				}
			});
			item.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (v instanceof XListItemView){
						XListItemView item = (XListItemView) v;
						if (item.mList instanceof UMFloatingExpandListViewBase){
							sendMaskMessage(item);
							((UMFloatingExpandListViewBase) item.mList).doItemLongClick(item.getmChildPositin(), item.getmGroupIndex());
							return true;
						}
					}
					return false;
				}
			});
		}
		return item;
    }
	
	private static void sendMaskMessage(XListItemView item){
		// Shows the mask if the row has one and hides it again 300 ms later through myHandler. A
		// row without a mask is left unchanged.
		View view = item.findViewById(XListItemMasterID);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			Message msg = myHandler.obtainMessage();
	    	msg.obj = item;
	    	myHandler.sendMessageDelayed(msg, 300);
		}
    }


    public int getChildIndex() {
        return 0;
    }

    public void  setGroupIndex(int index, int childIndex) {
        this.groupIndex = index;
        this.childPositin = childIndex;
    }

    public void setGroupIndex(int index) {
        // Sets only the group index; the child index becomes -1.
        setGroupIndex(index, - 1);
    }

    public SparseArray<SimpleBinderGroup> getBinderGroup() {
        return binderGroup;
    }
    public void setBinderGroup(SparseArray<SimpleBinderGroup> binderGroup) {
        this.binderGroup = binderGroup;
    }
    /**
     * 设置能够移动的View
     *
     * @param viewMove
     */
    public void setViewMove(View viewMove) {
        this.viewMove = viewMove;
    }
	public int getmChildPositin() {
		return childPositin;
	}

	public void setmChildPositin(int childPositin) {
		this.childPositin = childPositin;
	}

	public int getmGroupIndex() {
		return groupIndex;
	}

	public void setmGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}
}
