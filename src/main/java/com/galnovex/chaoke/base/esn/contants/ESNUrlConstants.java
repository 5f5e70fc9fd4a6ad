package com.galnovex.chaoke.base.esn.contants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Server addresses and keys. The server's base URL is a setting: the system property
 * "esn.server.url" (read when this class loads, e.g. set by the start command or a test to the
 * loopback stand-in), else DEFAULT_SERVER_URL. setServerUrl moves every address of
 * ESNUrlConstants, ESNConstants and UrlConsts to a new base, and takes the face service's public key from
 * the setting "face.pubkey".
 */
public class ESNUrlConstants {

    public static final String SERVER_URL_PROPERTY = "esn.server.url";
    public static final String DEFAULT_SERVER_URL = "https://ezone.appcloud.example";

    public static final boolean DEBUG = false;
    /** Build for the marketing edition: changes some parameter names. */
    public static final boolean ISYINGXIAO = false;
    /** appType sent with every request: 1 is the Android client. */
    public static final String APP_TYPE = "1";
    /** Requests carry the "et" signature made with API_SALT. */
    public static final boolean API_ENCRYPT = true;
    public static final String API_SALT = "esn_api_salt";
    /** Key of the cache files' DES encryption. */
    public static final String FILE_ENCRYPT_KEY = "esncache";
    /** Category of the H5 resource patches. */
    public static final String RESOURCE_UPDATE_CATEGORY = "uspace";

    public static final String AMAP_WEB_KEY = "";
    public static final String WX_APP_ID = "";
    public static final String WX_APPSECRET = "";
    public static final String QQ_APP_ID = "";
    public static final String QQ_APP_SECRET = "";
    public static final String PUBKEY_PROPERTY = "face.pubkey";
    /** Public key of the face recognition service (Base64 X.509): the setting "face.pubkey", else none. */
    public static String PUBKEY = System.getProperty(PUBKEY_PROPERTY, "");

    /** Base of the app's own server, without a trailing "/". */
    public static String URL_INVOKE_PREFIX = readServerUrl();
    public static String URL_REDPACKET_TERM_PREFIX = URL_INVOKE_PREFIX + "/";
    public static String URL_YUNYING_OPENAPI_PREFIX = URL_INVOKE_PREFIX + "/openapi/";
    public static String LIGHT_APP_BASE_URL = URL_INVOKE_PREFIX + "/lightapp/";
    public static String PROJECT_URL_PREFIX = URL_INVOKE_PREFIX + "/project/index.html";
    /** Base of the face recognition service: FaceConfig's paths ("/face/...") follow it. */
    public static String FACE_RECOG_BASE_URL = URL_INVOKE_PREFIX;
    public static String DEFAULT_WANSHI_DOMAIN = URL_INVOKE_PREFIX + "/";
    public static String APP_DEFAULT_AVATAR = URL_INVOKE_PREFIX + "/images/default_avatar.png";
    public static String APP_DEFAULT_GROUP_AVATAR = URL_INVOKE_PREFIX + "/images/default_group.png";

    private static String readServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (url == null || url.trim().length() == 0) {
            url = DEFAULT_SERVER_URL;
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Points the app at another server: stores the setting and rewrites every address that starts
     * with the current base; its face service's key is read anew.
     */
    public static synchronized void setServerUrl(String url) {
        String oldBase = URL_INVOKE_PREFIX;
        System.setProperty(SERVER_URL_PROPERTY, url);
        String newBase = readServerUrl();
        rebase(ESNUrlConstants.class, oldBase, newBase);
        rebase(ESNConstants.class, oldBase, newBase);
        rebase(UrlConsts.class, oldBase, newBase);
        PUBKEY = System.getProperty(PUBKEY_PROPERTY, "");
    }

    private static void rebase(Class<?> owner, String oldBase, String newBase) {
        for (Field field : owner.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() != String.class) {
                continue;
            }
            try {
                String value = (String) field.get(null);
                if (value != null && value.startsWith(oldBase)) {
                    field.set(null, newBase + value.substring(oldBase.length()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
