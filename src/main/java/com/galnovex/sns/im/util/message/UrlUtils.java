package com.galnovex.sns.im.util.message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Url helpers of the IM's REST calls.
 */
public class UrlUtils {

    /** The url with the parameters added to its query, encoded. */
    public static String plusExtendUrlParam(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        boolean hasQuery = url.indexOf('?') >= 0;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            char last = sb.charAt(sb.length() - 1);
            if (!hasQuery) {
                sb.append('?');
                hasQuery = true;
            } else if (last != '?' && last != '&') {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The url with a protocol: one without "scheme://" gets "http://" in front. */
    public static String plusProtal(String url) {
        if (url == null || url.length() == 0 || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }

    /** The resource id of an attachment, also when it is given as a download address. */
    public static String getViewFileOnlineAttachid(String attachId) {
        if (attachId == null) {
            return null;
        }
        String id = attachId;
        int query = id.indexOf('?');
        if (query >= 0) {
            id = id.substring(0, query);
        }
        int slash = id.lastIndexOf('/');
        return slash >= 0 ? id.substring(slash + 1) : id;
    }
}
