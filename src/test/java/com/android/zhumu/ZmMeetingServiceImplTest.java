package com.android.zhumu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZmMeetingServiceImplTest {

    @Test
    public void initThenInstantMeetingWithOptionsThenLeave() {
        Context ctx = RuntimeEnvironment.getApplication();
        ZmSDK sdk = ZmSDK.getInstance();
        final int[] result = {-99};

        sdk.initSDK(ctx, "key", "secret", "meet.example", new ZmSDKInitializeListener() {
            @Override
            public void onZmSDKInitializeResult(int errorCode, int internalErrorCode) {
                result[0] = errorCode;
            }
        });
        assertEquals(-99, result[0]);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, result[0]);

        ZmMeetingService service = sdk.getMeetingService();
        assertNotNull(service);
        final int[] events = {0};
        service.addListener(new ZmMeetingServiceListener() {
            @Override
            public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
                events[0]++;
            }
        });
        ZmInstantMeetingOptions opts = new ZmInstantMeetingOptions();
        opts.no_video = true;
        assertEquals(0, service.startInstantMeeting(ctx, "user", "token", 99, "meeting-token", opts));
        assertTrue(service.getCurrentMeetingID() != 0);
        service.leaveCurrentMeeting(true);
        assertEquals(0, service.getCurrentMeetingID());
        assertEquals(2, events[0]);
    }
}
