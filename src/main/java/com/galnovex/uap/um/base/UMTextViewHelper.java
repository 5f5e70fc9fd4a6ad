/*
 * Applies one style property, named case-insensitively, to a TextView from its string value,
 * returning false when the name is not one it handles.
 */
package com.galnovex.uap.um.base;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.galnovex.uap.um.common.Common;

public class UMTextViewHelper {
	public static boolean setProperty(TextView view,String name, String value){
		boolean result = true;
		if (name.equalsIgnoreCase("text") || name.equalsIgnoreCase("value")) {
			if(view instanceof UMEditText){
				((UMEditText) view).setOpenWatch(false);
				view.setText(value);
				((UMEditText) view).setOpenWatch(true);
			}else{
				view.setText(value);
			}
        	
		}
		else if (name.equalsIgnoreCase("font-Family")){
			view.setTypeface(Typeface.create(value, Typeface.NORMAL));
		}
		else if (name.equalsIgnoreCase("font-size")){
			// A bare number gains the sp unit before conversion, e.g. "14" becomes "14sp".
			if (!value.endsWith("sp")){
				value += "sp";
			}
			view.setTextSize(UMAttributeHelper.getSize(value));
		}
		else if (name.equalsIgnoreCase("color")){
			// An empty color counts as handled and leaves the view unchanged.
			if (Common.isEmpty(value)){
				return true;
			}
			view.setTextColor((Color.parseColor(value)));
		}
		else {
			result = false;
		}
		return result;
	}
}
