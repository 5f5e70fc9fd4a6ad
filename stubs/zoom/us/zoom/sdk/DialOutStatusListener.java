// Stand-in for Zoom SDK: dial-out status callback.
package us.zoom.sdk;

public interface DialOutStatusListener {
    void onDialOutStatusChanged(int status);
}
