package com.galnovex.uap.um.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base of the text controls (options, tool-tip bars); the attribute helper sets their font size in
 * dip.
 */
public class UMTextView extends TextView {
	public UMTextView(Context context) {
		super(context);
	}

	public UMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UMTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
