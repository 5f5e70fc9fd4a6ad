/*
 * Answers connectivity questions through the system ConnectivityManager: whether any network is
 * connected, whether the active, Wi-Fi or mobile network is available, and which type or access
 * point the active network uses. Every method is a standalone static lookup that returns false, -1
 * or NONE for a null context.
 */
package com.galnovex.sns.im.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class YMNetworkUtil {

    /**
     * Coarse network kind returned by getAPNType; mobile networks are split only by whether their
     * extra info names cmnet.
     */
    public static enum NetType {
        /**
         * Wi-Fi接入
         */
        WIFI,

        /**
         * CMNET接入点电信移动拨号接入方式通过GPRS联接Internet
         */
        CMNET,

        /**
         * CMWAP接入点是用来通过GPRS经由WAP联接Internet
         */
        CMWAP,

        /**
         * 无网络
         */
        NONE
    }

    /**
     * 检查所有网络可用性
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Unlike the checks below, this scans every network the manager reports and is true as
        // soon as one is in the CONNECTED state, not just the active one.
        NetworkInfo[] info = manager.getAllNetworkInfo();
        if (info != null) {
            for (NetworkInfo netInfo : info) {
                if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查系统网络可用性
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        // Available is weaker than connected: the active network may still be connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();

    }

    /**
     * 返回当前wifi可用性(并不一定连接网络)
     */
    public static boolean isWifiAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Looks at the Wi-Fi network whether or not it is the active one.
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (networkInfo != null && networkInfo.isAvailable());
    }

    /**
     * 返回当前Mobile可用性(并不一定连接网络)
     */
    public static boolean isMobileAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (networkInfo != null && networkInfo.isAvailable());
    }

    /**
     * 返回当前网络类型
     *
     * @return ConnectivityManager.TYPE_WIFI(1)/ConnectivityManager.TYPE_MOBILE(0)，不可用时为-1
     */
    public static int getConnectedType(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            // Returns the platform type constant of the active network, so types other than Wi-Fi
            // and mobile, such as ethernet, come back as their own values.
            return activeNetworkInfo.getType();
        }

        return -1;
    }

    /**
     * 获取当前网络类型
     *
     * @return NetType.WIFI/CMNET/CMWAP/NONE
     */
    public static NetType getAPNType(Context context) {
        if (context == null) {
            return NetType.NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return NetType.NONE;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            // Any mobile extra info other than cmnet, compared ignoring case, including none at
            // all, is reported as CMWAP; for example "CMNET" gives CMNET and "3gnet" gives CMWAP.
            return networkInfo.getExtraInfo() != null && networkInfo.getExtraInfo().equalsIgnoreCase("cmnet") ? NetType.CMNET
                    : NetType.CMWAP;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        // Active networks of any other type, such as ethernet or Bluetooth, are reported as NONE.
        return NetType.NONE;
    }
}
