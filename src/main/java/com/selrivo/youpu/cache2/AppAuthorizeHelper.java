/*
 * Flattens an authorization record's power list into one comma-separated string, or "" when the
 * record or its list is null.
 */
package com.selrivo.youpu.cache2;

import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;

import java.util.Arrays;

/**
 * 应用权限助手
 */
public class AppAuthorizeHelper {

    /**
     * 格式转换：把权限列表转成以逗号分隔的字符串
     */
    public static String formatPowerQzList(AppAuthorizeData.AppAuthorizeInfo appAuthorizeInfo) {
        String result = "";
        if (appAuthorizeInfo != null && appAuthorizeInfo.getPower_qz_list() != null) {
            // Arrays.toString gives "[a, b]"; stripping both brackets leaves "a, b", so each comma
            // is followed by a space.
            result = Arrays.toString(appAuthorizeInfo.getPower_qz_list()).replace("[","").replace("]","");
        }
        return result;
    }
}
