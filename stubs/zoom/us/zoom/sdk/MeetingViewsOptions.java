// Stand-in for Zoom SDK: meeting views options (flag holder).
package us.zoom.sdk;

public class MeetingViewsOptions {
}
