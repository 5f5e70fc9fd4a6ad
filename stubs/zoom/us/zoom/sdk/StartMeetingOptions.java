// Stand-in for Zoom SDK: StartMeetingOptions.
package us.zoom.sdk;

public class StartMeetingOptions extends MeetingOptions {
}
