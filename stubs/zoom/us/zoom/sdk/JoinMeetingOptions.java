// Stand-in for Zoom SDK: JoinMeetingOptions.
package us.zoom.sdk;

public class JoinMeetingOptions extends MeetingOptions {
}
