package com.galnovex.uap.um.control;

import android.content.Context;
import android.util.AttributeSet;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.XLabel;

/**
 * The label control: a text whose properties (value, colour, font, size, single or multiple lines)
 * the page sets.
 */
public class UMLabel extends XLabel implements UMControl {
	public UMLabel(Context context) {
		super(context);
	}

	public UMLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
