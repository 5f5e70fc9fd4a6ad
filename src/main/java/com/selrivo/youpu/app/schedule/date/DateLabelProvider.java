package com.selrivo.youpu.app.schedule.date;

/**
 * 提供日期标签
 */
public interface DateLabelProvider {

	/**
	 * 对应日期的文本标签
	 */
	public String labelFor(int day);
}
