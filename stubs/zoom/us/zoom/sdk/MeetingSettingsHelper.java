// Stand-in for Zoom SDK: meeting settings kept in memory.
package us.zoom.sdk;

public class MeetingSettingsHelper {
    private boolean kubiDeviceEnabled;
    private String cameraAntibanding;
    private boolean hideNoVideoUsers;
    private boolean switchLayoutByUserCount;
    private int switchLayoutThreshold;
    private int galleryViewCapacity = 4;
    private boolean alwaysShowToolbar;
    private boolean noVideoTileOnShare;
    private boolean noLeaveButtonForHost;

    public void setKubiDeviceEnabled(boolean enabled) { kubiDeviceEnabled = enabled; }
    public boolean isKubiDeviceEnabled() { return kubiDeviceEnabled; }
    public void setPreferredCameraAntibanding(String value) { cameraAntibanding = value; }
    public String getPreferredCameraAntibanding() { return cameraAntibanding; }
    public boolean isHideNoVideoUsersEnabled() { return hideNoVideoUsers; }
    public void setHideNoVideoUsersEnabled(boolean enable) { hideNoVideoUsers = enable; }
    public boolean isSwitchVideoLayoutAccordingToUserCountEnabled() { return switchLayoutByUserCount; }
    public void setSwitchVideoLayoutAccordingToUserCountEnabled(boolean enable) { switchLayoutByUserCount = enable; }
    public int getSwitchVideoLayoutUserCountThreshold() { return switchLayoutThreshold; }
    public void setSwitchVideoLayoutUserCountThreshold(int value) { switchLayoutThreshold = value; }
    public void setGalleryViewCapacity(int value) { galleryViewCapacity = value; }
    public int getGalleryViewCapacity() { return galleryViewCapacity; }
    public boolean isAlwaysShowMeetingToolbarEnabled() { return alwaysShowToolbar; }
    public void setAlwaysShowMeetingToolbarEnabled(boolean enable) { alwaysShowToolbar = enable; }
    public boolean isNoVideoTileOnShareScreenEnabled() { return noVideoTileOnShare; }
    public void setNoVideoTileOnShareScreenEnabled(boolean enable) { noVideoTileOnShare = enable; }
    public boolean isNoLeaveMeetingButtonForHostEnabled() { return noLeaveButtonForHost; }
    public void setNoLeaveMeetingButtonForHostEnabled(boolean enable) { noLeaveButtonForHost = enable; }
}
