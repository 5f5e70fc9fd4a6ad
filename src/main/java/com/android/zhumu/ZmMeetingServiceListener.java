package com.android.zhumu;

/**
 * Meeting events passed on by ZmMeetingServiceImpl.
 */
public interface ZmMeetingServiceListener {
	void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode);
}
