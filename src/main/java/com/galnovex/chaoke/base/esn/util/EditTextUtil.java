/*
 * Changes EditText contents by appending plain text, or by inserting and re-rendering expression
 * markup through ContentParser, and leaves the cursor after the new text.
 */
package com.galnovex.chaoke.base.esn.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * @ClassName: EditTextUtil
 * 
 */
public class EditTextUtil {

	public static void appendText(EditText editText, String value) {
		// A null EditText or an empty value leaves the field untouched.
		if (null != editText && !TextUtils.isEmpty(value)) {
			Editable oldText = editText.getText();
			// Both branches end with the caret after the last character; the else branch covers an
			// empty field.
			if (null != oldText && !TextUtils.isEmpty(oldText.toString())) {
				StringBuilder builder = new StringBuilder();
				builder.append(oldText.toString()).append(value);
				editText.setText(builder.toString());
				editText.setSelection(builder.length());
			} else {
				editText.setText(value);
				editText.setSelection(value.length());
			}
		}
	}

	/**
	 * 
	 * @Description: 插入表情
	 * 
	 * @param context
	 * @param editText
	 * @param value
	 * 
	 */
	public static void insertExpressionText(Context context, EditText editText,
			String value) {
		if (null != editText && !TextUtils.isEmpty(value)) {
			Editable oldText = editText.getText();
			// Inserting at the selection start and then reparsing the whole text rebuilds the
			// rendering for every expression; e.g. caret 2 in "abc" with "[x]" gives "ab[x]c" and
			// caret 5.
			int index = editText.getSelectionStart();
			oldText.insert(index, value);
			CharSequence content = ContentParser.getInstance().parsorContent(
					oldText.toString(), context, false, null, null, null);
			editText.setText(content);
			editText.setSelection(index + value.length());
		}
	}

	public static void setExpressionContent(Context context, EditText editText,
			String content) {
		// The cast selects the CharSequence overload; without it the call would resolve to this
		// method and recurse.
		setExpressionContent(context, editText, (CharSequence) content);
	}

	public static void setExpressionContent(Context context, EditText editText,
			CharSequence content) {
		CharSequence text = ContentParser.getInstance().parsorContent(content,
				context, false, null, null, null);
		editText.setText(text);
	}
}
