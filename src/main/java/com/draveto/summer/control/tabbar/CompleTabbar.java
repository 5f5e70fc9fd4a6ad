/*
 * Builds a home-screen tab bar (YYPTabbar) from two asset JSON files. application.json gives the
 * theme file name and a "sheet" array, and the theme file gives tabsBackgroundColor and a "tabs"
 * array. The constructor runs initControl, which creates one YYTabbarButton for each sheet entry
 * using the tabs entry at the same position, then selects the first button. The other tab-bar
 * methods address buttons by child index: they set a badge number, attach a click listener with
 * its index, or find the button whose status is "1".
 */
package com.draveto.summer.control.tabbar;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelmetia.R;
import com.galnovex.emm.util.ToastUtils;
import com.draveto.summer.core2.SuperSummerFragment;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页TabBar控件定制类
 */
public class CompleTabbar {

	protected Fragment mContent;
	@IdRes
	private static final int ID_CONTENT = R.style.Base_Widget_AppCompat_Button_Borderless_Colored;
	/**
	 * This view id is assigned to the tab bar in getTabbarView.
	 */
	@IdRes
	private static final int ID_TABBAR = 92117929;
	private final static String WEB_TAG = "webfragment";
	private YYPTabbar tabbar = null;
	private FragmentManager frManager = null;
	/**
	 * Holds the application.json "sheet" array, with one entry per button.
	 */
	protected JSONArray jsonArr;
	protected boolean isControlConfigure = false;
	private Context ctx;
	// the style color
	private String tabsBackgroundColor;

	public CompleTabbar(Context ctx) {
		this.ctx = ctx;
		// Configuration errors are handled inside initControl, so construction does not fail; the
		// bar keeps whatever buttons were created.
		try {
			initViews();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void initViews() throws IOException {
		initControl();
	}

	public void initControl() throws IOException {
		tabbar = new YYPTabbar(ctx);
		JSONObject appConfigure, themeConfigure;
		try {
			// 控制参数信息
			appConfigure = ConfiguerLoader.getConfigure(ctx, "application.json");
			themeConfigure = ConfiguerLoader.getConfigure(ctx, appConfigure.optString("theme"));
			// The colour is applied before "sheet" is checked, so a bar with no buttons still gets
			// the theme background.
			tabsBackgroundColor = themeConfigure.optString("tabsBackgroundColor");
			// 首页Tabbar风格
			tabbar.setBackgroundDefaulDrawable(tabsBackgroundColor);
			// 按钮个数和对应跳转地址
			jsonArr = appConfigure.optJSONArray("sheet");
			// 按钮类型和相应值
			JSONArray tabBtnArr = themeConfigure.optJSONArray("tabs");
			// A missing "sheet" ends up in the catch below, leaving the bar empty.
			if (jsonArr == null) {
				throw new IOException("不正确的app.configure文件");
			}
			// Pairs sheet entry i with tabs entry i. If "tabs" is shorter, getJSONObject throws
			// and the loop stops: for example, 4 sheet entries with 3 tabs give 3 buttons. A
			// missing "tabs" array stops it before the first button.
			for (int i = 0; i < jsonArr.length(); i++) {
				createModelByConfig(jsonArr.getJSONObject(i), tabBtnArr.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failed load; toIndexPage only acts when the bar has children.
		toIndexPage(0);
	}

	/**
	 * idx must be below the child count, since only an empty bar is guarded against.
	 */
	protected void toIndexPage(int idx) {
		// 跳转到指定页
		if (tabbar.getChildCount() > 0) {
			// callOnClick exists from API level 15. On older devices only the checked status is
			// set and no click is performed.
			if (Build.VERSION.SDK_INT >= 15) {
				// main call.
				tabbar.getChildAt(idx).callOnClick();
			}
			// child call
			((YYTabbarButton) tabbar.getChildAt(idx)).setChkStatus("1");
		}
	}

	public void createModelByConfig(JSONObject appData, JSONObject themeData) {
		YYTabbarButton tabbarBtn = new YYTabbarButton(ctx, themeData);
		tabbarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		tabbar.bindItem(tabbarBtn);
	}

	/**
	 * 构建新的Fragment
	 * 
	 * @param viewObject
	 * @return
	 */
	private Fragment createFragment(JSONObject viewObject) {
		return SuperSummerFragment.newInstance();
	}

	public YYPTabbar getTabbarView() {
		// Reapplies the theme colour and assigns ID_TABBAR on every call.
		tabbar.setThemeConfigure(tabsBackgroundColor);
		tabbar.setId(ID_TABBAR);
		return tabbar;
	}

	/**
	 * 给消息按钮设置消息数
	 * 
	 * @param btnID
	 *            按钮ID
	 * @param num
	 *            数字
	 */
	public void setTabbarNum(int btnID, String num) {
		// btnID is a child index, not a view id. An index out of range gives a null child; the
		// resulting exception is caught and a toast says the button was not created.
		try {
			((YYTabbarButton) tabbar.getChildAt(btnID)).setTabBtnNum(num);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(ctx, "按钮未创建，无法显示数字角标");
		}
	}

	public void closeKeyBoard(Context ctx, EditText et) {
		try {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showKeyBoard(Context ctx, EditText et) {
		try {
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设定Tabbar点击事件
	 * 
	 * @param li
	 */
	public void setOnTabbarClickListener(YYTabbarButton.OnTabbarClickListener li) {
		// Each button gets its own index with the listener, so the callback can tell which tab was
		// tapped.
		for (int i = 0; i < tabbar.getChildCount(); i++) {
			((YYTabbarButton) tabbar.getChildAt(i)).setOnTabbarClickListener(li, i);
		}
	}

	public int getSelectedBtn() {
		// Falls back to 0 when no button is marked "1". For example, statuses "0","1","0" give 1,
		// and all "0" give 0.
		int btnIndex = 0;
		for (int i = 0; i < tabbar.getChildCount(); i++) {
			String key = ((YYTabbarButton) tabbar.getChildAt(i)).getChkStatus();
			if (key.equals("1")) {
				btnIndex = i;
				break;
			}
		}
		return btnIndex;
	}

}
