/*
 * Builds a spinner-style drop-down menu from event args and shows it anchored to a control.
 * openDropDownList reads style keys with defaults, returns silently when the items or width are
 * absent in both their camel-case and lower-case spellings, and throws Error when the anchor id
 * does not resolve. It then applies properties to a UMSpinnerMenu, lets comboBoxDataParser turn
 * the JSON items into ActionItems, and shows the menu against the control. isNumeric is a
 * standalone digit check.
 */
package com.galnovex.uap.um.runtime;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMMenu {
	/**
	 * 下拉框.
	 * 
	 * @param args
	 */
	public static void openDropDownList(UMEventArgs args) {
		/*
		 * 服务的命名空间
		 */
		RTHelper.enterService(UMView.class, "openDropDownList", args);

		/*
		 * 下拉列表所附着的控件Id
		 */
		String _ControlId = args.getString("controlid", "");

		/*
		 * 下拉列表的高度值
		 */
		String _DropDownListHeight = args.getString("height", "44dp");

		/*
		 * 下拉列表的背景色
		 */
		String _DropDownListBackGround = args.getString("background", "#ffffff");

		/*
		 * 下拉列表的字体大小
		 */
		String _DropDownListFontSize = args.getString("font-size", "17");

		/*
		 * 下拉列表的字体颜色
		 */
		String _DropDownListFontColor = args.getString("color", "#000000");

		/*
		 * 下拉列表选项的分割线颜色
		 */
		String _splitColor = args.getString("split-color", "#b2b2b2");

		// Horizontal alignment defaults to "center"; the margin, padding, panelstyle and border
		// keys default to empty strings.
		String _halign = args.getString("halign", "center");

		String _marginL = args.getString("margin-left", "");

		String _marginT = args.getString("margin-top", "");

		String _marginR = args.getString("margin-right", "");

		String _marginB = args.getString("margin-bottom", "");

		String _panelstyle = args.getString("panelstyle", "");

		String _bordercolor = args.getString("border-color", "");

		String _paddingL = args.getString("padding-left", "");

		String _paddingR = args.getString("padding-right", "");

		String _showType = args.getString("showtype", "");

		// Opacity defaults to 1 and is cast to float for setAlpha further down.
		double _Opacity = args.getDouble("opacity", 1);

		String _dropdownlist_img = args.getString("background-image", "");

		/*
		 * 下拉列表的选项数据
		 */
		String _DropDownListItems = args.getString("dropItemsArray", "");
		// Items are looked up under "dropItemsArray" and then "dropitemsarray"; if both are empty
		// the method returns before any view is looked up, so nothing is shown.
		if (Common.isEmpty(_DropDownListItems)) {
			_DropDownListItems = args.getString("dropitemsarray", "");
			if (Common.isEmpty(_DropDownListItems))
				return;
		}

		/*
		 * 下拉列表的宽度
		 */
		String _DropDownListWidth = args.getString("dropDownListWidth", "");
		// Width follows the same two-spelling rule and has no default, so a missing width also
		// ends the call silently.
		if (Common.isEmpty(_DropDownListWidth)) {
			_DropDownListWidth = args.getString("dropdownlistwidth", "");
			if (Common.isEmpty(_DropDownListWidth))
				return;
		}

		UMActivity activity = args.getUMActivity();

		/*
		 * 根据Id获取当前控件
		 */
		View control = activity.getControl(_ControlId);
		// A missing anchor raises Error rather than an Exception, so ordinary catch (Exception)
		// blocks do not catch it.
		if (control == null)
			throw new Error("没有找到View - " + _ControlId);

		UMAttributeSet uas1 = new UMAttributeSet();

		uas1.put("padding-left", _paddingL);
		uas1.put("padding-right", _paddingR);
		uas1.put("background-image", _dropdownlist_img);
		uas1.put("background", _DropDownListBackGround);

		// Any non-empty panelstyle value gives a border radius of 10; the value itself is not
		// used.
		if (!TextUtils.isEmpty(_panelstyle)) {
			uas1.put("border-radius", "10");
		}

		/*
		 * 创建下拉控件
		 */
		UMSpinnerMenu menu = new UMSpinnerMenu(activity, uas1);

		// The height string, default "44dp", is converted by getSize and written to the mHeight
		// field directly instead of through setProperty.
		int _height = UMAttributeHelper.getSize(_DropDownListHeight);

		menu.mHeight = _height;

		/*
		 * 设置显示类型
		 */
		menu.setProperty("showtype", _showType);

		/*
		 * 设置下拉列表宽度
		 */
		menu.setProperty("width", _DropDownListWidth);	
		/*
		 * 设置下拉控件的字体大小
		 */

		menu.setProperty("textsize", _DropDownListFontSize);
		/*
		 * 设置下拉列表的字体颜色
		 */
		menu.setProperty("color", _DropDownListFontColor);
		/**
		 * 设置下拉列表选项的分割线颜色
		 */
		menu.setProperty("split-color", _splitColor);

		/*
		 * 设置下拉列表的左外边距
		 */
		menu.setProperty("margin_left", _marginL);

		menu.setProperty("margin-right", _marginR);

		menu.setProperty("margin-top", _marginT);

		menu.setProperty("margin-bottom", _marginB);

		menu.setProperty("halign", _halign);

		menu.setProperty("border-color", _bordercolor);

		// The image name is resolved to a resource id, and setBackgroundDrawable receives it
		// together with the attribute set holding the same image and background values.
		int rid = BitmapUtil.getImageResourceIDByImageFileName(activity,
				_dropdownlist_img);

		/*
		 * 设置下拉列表的背景
		 */
		menu.setBackgroundDrawable(rid, uas1);

		menu.setAlpha((float) _Opacity);

		// Items must be added before show so that the menu displays them.
		comboBoxDataParser(_DropDownListItems, menu, activity);

		menu.show(control);
	}

	/**
	 * 判断是否是数字
	 * 
	 * @param str
	 * @return true-是;false-否
	 */
	public static boolean isNumeric(String str) {
		// The whole string must be digits, and an empty string matches: "" and "42" give true,
		// "-1" and "4a" give false; a null argument throws NullPointerException.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 解析下拉选项数据并添加到下拉控件。
	 * 
	 * @param Json
	 *            选项数据的JSON数组
	 * @param menu
	 * @param activity
	 */
	public static void comboBoxDataParser(String Json, UMSpinnerMenu menu,
			UMActivity activity) {
		// 校验数据的正确性

		if (Json != null && Json.length() > 0) {
			// A JSONException stops parsing at the failing element; items already added stay in
			// the menu.
			try {
				JSONArray data = new JSONArray(Json);
				String text1 = null;
				String drawable1 = null;
				String action = "";
				JSONObject obj;
				BitmapDrawable drawable = null;
				if (data != null) {
					for (int k = 0; k < data.length(); k++) {
						obj = (JSONObject) data.opt(k);
						// getString throws when "name" is missing, ending the loop for all later
						// elements.
						text1 = obj.getString("name");
						// An image that fails to load leaves drawable null, so the item becomes
						// text-only.
						if (obj.has("image")) {
							drawable1 = obj.getString("image");
							Bitmap bitmap = BitmapUtil.getBitmap(drawable1,
									activity);
							if (bitmap != null) {
								drawable = new BitmapDrawable(bitmap);
							} else {
								drawable = null;
							}
						} else {
							drawable = null;
						}
						action = obj.optString("action", "");

						UMSpinnerMenu.ActionItem item = null;
						// Only an item with both non-empty text and a loaded image gets the image
						// constructor and records the image name; every other combination builds a
						// text-only item.
						if (!(TextUtils.isEmpty(text1) || drawable == null)) {
							item = menu.new ActionItem(activity, text1,
									drawable, action);
							item.image = drawable1;
						} else if (!(TextUtils.isEmpty(text1))
								&& drawable == null) {
							item = menu.new ActionItem(text1, action);
						} else {
							item = menu.new ActionItem(text1, action);
						}
						// The id defaults to an empty string when absent.
						item.id = obj.optString("id", "");
						menu.addAction(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
