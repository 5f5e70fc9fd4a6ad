// Stand-in for Zoom SDK: initializes at once (keys must be non-empty) and hands out the in-memory meeting service.
package us.zoom.sdk;

import android.content.Context;

public class ZoomSDK {
    private static final int ZOOM_ERROR_SUCCESS = 0;
    private static final int ZOOM_ERROR_ILLEGAL_APP_KEY_OR_SECRET = 2;
    private static ZoomSDK instance;

    private boolean initialized;
    private String domain;
    private MeetingService meetingService;
    private MeetingSettingsHelper settingsHelper;

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) instance = new ZoomSDK();
        return instance;
    }

    public void initialize(Context context, String appKey, String appSecret, String webDomain, ZoomSDKInitializeListener listener) {
        initialize(context, appKey, appSecret, webDomain, false, listener);
    }

    public void initialize(Context context, String appKey, String appSecret, String webDomain, boolean enableLog, ZoomSDKInitializeListener listener) {
        int result;
        if (appKey == null || appKey.length() == 0 || appSecret == null || appSecret.length() == 0) {
            result = ZOOM_ERROR_ILLEGAL_APP_KEY_OR_SECRET;
        } else {
            domain = webDomain;
            initialized = true;
            result = ZOOM_ERROR_SUCCESS;
        }
        if (listener != null) listener.onZoomSDKInitializeResult(result, 0);
    }

    public boolean isInitialized() { return initialized; }
    public String getVersion(Context context) { return "4.0.29718.0414"; }
    public boolean isDeviceSupported(Context context) { return true; }
    public void verifyApp(String appKey, String appToken, boolean force) { }
    public void setDomain(String domain) { this.domain = domain; }
    public String getDomain() { return domain; }
    public boolean setDropBoxAppKeyPair(Context context, String key, String secret) { return initialized; }
    public boolean setOneDriveClientId(Context context, String clientId) { return initialized; }
    public boolean setBoxAppKeyPair(Context context, String key, String secret) { return initialized; }
    public boolean setGoogleDriveClientId(Context context, String clientId) { return initialized; }
    public boolean setGoogleDriveInfo(Context context, String clientId, String clientSecret, String redirectUri, String scope) { return initialized; }
    public void setGoogleDriveAuthResult(Context context, String code, String state) { }

    public MeetingService getMeetingService() {
        if (!initialized) return null;
        if (meetingService == null) meetingService = new MeetingService(domain);
        return meetingService;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        if (!initialized) return null;
        if (settingsHelper == null) settingsHelper = new MeetingSettingsHelper();
        return settingsHelper;
    }

    public String getPreferenceKeyLastVerifiedAppSecret() { return "zoom_sdk_last_verified_app_secret"; }
    public String getPreferenceKeyLastVerifiedAppKey() { return "zoom_sdk_last_verified_app_key"; }
    public String getPreferenceKeyIsAppVerified() { return "zoom_sdk_is_app_verified"; }
}
