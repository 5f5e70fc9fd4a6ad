/*
 * Base URLs for remote services, held as mutable static strings. The public-account and sports
 * URLs can be overridden through the system properties pubaccount.server.url and
 * sports.server.url, falling back to the literal value when these are unset. The other entries are
 * fixed literals and can only change through direct assignment at runtime.
 */
package com.selrivo.youpu.constant;

public class UrlConfig {

    //操作中心
    public static String operationUrl = "https://open.appcloud.example/operation/";
    //公众号
    public static String pubAccountUrl = System.getProperty("pubaccount.server.url", "https://pubaccount.appcloud.example/upesnpub/");
    //体育中心
    public static String sportsApiUrl = System.getProperty("sports.server.url", "https://ezone.appcloud.example/sports/api/");
    public static String shortLinkUrl = "https://t.appcloud.example/a";
    public static String pubAccountHost = "https://pubaccount.appcloud.example";
    public static String liveQrcodeUrl = "https://live.appcloud.example/cloud/mobile/qrcode";
    //默认头像
    public static String defaultAvatarUrl = "http://static.appcloud.example/default_avatar";
    //默认群头像
    public static String defaultGroupImageUrl = "http://ec.appcloud.example/front/images/defaultGroup";

    public static String openApiUrl = "https://opapi.appcloud.example/";

    public static String ezoneUrl = "https://ezone.appcloud.example/";
    public static String patchUrl = "https://ezone.appcloud.example/patch/";
    public static String appPhasedReleaseUrl = "http://ezone.appcloud.example/app-phased-release/";

    public static String wsUrl = "https://ws.appcloud.example/";

    /**
     * A plain name rather than a URL, kept here with the endpoints.
     */
    public static String workbenchName = "workbench";

    /**
     * A full endpoint path rather than a base prefix, unlike most entries above.
     */
    public static String signatureCheckUrl = "http://203.0.113.7:6059/js-bridge/rest/jsbridge/signature_check";
}
