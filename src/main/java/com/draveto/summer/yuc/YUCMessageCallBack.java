package com.draveto.summer.yuc;

public interface YUCMessageCallBack {
	Object onSuccess(String arg0, String arg1);

	Object onError(String arg0, int arg1, String arg2);
}
