/*
 * Single-line text input configured through named string properties, with an optional search
 * action on the soft keyboard. Setting "value" can cut the text to fit a width limit, where ASCII
 * characters count 1 and all other characters count 2. The cursor is then moved to the end.
 * Registering the "onsearch" event switches the keyboard action to Search and forwards each search
 * press to mControl.onEvent with the current text as "value".
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Rect;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.base.UMEditTextWatcher;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;

/**
 * <b>单行文本框控件</b>
 * 
 */
public class UMTextbox extends UMEditText implements UMControl {

	private Context mContext;
	/**
	 * Width limit for "value", in the units of calculateLength; a negative value means no limit is
	 * applied.
	 */
	private int tValueNum = -1;		// 最大输入文字数
	private String hint = "";

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public UMTextbox(Context context) {
		super(context);
		// Kept for the onsearch handler, which casts it to UMActivity, so that event needs a
		// UMActivity context.
		mContext = context;
		init();
		// 去掉textBox边框
		setBackgroundDrawable(null);
	}

	public UMTextbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UMTextbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (TextUtils.isEmpty(hint)) {
		}
	}
	
	/**
     * 计算输入字符串长度
     * @param c 待验证的字符串
     * @return 长度
     */
    private long calculateLength(CharSequence c) {
        // Characters 1 to 126 count as 1 and every other character counts as 2, so "ab中" measures
        // 1 + 1 + 2 = 4.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 1;
            } else {
                len += 2;
            }
        }
        return Math.round(len);
    }
	/**
	 * 初始化方法
	 */
	@Override
	public void init() {
		super.init();
		this.setPadding(0, 0, 0, 0);
		if (getBackground() != null) {
			getBackground().setAlpha(0);
		}
		// The border is dropped by clearing the drawable entirely, after its alpha was zeroed in
		// case it is reused elsewhere.
		this.setBackgroundDrawable(null);
		// 设置单行输入
		this.setSingleLine(true);
		this.setTextColor(defaultColor);
		// A freshly constructed view has no parent yet, so this branch only takes effect when init
		// runs after the view is attached.
		if ((View) getParent() != null) {
			((View) this.getParent()).setFocusable(true);
			((View) this.getParent()).setFocusableInTouchMode(true);
		}

	}

	/**
	 * 设置控件的属性初始化设置
	 */
	@Override
	public void setup() {
		super.setup();
	}

	/**
	 * 设置值
	 * @param propertyName
	 * @param propertyVale
	 */
	@Override
	public void setProperty(String propertyName, String propertyVale) {
		if (propertyName.equals("ischange")) { 	/*需要改变*/			
			// isopen is static, so this switch affects every UMEditTextWatcher user, not just this
			// control.
			UMEditTextWatcher.isopen = Boolean.parseBoolean(propertyVale);
		} else if (propertyName.equals("isfocus")) { 
			// Any value other than a case-insensitive "true" makes the control unfocusable.
			this.setFocusable(Boolean.parseBoolean(propertyVale));
		} 
		else if (propertyName.equals("value")) {	/*设置默认值*/
			// Truncation only runs when a non-negative limit has been set.
			if (tValueNum >=0) {
				if (calculateLength(propertyVale)>tValueNum) {
					double width = 0;
					int i = 0;
					// Adds characters until the width reaches the limit. Because the full text is
					// wider than the limit, the index stays in range. With limit 5, "ab中文" reaches
					// widths 1, 2, 4 and 6 and stops at i = 4.
					while (width < tValueNum) {
						int tmp = (int) propertyVale.charAt(i);
						if (tmp > 0 && tmp < 127) {
							width += 1;
						} else {
							width += 2;
						}
						i++;
					}
					// Overshooting by exactly one means the last character was a two-unit one
					// straddling the limit, so it is dropped: i = 4 becomes 3, leaving "ab中" at
					// width 4.
					if (width == tValueNum + 1) {
						i = i - 1;
					}
					this.setText(propertyVale.substring(0, i));
				}else {
					this.setText(propertyVale);
				}
			}else {
				this.setText(propertyVale);
			}
			// Places the cursor after the last character of the new text.
			CharSequence text = getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		} else if (propertyName.equals("disabled")) {/*禁用*/ 
			if (propertyVale.equals("disabled")) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		} else if (propertyName.equals("maxlength")) {// 最大可输入的字符数即maxLength
			this.setMaxLength(Integer.parseInt(propertyVale));
		} else if (propertyName.equals("readonly")) { 	/*是否只读*/
			
			// Unlike the multi-line control, readonly here disables the whole control, and "true"
			// is matched case-insensitively.
			if (propertyVale.equalsIgnoreCase("true")) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		} else if (propertyName.equalsIgnoreCase("placeholder")) { //提示文本

			// Stored so the placeholder text stays available to the focus handler.
			hint = propertyVale;	/* 保存用户设置的placeholder属性 */
			
			/* 当用户设置placeholder属性时需要显示placeholder中的提示文本 */
			setHint(propertyVale);
		} else if (propertyName.equalsIgnoreCase("font-weight")) {//字体粗细
			if(propertyVale.equalsIgnoreCase("bold")){
				getPaint().setFakeBoldText(true); 
			}
		}else {
			super.setProperty(propertyName, propertyVale);
		}
	}

	/**
	 * 批量设置属性
	 */
	@Override
	public void setProperty(UMAttributeSet map) {
		super.setProperty(map);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galnovex.uap.um.base.UMControl#setEvent(java.lang.String,
	 * com.galnovex.uap.um.base.OnEventListener)
	 */
	@Override
	public void setEvent(String eventName, OnEventListener eventContainer) {
		// The superclass registers the handler first; onsearch only adds the keyboard wiring on
		// top.
		super.setEvent(eventName, eventContainer);
		if("onsearch".equals(eventName))
		{
			// One argument object is created at registration and reused for every search, with
			// "value" overwritten each time.
			final UMEventArgs mArgs = UMEventArgs.obtain((UMActivity)mContext);
			setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			setOnEditorActionListener(new OnEditorActionListener(){

				@Override
				public boolean onEditorAction(TextView onTextView, int actionId,
						KeyEvent event) {
					boolean handled = false;  
			        // Other editor actions return false so their default handling still runs.
			        if (actionId == EditorInfo.IME_ACTION_SEARCH)  
			        {  
			        	mArgs.put("value", onTextView.getText().toString());
			        	mControl.onEvent("onsearch", onTextView, mArgs);
			            handled = true;  
			        }  
			        return handled;  
				}
				
			});
		}
	}

	/**
	 * 获取控件属性
	 */
	@Override
	public String getProperty(String propertyName) {
			return super.getProperty(propertyName);
			
	}
}
