package com.android.zhumu;

/**
 * Meeting settings as ZmSDK hands them out; ZmMeetingSettingsHelperImpl forwards them to the SDK.
 */
public interface ZmMeetingSettingsHelper {
	void setKubiDeviceEnabled(boolean enabled);
	boolean isKubiDeviceEnabled();
	void setPreferredCameraAntibanding(String resolution);
	String getPreferredCameraAntibanding();
	boolean isHideNoVideoUsersEnabled();
	void setHideNoVideoUsersEnabled(boolean enable);
	boolean isSwitchVideoLayoutAccordingToUserCountEnabled();
	void setSwitchVideoLayoutAccordingToUserCountEnabled(boolean enable);
	int getSwitchVideoLayoutUserCountThreshold();
	void setSwitchVideoLayoutUserCountThreshold(int value);
	void setGalleryViewCapacity(int value);
	int getGalleryViewCapacity();
	boolean isAlwaysShowMeetingToolbarEnabled();
	void setAlwaysShowMeetingToolbarEnabled(boolean enable);
	boolean isNoVideoTileOnShareScreenEnabled();
	void setNoVideoTileOnShareScreenEnabled(boolean enable);
	boolean isNoLeaveMeetingButtonForHostEnabled();
	void setNoLeaveMeetingButtonForHostEnabled(boolean enable);
}
