package com.android.zhumu;

/**
 * In-meeting controls handed out by ZmSDK.getInMeetingService.
 */
public interface ZmInMeetingService {
}
