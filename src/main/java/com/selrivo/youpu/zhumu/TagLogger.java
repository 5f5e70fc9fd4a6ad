/*
 * Wraps android.util.Log with a fixed tag and level; debug writes only when the level is 1 or
 * lower.
 */
package com.selrivo.youpu.zhumu;

import android.util.Log;

/**
 * 带标签和级别的简单日志工具
 */

public final class TagLogger {
	private int level = 0;
	private String tag = "";

	public TagLogger(String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	public void debug(String msg) {
		// 级别不高于 1 时才输出 debug 日志
		if (this.level <= 1) {
			Log.d(this.tag, msg);
		}
	}
	
}
