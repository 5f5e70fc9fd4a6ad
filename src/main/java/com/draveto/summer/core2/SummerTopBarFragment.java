/*
 * Wraps the base fragment's content frame in a layout with a top bar and a full-size placeholder
 * image, and styles that bar from a Navigation model. initView inflates the layout, stacks the
 * frame and the placeholder in the body, and picks the placeholder background from the app config.
 * It then calls setTopBarUi with the Navigation given at construction. setTopBarUi merges a later
 * Navigation with that stored one field by field, offsets the bar in full-screen mode and rebuilds
 * the left and right buttons. Button taps run JavaScript in the web container or open
 * OpenSummerActivity with a JSON "params" extra, and loadFinish fades the placeholder out over 600
 * ms.
 */
package com.draveto.summer.core2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnovex.emm.util.ResourceUtil;
import com.galnovex.emm.util.StringUtils;
import com.galnovex.emm.util.image.YYBitmapUtil;
import com.draveto.summer.OpenSummerActivity;
import com.draveto.summer.control.molibar.MoliTopBar;
import com.draveto.summer.control.molibar.model.NavItem;
import com.draveto.summer.control.molibar.model.Navigation;
import com.draveto.summer.core.R;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.DensityUtil;
import com.draveto.summer.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SummerTopBarFragment extends SuperSummerFragment {


    //事件的类型
    public final static String EVENTTYPE_EVENT = "event";
    /**
     * Values of a NavItem's event type that doPerformAction acts on; any other value makes a tap
     * do nothing.
     */
    public final static String EVENTTYPE_INNERLINK = "innerLink";
    public final static String EVENTTYPE_OUTLINK = "outLink";

    /**
     * Root view returned from onCreateView; setTopBarUi paints it with the bar colour so the area
     * above a shifted bar matches the bar.
     */
    private LinearLayout mainLayout;
    private MoliTopBar topbarView;
    private LayoutInflater mLayoutInflater;

    /**
     * Placeholder stacked over the content frame; loadFinish fades it out.
     */
    private ImageView bgImage;
    /**
     * Base navigation. setTopBarUi does nothing while it is null, and its fields fill in any empty
     * field of the navigation passed to setTopBarUi.
     */
    private Navigation mNavigation;

    private final static int MSG_CHANGE_TOPBAR = 101;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so messages from
     * setTopUi are handled on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            // The super call runs handleMessage, which is not overridden here; the switch below
            // does the work after it.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_TOPBAR:
                    Navigation navigation = (Navigation) msg.obj;
                    setTopBarUi(navigation);
                    break;
            }
        }
    };

    /**
     * With this constructor mNavigation stays null, so setTopBarUi returns without touching the
     * bar.
     */
    public SummerTopBarFragment() {}

    public SummerTopBarFragment(Navigation navigation){
        mNavigation = navigation;
    }

    /**
     * The arguments Bundle is left empty; the Navigation is held only in the mNavigation field.
     */
    public static SummerTopBarFragment newInstance(Navigation options) {
        Bundle args = new Bundle();
        SummerTopBarFragment fragment = new SummerTopBarFragment(options);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base call's return value is not used; initView builds the view around the base
        // class's mRootView instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(getActivity(),mRootView);
    }

    private View initView(Activity activity,FrameLayout frame){
        mLayoutInflater=LayoutInflater.from(activity);
        mainLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.summer_topbar, null);
        topbarView = (MoliTopBar) mainLayout.findViewById(R.id.action_bar);

        RelativeLayout actionBody = (RelativeLayout) mainLayout.findViewById(R.id.action_body);
        // A view that already has a parent cannot be added again. Clearing that parent detaches
        // the frame, along with any of its siblings, before it is re-added.
        if (frame.getParent() != null) {
            ((ViewGroup) frame.getParent()).removeAllViews();
        }
        // The frame goes in first and bgImage second, so the placeholder lies above the content
        // and covers it until faded.
        actionBody.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgImage = new ImageView(activity);
        bgImage.setBackgroundColor(Color.parseColor("#E1E0DE"));
        actionBody.addView(bgImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Stays empty unless appConfig.sheetTheme.backgroundImage is set, and optString returns ""
        // when the key is absent. A value such as "img/bg.png" is appended directly to the
        // personal "file" path, with no separator added here.
        String backgroundImage = "";
        if (SummerRes.appConfig != null) {
            JSONObject sheetTheme = SummerRes.appConfig.optJSONObject("sheetTheme");
            if (sheetTheme != null) {
                backgroundImage = sheetTheme.optString("backgroundImage");
            }
        }
        if (!TextUtils.isEmpty(backgroundImage)) {
            bgImage.setBackground(new BitmapDrawable(YYBitmapUtil.getBitmap(activity,FileUtils.getPersonalPath(activity, "file") + backgroundImage)));
        } else {
            bgImage.setBackgroundResource(R.drawable.moli_view_bg);
        }
        // mainLayout and topbarView must be assigned before this call, because setTopBarUi
        // dereferences both.
        setTopBarUi(mNavigation);
        return mainLayout;
    }

    /**
     * Background colour, background image, title, title colour and line colour are each taken from
     * navigation, or from mNavigation when navigation's value is empty. For example, if navigation
     * has only the text "Orders" and mNavigation has background "#FFFFFF", the bar shows "Orders"
     * on white. The method needs the view to have been created first.
     */
    public void setTopBarUi(Navigation navigation){
        if(navigation == null || mNavigation == null){
            return;
        }
        Activity ctx = getActivity();
        //初始化TopBar
        String fullScreen = FileUtils.getMetaDataValue(ctx, "fullScreen");
        // -1 marks "no offset"; the top margin is changed only when a positive status bar height
        // was found.
        int top = -1;
        String bgColor;
        String bgImage;
        String title;
        String titleColor;
        String lineColor ;
        if(TextUtils.isEmpty(navigation.getBackgroundColor())){
            bgColor = mNavigation.getBackgroundColor();
        }else{
            bgColor = navigation.getBackgroundColor();
        }
        if(TextUtils.isEmpty(navigation.getBackgroundImage())){
            bgImage = mNavigation.getBackgroundImage();
        }else{
            bgImage = navigation.getBackgroundImage();
        }

        if(fullScreen.equals("true")){
            top = DensityUtil.getStatusHeight(ctx);
            setWindowStatusBarColor(ctx, ResourceUtil.getColor(bgColor));
        }
        if(TextUtils.isEmpty(navigation.getText())){
            title = mNavigation.getText();
        }else{
            title = navigation.getText();
        }
        if(TextUtils.isEmpty(navigation.getTextColor())){
            titleColor = mNavigation.getTextColor();
        }else{
            titleColor = navigation.getTextColor();
        }
        if(TextUtils.isEmpty(navigation.getLineColor())){
            lineColor = mNavigation.getLineColor();
        }else{
            lineColor = navigation.getLineColor();
        }
        mainLayout.setBackgroundColor(ResourceUtil.getColor(bgColor));
        if (top > 0){
            ((ViewGroup.MarginLayoutParams) topbarView.getLayoutParams()).topMargin = top;
        }
        // This local string shadows the bgImage field. It only decides whether the bar colour is
        // applied here; when an image name is present, the bar's background colour is left as it
        // was.
        if(TextUtils.isEmpty(bgImage)) {
            topbarView.setBackgroundColor(ResourceUtil.getColor(bgColor));
        }

        if (!StringUtils.isEmpty(lineColor)) {
            topbarView.setBottomLineColor(lineColor);
        }
        if (StringUtils.isEmpty(title)) {
        }
        topbarView.setTitle(title);
        topbarView.setTitleColor(ResourceUtil.getColor(titleColor));

        //为topBar添加按钮
        List<NavItem> items = navigation.getNavItems();
        if(items != null && items.size() > 0){
            List<NavItem> leftItems = new ArrayList<NavItem>();
            List<NavItem> rightItems = new ArrayList<NavItem>();
            for(int i = 0;i<items.size();i++){
                NavItem nav = items.get(i);
                String pull = nav.getPull();
                if(pull.equals("left")){
                    leftItems.add(nav);
                }else if(pull.equals("right")){
                    rightItems.add(nav);
                }
            }
            addNavAction(leftItems,rightItems);
        }
    }

    /**
     * Removes every action, then adds right-side items before left-side ones. The type "text"
     * makes a text button and "icon" makes an image button; any other type adds nothing.
     */
    private void addNavAction(List<NavItem> leftItems ,List<NavItem> rightItems) {
        topbarView.removeAllActions();
        if(rightItems.size() > 0){
            for(int i =0;i<rightItems.size();i++){
                NavItem itemItem = rightItems.get(i);
                String type = itemItem.getType();
                if(type.equals("text")){
                    topBarAddTextAction(itemItem,topbarView);
                }else if(type.equals("icon")){
                    topBarAddImgAction(itemItem,topbarView);
                }else if(type.equals("icontext")){
                }
            }
        }
        if(leftItems.size() > 0){
            for(int i =0;i<leftItems.size();i++){
                NavItem itemItem = leftItems.get(i);
                String type = itemItem.getType();
                if(type.equals("text")){
                    topBarAddLeftTextAction(itemItem,topbarView);
                }else if(type.equals("icon")){
                    topBarAddLeftImgAction(itemItem,topbarView);
                }else if(type.equals("icontext")){
                }
            }
        }
    }

    /**
     * The anonymous action reads navItem's text and colour when the bar asks for them, not when it
     * is created.
     */
    private void topBarAddTextAction(final NavItem navItem ,MoliTopBar topBar) {
        if (navItem != null) {
            MoliTopBar.ActionText textAction = new MoliTopBar.ActionText() {
                @Override
                public String getText() {
                    return navItem.getText();
                }

                @Override
                public int getTextColor() {
                    return ResourceUtil.getColor(navItem.getColor());
                }

                @Override
                public void performAction(View view) {
                    doPerformAction(navItem);
                }
            };
            topBar.addTextAction(textAction);
        }
    }

    /**
     * getDrawable returns 0, and the icon comes from getBitmap, which loads personal "file" path +
     * icon through the base class's _ctx each time it is called.
     */
    private void topBarAddImgAction(final NavItem navItem ,MoliTopBar topBar) {
        if(navItem != null){
           MoliTopBar.Action action = new MoliTopBar.Action() {
               @Override
               public void performAction(View view) {
                  doPerformAction(navItem);
               }

               @Override
               public int getDrawable() {
                   return 0;
               }

               @Override
               public Bitmap getBitmap() {
                   return YYBitmapUtil.getBitmap(_ctx,FileUtils.getPersonalPath(_ctx, "file") + navItem.getIcon());
               }
           };
            topBar.addAction(action);
        }
    }

    /**
     * Same as topBarAddTextAction, but the button is placed on the left side of the bar.
     */
    private void topBarAddLeftTextAction(final NavItem navItem ,MoliTopBar topBar){
        if(navItem != null){
           MoliTopBar.ActionText textAction = new MoliTopBar.ActionText() {
                @Override
                public String getText() {
                    return navItem.getText();
                }

                @Override
                public int getTextColor() {
                    return ResourceUtil.getColor(navItem.getColor());
                }

                @Override
                public void performAction(View view) {
                   doPerformAction(navItem);
                }
            };
            topBar.addLeftTextAction(textAction);
        }
    }

    /**
     * Same as topBarAddImgAction, but the button is placed on the left side of the bar.
     */
    private void topBarAddLeftImgAction(final NavItem navItem ,MoliTopBar topBar){
        if(navItem != null){
            MoliTopBar.Action action = new MoliTopBar.Action() {
                @Override
                public void performAction(View view) {
                   doPerformAction(navItem);
                }

                @Override
                public int getDrawable() {
                    return 0;
                }
                @Override
                public Bitmap getBitmap() {
                    return YYBitmapUtil.getBitmap(_ctx,FileUtils.getPersonalPath(_ctx, "file") + navItem.getIcon());
                }
            };
            topBar.addLeftAction(action);
        }
    }

    /**
     * Does nothing until the base class's frameView exists. The three event types are checked in
     * turn, and only the matching branch runs.
     */
    private void doPerformAction(NavItem navItem) {
        String eventType = navItem.getEventType();
        if (frameView == null) {
            return;
        }
        if (eventType.equals(EVENTTYPE_EVENT)) {
            // The onclick string is run as script in the page, e.g. onclick "save()" loads
            // "javascript:save()".
            frameView.getWebContainer().loadUrl("javascript:" + navItem.getOnclick());
        }
        if (eventType.equals(EVENTTYPE_INNERLINK)) {
            Intent intent = new Intent(getActivity(), OpenSummerActivity.class);
            JSONObject params = new JSONObject();
            try {
                // For an inner link, onclick is a path relative to the personal "url" directory,
                // and the page opens with id "otherPage".
                params.put("url", FileUtils.getPersonalPath(getActivity(), "url") + navItem.getOnclick());
                params.put("id", "otherPage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("params", params.toString());
            startActivity(intent);
       }

        // For an outer link, onclick is used as the URL unchanged. The new page is given an action
        // bar titled with the item text, coloured from the item, and a left back item whose method
        // is empty.
        if (eventType.equals(EVENTTYPE_OUTLINK)) {
            Intent intent = new Intent(getActivity(), OpenSummerActivity.class);
            JSONObject openExData = new JSONObject();
            JSONObject actionBar = new JSONObject();
            try {
                openExData.put("url", navItem.getOnclick());
                openExData.put("id", "otherLink");
                actionBar.put("title", navItem.getText());
                JSONObject leftItem = new JSONObject();
                leftItem.put("image", "img/nav_back.png");
                leftItem.put("text", "返回");
                leftItem.put("textColor", navItem.getColor());
                leftItem.put("method", "");

                actionBar.put("titleColor", navItem.getColor());
                actionBar.put("backgroundColor", navItem.getBackgroundColor());
                actionBar.put("leftItem", leftItem);

                openExData.put("type", "actionBar");
                openExData.put("actionBar", actionBar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("params", openExData.toString());
            startActivity(intent);
        }
    }

    /**
     * Despite its name, colorResId receives a colour value from ResourceUtil.getColor and passes
     * it straight to setStatusBarColor. It acts only on API 21 and later, where the window must
     * draw system bar backgrounds for the colour to show. Exceptions are printed and ignored.
     */
    public void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(colorResId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadFinish() {
        setHideAnimation(bgImage,600);
    }

    /**
     * Kept so a fade still running can be cancelled before a new one replaces it.
     */
    private AlphaAnimation mHideAnimation = null;
    private void setHideAnimation(View view, int duration) {
        // A negative duration is ignored, while 0 is accepted.
        if (null == view || duration < 0) {
            return;
        }
        if(mHideAnimation!=null){
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        // Keeps the view at alpha 0 after the fade ends; without it the placeholder would reappear
        // fully opaque.
        mHideAnimation.setFillAfter(true);
        view.startAnimation(mHideAnimation);
    }

    /**
     * Requires the view to have been created, since topbarView is set in initView.
     */
    public void setTitle(String title) {
        topbarView.setTitle(title);
    }

    /**
     * Posts rather than calling directly, so it can be called from another thread while the bar is
     * updated later on the handler's thread.
     */
    public void setTopUi(Navigation navigation) {
        Message msg = new Message();
        msg.obj  = navigation;
        msg.what = MSG_CHANGE_TOPBAR;
        mHandler.sendMessage(msg);
    }


    /**
     * Re-applies the stored navigation, which also rebuilds the buttons when it has items.
     */
    public void notifyTopBarChange(){
        setTopBarUi(mNavigation);
    }

}
