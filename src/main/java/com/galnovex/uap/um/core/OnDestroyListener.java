package com.galnovex.uap.um.core;

public interface OnDestroyListener {
	void onDestroy();
}
