/*
 * Builds a paged group of web frames from a JSON request and registers it with the fragment's
 * frame manager. The constructor wraps the request in an event-argument object that carries a
 * service callback. run() does one of two things. If a pager with the requested id already exists,
 * it only brings that pager to the front. Otherwise it creates a pager view whose ViewPager holds
 * one scroll frame per "frames" entry. Pages below the preload count load their URL at once, and
 * the page-change listener loads the rest the first time each is selected. Each selection fires a
 * callback with the previous index, the new index and the page id, using the shared mListViews and
 * previousPage.
 */
package com.draveto.summer.control.scrollgroupview;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.um.animation.AnimatorFactory;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.RTHelper;
import com.draveto.summer.control.scrollview.YYPagerView;
import com.draveto.summer.control.scrollview.YYScrollView;
import com.draveto.summer.core.IUAPServiceCallback;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.plugin.FrameManager;
import com.draveto.summer.util.AnimationEndCallback;
import com.draveto.summer.util.SummerHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupFrameRunner implements Runnable{
	
	/**
	 * Starts at 0 and is set from "index" in run(). Each selection reports it as "previous" and
	 * then overwrites it.
	 */
	private int previousPage;			// 前一个的页面索引
	private JSONObject params = null;
    private SuperSummerFragment fragment = null;
    private CallbackContext callbackContext = null;
    private Activity atc = null;
	private SuperSummerFragment mFragment = null;
	/**
	 * Stays null until WebPagerAdapter's constructor stores the page list here. The adapter and
	 * the page-change listener both read pages from it by position.
	 */
	public List<View> mListViews;
	/**
	 * Holds the request parameters plus "callback_object". onPageSelected reuses only that
	 * callback object.
	 */
	private UMEventArgs args;
	
	public CreateGroupFrameRunner(FrameManager manager, Activity activity,SuperSummerFragment fm,JSONObject params,CallbackContext cordova){
		this.callbackContext = cordova;
		this.fragment = fm;
		this.params = params;
		 this.atc = activity;
		 this.mFragment = fm;
		 // The activity must be a UMActivity, or this cast throws ClassCastException.
		 args = new UMEventArgs((UMActivity)activity);
		 args.loadParameterFromJSONObject(params);
		 // The callback object is stored under "callback_object" so that every later
		 // page-selection event fires through the same callback.
		 IUAPServiceCallback co = new IUAPServiceCallback(manager, "", params);
	     args.put("callback_object", co);
	}
	
	
	
	@Override
	public void run() {
		// Logs the time since the shared FrameManager.startTime, then resets it so later timing
		// logs measure from this run.
		Log.w("CreateGroupFrame", "timestart---:"+(System.currentTimeMillis()-FrameManager.startTime));
    	FrameManager.startTime = System.currentTimeMillis();
		/*
         * id,frames,position,index,background
         * 
         */
        // 获取JS传递过来的参数
        String id = params.optString("id");
        JSONArray frames = params.optJSONArray("frames");
        int frameLen = 0;
        if(frames!=null){
        	frameLen = frames.length();
        }
        // By default every frame is preloaded. With 5 frames and preloadPageCount 2, pages 0 and 1
        // load now. A value of 0 or 7 fails the range check, so the count stays at 5.
        int preloadPageCount = frameLen;
        if(this.params.has("preloadPageCount") && this.params.optInt("preloadPageCount")<= frames.length() && this.params.optInt("preloadPageCount")>0){
        	preloadPageCount = this.params.optInt("preloadPageCount");
        }
        // optBoolean gives false when the key is absent, so a NoScrollViewPager is used unless the
        // request sets scrollEnabled to true.
        boolean scrollEnabled = this.params.optBoolean("scrollEnabled");
        Log.w("CreateGroupFrame", "time1---:"+System.currentTimeMillis());
        // 从FrameManager中获取指定ID的Frame对象
        YYPagerView framePager = (YYPagerView)fragment.getFrameManager().getFrame(id);
        // framePager为空，代表该Frame不存在，此处将新建一个Frame
        if (framePager == null) {
        	YYPagerView retView = YYPagerView.newInstance(atc, fragment, id);
            
            String background = params.optString("background");
            String index = params.optString("index");                                // 传递过来的默认索引值
            JSONObject position = params.optJSONObject("position");                //frame坐标
            JSONObject animationJSON = params.optJSONObject("animation");        // 动画
            JSONObject pageParam = params.optJSONObject("pageParam");
            
            // The page parameters go into the fragment's param object as a string under
            // "pageParam".
            if(pageParam != null){
            	try {
            		if(mFragment!=null){           	
            			mFragment.getParam().put("pageParam", pageParam.toString());
            		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            
            String width = "auto";
            String height = "auto";
            // Missing position fields read as 0 through optInt before SummerHelper.getSize
            // converts them. Width and height stay "auto" when no position is given.
            int top = 0,left = 0,bottom = 0,right = 0;
            if(position!=null){
	       		 width = getWidth(position.optString("width"));
	        	 height = getHeight(position.optString("height"));
	             left=  SummerHelper.getSize(position.optInt("left"));
	             top = SummerHelper.getSize(position.optInt("top"));
	             right = SummerHelper.getSize(position.optInt("right"));
	             bottom = SummerHelper.getSize(position.optInt("bottom"));
            }
            // 设置底色
            if (!background.equals("")) {
            	retView.setBackgroundColor(Color.parseColor(background));
            }

            // 创建Adapter，分页的所有元素都是web控件
            ViewPager mPager;
            // 根据scrollEnabled判断切换的时候是否可以滑动
			if(scrollEnabled){
				 mPager = new ViewPager(atc);
			}else{
				 mPager = new NoScrollViewPager(atc);
			}
			retView.addView(mPager);
			
            List<View> listViews = new ArrayList<View>();
            for (int i = 0; i < frames.length(); i++) {
                JSONObject widget = (JSONObject) frames.opt(i);
                String widgetId = widget.optString("id");
                String url = widget.optString("url");
                String bgColor = widget.optString("bgColor");
                String hidden  = widget.optString("hidden");
                YYScrollView scrollFrame = YYScrollView.newInstance(atc, fragment, widgetId);
                //加载url
                if (i < preloadPageCount) {
                	scrollFrame.loadUrl(url);
                	// Preloaded pages use the request-level animation, which plays when that page
                	// finishes loading.
                	OnGroupPageFinishListener mGroupPageFinishListener = new OnGroupPageFinishListener(scrollFrame.getView(), animationJSON,callbackContext);
                	scrollFrame.addEventListener("onPageFinished", mGroupPageFinishListener);
                	scrollFrame.setLoaded(true);
 	            }
               
                if(!"".equals(bgColor)){
 	                // An unparsable bgColor is swallowed here, so that page keeps its default
 	                // background.
 	                try {
 	                	scrollFrame.setBackgroundAll(Color.parseColor(bgColor));
 					} catch (Exception e) {
 						
 					}
 	            }
                // Each page gets zero margins and the same width and height strings as the outer
                // pager.
                scrollFrame.setRect(0, 0, 0, 0, width, height);
                listViews.add(scrollFrame);
                // Each page is registered under its own id, so other frame-manager lookups can
                // reach it directly.
                fragment.getFrameManager().addFrame(widgetId, scrollFrame);
            }

            mPager.setAdapter(new WebPagerAdapter(listViews));
            
            // The first page is handed to initWebContainer.
            retView.initWebContainer((YYScrollView)listViews.get(0));
            mPager.setOnPageChangeListener(new OnWebPageChangeListener());

            // A non-numeric index makes Integer.parseInt throw NumberFormatException. The parsed
            // value also seeds previousPage for the first selection callback.
            if (!index.equals("")) {
                mPager.setCurrentItem(Integer.parseInt(index));
                
                previousPage = Integer.parseInt(index);
            }

            
            // The outer pager gets the margins and size computed from "position".
            retView.setRect(left,top,right,bottom,width,height);
            
            fragment.addFrame(id, retView);
            
        } else {
            // An existing pager is only raised. The other parameters in this request are ignored.
            framePager.getView().bringToFront();
        }
	}
	

	
	/**
	 * Empty input becomes "auto", and "auto" is kept as it is. Anything else is parsed as an
	 * integer, scaled by SummerHelper.getSize and returned as a string. For example, "100" becomes
	 * getSize(100) as text, and non-numeric text throws NumberFormatException.
	 */
	private String getWidth(String width){
		if (TextUtils.isEmpty(width)){
			width = "auto";
		}else if (width.equals("auto")) {
		}else{
			width = SummerHelper.getSize(Integer.parseInt(width)) + "";
		}
		
		return width;
	}
	
	/**
	 * Height follows the same rules as getWidth: empty becomes "auto", "auto" is kept, and numbers
	 * are scaled through SummerHelper.getSize.
	 */
	private String getHeight(String height){
		if (TextUtils.isEmpty(height)){
			height = "auto";
		}else if (height.equals("auto")) {
		}else{
			height = SummerHelper.getSize(Integer.parseInt(height)) + "";
		}
		
		return height;
	}
	
	//自定义一个 ViewPager 的 PagerAdapter
    private class WebPagerAdapter extends PagerAdapter{
        /**
         * The list is stored in the outer class's field, so the page-change listener reads the
         * same pages by position.
         */
        public WebPagerAdapter(List<View> mListViews) {
        	CreateGroupFrameRunner.this.mListViews = mListViews;
        }

        @Override
        public int getCount() {
            return CreateGroupFrameRunner.this.mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	
        	// The page view itself is returned as the key, which isViewFromObject matches by
        	// identity.
        	container.addView(CreateGroupFrameRunner.this.mListViews.get(position), 0);
        	
            return CreateGroupFrameRunner.this.mListViews.get(position);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	// Only the view is detached. The frame stays registered in the frame manager and keeps
        	// its loaded flag.
        	container.removeView(CreateGroupFrameRunner.this.mListViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }
    }

    
   /**
    * Plays the configured animation when a page finishes loading, and switches the page to the
    * error URL when a load fails.
    */
   public class OnGroupPageFinishListener implements UIContainerListener{

  	  private JSONObject animation = null;
  	  private CallbackContext callback = null;
  	  private View _frame = null;
  	  long starttime = 0;
  	  
  	  /**
  	   * Starts as SummerHelper.errorUrl. After a redirect it holds the URL that failed, and
  	   * loadErrorEvent skips any error whose URL equals this value.
  	   */
  	  String errorUrl = "";
  	  public OnGroupPageFinishListener(View frame, JSONObject animationParams,CallbackContext callback){
  	   	  
  		  this._frame = frame;
  		  this.animation = animationParams;
  		  this.callback = callback;
  		
  		  starttime = System.currentTimeMillis();
  		  
  		  errorUrl = SummerHelper.errorUrl;
  	  }
  	    
  	    @Override
  	    public void doEvent(Object... args) {
  	
  	    	// The animation runs only for a non-empty JSON object. AnimationEndCallback is given
  	    	// the Cordova callback for when the animation ends.
  	    	if(animation != null && animation.length() > 0){
  	    		Animator animator = AnimatorFactory.getAnimator(animation, _frame);
  	  			animator.addListener(new AnimationEndCallback(callback));
  	  			animator.start();
  	    	}
  	    	
    		// time3 measures from the shared FrameManager.startTime, and time4 measures from when
    		// this listener was created.
    		Log.w("CreateGroupFrame", "time3---:"+(System.currentTimeMillis()-FrameManager.startTime));
  	  		Log.w("CreateGroupFrame", "time4---:"+(System.currentTimeMillis()-starttime));
  	    }

  	    @Override
  	    public void startEvent(String url) {
  	    }

  	    @Override
  	    public void loadErrorEvent(String currentURL) {
  	    	// An empty SummerHelper.errorUrl turns off error redirection entirely.
  	    	if(!TextUtils.isEmpty(errorUrl)){ 
  	    		if(!errorUrl.equals(currentURL)){  	        	    			
  		    		errorUrl = currentURL;
  		    		((YYScrollView)_frame).getWebContainer().getViewGroup().setVisibility(View.INVISIBLE);
  		    		((YYScrollView)_frame).loadUrl(SummerHelper.errorUrl);  
  		    		// The web content was hidden before the error page started loading. This
  		    		// thread waits one second, then makes it visible again on the UI thread
  		    		// through runOnUiThread.
  		    		new Thread(new Runnable(){
  			    		   @Override
  			    		   public void run() {
  			    			   try {
  			    				   Thread.sleep(1000);
  			    				   atc.runOnUiThread(new Runnable(){
  			    					   @Override
  			    					   public void run(){
  			    						   ((YYScrollView)_frame).getWebContainer().getViewGroup().setVisibility(View.VISIBLE);
  			    					   }
  			    				   }); 
  			    				  
  			    			   } catch (InterruptedException e) {
  			    				   e.printStackTrace();
  			    			   }  			          
  			    		   }           
  		    		 }).start(); 		    		
  	    		}  	    		
  	    	}
  	    }
    }
    
    //监听ViewPager 页面切换
    public class OnWebPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {
        	
        	Log.d("createGroupFrame", "position === " + position);
        	
        	// The JSON entry is looked up by position in the original "frames" array, which relies
        	// on the page order matching that array.
        	JSONObject item = (JSONObject) params.optJSONArray("frames").opt(position);
        	String frameId = item.optString("id");
        	
        	if(CreateGroupFrameRunner.this.mListViews != null){
        		
        		YYScrollView frame = (YYScrollView)CreateGroupFrameRunner.this.mListViews.get(position);
          	 	// Pages past preloadPageCount load lazily here on their first selection. Unlike
          	 	// preloaded pages, they use the item's own "animation" rather than the
          	 	// request-level one.
          	 	if(frame != null && !frame.isLoaded()){//还没有load    		
          			frame.loadUrl(item.optString("url"));
          			OnGroupPageFinishListener mGroupPageFinishListener = new OnGroupPageFinishListener(frame.getView(), item.optJSONObject("animation"),callbackContext);
          			frame.addEventListener("onPageFinished", mGroupPageFinishListener);
          			frame.setLoaded(true);
          		}
        	}
        	
        	// A fresh event-argument object is built for each selection, reusing the callback
        	// object from the constructor.
        	UMEventArgs eventArgs;
        	eventArgs = new UMEventArgs((UMActivity)atc);

		    //设置回调相关信息
	    	eventArgs.put("callback_object", args.get("callback_object"));
	    	eventArgs.put("previous", previousPage);
	    	eventArgs.put("index", position);
	    	eventArgs.put("id", frameId);
	    	
	    	RTHelper.execCallBack(eventArgs);
            // previousPage is updated after the callback fires, so the callback reports the page
            // being left. Moving from 0 to 2 sends previous 0 and index 2, then stores 2.
            previousPage = position;    
            
       }

        @Override
        public void onPageScrollStateChanged(int state) {


        }
    }

}
