package com.galnovex.uap.um.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import org.json.JSONObject;

/**
 * The opening animation of a window or frame: "type" fade, or push/movein/slide from "subType"
 * from_right (default), from_left, from_top, from_bottom; "duration" in ms (300 by default).
 */
public class AnimatorFactory {

	public static Animator getAnimator(JSONObject animation, View target) {
		String type = animation == null ? "" : animation.optString("type", "");
		String sub = animation == null ? "" : animation.optString("subType", "from_right");
		long duration = animation == null ? 300 : animation.optLong("duration", 300);
		Animator animator;
		if ("fade".equalsIgnoreCase(type)) {
			animator = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
		} else {
			float w = target.getWidth() > 0 ? target.getWidth() : target.getResources().getDisplayMetrics().widthPixels;
			float h = target.getHeight() > 0 ? target.getHeight() : target.getResources().getDisplayMetrics().heightPixels;
			if ("from_left".equalsIgnoreCase(sub)) {
				animator = ObjectAnimator.ofFloat(target, "translationX", -w, 0f);
			} else if ("from_top".equalsIgnoreCase(sub)) {
				animator = ObjectAnimator.ofFloat(target, "translationY", -h, 0f);
			} else if ("from_bottom".equalsIgnoreCase(sub)) {
				animator = ObjectAnimator.ofFloat(target, "translationY", h, 0f);
			} else {
				animator = ObjectAnimator.ofFloat(target, "translationX", w, 0f);
			}
		}
		animator.setDuration(duration);
		return animator;
	}
}
