/*
 * Adapts the app-facing ZmMeetingService calls onto the us.zoom.sdk MeetingService. Each public
 * method looks up the SDK's meeting service afresh and forwards to it. When the SDK is not
 * initialized, the method returns a fallback instead: -1 for start, join and status, 0 for the
 * meeting ID, null for the URL, false for boolean queries, and nothing for void actions. The three
 * private converters copy Zm* option objects field by field into new SDK option objects. The
 * instance registers itself as the SDK's meeting and dial-out listener and forwards those
 * callbacks to one app listener of each kind. An add made before initialization stores the app
 * listener but does not subscribe this object, so no events arrive until add is called again
 * afterwards.
 */
package com.android.zhumu;

import android.content.Context;
import android.util.Log;

import us.zoom.sdk.DialOutStatusListener;
import us.zoom.sdk.InstantMeetingOptions;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.ZoomSDK;

public class ZmMeetingServiceImpl implements ZmMeetingService, DialOutStatusListener,
MeetingServiceListener{
	private static final String TAG = ZmMeetingServiceImpl.class.getName();
	/**
	 * Single app listener for meeting events; each addListener call replaces the previous one, so
	 * only the latest listener is notified.
	 */
	ZmMeetingServiceListener zmMeetingServiceListener;
	/**
	 * Single app listener for dial-out status, replaced and cleared the same way as the meeting
	 * listener.
	 */
	ZmDialOutStatusListener zmDialOutStatusListener;	
	ZmSDK mZmSDK = null;
	/**
	 * Created on first use by getInviteRoomSystemHelper and then reused.
	 */
	ZmInviteRoomSystemHelper zmInviteRoomSystemHelper = null;
	
	
	public ZmMeetingServiceImpl(ZmSDK sdk) {
		mZmSDK = sdk;
	}
	
	/**
	 * Looked up on every call rather than cached, so a service that becomes available after
	 * initialization is picked up; null means the SDK is not initialized.
	 */
	private MeetingService getMeetingService() {
		ZoomSDK sdk = ZoomSDK.getInstance();
		if(sdk.isInitialized()) {
			return sdk.getMeetingService();
		}else {
			return null;
		}
	}
	
	/**
	 * A null zmOpts yields a freshly constructed StartMeetingOptions with the SDK's defaults, so
	 * startMeeting(ctx, id, null) still passes a non-null options object.
	 */
	private StartMeetingOptions getStartMeetingOpts(ZmStartMeetingOptions zmOpts) {
		StartMeetingOptions opts = new StartMeetingOptions();
		if(zmOpts != null) {
			opts.no_driving_mode = zmOpts.no_driving_mode;
			opts.no_invite = zmOpts.no_invite;
			opts.no_meeting_end_message = zmOpts.no_meeting_end_message;
			opts.no_titlebar = zmOpts.no_titlebar;
			opts.no_bottom_toolbar = zmOpts.no_bottom_toolbar;
			opts.no_dial_in_via_phone = zmOpts.no_dial_in_via_phone;
			opts.no_dial_out_to_phone = zmOpts.no_dial_out_to_phone;
			opts.no_disconnect_audio = zmOpts.no_disconnect_audio;
			opts.invite_options = zmOpts.invite_options;
			opts.meeting_views_options = zmOpts.meeting_views_options;
			opts.no_audio = zmOpts.no_audio;
            opts.no_video = zmOpts.no_video;
		}
		return opts;
	}
	
	/**
	 * Copies the same fields as the start converter except no_audio, which keeps whatever value a
	 * new InstantMeetingOptions has.
	 */
	private InstantMeetingOptions getInstantMeetingOpts(ZmInstantMeetingOptions zmOpts) {
		InstantMeetingOptions opts = new InstantMeetingOptions();
		if(zmOpts != null) {
			opts.no_driving_mode = zmOpts.no_driving_mode;
			opts.no_invite = zmOpts.no_invite;
			opts.no_meeting_end_message = zmOpts.no_meeting_end_message;
			opts.no_titlebar = zmOpts.no_titlebar;
			opts.no_bottom_toolbar = zmOpts.no_bottom_toolbar;
			opts.no_dial_in_via_phone = zmOpts.no_dial_in_via_phone;
			opts.no_dial_out_to_phone = zmOpts.no_dial_out_to_phone;
			opts.no_disconnect_audio = zmOpts.no_disconnect_audio;
			opts.invite_options = zmOpts.invite_options;
			opts.meeting_views_options = zmOpts.meeting_views_options;
            opts.no_video = zmOpts.no_video;
		}
		return opts;
	}
	
	/**
	 * Same field-by-field copy for joining; null input again gives default JoinMeetingOptions
	 * rather than null.
	 */
	private JoinMeetingOptions getJoinMeetingOptions(ZmJoinMeetingOptions zmOpts) {
		JoinMeetingOptions opts = new JoinMeetingOptions();
		if (zmOpts != null) {
			opts.no_driving_mode = zmOpts.no_driving_mode;
			opts.no_invite = zmOpts.no_invite;
			opts.no_meeting_end_message = zmOpts.no_meeting_end_message;
			opts.no_titlebar = zmOpts.no_titlebar;
			opts.no_bottom_toolbar = zmOpts.no_bottom_toolbar;
			opts.no_dial_in_via_phone = zmOpts.no_dial_in_via_phone;
			opts.no_dial_out_to_phone = zmOpts.no_dial_out_to_phone;
			opts.no_disconnect_audio = zmOpts.no_disconnect_audio;
			opts.invite_options = zmOpts.invite_options;
			opts.meeting_views_options = zmOpts.meeting_views_options;
			opts.no_audio = zmOpts.no_audio;
            opts.no_video = zmOpts.no_video;
		}
		return opts;
		
	}
	
	@Override
	public void addListener(ZmMeetingServiceListener listener) {
		zmMeetingServiceListener = listener;
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			// Registers this adapter, not the app listener, so SDK events pass through
			// onMeetingEvent, which logs them and forwards them.
			meetingService.addListener(this);
		}
	}

	@Override
	public void removeListener(ZmMeetingServiceListener listener) {
		// Compared by identity: passing a listener other than the current one leaves the field as
		// is, yet the code below still unregisters this adapter, so the stored listener stops
		// receiving events.
		if(zmMeetingServiceListener == listener) {
			zmMeetingServiceListener = null;
		}
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			meetingService.removeListener(this);
		}
	}

	@Override
	public void addDialOutListener(ZmDialOutStatusListener listener) {
		// Replaces the stored dial-out listener before subscribing, so events go only to the most
		// recent caller.
		zmDialOutStatusListener = listener;
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			meetingService.addDialOutListener(this);
		}
	}

	@Override
	public void removeDialOutListener(ZmDialOutStatusListener listener) {
		// Same identity check as removeListener; the SDK unregistration below runs whether or not
		// the listener matched.
		if(zmDialOutStatusListener == listener) {
			zmDialOutStatusListener = null;
		}
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			meetingService.removeDialOutListener(this);
		}
	}

	/**
	 * The start and join overloads return the SDK's result code unchanged when initialized, and -1
	 * otherwise.
	 */
	@Override
	public int startMeeting(Context context, String vanityID) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.startMeeting(context, vanityID);
		}else {
			return -1;
		}
		 
	}

	@Override
	public int startMeeting(Context context, String vanityID, ZmStartMeetingOptions options) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.startMeeting(context, vanityID, getStartMeetingOpts(options));
		}else {
			return -1;
		}
	}

	/**
	 * The user ID, access token, opt, meeting token and display name pass through untouched; no
	 * validation happens here.
	 */
	@Override
	public int startMeeting(Context context, String userId, String zoomAccessToken, int opt, String meetingToken,
			String displayName) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.startMeeting(context, userId, zoomAccessToken, opt, meetingToken, displayName);
		}else {
			return -1;
		}
		
	}

	/**
	 * Combines the token-based start with options, which go through getStartMeetingOpts, so null
	 * options become defaults.
	 */
	@Override
	public int startMeeting(Context context, String userID, String zoomAccessToken, int opt, String meetingToken,
			String displayName, ZmStartMeetingOptions options) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.startMeeting(context, userID, zoomAccessToken, opt, meetingToken, displayName, getStartMeetingOpts(options));
		}else {
			return -1;
		}
	}

	@Override
	public int startInstantMeeting(Context context) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.startInstantMeeting(context);
		}else {
			return -1;
		}
	}

	/**
	 * Options are converted by getInstantMeetingOpts, so no_audio from the caller has no effect on
	 * an instant meeting.
	 */
	@Override
	public int startInstantMeeting(Context context, ZmInstantMeetingOptions options) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.startInstantMeeting(context, getInstantMeetingOpts(options));
		}else {
			return -1;
		}
	}

	@Override
	public int startInstantMeeting(Context context, String userId, String zoomAccessToken, int opt,
			String meetingToken) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.startInstantMeeting(context, userId, zoomAccessToken, opt, meetingToken);
		}else {
			return -1;
		}
	}

	@Override
	public int startInstantMeeting(Context context, String userId,
								   String zoomAccessToken, int opt, String meetingToken, ZmInstantMeetingOptions options) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.startInstantMeeting(context, userId, zoomAccessToken, opt, meetingToken, getInstantMeetingOpts(options));
		}else {
			return -1;
		}
	}

	/**
	 * Join without a password; the password overloads below differ only in the extra argument.
	 */
	@Override
	public int joinMeeting(Context context, String meetingNo, String displayName) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.joinMeeting(context, meetingNo, displayName);
		}else {
			return -1;
		}
	}

	@Override
	public int joinMeeting(Context context, String meetingNo, String displayName, String password) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.joinMeeting(context, meetingNo, displayName, password);
		}else {
			return -1;
		}
	}

	/**
	 * Null opts are turned into default JoinMeetingOptions before the call.
	 */
	@Override
	public int joinMeeting(Context context, String meetingNo, String displayName, ZmJoinMeetingOptions opts) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.joinMeeting(context, meetingNo, displayName, getJoinMeetingOptions(opts));
		}else {
			return -1;
		}
	}

	@Override
	public int joinMeeting(Context context, String meetingNo, String displayName, String password,
			ZmJoinMeetingOptions opts) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.joinMeeting(context, meetingNo, displayName, password, getJoinMeetingOptions(opts));
		}else {
			return -1;
		}
	}

	/**
	 * Returns -1 when the SDK is not initialized, the same value the start and join methods use
	 * for that case.
	 */
	@Override
	public int getMeetingStatus() {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.getMeetingStatus();
		}else {
			return -1;
		}
	}

	/**
	 * Silently does nothing when uninitialized; the same holds for pause, resume and
	 * returnToMeeting.
	 */
	@Override
	public void leaveCurrentMeeting(boolean endMeeting) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			meetingService.leaveCurrentMeeting(endMeeting);
		}
	}

	@Override
	public void pauseCurrentMeeting() {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			meetingService.pauseCurrentMeeting();
		}
	}

	@Override
	public void resumeCurrentMeeting() {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			meetingService.resumeCurrentMeeting();
		}
	}
	
	@Override
	public void returnToMeeting(Context context) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			meetingService.returnToMeeting(context);
		}
	}

	/**
	 * Returns 0 when uninitialized, so callers cannot tell that case apart from an SDK-reported ID
	 * of 0.
	 */
	@Override
	public long getCurrentMeetingID() {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.getCurrentMeetingID();
		}else {
			return 0;
		}
	}

	/**
	 * Null when uninitialized.
	 */
	@Override
	public String getCurrentMeetingUrl() {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.getCurrentMeetingUrl();
		}else {
			return null;
		}
	}

	/**
	 * False when uninitialized, and likewise for the host check below.
	 */
	@Override
	public boolean isCurrentMeetingLocked() {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.isCurrentMeetingLocked();
		}else {
			return false;
		}
	}

	@Override
	public boolean isCurrentMeetingHost() {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.isCurrentMeetingHost();
		}else {
			return false;
		}
	}

	/**
	 * The value, name and startingDialIn arguments go to the SDK as given; the result is false
	 * when the SDK is not initialized.
	 */
	@Override
	public boolean dialOutUser(String value, String name, boolean startingDialIn) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.dialOutUser(value, name, startingDialIn);
		}else {
			return false;
		}
	}

	@Override
	public boolean cancelDialOut(boolean startingDialIn) {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.cancelDialOut(startingDialIn);
		}else {
			return false;
		}
	}

	/**
	 * Reports false when uninitialized, even though no SDK state is consulted.
	 */
	@Override
	public boolean isDialOutInProgress() {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.isDialOutInProgress();
		}else {
			return false;
		}
	}

	/**
	 * Unlike the other methods, this does not check SDK initialization; the helper is created once
	 * and the same instance is returned afterwards.
	 */
	@Override
	public ZmInviteRoomSystemHelper getInviteRoomSystemHelper() {
		if(zmInviteRoomSystemHelper == null) {
			zmInviteRoomSystemHelper = new ZmInviteRoomSystemHelperImpl();
		}
		return zmInviteRoomSystemHelper;
	}

	/**
	 * False when uninitialized.
	 */
	@Override
	public boolean tryRetrieveMicrophone() {
		MeetingService meetingService = getMeetingService();
		if(meetingService != null) {
			return meetingService.tryRetrieveMicrophone();
		}else {
			return false;
		}
	}

	@Override
	public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
		// Every SDK meeting event is logged before forwarding, even when no app listener is set.
		Log.i(TAG, "onMeetingEvent, meetingEvent=" + meetingEvent +", errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);
		// Reads the field into a local once, so a removeListener between the null check and the
		// call cannot cause a null dereference.
		ZmMeetingServiceListener listener = zmMeetingServiceListener;
		if(listener != null) {
			listener.onMeetingEvent(meetingEvent, errorCode, internalErrorCode);
		}
	}

	@Override
	public void onDialOutStatusChanged(int status) {
		// Same local-copy pattern as onMeetingEvent; dial-out status changes are forwarded without
		// logging.
		ZmDialOutStatusListener listener = zmDialOutStatusListener;
		if(listener != null) {
			listener.onDialOutStatusChanged(status);
		}
	}

}
