/*
 * Wraps the ZoomSDK singleton behind one shared facade: callers get it through getInstance,
 * initialize it with one of the initSDK or initialize overloads, and then start, join or control
 * meetings and change settings. Every initialization overload stores the caller's listener in one
 * shared field and passes this object to ZoomSDK as the callback, so onZoomSDKInitializeResult
 * forwards the result to whichever listener was registered last. Most other methods first check
 * ZoomSDK.isInitialized, directly or through getMeetingService or getMeetingSettingsHelper, and
 * return a fallback such as null, false, -1 or 0 instead of calling into the SDK. Caller option
 * objects are copied field by field into freshly built base option objects before each start or
 * join call.
 */
package com.android.zhumu;

import android.content.Context;
import android.util.Log;

import us.zoom.sdk.InstantMeetingOptions;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingSettingsHelper;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.ZoomSDK;

/**
 * 描述：所有的meeting调用的统一的入口类
 */
public class ZhuMuSDK implements ZMSDKInitializeListener {
	/**
	 * Created on first use by getInstance and shared afterwards by every caller of the facade.
	 */
	static ZhuMuSDK mZhuMuSDK = null;
	private final static String TAG = ZhuMuSDK.class.getName();
	/**
	 * Used by the initSDK overloads and also sent as the key pair by setDropBoxAppKeyPair and
	 * setBoxAppKeyPair; the initialize overloads take caller-supplied credentials instead.
	 */
	private final static String APP_KEY = "YOUR_APP_KEY";
	private final static String APP_SECRET = "YOUR_APP_SECRET";
	/**
	 * Domain used by every overload that takes no domain argument.
	 */
	private final static String WEB_DOMAIN = "launcher.zhumu.me";
	/**
	 * Overwritten by every initialization overload. onZoomSDKInitializeResult and verifyApp read
	 * it, and both skip the callback when it is null.
	 */
	ZhuMuSDKInitializeListener mZhuMuSDKInitializeListener;
	/**
	 * Cache filled by getMeetingSettingsHelper; the settings methods at the end of the class also
	 * assign the getter's result back to it.
	 */
	MeetingSettingsHelper mMeetingSettingsHelper;
	/**
	 * 
	 * @return
	 */
	public static synchronized ZhuMuSDK getInstance() {
		// The method is synchronized, so two threads arriving together on first use cannot both
		// see null and build two instances.
		if (mZhuMuSDK == null) {
			mZhuMuSDK = new ZhuMuSDK();
		}
		return mZhuMuSDK;
	}

	/**
	 * 
	 * 描述：初始化SDK
	 * 
	 * @param context
	 * @param listener
	 */
	public void initSDK(Context context, ZhuMuSDKInitializeListener listener) {
		// Stored before initialize is called, so the listener is already in place when ZoomSDK
		// reports back through onZoomSDKInitializeResult on this object.
		mZhuMuSDKInitializeListener = listener;
		// Built-in credentials and default domain; passing this routes the result to
		// onZoomSDKInitializeResult.
		ZoomSDK.getInstance().initialize(context, APP_KEY, APP_SECRET,
				WEB_DOMAIN, this);

	}

	/**
	 * 
	 * 描述：初始化SDK
	 * 
	 * @param context
	 * @param enableLog
	 * @param listener
	 */
	public void initSDK(Context context, boolean enableLog,
			ZhuMuSDKInitializeListener listener) {
		mZhuMuSDKInitializeListener = listener;
		// Same as the two-argument form, but the caller's enableLog is forwarded.
		ZoomSDK.getInstance().initialize(context, APP_KEY, APP_SECRET,
				WEB_DOMAIN, enableLog, this);

	}

	/**
	 * 
	 * 描述：设置新域名后，重新初始化sdk
	 * 
	 * @param newWebDomain
	 *            新域名
	 * @param listener
	 *            初始化结果的回调
	 */
	public void initSDK(Context context, String newWebDomain,
			ZhuMuSDKInitializeListener listener) {
		mZhuMuSDKInitializeListener = listener;
		// Only the domain comes from the caller; the credentials stay the built-in ones.
		ZoomSDK.getInstance().initialize(context, APP_KEY, APP_SECRET,
				newWebDomain, this);

	}

	/**
	 * 
	 * 描述：设置新域名后，重新初始化sdk
	 * 
	 * @param newWebDomain
	 *            新域名
	 * @param appKey
	 *            申请API所用的app_key
	 * @param appSecret
	 *            申请API所用的app_secret
	 * @param listener
	 *            初始化结果的回调
	 */
	public void initialize(Context context, String newWebDomain,
			String appKey, String appSecret, ZhuMuSDKInitializeListener listener) {
		mZhuMuSDKInitializeListener = listener;
		// Logging is forced on here, while the caller supplies the domain and credentials.
		ZoomSDK.getInstance().initialize(context, appKey, appSecret,
				newWebDomain, true, this);

	}

	/**
	 * 
	 * 描述：使用指定的app_key和app_secret初始化sdk
	 * 
	 * @param appKey
	 *            申请API所用的app_key
	 * @param appSecret
	 *            申请API所用的app_secret
	 * @param listener
	 *            初始化结果的回调
	 */
	public void initialize(Context context, String appKey, String appSecret,
			ZhuMuSDKInitializeListener listener) {
		mZhuMuSDKInitializeListener = listener;
		// Caller credentials with the default domain, and logging forced on.
		ZoomSDK.getInstance().initialize(context, appKey, appSecret,
				WEB_DOMAIN, true, this);

	}

	/**
	 * 
	 * 描述：使用指定的app_key和app_secret初始化sdk
	 * 
	 * @param appKey
	 *            申请API所用的app_key
	 * @param appSecret
	 *            申请API所用的app_secret
	 * @param enableLog
	 * @param listener
	 *            初始化结果的回调
	 */
	public void initialize(Context context, String appKey, String appSecret,
			boolean enableLog, ZhuMuSDKInitializeListener listener) {
		mZhuMuSDKInitializeListener = listener;
		// Caller credentials and logging flag with the default domain.
		ZoomSDK.getInstance().initialize(context, appKey, appSecret,
				WEB_DOMAIN, enableLog, this);

	}

	/**
	 * 
	 * 描述：设置新域名后，重新初始化sdk
	 * 
	 * @param newWebDomain
	 *            新域名
	 * @param appKey
	 *            申请API所用的app_key
	 * @param appSecret
	 *            申请API所用的app_secret
	 * @param enableLog
	 * @param listener
	 *            初始化结果的回调
	 */
	public void initialize(Context context, String newWebDomain,
			String appKey, String appSecret, boolean enableLog,
			ZhuMuSDKInitializeListener listener) {
		mZhuMuSDKInitializeListener = listener;
		// Most general overload: every value handed to ZoomSDK comes from the caller.
		ZoomSDK.getInstance().initialize(context, appKey, appSecret,
				newWebDomain, enableLog, this);

	}

	/**
	 * 
	 * 描述：获取sdk的版本号字符串
	 * 
	 * @return
	 */
	public String getVersion(Context context) {
		String ret = null;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		// Returns null instead of querying an SDK that is not yet initialized, so callers must
		// handle null.
		if (false == zoomSDK.isInitialized()) {
			return null;
		}
		ret = zoomSDK.getVersion(context);
		return ret;

	}

	/**
	 * 
	 * 描述：用于判断当前设备是否支持zoom的SDK
	 * 
	 * @return 是否支持
	 */
	public boolean isDeviceSupported(Context context) {
		boolean ret = false;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		// Reports false before initialization, so a false result cannot tell an unsupported device
		// apart from an SDK that is not yet initialized.
		if (false == zoomSDK.isInitialized()) {
			return false;
		}
		ret = zoomSDK.isDeviceSupported(context);
		return ret;

	}

	/**
	 * 描述：验证app_key,app_secret是否合法，该步骤不是必须调用
	 * <p>
	 * 如果验证结果需要在onZoomSDKInitializeResult中校验
	 * 
	 * @param appKey
	 * @param appSecret
	 */
	public void verifyApp(String appKey, String appSecret,
			boolean forceStandardZoom) {
		// Checks only that both strings are non-empty. For key "abc" with an empty secret it logs
		// and reports ZM_ERROR_ILLEGAL_APP_KEY_OR_SECRET (2) with internal code 0. Two non-empty
		// strings produce no callback and no call into ZoomSDK.
		if ((appKey == null || appKey.length() == 0)
				|| (appSecret == null || appSecret.length() == 0)) {
			Log.e(TAG, "illegal app key or secret. Key: " + appKey);
			// Without a registered listener the failure appears only in the log.
			if (null != mZhuMuSDKInitializeListener)
				mZhuMuSDKInitializeListener.onZhuMuSDKInitializeResult(
						ZhuMuStatus.ZMError.ZM_ERROR_ILLEGAL_APP_KEY_OR_SECRET, 0);
		}
	}

	/**
	 * 获取sdk初始化
	 * 
	 * @return
	 */
	public boolean isInitialized() {
		boolean ret = false;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		// No guard is needed here, because this is the same check the other methods run before
		// they touch ZoomSDK.
		ret = zoomSDK.isInitialized();
		return ret;

	}

	/**
	 * 设置Domain
	 * 
	 * @param newDomain
	 */
	public void setDomain(String newDomain) {
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		// Ignored before initialization, and the domain is not kept for a later init; after init
		// it goes straight to ZoomSDK.
		if (false == zoomSDK.isInitialized()) {
			return;
		}
		zoomSDK.setDomain(newDomain);

	}

	/**
	 * 获取Domain
	 * 
	 * @return
	 */
	public String getDomain() {
		String ret = null;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		// Returns null until the SDK is initialized.
		if (false == zoomSDK.isInitialized()) {
			return null;
		}
		ret = zoomSDK.getDomain();
		return ret;

	}

	/**
	 * 描述： 设置DropBox的AppKey，使用DropBox是必须调用
	 * 
	 * @param context
	 *            {@link android.content.Context android.content.Context}
	 * @return "true" 设置成功 "false" 设置失败。
	 */
	public boolean setDropBoxAppKeyPair(Context context) {
		boolean ret = false;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if (false == zoomSDK.isInitialized()) {
			return false;
		}
		// Sends the built-in APP_KEY/APP_SECRET, not the credentials passed to an initialize
		// overload, so this pair can differ from the one used to initialize.
		ret = zoomSDK
				.setDropBoxAppKeyPair(context, APP_KEY, APP_SECRET);
		return ret;
	}

	/**
	 * 描述： 设置onedrive 的app id
	 * <p>
	 * 使用oneDrive必须设置此app id
	 * 
	 * @param context
	 * @param oneDriveClientId
	 * @return
	 */
	public boolean setOneDriveClientId(Context context, String oneDriveClientId) {
		boolean ret = false;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if (false == zoomSDK.isInitialized()) {
			return false;
		}
		// The client id is passed through as given; the result is false before initialization.
		ret = zoomSDK
				.setOneDriveClientId(context, oneDriveClientId);
		return ret;
	}

	/**
	 * 描述： 设置box的app key pair
	 * <p>
	 * 使用Box必须调用此方法设置app key pair
	 * 
	 * @param context
	 * @return
	 */
	public boolean setBoxAppKeyPair(Context context) {
		boolean ret = false;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if (false == zoomSDK.isInitialized()) {
			return false;
		}
		// Like setDropBoxAppKeyPair, this sends the built-in key pair, not any credentials given
		// to initialize.
		ret = zoomSDK.setBoxAppKeyPair(context, APP_KEY, APP_SECRET);
		return ret;
	}

	/**
	 * 描述：设置GoogleDrive的App id
	 * <p>
	 * 使用Google Drive需要设置此App id
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public boolean setGoogleDriveClientId(Context context, String id) {
		boolean ret = false;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if (false == zoomSDK.isInitialized()) {
			return false;
		}
		// The id is passed through as given; the result is false before initialization.
		ret = zoomSDK.setGoogleDriveClientId(context, id);
		return ret;
	}

	/**
	 * 获取meetingservice
	 * 
	 * @return
	 */
	private MeetingService getMeetingService() {
		MeetingService ret = null;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		// Returns null before initialization. Every meeting method below relies on this null to
		// fall back to its default return value.
		if (false == zoomSDK.isInitialized()) {
			return null;
		}
		ret = zoomSDK.getMeetingService();
		return ret;
	}

	/**
	 * 获取MeetingSettingsHelper
	 * 
	 * @return
	 */
	private MeetingSettingsHelper getMeetingSettingsHelper() {
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		// Fetches the helper once and caches it. If the SDK is not initialized, or it returns
		// null, the field stays null and the next call tries again. Once cached, the helper is
		// returned without checking initialization again.
		if (null == mMeetingSettingsHelper && zoomSDK.isInitialized()) {
			mMeetingSettingsHelper = zoomSDK.getMeetingSettingsHelper();
		}
		return mMeetingSettingsHelper;
	}

	/**
	 * 获取最近一次校验的app_secret
	 * 
	 * @return
	 */
	public String getPreferenceKeyLastVerifiedAppSecret() {
		String ret = null;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		// This and the next two preference-key getters return null until the SDK is initialized.
		if (false == zoomSDK.isInitialized()) {
			return null;
		}
		ret = zoomSDK.getPreferenceKeyLastVerifiedAppSecret();
		return ret;

	}

	/**
	 * 获取最近一次校验的app_key
	 * 
	 * @return
	 */
	public String getPreferenceKeyLastVerifiedAppKey() {
		String ret = null;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if (false == zoomSDK.isInitialized()) {
			return null;
		}
		ret = zoomSDK.getPreferenceKeyLastVerifiedAppKey();
		return ret;

	}

	/**
	 * 获取app校验的标示
	 * 
	 * @return
	 */
	public String getPreferenceKeyIsAppVerified() {
		String ret = null;
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		if (false == zoomSDK.isInitialized()) {
			return null;
		}
		ret = zoomSDK.getPreferenceKeyIsAppVerified();
		return ret;

	}

	// ---------------回调监听函数----------
	/**
	 * 调用初始化时候的回调
	 * 
	 * @param errorCode
	 * @param internalErrorCode
	 */
	@Override
	public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
		// ZoomSDK invokes this as the ZMSDKInitializeListener callback for every initialization
		// overload, because each of them passes this.
		Log.i(TAG, "SDKInitializeResult, errorCode=" + errorCode
				+ ", internalErrorCode=" + internalErrorCode);
		// Forwards both codes unchanged. Without a listener only the log line remains.
		if (null != mZhuMuSDKInitializeListener)
			mZhuMuSDKInitializeListener.onZhuMuSDKInitializeResult(errorCode,
					internalErrorCode);
	}

	/**
	 * 描述：SDK中所有的事件通知都通过addListener方法添加到目标监听的地方，removeListener时可以移除。
	 */
	public void addListener(MeetServiceListener listener) {
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		// Checked first because getMeetingService returns null before initialization. A listener
		// added then is dropped, not queued, so it must be added again after init.
		if (zoomSDK.isInitialized()) {
			getMeetingService().addListener(listener);
		}

	}

	public void removeListener(MeetServiceListener listener) {
		ZoomSDK zoomSDK = ZoomSDK.getInstance();
		// Same guard as addListener; before initialization the call does nothing.
		if (zoomSDK.isInitialized()) {
			getMeetingService().removeListener(listener);
		}

	}

	/**
	 * 描述：启动一个会议
	 */
	public int startMeeting(Context context, String userId,
			String userToken, int userType, String zoomToken,
			String zoomAccessToken) {
		// -1 means no MeetingService was available; any other value comes straight from
		// MeetingService.startMeeting.
		int ret = -1;
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.startMeeting(context, userId, userToken, userType,
					zoomToken, zoomAccessToken);
		}
		return ret;
	}

	/**
	 * 描述：启动一个带选项的会议
	 */
	public int startMeeting(Context context, String userId,
			String userToken, int userType, String zoomToken,
			String zoomAccessToken, StartMeetOptions options) {
		int ret = -1;
		// A fresh StartMeetingOptions is built on every call, so a null argument starts the
		// meeting with defaults instead of failing. Fields are assigned directly, so any
		// object-typed field refers to the same object as in the caller's options.
		StartMeetingOptions startOption = new StartMeetingOptions();
		if (null != options) {
			startOption.no_driving_mode = options.no_driving_mode;
			startOption.no_invite = options.no_invite;
			startOption.no_meeting_end_message = options.no_meeting_end_message;
			startOption.no_titlebar = options.no_titlebar;
			startOption.no_bottom_toolbar = options.no_bottom_toolbar;
			startOption.no_dial_in_via_phone = options.no_dial_in_via_phone;
			startOption.no_dial_out_to_phone = options.no_dial_out_to_phone;
			startOption.no_disconnect_audio = options.no_disconnect_audio;
			startOption.invite_options = options.invite_options;
			startOption.meeting_views_options = options.meeting_views_options;
			startOption.no_audio = options.no_audio;
			startOption.no_video = options.no_video;
		}

		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.startMeeting(context, userId, userToken, userType,
					zoomToken, zoomAccessToken, startOption);
		}
		return ret;
	}

	/**
	 * 描述：启动一个即时会议
	 */
	public int startInstantMeeting(Context context, String zoomToken,
			String zoomAccessToken, int userType, String userId) {
		// -1 when not initialized; otherwise the service's own return value.
		int ret = -1;
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.startInstantMeeting(context, zoomToken,
					zoomAccessToken, userType, userId);
		}
		return ret;
	}

	/**
	 * 描述：启动一个带选项的即时会议
	 */
	public int startInstantMeeting(Context context, String zoomToken,
			String zoomAccessToken, int userType, String userId,
			InstantMeetOptions instantMeetOptions) {
		int ret = -1;
		// Built on every call, so a null instantMeetOptions gives default options. Only the fields
		// listed below are copied from the caller.
		InstantMeetingOptions facViewOptions = new InstantMeetingOptions();
		if (null != instantMeetOptions) {
			facViewOptions.no_driving_mode = instantMeetOptions.no_driving_mode;
			facViewOptions.no_invite = instantMeetOptions.no_invite;
			facViewOptions.no_meeting_end_message = instantMeetOptions.no_meeting_end_message;
			facViewOptions.no_titlebar = instantMeetOptions.no_titlebar;
			facViewOptions.no_bottom_toolbar = instantMeetOptions.no_bottom_toolbar;
			facViewOptions.no_dial_in_via_phone = instantMeetOptions.no_dial_in_via_phone;
			facViewOptions.no_dial_out_to_phone = instantMeetOptions.no_dial_out_to_phone;
			facViewOptions.no_disconnect_audio = instantMeetOptions.no_disconnect_audio;
			facViewOptions.invite_options = instantMeetOptions.invite_options;
			facViewOptions.meeting_views_options = instantMeetOptions.meeting_views_options;
			facViewOptions.no_video = instantMeetOptions.no_video;
		}

		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.startInstantMeeting(context, zoomToken,
					zoomAccessToken, userType, userId, facViewOptions);
		}
		return ret;
	}

	/**
	 * 描述：加入到一个会议
	 * 
	 * @param meetingNo
	 *            会议号
	 * @param userName
	 *            参会者的名字
	 */
	public int joinMeeting(Context context, String meetingNo,
			String userName) {
		// -1 when not initialized; otherwise MeetingService.joinMeeting's result.
		int ret = -1;
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.joinMeeting(context, meetingNo, userName);
		}
		return ret;
	}

	/**
	 * 描述：加入到一个会议
	 * 
	 * @param meetingNo
	 *            会议号
	 * @param password
	 *            会议的密码
	 * @param userName
	 *            参会者的名字
	 */
	public int joinMeeting(Context context, String meetingNo,
			String password, String userName) {
		// Same fallback of -1 as the overload without a password.
		int ret = -1;
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.joinMeeting(context, meetingNo, password, userName);
		}
		return ret;
	}

	/**
	 * 描述：加入到一个带选项的会议
	 * <p>
	 * 和加入会议类似，带有多一个选项
	 */
	public int joinMeeting(Context context, String meetingNo,
			String userName, JoinMeetOptions joinMeetOptions) {
		int ret = -1;
		// The conversion runs even when the service is unavailable; its result is then unused and
		// -1 is returned.
		JoinMeetingOptions joinMeetOpt = getJoinMeetingOptions(joinMeetOptions);
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.joinMeeting(context, meetingNo, userName,
					joinMeetOpt);
		}
		return ret;
	}

	/**
	 * 描述：加入到一个带密码和选项的会议
	 */
	public int joinMeeting(Context context, String meetingNo,
			String password, String userName, JoinMeetOptions joinMeetOptions) {
		int ret = -1;
		JoinMeetingOptions joinMeetOpt = getJoinMeetingOptions(joinMeetOptions);
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.joinMeeting(context, meetingNo, password, userName,
					joinMeetOpt);
		}
		return ret;
	}

	/**
	 * 描述： 获取会议的状态
	 * 
	 * @return 会议的状态 {@link ZhuMuStatus.MeetingStatus MeetingStatus}，未初始化时返回-1。
	 */
	public int getMeetingStatus() {
		// -1 lies outside the MeetingStatus values (0, 1, 2, 100), so callers can tell this case
		// apart from a real status.
		int ret = -1;
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.getMeetingStatus();
		}
		return ret;
	}

	/**
	 * 描述：离开或者结束会议
	 * 
	 * @param end
	 *            是否结束会议
	 */
	public void leaveCurrentMeeting(boolean end) {
		// Does nothing before initialization and reports no error, so callers get no sign that
		// nothing happened.
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			mtService.leaveCurrentMeeting(end);
		}
	}

	/**
	 * 描述:暂停会议
	 */
	public void pauseCurrentMeeting() {
		// Before initialization the call does nothing and reports no error.
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			mtService.pauseCurrentMeeting();
		}
	}

	/**
	 * 描述:恢复会议
	 */
	public void resumeCurrentMeeting() {
		// Before initialization the call does nothing and reports no error.
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			mtService.resumeCurrentMeeting();
		}
	}

	/**
	 * 描述：从当前Activity回到会议界面
	 */
	public void returnToMeeting(Context context) {
		// The Context is handed to the service as given; before initialization the call does
		// nothing.
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			mtService.returnToMeeting(context);
		}
	}

	/**
	 * 描述：获取当前的会议ID
	 * 
	 * @return
	 */
	public long getCurrentMeetingID() {
		// 0L is the fallback ID when the SDK is not initialized.
		long ret = 0L;
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.getCurrentMeetingID();
		}
		return ret;
	}

	/**
	 * 描述：获取当前正在进行的会议的url
	 * 
	 * @return
	 */
	public String getCurrentMeetingUrl() {
		// null when no MeetingService is available.
		String ret = null;
		MeetingService mtService = getMeetingService();
		if (null != mtService) {
			ret = mtService.getCurrentMeetingUrl();
		}
		return ret;
	}

	// 内部使用的接口 ，方便参数的转换
	private JoinMeetingOptions getJoinMeetingOptions(
			JoinMeetOptions joinMeetOptions) {
		// Shared by both joinMeeting overloads that take options. A null argument gives a default
		// JoinMeetingOptions, never null, and the fields are copied the same way as in the
		// startMeeting overload with options.
		JoinMeetingOptions joinMeetOpt = new JoinMeetingOptions();
		if (null != joinMeetOptions) {
			joinMeetOpt.no_driving_mode = joinMeetOptions.no_driving_mode;
			joinMeetOpt.no_invite = joinMeetOptions.no_invite;
			joinMeetOpt.no_meeting_end_message = joinMeetOptions.no_meeting_end_message;
			joinMeetOpt.no_titlebar = joinMeetOptions.no_titlebar;
			joinMeetOpt.no_bottom_toolbar = joinMeetOptions.no_bottom_toolbar;
			joinMeetOpt.no_dial_in_via_phone = joinMeetOptions.no_dial_in_via_phone;
			joinMeetOpt.no_dial_out_to_phone = joinMeetOptions.no_dial_out_to_phone;
			joinMeetOpt.no_disconnect_audio = joinMeetOptions.no_disconnect_audio;
			joinMeetOpt.invite_options = joinMeetOptions.invite_options;
			joinMeetOpt.meeting_views_options = joinMeetOptions.meeting_views_options;
			joinMeetOpt.no_audio = joinMeetOptions.no_audio;
			joinMeetOpt.no_video = joinMeetOptions.no_video;
		}
		return joinMeetOpt;
	}

	/**
	 * 描述：设置Kubi设备是否打开
	 * 
	 * @param enabled 是否启用Kubi设备
	 */
	public void setKubiDeviceEnabled(boolean enabled) {
		// Goes through the caching getter, so the helper is fetched on first use after
		// initialization; before that the setting is dropped.
		mMeetingSettingsHelper = getMeetingSettingsHelper();
		if (mMeetingSettingsHelper != null) {
			mMeetingSettingsHelper.setKubiDeviceEnabled(enabled);
		}
	}

	/**
	 * 描述：返回Kubi设备是否可用
	 * 
	 * @return
	 */
	public boolean isKubiDeviceEnabled() {
		// false both when Kubi is disabled and when no settings helper could be obtained.
		mMeetingSettingsHelper = getMeetingSettingsHelper();
		if (mMeetingSettingsHelper != null) {
			return mMeetingSettingsHelper.isKubiDeviceEnabled();
		}
		return false;
	}

	/**
	 * 描述：设置首选的相机消除闪烁
	 * <p>
	 * 使用这个来设置相机antibanding设置
	 * 
	 * @param antibanding 有效的设置，由手机相机设置指定
	 */
	public void setPreferredCameraAntibanding(String antibanding) {
		// The string is passed through unchecked; which values work depends on the device camera.
		mMeetingSettingsHelper = getMeetingSettingsHelper();
		if (mMeetingSettingsHelper != null) {
			mMeetingSettingsHelper.setPreferredCameraAntibanding(antibanding);
		}
	}

	/**
	 * 描述：获取首选的相机消除闪烁
	 * 
	 * @return 返回消除antibanding的首选的设置
	 */
	public String getPreferredCameraAntibanding() {
		// null when no settings helper could be obtained.
		mMeetingSettingsHelper = getMeetingSettingsHelper();
		if (mMeetingSettingsHelper != null) {
			return mMeetingSettingsHelper.getPreferredCameraAntibanding();
		}
		return null;
	}
}
