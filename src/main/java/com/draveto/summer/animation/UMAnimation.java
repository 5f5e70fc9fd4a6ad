/*
 * Picks an enter/exit animation pair from a transition type name, plus a direction for slides, and
 * applies it to the given activity through overridePendingTransition. Type and direction strings
 * are compared with case-sensitive equals, so a null type throws NullPointerException. Any
 * unmatched string falls into each method's final else branch. App animations are looked up by
 * resource name through ResourceUtil.getAnimId, and fades use the platform android.R.anim pair.
 * overridePendingTransition only affects the transition just started or finished, so these calls
 * belong right after startActivity or finish.
 */
package com.draveto.summer.animation;

import android.app.Activity;
import android.util.Log;

import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.ResourceUtil;

public class UMAnimation {
	// 动画类型名称
	private static final String FADE = "Fade";// default
	private static final String SLIDE = "Push";
	private static final String OGLFLIP = "oglFlip";
	private static final String SUCKEFFECT = "suckEffect";
	private static final String MOVEIN = "MoveIn";
	/**
	 * Direction values are only consulted when the type is Push. For example, form_left selects
	 * slide_in_right with slide_out_left, while form_top selects slide_in_bottom with
	 * slide_out_top.
	 */
	private static final String RIGHT = "form_right";
	private static final String LEFT = "form_left";
	private static final String TOP = "form_top";
	private static final String BOTTOM = "form_bottom";
	/**
	 * Equal to FADE, so the one-argument overload always takes the fade branch.
	 */
	private static final String DEFAULT_ANIMATION = "Fade";

	/**
	 * Shorthand that always applies the platform fade in/out pair.
	 */
	public static void setAnimation(UMActivity activity) {
		setAnimation(activity, DEFAULT_ANIMATION);
	}

	/**
	 * Chooses the pair by type alone, so Push always uses slide_in_right with slide_out_left. An
	 * unknown type such as "Flip" reaches the else branch and gets the same fade as Fade.
	 */
	public static void setAnimation(UMActivity activity, String animationType) {
		if (animationType.equals(FADE)) {
			activity.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			Log.i("tag", "2");
		} else if (animationType.equals(SLIDE)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "slide_in_right"),
					ResourceUtil.getAnimId(activity, "slide_out_left"));
			Log.i("tag", "3");
		} else if (animationType.equals(SUCKEFFECT)) {
			// suckEffect fades the entering screen in and runs the app's scale animation on the
			// leaving one.
			activity.overridePendingTransition(
					android.R.anim.fade_in,
					ResourceUtil.getAnimId(activity, "scale"));
			Log.i("tag", "4");
		} else if (animationType.equals(OGLFLIP)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "scale_rotate"),
					android.R.anim.fade_out);
			Log.i("tag", "5");
		} else if (animationType.equals(MOVEIN)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "slide_in_bottom"),
					ResourceUtil.getAnimId(activity, "slide_out_bottom"));
			Log.i("tag", "6");
		} else {
			activity.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	/**
	 * Accepts any Activity, not just UMActivity. Unlike the UMActivity overloads, an unknown type
	 * falls back to the slide_in_right/slide_out_left pair rather than a fade. For Push, the
	 * direction picks the pair: "Push" with "form_bottom" yields slide_in_top and
	 * slide_out_bottom. An unrecognised direction uses the form_left pair.
	 */
	public static void setAnimation(Activity activity, String animationType,
			String direction) {
		if (animationType.equals(FADE)) {
			activity.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			Log.i("tag", "8");
		} else if (animationType.equals(SLIDE)) {
			if (direction.equals(LEFT)) {
				activity.overridePendingTransition(
						ResourceUtil.getAnimId(activity, "slide_in_right"),
						ResourceUtil.getAnimId(activity, "slide_out_left"));
				Log.i("tag", "9");
			} else if (direction.equals(RIGHT)) {
				activity.overridePendingTransition(
						ResourceUtil.getAnimId(activity, "slide_in_left"),
						ResourceUtil.getAnimId(activity, "slide_out_right"));
				Log.i("tag", "10");
			} else if (direction.equals(TOP)) {
				activity.overridePendingTransition(
						ResourceUtil.getAnimId(activity, "slide_in_bottom"),
						ResourceUtil.getAnimId(activity, "slide_out_top"));
				Log.i("tag", "11");
			} else if (direction.equals(BOTTOM)) {
				activity.overridePendingTransition(
						ResourceUtil.getAnimId(activity, "slide_in_top"),
						ResourceUtil.getAnimId(activity, "slide_out_bottom"));
				Log.i("tag", "12");
			} else {
				activity.overridePendingTransition(ResourceUtil.getAnimId(
						activity, "slide_in_right"), ResourceUtil.getAnimId(
						activity, "slide_out_left"));
				Log.i("tag", "13");
			}
		} else if (animationType.equals(SUCKEFFECT)) {
			activity.overridePendingTransition(android.R.anim.fade_in,
					ResourceUtil.getAnimId(activity, "scale"));
			Log.i("tag", "14");
		} else if (animationType.equals(OGLFLIP)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "scale_rotate"),
					android.R.anim.fade_out);
			Log.i("tag", "15");
		} else if (animationType.equals(MOVEIN)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "slide_in_bottom"),
					ResourceUtil.getAnimId(activity, "slide_out_bottom"));
			Log.i("tag", "16");
		} else {
			activity.overridePendingTransition(ResourceUtil.getAnimId(activity,
					"slide_in_right"), ResourceUtil.getAnimId(activity,
					"slide_out_left"));
			Log.i("tag", "17");
		}
	}

	/**
	 * Push is delegated to buildSlide with subtype as the direction. suckEffect here uses
	 * zoom_in/zoom_out instead of the fade/scale pair used by the other overloads. There is no
	 * Fade branch, so Fade and unknown types both end in the final fade pair.
	 */
	public static void setAnimation(UMActivity activity, String animationType,
			String subtype, String url) {
		if (animationType.equals(SLIDE)) {
			buildSlide(activity, subtype);
		}
		else if (animationType.equals(SUCKEFFECT)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "zoom_in"),
					ResourceUtil.getAnimId(activity, "zoom_out"));
			Log.i("tag", "24");
		} else if (animationType.equals(OGLFLIP)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "scale_rotate"),
					android.R.anim.fade_out);
			Log.i("tag", "25");
		} else if (animationType.equals(MOVEIN)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "slide_in_bottom"),
					ResourceUtil.getAnimId(activity, "slide_out_bottom"));
			Log.i("tag", "26");
		} else {
			activity.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			Log.i("tag", "18");
		}
	}

	/**
	 * Same direction table as the Push branch of the Activity overload; an unmatched subtype falls
	 * back to the form_left pair.
	 */
	private static void buildSlide(UMActivity activity, String subtype) {
		if (subtype.equals(LEFT)) {
			activity.overridePendingTransition(ResourceUtil.getAnimId(activity,
					"slide_in_right"), ResourceUtil.getAnimId(activity,
					"slide_out_left"));
			Log.i("tag", "19");
		} else if (subtype.equals(RIGHT)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "slide_in_left"),
					ResourceUtil.getAnimId(activity, "slide_out_right"));
			Log.i("tag", "20");
		} else if (subtype.equals(TOP)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "slide_in_bottom"),
					ResourceUtil.getAnimId(activity, "slide_out_top"));
			Log.i("tag", "21");
		} else if (subtype.equals(BOTTOM)) {
			activity.overridePendingTransition(
					ResourceUtil.getAnimId(activity, "slide_in_top"),
					ResourceUtil.getAnimId(activity, "slide_out_bottom"));
			Log.i("tag", "22");
		} else {
			activity.overridePendingTransition(ResourceUtil.getAnimId(activity,
					"slide_in_right"), ResourceUtil.getAnimId(activity,
					"slide_out_left"));
			Log.i("tag", "23");
		}
	}
}
