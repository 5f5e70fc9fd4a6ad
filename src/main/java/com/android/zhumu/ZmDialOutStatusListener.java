package com.android.zhumu;

/**
 * Dial-out status changes passed on by ZmMeetingServiceImpl.
 */
public interface ZmDialOutStatusListener {
	void onDialOutStatusChanged(int status);
}
