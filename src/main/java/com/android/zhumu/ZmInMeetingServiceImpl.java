package com.android.zhumu;

/**
 * The in-meeting service that ZmSDK creates.
 */
public class ZmInMeetingServiceImpl implements ZmInMeetingService {
}
