package com.draveto.summer.util;

import android.app.Activity;

public class KeyBoardListener {
	public static String getInstance(Activity arg0) {
		return null;
	}
}
