package com.draveto.summer.core2;

import android.os.Bundle;

import com.draveto.summer.core3.SummerActionBarFragment3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A summer window of type "actionBar": the action-bar window whose bar a page can set again
 * (title, items) through setText2ActionText.
 */
public class SummerActionBarFragment extends SummerActionBarFragment3 {

	public static SummerActionBarFragment newInstance() {
		SummerActionBarFragment fragment = new SummerActionBarFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/** Sets the bar again from its attributes (title, titleColor, rightItems, ...). */
	public void setText2ActionBarText(JSONObject attributes) {
		JSONObject actionBar = new JSONObject();
		try {
			actionBar.put("mintype", "actionBar");
			actionBar.put("actionBar", attributes);
		} catch (JSONException e) {
			return;
		}
		actionBar(getActivity(), actionBar);
	}
}
