package com.draveto.summer.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import org.apache.cordova.CallbackContext;

/**
 * Answers a plugin call when the window's opening animation ends.
 */
public class AnimationEndCallback extends AnimatorListenerAdapter {
	private final CallbackContext callback;

	public AnimationEndCallback(CallbackContext callback) {
		this.callback = callback;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (callback != null) {
			callback.success();
		}
	}
}
