package com.galnovex.chaoke.base.esn.task;

import java.io.Serializable;

import org.apache.http.message.BasicNameValuePair;

/**
 * 描述：带额外参数的BasicNameValuePair类
 *
 */
public class ExtraNameValuePair extends BasicNameValuePair implements
		Serializable {

	/**
	 * 额外参数
	 */
	private String mExtra;

	private String isOriginal;

	/**
	 * The two-argument form leaves both extra and isOriginal null, so isOriginal() returns false.
	 */
	public ExtraNameValuePair(String name, String value) {
		this(name, value, null);
	}

	/**
	 * 默认构造函数
	 *
	 * @param name
	 *            参数名
	 * @param value
	 *            参数名的值
	 * @param extra
	 *            额外参数，用法：显示的title等等
	 */
	public ExtraNameValuePair(String name, String value, String extra) {
		super(name, value);
		this.mExtra = extra;
	}

	/**
	 * 默认构造函数
	 *
	 * @param name
	 *            参数名
	 * @param value
	 *            参数名的值
	 * @param extra
	 *            额外参数，用法：显示的title等等
	 * @param isOriginal
	 *            是否显示原图
	 */
	public ExtraNameValuePair(String name, String value, String extra,
			String isOriginal) {
		super(name, value);
		this.mExtra = extra;
		this.isOriginal = isOriginal;
	}

	/**
	 * Only the exact string "1" counts as true; null or any other value gives false.
	 */
	public boolean isOriginal() {
		return "1".equals(isOriginal);
	}

	/**
	 * 设置是否显示原图
	 *
	 */
	public void setIsOriginal(String is) {
		this.isOriginal = is;
	}

	public String getExtra() {
		return mExtra;
	}

}
