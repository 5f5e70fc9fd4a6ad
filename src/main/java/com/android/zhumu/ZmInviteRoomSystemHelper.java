package com.android.zhumu;

/**
 * Room-system invitation helper handed out by ZmMeetingService.getInviteRoomSystemHelper.
 */
public interface ZmInviteRoomSystemHelper {
}
