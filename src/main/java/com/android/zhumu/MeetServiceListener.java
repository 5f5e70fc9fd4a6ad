package com.android.zhumu;

import us.zoom.sdk.MeetingServiceListener;

/**
 * Meeting events (onMeetingEvent) registered through ZhuMuSDK.addListener.
 */
public interface MeetServiceListener extends MeetingServiceListener {
}
