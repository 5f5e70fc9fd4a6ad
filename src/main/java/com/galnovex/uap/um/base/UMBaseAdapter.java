package com.galnovex.uap.um.base;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The text items of a combo box.
 */
public class UMBaseAdapter extends ArrayAdapter<String> {

	public UMBaseAdapter(Context context, List<String> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
