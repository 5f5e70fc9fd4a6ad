package com.galnovex.chaoke.base.esn.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Chinese names of phone makers, for the device name shown in the account's device list.
 */
public class PhoneNameUtil {

    private static final Map<String, String> NAMES = new HashMap<String, String>();

    static {
        NAMES.put("huawei", "华为");
        NAMES.put("honor", "荣耀");
        NAMES.put("xiaomi", "小米");
        NAMES.put("oppo", "OPPO");
        NAMES.put("vivo", "vivo");
        NAMES.put("meizu", "魅族");
        NAMES.put("samsung", "三星");
        NAMES.put("lenovo", "联想");
        NAMES.put("zte", "中兴");
        NAMES.put("oneplus", "一加");
        NAMES.put("smartisan", "锤子");
        NAMES.put("letv", "乐视");
        NAMES.put("coolpad", "酷派");
        NAMES.put("gionee", "金立");
        NAMES.put("sony", "索尼");
        NAMES.put("htc", "HTC");
        NAMES.put("motorola", "摩托罗拉");
    }

    /**
     * The Chinese name of a maker, or the maker string itself when it is not known.
     */
    public static String getZHName(String manufacturer) {
        if (manufacturer == null) {
            return "";
        }
        String name = NAMES.get(manufacturer.toLowerCase(Locale.ENGLISH));
        return name == null ? manufacturer : name;
    }
}
