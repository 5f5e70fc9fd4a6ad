// Stand-in for Zoom SDK: invite options (flag holder).
package us.zoom.sdk;

public class InviteOptions {
}
