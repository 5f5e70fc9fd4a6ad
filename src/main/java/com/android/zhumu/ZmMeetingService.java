package com.android.zhumu;

import android.content.Context;

/**
 * Meeting calls as ZmSDK hands them out; ZmMeetingServiceImpl forwards them to the SDK.
 */
public interface ZmMeetingService {
	void addListener(ZmMeetingServiceListener listener);
	void removeListener(ZmMeetingServiceListener listener);
	void addDialOutListener(ZmDialOutStatusListener listener);
	void removeDialOutListener(ZmDialOutStatusListener listener);
	int startMeeting(Context context, String vanityID);
	int startMeeting(Context context, String vanityID, ZmStartMeetingOptions options);
	int startMeeting(Context context, String userId, String zoomAccessToken, int opt, String meetingToken, String displayName);
	int startMeeting(Context context, String userID, String zoomAccessToken, int opt, String meetingToken, String displayName, ZmStartMeetingOptions options);
	int startInstantMeeting(Context context);
	int startInstantMeeting(Context context, ZmInstantMeetingOptions options);
	int startInstantMeeting(Context context, String userId, String zoomAccessToken, int opt, String meetingToken);
	int startInstantMeeting(Context context, String userId, String zoomAccessToken, int opt, String meetingToken, ZmInstantMeetingOptions options);
	int joinMeeting(Context context, String meetingNo, String displayName);
	int joinMeeting(Context context, String meetingNo, String displayName, String password);
	int joinMeeting(Context context, String meetingNo, String displayName, ZmJoinMeetingOptions opts);
	int joinMeeting(Context context, String meetingNo, String displayName, String password, ZmJoinMeetingOptions opts);
	int getMeetingStatus();
	void leaveCurrentMeeting(boolean endMeeting);
	void pauseCurrentMeeting();
	void resumeCurrentMeeting();
	void returnToMeeting(Context context);
	long getCurrentMeetingID();
	String getCurrentMeetingUrl();
	boolean isCurrentMeetingLocked();
	boolean isCurrentMeetingHost();
	boolean dialOutUser(String value, String name, boolean startingDialIn);
	boolean cancelDialOut(boolean startingDialIn);
	boolean isDialOutInProgress();
	ZmInviteRoomSystemHelper getInviteRoomSystemHelper();
	boolean tryRetrieveMicrophone();
}
