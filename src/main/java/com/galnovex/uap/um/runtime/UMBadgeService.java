/*
 * Shows and hides small badge views attached to controls of the current activity, keyed by the
 * control id passed as target. The badges of an activity live in a HashMap stored as the activity
 * property "badgeMap", so a second ShowBadge on the same target restyles the existing badge
 * instead of creating another one. HideBadge looks the badge up in that map, hides it and drops
 * its entry. Each style option is read from the event arguments and applied only when it is given.
 */
package com.galnovex.uap.um.runtime;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMBadgeView;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.HashMap;

/**
 * 给某个元素添加角标
 * */
public class UMBadgeService {
	/**
	 * Holds the badge most recently created or looked up by ShowBadge; this one field is shared by
	 * all activities.
	 */
	private static UMBadgeView badge = null;
	private static final String BADGE_MAP = "badgeMap";

	public static void ShowBadge(UMEventArgs args) {
		String target = args.getString("target");
		HashMap<String, UMBadgeView> map = null;
		// When no map is stored yet, a fresh one is used; it is saved to the activity only after a
		// badge has been shown.
		if (args.getUMActivity().getProperty(BADGE_MAP) == null) {
			map = new HashMap<String, UMBadgeView>();
		} else {
			map = (HashMap<String, UMBadgeView>) args.getUMActivity()
					.getProperty(BADGE_MAP);
		}

		// 检查参数
		args.check("target");
		args.check("text");
		UMActivity activity = args.getUMActivity();
		getBadgeMap(activity);
		// When the target id names no control, nothing is created, styled or stored.
		View ele = activity.getControl(target);
		if (ele != null) {
			if (!map.containsKey(target)) {
				badge = new UMBadgeView(activity, ele);
				map.put(target, badge);
			} else {
				badge = map.get(target);
			}
			badge.setText(args.getString("text"));
			// 标记背景色
			if (!args.getString("bgcolor").isEmpty()) {
				badge.setBadgeBackgroundColor(Color.parseColor(args
						.getString("bgcolor")));
			} else if (!args.getString("background").isEmpty()) {
				badge.setBadgeBackgroundColor(Color.parseColor(args
						.getString("background")));
			}
			// 文字大小
			if (args.getString("textsize") != null
					&& args.getString("textsize").length() > 0) {
				badge.setTextSize(Float.parseFloat(args.getString("textsize")));
			}
			// 文字颜色
			if (args.getString("textcolor") != null
					&& args.getString("textcolor").length() > 0) {
				badge.setTextColor(Color.parseColor(args
						.getString("textcolor")));
			}
			// 标记位置
			if (args.getString("position") != null
					&& args.getString("position").length() > 0) {
				// The mapping is topleft 1, topright 2, bottomleft 3 and bottomright 4, matched
				// ignoring case; an unknown name falls back to 1, the same as topleft.
				int position = 1;
				String pos = args.getString("position");
				if (pos.equalsIgnoreCase("topleft")) {
					position = 1;
				} else if (pos.equalsIgnoreCase("topright")) {
					position = 2;
				} else if (pos.equalsIgnoreCase("bottomleft")) {
					position = 3;
				} else if (pos.equalsIgnoreCase("bottomright")) {
					position = 4;
				}
				badge.setBadgePosition(position);
			}
			// 背景图片
			if (!args.getString("bgimg").isEmpty()) {
				badge.setBackgroundDrawable(new BitmapDrawable(BitmapUtil
					.getBitmap(args.getString("bgimg"),activity)));
			} else if (!args.getString("background-image").isEmpty()) {
				badge.setBackgroundDrawable(new BitmapDrawable(BitmapUtil
					.getBitmap(args.getString("background-image"),activity)));
			}
			// 高度
			if (args.getString("height") != null
					&& args.getString("height").length() > 0) {
				// Size strings are converted through UMAttributeHelper.getSize before they are
				// applied.
				badge.setHeight(UMAttributeHelper.getSize(
						args.getString("height")));
			}
			// 宽度
			if (args.getString("width") != null
					&& args.getString("width").length() > 0) {
				badge.setWidth(UMAttributeHelper.getSize(
						args.getString("width")));
			}
			// margin-right
			if (args.getString("margin-right") != null
					&& args.getString("margin-right").length() > 0) {
				badge.setRightBadgeMargin(UMAttributeHelper.getSize(
						args.getString("margin-right")));
			}
			// margin-left
			if (args.getString("margin-left") != null
					&& args.getString("margin-left").length() > 0) {
				badge.setLeftBadgeMargin(UMAttributeHelper.getSize(
						args.getString("margin-left")));
			}
			// margin-top
			if (args.getString("margin-top") != null
					&& args.getString("margin-top").length() > 0) {
				badge.setTopBadgeMargin(UMAttributeHelper.getSize(
						args.getString("margin-top")));
			}
			// margin-bottom
			if (args.getString("margin-bottom") != null
					&& args.getString("margin-bottom").length() > 0) {
				badge.setBottomBadgeMargin(UMAttributeHelper.getSize(
						args.getString("margin-bottom")));
			}
			// The map is written back after show, so a later call on the same target finds this
			// badge and restyles it.
			badge.show();
			args.getUMActivity().setProperty(BADGE_MAP, map);
		}
	}

	/** 获得badgeMap */
	private static HashMap<String, UMBadgeView> getBadgeMap(UMActivity activity) {
		// Creates and stores the map on first use, so this method never returns null.
		Object badgeMap = activity.getProperty(BADGE_MAP);
		if (badgeMap == null) {
			badgeMap = new HashMap<String, UMBadgeView>();
			activity.setProperty(BADGE_MAP, badgeMap);
		}
		return (HashMap<String, UMBadgeView>) badgeMap;
	}

	/**
	 * 隐藏标记
	 * */
	public static void HideBadge(UMEventArgs args) {
		String ID = "target";
		// target is required and is checked before it is read.
		args.check(ID);
		String target = args.getString(ID);

		UMActivity activity = args.getUMActivity();
		HashMap<String, UMBadgeView> mMap = getBadgeMap(activity);
		if (mMap != null && mMap.containsKey(target)) {
			// 清除UMBadgeView，不再显示
			UMBadgeView view = mMap.get(target);
			if (view != null) {
				// The badge is hidden before its entry is removed, so a later ShowBadge for the
				// same target builds a new badge.
				view.hide();
				mMap.remove(target);
				args.getUMActivity().setProperty(BADGE_MAP, mMap);
			}
		}
	}
}
