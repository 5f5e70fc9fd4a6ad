/*
 * Builds a tab bar from an app config and a theme config. initControl creates the MLPSheets
 * container, picks its background color, and adds one MLTabbarButton for each "sheets" entry,
 * pairing app entry i with theme entry i. Callers then get the view from getTabbarView, attach a
 * tab listener, and select or read the selected tab by index. setTabbarNum badge updates go
 * through a Handler message, so the button changes when the handler's looper runs it. Keyboard
 * show and hide helpers are also included.
 */
package com.draveto.summer.control.molibar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelmetia.R;
import com.galnovex.emm.util.ResourceUtil;
import com.galnovex.emm.util.ToastUtils;
import com.draveto.summer.core2.SuperSummerFragment;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoliTabBar {

    private static final String WEB_TAG = "webfragment";
    @IdRes
    private static final int ID_TABBAR = 92117929;
    @IdRes
    private static final int ID_CONTENT = R.style.Base_Widget_AppCompat_Button_Borderless_Colored;
    private Context ctx = null;
    protected Fragment mContent;
    private MLPSheets tabbar = null;
    private FragmentManager frManager = null;

    protected boolean isControlConfigure = false;
    /**
     * 配置文件
     */
    private JSONObject appConfig, themeConfig;
    private String tabsBackgroundColor;

    public MoliTabBar(Context context, JSONObject config, JSONObject tconfig) {
        this.ctx = context;
        this.appConfig = config;
        this.themeConfig = tconfig;
        try {
            initViews();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //通过HandlerMessage来传递数字显示消息
    private Handler mHandler = new Handler() {

        // The Handler is bound to the looper of the thread that built this object; the field
        // initializer runs before the constructor body, so it exists before initViews.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        Bundle bundle = msg.getData();
                        int index = bundle.getInt("index");
                        String txt = bundle.getString("num");
                        // An index outside the children gives null and the call below fails; this
                        // is caught and a toast is shown instead.
                        MLTabbarButton btn = (MLTabbarButton) tabbar.getChildAt(index);
                        btn.setTabBtnNum(txt);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort(MoliTabBar.this.ctx, "按钮未创建，无法显示数字角标");
                    }
                    break;
            }
        }
    };

    protected void initViews() throws IOException {
        initControl();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void initControl() throws IOException {
        tabbar = new MLPSheets(ctx);
        try {
            JSONArray appSheets = appConfig.optJSONArray("sheets");
            JSONArray themeSheets = themeConfig.optJSONArray("sheets");
            if (appSheets == null) {
                // The method's own catch below catches this, so a missing sheets array leaves the
                // container with no buttons and no background color set.
                throw new IOException("不正确的app.configure文件");
            } else {
                JSONObject appSheetTheme = appConfig.optJSONObject("sheetTheme");
                JSONObject themeSheetTheme = themeConfig.optJSONObject("sheetTheme");
                // Order of choice: the app sheetTheme backgroundColor if it is non-empty,
                // otherwise the theme's. If neither sheetTheme object exists, 0 (transparent) is
                // used.
                int color = 0x00000000;
                if(appSheetTheme != null){
                    color = ResourceUtil.getColor(appSheetTheme.optString("backgroundColor"));
                    if(TextUtils.isEmpty(appSheetTheme.optString("backgroundColor"))){//在configure中没有配置背景色，以theme的configure中的为准
                        if(themeSheetTheme != null){
                            color = ResourceUtil.getColor(themeSheetTheme.optString("backgroundColor"));
                        }
                    }
                }else if(themeSheetTheme != null){
                    color = ResourceUtil.getColor(themeSheetTheme.optString("backgroundColor"));
                }
                tabbar.setBackgroundColor(color);
                for (int i = 0; i < appSheets.length(); i++) {
                    // A missing or shorter theme "sheets" array throws on the first unmatched
                    // index; the catch stops the loop, and the buttons already added stay.
                    createModelByConfig(appSheets.getJSONObject(i),themeSheets.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取tabbar中被选中的按钮的index
     *
     * @return
     */
    public int getSelectedBtn() {
        // Returns 0 when no button is pressed, which is the same result as selecting the first
        // tab.
        int index = 0;
        for (int i = 0; i < tabbar.getChildCount(); i++) {
            MLTabbarButton btn = (MLTabbarButton) tabbar.getChildAt(i);
            if (btn.getChkStatus().equals(MLTabbarButton.PRESS)) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * 跳转到指定页，其中必须注意的是0代表的第一个按键。
     *
     * @return void
     */
    public void toIndexPage(int i) {
        if (tabbar.getChildCount() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // callOnClick runs the empty click listener from createModelByConfig, not onTouch.
                // It does not notify the tab listener or reset the other buttons.
                tabbar.getChildAt(i).callOnClick();
            }
            // The index must be within 0 to count-1, because an out-of-range child is null here.
            MLTabbarButton currentBtn = (MLTabbarButton) tabbar.getChildAt(i);
            currentBtn.setChkStatus(MLTabbarButton.PRESS);
        }
    }

    /**
     * 根据配置文件，创建Tabbar
     *
     */
    public void createModelByConfig(JSONObject jsonobj,JSONObject tcofing) {
        MLTabbarButton btn = new MLTabbarButton(ctx, jsonobj, tcofing);
        // Setting a listener makes the button clickable, so it takes the down event and the
        // following up event reaches its onTouch.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
        // The order of adding sets each button's index, which toIndexPage, getSelectedBtn and
        // setTabbarNum use.
        tabbar.bindItem(btn);
    }

    private Fragment createFragment(JSONObject configure) {
        return SuperSummerFragment.newInstance();
    }

    public MLPSheets getTabbarView() {
        // Applies tabsBackgroundColor to the container and sets its fixed id each time the view is
        // requested.
        tabbar.setThemeConfigure(this.tabsBackgroundColor);
        tabbar.setId(ID_TABBAR);
        return tabbar;
    }

    /**
     * 设置tabbar上按钮的数字提醒
     *
     * @param index
     * @param txt
     */
    public void setTabbarNum(int index, String txt) {
        // The index and text travel under the "index" and "num" keys that the handler reads.
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("num", txt);
        msg.setData(bundle);
        // Only queues the message; the badge is drawn later, on the looper thread of the handler.
        mHandler.sendMessage(msg);
    }

    /***
     * 关闭键盘事件
     *
     * @param
     */
    public void closeKeyBoard(Context context, EditText mEditText) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the field's window token; any exception is printed and
            // ignored.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开软键盘
     *
     */
    public void showKeyBoard(Context context, EditText mEditText) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED asks the input method to show even when it would not by default.
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传入事件监听，给tabbar上所有Btn绑定监听
     *
     * @param tabbarListener
     */
    public void setOnTabbarClickListener(MLTabbarButton.OnTabbarClickListener tabbarListener) {
        // Must be called after the buttons exist; buttons added later get no listener, and each
        // position equals the child's index.
        for (int i = 0; i < tabbar.getChildCount(); i++) {
            MLTabbarButton tempBtn = (MLTabbarButton) tabbar.getChildAt(i);
            tempBtn.setOnTabbarClickListener(tabbarListener, i);
        }
    }
}
