package com.selrivo.youpu.zhumu;

import static org.junit.Assert.assertEquals;

import com.android.zhumu.ZhuMuSDK;
import com.android.zhumu.ZhuMuStatus;
import com.selrivo.youpu.AppSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Meetings (zhumu SDK over the meeting stand-in): the SDK initialised as MainActivity does, then a
 * meeting number from a chat message or the web bridge is joined.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingUtilsTest {
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        ZhuMuSDK.getInstance().leaveCurrentMeeting(false);
        session.stop();
    }

    @Test
    public void meetingNumberIsJoinedOnceTheSdkIsUp() {
        session.login("13800000001", "secret01");
        MeetingUtils.getInstance().resetAndInit();
        AppSession.waitFor(() -> ZhuMuSDK.getInstance().isInitialized());

        MeetingUtils.getInstance().joinMeeting("123456789", "");
        assertEquals(123456789L, ZhuMuSDK.getInstance().getCurrentMeetingID());
        assertEquals(ZhuMuStatus.MeetingStatus.MEETING_STATUS_INPROGRESS, ZhuMuSDK.getInstance().getMeetingStatus());
    }
}
