// Stand-in for the org.jump IM client: helpers for addresses of the form name@server/resource.
package org.jump.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isHttpOrHttps(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** "name@server/res" gives "name"; an address without "@" gives "". */
    public static String parseName(String address) {
        if (address == null) {
            return null;
        }
        int at = address.lastIndexOf('@');
        return at <= 0 ? "" : address.substring(0, at);
    }

    /** "name@server/res" gives "server". */
    public static String parseServer(String address) {
        if (address == null) {
            return null;
        }
        int at = address.lastIndexOf('@');
        if (at + 1 > address.length()) {
            return "";
        }
        int slash = address.indexOf('/');
        if (slash > 0 && slash > at) {
            return address.substring(at + 1, slash);
        }
        return address.substring(at + 1);
    }

    /** "name@server/res" gives "res"; no resource gives "". */
    public static String parseResource(String address) {
        if (address == null) {
            return null;
        }
        int slash = address.indexOf('/');
        if (slash + 1 > address.length() || slash < 0) {
            return "";
        }
        return address.substring(slash + 1);
    }

    /** "name@server/res" gives "name@server". */
    public static String parseBareAddress(String address) {
        if (address == null) {
            return null;
        }
        int slash = address.indexOf('/');
        if (slash < 0) {
            return address;
        }
        return slash == 0 ? "" : address.substring(0, slash);
    }

    /** The part before "@", or before "/" when there is no "@": "name@server/res" gives "name". */
    public static String parseBareName(String address) {
        if (address == null) {
            return null;
        }
        String bare = parseBareAddress(address);
        int at = bare.indexOf('@');
        return at < 0 ? bare : bare.substring(0, at);
    }
}
