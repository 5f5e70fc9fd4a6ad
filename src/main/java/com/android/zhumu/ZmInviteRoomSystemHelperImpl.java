package com.android.zhumu;

/**
 * The room-system invitation helper that ZmMeetingServiceImpl creates.
 */
public class ZmInviteRoomSystemHelperImpl implements ZmInviteRoomSystemHelper {
}
