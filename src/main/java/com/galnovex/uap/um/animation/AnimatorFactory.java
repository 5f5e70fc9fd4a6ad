package com.galnovex.uap.um.animation;

import android.animation.Animator;
import android.view.View;
import org.json.JSONObject;

public class AnimatorFactory {
	public static Animator getAnimator(JSONObject arg0, View arg1) {
		return null;
	}
}
