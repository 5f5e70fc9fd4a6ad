// Stand-in for Zoom SDK: a meeting service with no media; it keeps the meeting state and reports events to its listeners.
package us.zoom.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {
    private static final int MEETING_STATUS_IDLE = 0;
    private static final int MEETING_STATUS_INPROGRESS = 2;
    private static final int MEETING_EVENT_DISCONNECTED = 0;
    private static final int MEETING_EVENT_CONNECTED = 2;
    private static final int MEETING_ERROR_SUCCESS = 0;
    private static final int MEETING_ERROR_INCORRECT_MEETING_NUMBER = 1;

    private final List<MeetingServiceListener> listeners = new ArrayList<MeetingServiceListener>();
    private final List<DialOutStatusListener> dialOutListeners = new ArrayList<DialOutStatusListener>();
    private final String domain;
    private int status = MEETING_STATUS_IDLE;
    private long meetingId;
    private boolean host;
    private boolean dialOut;

    MeetingService(String domain) {
        this.domain = domain;
    }

    public void addListener(MeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public void addDialOutListener(DialOutStatusListener listener) {
        if (listener != null && !dialOutListeners.contains(listener)) dialOutListeners.add(listener);
    }

    public void removeDialOutListener(DialOutStatusListener listener) {
        dialOutListeners.remove(listener);
    }

    private int enter(String number, boolean asHost) {
        long id;
        try {
            id = Long.parseLong(number == null ? "" : number.replace("-", "").replace(" ", "").trim());
        } catch (NumberFormatException e) {
            return MEETING_ERROR_INCORRECT_MEETING_NUMBER;
        }
        meetingId = id;
        host = asHost;
        status = MEETING_STATUS_INPROGRESS;
        fire(MEETING_EVENT_CONNECTED);
        return MEETING_ERROR_SUCCESS;
    }

    private int enterNew() {
        return enter(String.valueOf(1000000000L + (System.currentTimeMillis() % 1000000000L)), true);
    }

    private void fire(int event) {
        for (MeetingServiceListener l : new ArrayList<MeetingServiceListener>(listeners)) {
            l.onMeetingEvent(event, MEETING_ERROR_SUCCESS, 0);
        }
    }

    public int startMeeting(Context context, String meetingNo) { return enter(meetingNo, true); }
    public int startMeeting(Context context, String meetingNo, StartMeetingOptions options) { return enter(meetingNo, true); }
    public int startMeeting(Context context, String userId, String userToken, int userType, String meetingNo, String displayName) { return enter(meetingNo, true); }
    public int startMeeting(Context context, String userId, String userToken, int userType, String meetingNo, String displayName, StartMeetingOptions options) { return enter(meetingNo, true); }
    public int startInstantMeeting(Context context) { return enterNew(); }
    public int startInstantMeeting(Context context, InstantMeetingOptions options) { return enterNew(); }
    public int startInstantMeeting(Context context, String userId, String userToken, int userType, String displayName) { return enterNew(); }
    public int startInstantMeeting(Context context, String userId, String userToken, int userType, String displayName, InstantMeetingOptions options) { return enterNew(); }
    public int joinMeeting(Context context, String meetingNo, String displayName) { return enter(meetingNo, false); }
    public int joinMeeting(Context context, String meetingNo, String displayName, String password) { return enter(meetingNo, false); }
    public int joinMeeting(Context context, String meetingNo, String displayName, JoinMeetingOptions options) { return enter(meetingNo, false); }
    public int joinMeeting(Context context, String meetingNo, String displayName, String password, JoinMeetingOptions options) { return enter(meetingNo, false); }

    public int getMeetingStatus() { return status; }

    public void leaveCurrentMeeting(boolean endMeeting) {
        if (status == MEETING_STATUS_IDLE) return;
        status = MEETING_STATUS_IDLE;
        meetingId = 0;
        host = false;
        fire(MEETING_EVENT_DISCONNECTED);
    }

    public void pauseCurrentMeeting() { }
    public void resumeCurrentMeeting() { }
    public void returnToMeeting(Context context) { }

    public long getCurrentMeetingID() { return meetingId; }

    public String getCurrentMeetingUrl() {
        return status == MEETING_STATUS_IDLE ? null : "https://" + domain + "/j/" + meetingId;
    }

    public boolean isCurrentMeetingLocked() { return false; }
    public boolean isCurrentMeetingHost() { return status != MEETING_STATUS_IDLE && host; }

    public boolean dialOutUser(String number, String name, boolean startingDialIn) {
        if (status == MEETING_STATUS_IDLE) return false;
        dialOut = true;
        for (DialOutStatusListener l : new ArrayList<DialOutStatusListener>(dialOutListeners)) l.onDialOutStatusChanged(1);
        return true;
    }

    public boolean cancelDialOut(boolean startingDialIn) {
        if (!dialOut) return false;
        dialOut = false;
        for (DialOutStatusListener l : new ArrayList<DialOutStatusListener>(dialOutListeners)) l.onDialOutStatusChanged(0);
        return true;
    }

    public boolean isDialOutInProgress() { return dialOut; }
    public boolean tryRetrieveMicrophone() { return status != MEETING_STATUS_IDLE; }
}
