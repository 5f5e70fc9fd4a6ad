/*
 * Multi-line text input whose look and content are driven by named string properties. The
 * one-argument constructor applies the multi-line setup in initTextArea; the two attribute-set
 * constructors keep the superclass defaults. setProperty(String, String) maps each known name to
 * an EditText setting and forwards every other name to the superclass. The batch setProperty
 * applies content, text and value first and then hands the whole set to the superclass.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;

/**
 * 
 * <b> 多行文本框的控件</b>
 * 
 * 
 */
public class UMTextArea extends UMEditText implements UMControl {

	/**
	 * Holds the last "line-spacing" value as extra pixels added between lines.
	 */
	private Float lineAdd = 0f;
	private Float lineMul = 1f;
	/**
	 * Fixed at 12 and used only for the initial extra spacing, for example 12 * 0.25 = 3 pixels
	 * per line.
	 */
	private int textsize = 12;
	public UMTextArea(Context context) {
		super(context);
		// Only this constructor runs the multi-line setup, so inflated instances keep the
		// superclass input settings.
		initTextArea();
	}

	public UMTextArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UMTextArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initTextArea() {
		// 初始化多行文本的属性
		// 去掉字体的额外内边距
		setIncludeFontPadding(false);
		// 显示垂直滚动条
		setVerticalScrollBarEnabled(true);
		// 多行输入
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Turning off single-line mode and horizontal scrolling together makes long lines wrap
		// instead of scrolling sideways.
		setSingleLine(false);
		setHorizontallyScrolling(false);
		// 文本顶部对齐
		setGravity(Gravity.TOP);
		// 设置padding内边距
		setPadding(5, 0, 0, 5);
		// 背景透明
		getBackground().setAlpha(0);
		setLineSpacing(textsize * 0.25f, 1.0f);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galnovex.uap.um.base.UMControl#setEvent(java.lang.String,
	 * com.galnovex.uap.um.base.OnEventListener)
	 */
	@Override
	public void setEvent(String name, OnEventListener eventContainer) {
		super.setEvent(name, eventContainer);
	}

	/**
	 * 初始化
	 * 
	 * @see com.galnovex.uap.um.base.UMControl#init()
	 * @return void
	 */
	@Override
	public void init() {
		super.init();
	}

	/**
	 * 创建控件
	 * 
	 * @see com.galnovex.uap.um.base.UMControl#setup()
	 * @return void
	 */
	@Override
	public void setup() {
		super.setup();
	}

	/**
	 * 设置控件属性
	 * 
	 * @see com.galnovex.uap.um.base.UMControl#setProperty(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void setProperty(String propertyName, String propertyVale) {
		if (propertyName.equals("rows")) {// 总行数
			// A non-numeric rows value throws NumberFormatException out of this method.
			setLines(Integer.parseInt(propertyVale));
		} else if (propertyName.equals("content")) {// 内容
			// content, text and value all replace the same text, so whichever is applied last
			// wins.
			setText(propertyVale);
		} else if (propertyName.equals("text")) {
			setText(propertyVale);
		} else if (propertyName.equals("value")) {
			setText(propertyVale);
		} else if (propertyName.equals("cols")) {// 总列数
			// cols is halved into ems, for example cols 40 gives a width of 20 ems.
			setEms(Integer.parseInt(propertyVale) / 2);
		} else if (propertyName.equals("readonly")) {//是否只读
			// Only the exact strings "true" and "false" change focusability; any other value
			// leaves it as it was.
			if (propertyVale.equals("true")) {
				this.setFocusable(false);
				this.setFocusableInTouchMode(false);
			} else if (propertyVale.equals("false")) {
				this.setFocusable(true);
				this.setFocusableInTouchMode(true);
			}
		} else if (propertyName.equals("disabled")) {//是否可用
			// Only the literal value "disabled" disables the control; any other value, "false"
			// included, enables it.
			if (propertyVale.equals("disabled")) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		} else if (propertyName.equalsIgnoreCase("placeholder")) {//提示文本
			setHint(propertyVale);
		} else if (propertyName.equalsIgnoreCase("font-weight")) {//字体粗细
			// A value other than bold does not clear fake bold once it has been set.
			if (propertyVale.equalsIgnoreCase("bold")) {
				getPaint().setFakeBoldText(true); 
			}
		}else if(propertyName.equals("maxlength")){//最多可输入的字符数
			setMaxLength(Integer.parseInt(propertyVale));
		} else if ( propertyName.equalsIgnoreCase("line-height") || propertyName.equalsIgnoreCase("line_height")) {//行高
			// Extra spacing is the parsed size minus the current text size, so a parsed 40 with a
			// 30-pixel text size adds 10 pixels between lines.
			setLineSpacing(UMAttributeHelper.getSize(propertyVale) - getTextSize(), 1.0f);
		} else {
			// line-spacing is applied here and is still forwarded to the superclass below.
			if (propertyName.equalsIgnoreCase("line-spacing")) {//行间距
				lineAdd = Float.valueOf(propertyVale);
				setLineSpacing(lineAdd, 1.0f);
			}
			super.setProperty(propertyName, propertyVale);
		}
	}

	/**
	 * 设置控件属性
	 * 
	 * @see com.galnovex.uap.um.base.UMControl#setProperty(com.galnovex.uap.um.base.UMAttributeSet)
	 */
	@Override
	public void setProperty(UMAttributeSet mUMAttributeSet) {

		// Keys are read with get, not removed, so the superclass receives them again; the order
		// content, text, value lets value win.
		if (mUMAttributeSet.containsKey("content")) {
			setProperty("content", mUMAttributeSet.get("content"));
		}
		if (mUMAttributeSet.containsKey("text")) {
			setProperty("text", mUMAttributeSet.get("text"));
		}
		if (mUMAttributeSet.containsKey("value")) {
			setProperty("value", mUMAttributeSet.get("value"));
		}
		super.setProperty(mUMAttributeSet);
	}

	/**
	 * 获取控件属性
	 * 
	 * @see com.galnovex.uap.um.base.UMControl#getProperty(java.lang.String)
	 */
	@Override
	public String getProperty(String propertyName) {
		return super.getProperty(propertyName);

	}
}
