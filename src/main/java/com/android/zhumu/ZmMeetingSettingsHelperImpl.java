/*
 * Forwards meeting settings between the app and the us.zoom.sdk MeetingSettingsHelper. It keeps no
 * state of its own, and each getter and setter fetches the SDK helper again through
 * geMeetingSettingsHelper. When the SDK is not initialized, setters do nothing and getters return
 * false, 0 or null. A caller therefore cannot tell an uninitialized SDK from a setting that is off
 * or zero, and a value set before initialization is lost.
 */
package com.android.zhumu;

import us.zoom.sdk.MeetingSettingsHelper;
import us.zoom.sdk.ZoomSDK;

public class ZmMeetingSettingsHelperImpl implements ZmMeetingSettingsHelper{
	/**
	 * Null when the SDK is not initialized; every method below checks for null before forwarding,
	 * so no call reaches the SDK early.
	 */
	private MeetingSettingsHelper geMeetingSettingsHelper() {
		ZoomSDK sdk = ZoomSDK.getInstance();
		if(sdk.isInitialized()) {
			return sdk.getMeetingSettingsHelper();
		}else {
			return null;
		}
	}
	
	/**
	 * Has no effect when uninitialized; the setting is not stored here for later.
	 */
	@Override
	public void setKubiDeviceEnabled(boolean enabled) {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			meetingSettingsHelper.setKubiDeviceEnabled(enabled);
		}
	}
	/**
	 * False both when disabled and when the SDK is not initialized.
	 */
	@Override
	public boolean isKubiDeviceEnabled() {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			return meetingSettingsHelper.isKubiDeviceEnabled();
		}else return false;
	}
	/**
	 * The String argument is passed to the SDK unchanged; this class does not check its value.
	 */
	@Override
	public void setPreferredCameraAntibanding(String resolution) {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			meetingSettingsHelper.setPreferredCameraAntibanding(resolution);
		}
	}
	/**
	 * Null when uninitialized.
	 */
	@Override
	public String getPreferredCameraAntibanding() {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			return meetingSettingsHelper.getPreferredCameraAntibanding();
		}else return null;
	}
	/**
	 * False when uninitialized.
	 */
	@Override
	public boolean isHideNoVideoUsersEnabled() {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			return meetingSettingsHelper.isHideNoVideoUsersEnabled();
		}else return false;
	}
	@Override
	public void setHideNoVideoUsersEnabled(boolean enable) {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			meetingSettingsHelper.setHideNoVideoUsersEnabled(enable);
		}
	}
	/**
	 * False when uninitialized, as with the other boolean getters here.
	 */
	@Override
	public boolean isSwitchVideoLayoutAccordingToUserCountEnabled() {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			return meetingSettingsHelper.isSwitchVideoLayoutAccordingToUserCountEnabled();
		}else return false;
	}
	@Override
	public void setSwitchVideoLayoutAccordingToUserCountEnabled(boolean enable) {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			meetingSettingsHelper.setSwitchVideoLayoutAccordingToUserCountEnabled(enable);
		}
	}
	/**
	 * Returns 0 when uninitialized, not the SDK's own default threshold.
	 */
	@Override
	public int getSwitchVideoLayoutUserCountThreshold() {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			return meetingSettingsHelper.getSwitchVideoLayoutUserCountThreshold();
		}else return 0;
	}
	/**
	 * The value is forwarded without range checks; negative or zero values reach the SDK as given.
	 */
	@Override
	public void setSwitchVideoLayoutUserCountThreshold(int value) {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			meetingSettingsHelper.setSwitchVideoLayoutUserCountThreshold(value);
		}
	}
	/**
	 * Same as the threshold setter: no validation, and no effect before initialization.
	 */
	@Override
	public void setGalleryViewCapacity(int value) {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			meetingSettingsHelper.setGalleryViewCapacity(value);
		}
	}
	/**
	 * 0 when uninitialized.
	 */
	@Override
	public int getGalleryViewCapacity() {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			return meetingSettingsHelper.getGalleryViewCapacity();
		}else return 0;
	}
	/**
	 * False when uninitialized.
	 */
	@Override
	public boolean isAlwaysShowMeetingToolbarEnabled() {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			return meetingSettingsHelper.isAlwaysShowMeetingToolbarEnabled();
		}else return false;
	}
	@Override
	public void setAlwaysShowMeetingToolbarEnabled(boolean enable) {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			meetingSettingsHelper.setAlwaysShowMeetingToolbarEnabled(enable);
		}
	}
	/**
	 * False when uninitialized.
	 */
	@Override
	public boolean isNoVideoTileOnShareScreenEnabled() {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			return meetingSettingsHelper.isNoVideoTileOnShareScreenEnabled();
		}else return false;
	}
	@Override
	public void setNoVideoTileOnShareScreenEnabled(boolean enable) {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			meetingSettingsHelper.setNoVideoTileOnShareScreenEnabled(enable);
		}
	}
	/**
	 * False when uninitialized.
	 */
	@Override
	public boolean isNoLeaveMeetingButtonForHostEnabled() {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			return meetingSettingsHelper.isNoLeaveMeetingButtonForHostEnabled();
		}else return false;
	}
	/**
	 * Ignored when uninitialized, like every setter in this class.
	 */
	@Override
	public void setNoLeaveMeetingButtonForHostEnabled(boolean enable) {
		MeetingSettingsHelper meetingSettingsHelper = geMeetingSettingsHelper();
		if (meetingSettingsHelper != null) {
			meetingSettingsHelper.setNoLeaveMeetingButtonForHostEnabled(enable);
		}
	}

}
