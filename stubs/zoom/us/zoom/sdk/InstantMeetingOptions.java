// Stand-in for Zoom SDK: InstantMeetingOptions.
package us.zoom.sdk;

public class InstantMeetingOptions extends MeetingOptions {
}
