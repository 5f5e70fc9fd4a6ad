/*
 * Ties a search input's Enter key and text changes to abstract search hooks. Enter always
 * searches, while an edit searches only when isImmediateSearch allows it; clearing the text hides
 * the clear image and calls clearClick.
 */
package com.galnovex.email.utils;

import android.content.Context;
import android.view.View;

public abstract class SearchBar extends SearchBarBasic {

	public SearchBar(Context context) {
		super(context);
	}
	
	/**
	 * Enter searches even when isImmediateSearch returns false.
	 */
	@Override
	protected void onEnterDown(String content) {
		searchContent(content);
	}

	@Override
	protected void afterKeywordChanged(String content) {
		// 若change时内容为空，及当内容都清除时，需要将搜索控件还原到初始状态
		if ("".equals(content)) {
			mClearImage.setVisibility(View.GONE);
			clearClick();
		} else {
			mClearImage.setVisibility(View.VISIBLE);
			if(isImmediateSearch()){//键盘敲一下就开始执行数据的刷新显示
				searchContent(content);
			}
		}
	}
	
	/**
	 * 按键Down事件或者删除字符事件，均有可能有输入关键字
	 * @param content 搜索框内的内容
	 */
	public abstract void searchContent(String content);

	/**
	 * Called whenever the keyword becomes empty, after the clear image is hidden.
	 */
	public abstract void clearClick();

	/** 判断内容变化时是否立即执行搜索 */
	public abstract boolean isImmediateSearch();
	
}
