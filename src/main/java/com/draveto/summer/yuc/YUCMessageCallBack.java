package com.draveto.summer.yuc;

/**
 * Answer of a YUC component to the message that opened it.
 */
public interface YUCMessageCallBack {
	String onSuccess(String componentId, String params);

	String onError(String componentId, int errorType, String errMsg);
}
