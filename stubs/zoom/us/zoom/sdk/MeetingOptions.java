// Stand-in for Zoom SDK: fields shared by the start, instant and join meeting options.
package us.zoom.sdk;

public class MeetingOptions {
    public boolean no_driving_mode;
    public boolean no_invite;
    public boolean no_meeting_end_message;
    public boolean no_titlebar;
    public boolean no_bottom_toolbar;
    public boolean no_dial_in_via_phone;
    public boolean no_dial_out_to_phone;
    public boolean no_disconnect_audio;
    public int invite_options;
    public int meeting_views_options;
    public boolean no_audio;
    public boolean no_video;
}
