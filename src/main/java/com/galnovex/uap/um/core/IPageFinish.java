package com.galnovex.uap.um.core;

public interface IPageFinish {
	void onError(String arg0);

	void onAfterInit();
}
