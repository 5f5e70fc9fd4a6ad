package com.galnovex.uap.um.core;

public interface IActivityEvents {
	void onStart();

	void onRestart();

	void onResume();

	void onStop();

	void onPause();

	void onDestroy();
}
