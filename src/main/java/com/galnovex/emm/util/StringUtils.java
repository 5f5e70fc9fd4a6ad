/*
 * Static helpers for text. They read an input stream into a string, test for blank or literal
 * "null" values, URL-encode as UTF-8, build a short notification line and hash text with SHA-1
 * into lowercase hex. They also check strings against fixed patterns for email, phone, password,
 * name, letters-and-digits and ID card numbers. The format checks share one shape: a null or blank
 * string returns false before any matching is tried. The ID check reads the zone map filled by the
 * static block at class load, plus the two int tables. No method keeps state between calls.
 */
package com.galnovex.emm.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Description: 处理字符串类
 */
public class StringUtils {
    /**
     * Email正则表达式=
     */
    private static final Pattern emailer = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    /**
     * 电话号码正则表达式=
     */
    private static final Pattern phone = Pattern.compile("^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");
    /**
     * 密码
     */
    private static final Pattern passwordPattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
    /**
     * 中文名为，字母 和·
     */
    private static final Pattern username = Pattern.compile("^([A-Za-z]|[\\u4E00-\\u9FA5]|[ |·])+$");
    /**
     * 数字和字母组成
     */
    private static final Pattern numorchar = Pattern.compile("^[A-Za-z0-9]+$");

    /**
     * 读取输入流的内容
     *
     * @param input
     * @return
     */
    public static String getContentByString(InputStream input) {
        // Returns null for a null stream or when reading throws, and any text read so far is
        // dropped. Bytes are read in chunks of up to 1024 and decoded together with the platform
        // default charset.
        String retStr = null;
        try {
            if (input != null) {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int readedSize;
                // read returns -1 only at end of stream, and only the slice 0..readedSize is
                // copied, so leftover bytes from a longer earlier chunk never reach the output.
                while ((readedSize = input.read(buffer)) != -1) {
                    out.write(buffer, 0, readedSize);
                }
                retStr = new String(out.toByteArray());
            }
        } catch (Exception e) {
        }
        return retStr;
    }

    /**
     * 判断字符是否为Nulloer空字符串
     *
     * @param str
     * @return
     */
    public static boolean isNullOrEmpty(String str) {
        // A null argument is tested first, so trim is never called on null; after trimming, "  ",
        // "null" and " null " all count as empty.
        if (null == str || "".equals(str.trim()) || str.trim().length() == 0 || "null".equals(str.trim())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 编码为UTF8
     */
    public static String encode2UTF8(String src) {
        // On UnsupportedEncodingException the error is logged and the empty string is returned, so
        // callers cannot tell a failure from empty input; form encoding turns a space into + and
        // each non-ASCII UTF-8 byte into %XX.
        String dist = "";
        try {
            dist = URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogMa.e("encode2utf8", "encode2utf8 error:["+src+"]，"+e.getMessage());
        }
        return dist;
    }

    /**
     * 得到notify
     *
     * @return
     */
    public static String notifyString(String date, String message, String content) {
        // The date string must be at least 12 characters, or substring throws; characters 8-9 and
        // 10-11 become the two parts, e.g. "abcdefgh1234" gives "12:34" followed by a space,
        // message and content.
        String time = date.substring(8, 10) + ":" + date.substring(10, 12);
        return time + " " + message + content;
    }

    /**
     * SHA1加码
     *
     * @param strSrc
     * @return
     */
    public static String Encrypt(String strSrc) {
        MessageDigest md;
        String strDes = null;
        try {
            // getBytes with no charset uses the platform default, so the same text can hash
            // differently where that default is not UTF-8.
            byte[] bt = strSrc.getBytes();
            // SHA1校验
            md = MessageDigest.getInstance("SHA-1");
            md.update(bt);
            strDes = bytes2Hex(md.digest());// to HexString
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Invalid algorithm.");
            return null;
        }
        // The 20-byte digest becomes 40 hex characters, which are also printed to standard output
        // on every call.
        System.out.println("sha1" + strDes);
        return strDes;
    }

    public static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes 255 and prints as "ff"
            // instead of "ffffffff".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            // A single hex digit is padded, so byte 10 gives "0a" and every byte takes exactly two
            // characters.
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * 判断邮箱地址合法
     *
     * @param str
     * @return
     */
    public static boolean isEmail(String str) {
        if (str != null && str.trim().length() != 0) {
            // matches() needs the whole string to fit, and the untrimmed string is matched, so
            // leading or trailing spaces make it fail.
            return emailer.matcher(str).matches();
        } else {
            return false;
        }
    }

    /**
     * 判断身份证号合法
     *
     * @param str
     * @return
     */
    public static boolean isIDCard(String str) {
        if (str != null && str.trim().length() != 0) {
            // IDCard already returns false for null; this guard adds the blank check before
            // delegating.
            return IDCard(str);
        } else {
            return false;
        }
    }

    /**
     * 判断名称
     * @param str
     * @return
     */
    public static boolean isName(String str) {
        if (str != null && str.trim().length() != 0) {
            return Name(str);
        } else {
            return false;
        }
    }
    /**
     * 判断名称
     * @param number
     * @return
     */
    private static boolean Name(String number) {
        // Accepts one or more ASCII letters, characters in U+4E00..U+9FA5, spaces, '|' or '·';
        // e.g. "Li Lei" passes and "Li3" fails.
        return username.matcher(number).matches();
    }

    /**
     * 判断电话号码合法
     *
     * @param str
     * @return
     */
    public static boolean isPhone(String str) {
        if (str != null && str.trim().length() != 0) {
            // Only an optional leading prefix group, then one three-digit group from the listed
            // alternatives, then exactly eight digits match; spaces, dashes or a + sign fail.
            return phone.matcher(str).matches();
        } else {
            return false;
        }
    }

    /**
     * 判断密码的安全性 8-16个数字 字母组成且 必须包含！
     *
     * @param str
     * @return true 合格，false 不合格
     */
    public static boolean isPwd(String str) {
        if (str != null && str.trim().length() != 0) {
            // 8 to 16 ASCII letters or digits that are neither all digits nor all letters:
            // "abc12345" passes, while "12345678" and "abcdefgh" fail.
            return passwordPattern.matcher(str).matches();
        } else {
            return false;
        }
    }
    public static boolean isnumORChar(String str) {
        if (str != null && str.trim().length() != 0) {
            // At least one character, and only ASCII letters and digits.
            return numorchar.matcher(str).matches();
        } else {
            return false;
        }
    }
    ///判断身份号合法
    public static boolean IDCard(String number) {
        boolean flag = false;
        // Only lengths 15 and 18 are checked further; any other length, or null, returns false at
        // once.
        if (number != null && (number.length() == 15 || number.length() == 18)) {
            // Uppercasing lets a lowercase final x compare equal to 'X' below.
            char[] charArray = number.toUpperCase().toCharArray();
            //前17或14位
            int valnum = 0;
            for (int i = 0; i < charArray.length; i++) {
                //最后一位可以是X或x
                if (i == charArray.length - 1 && charArray[i] == 'X') {
                    break;
                }
                if (charArray[i] < 48 || charArray[i] > 57) {
                    return flag;
                }
                // The last character is a check character and gets no weight, so 17 digits (18
                // long) or 14 digits (15 long) are summed with POWER_LIST[0..n-2].
                if (i < charArray.length - 1) {
                    valnum += (charArray[i] - '0') * POWER_LIST[i];
                }
            }
            // PARITYBIT holds character codes, so its int entry is compared with the char at index
            // 17; valnum % 11 always picks one of its 11 entries, and 15-character numbers skip
            // this test.
            if (charArray.length == 18 && PARITYBIT[valnum % 11] != charArray[17]) {
                return flag;
            }
            //省市区
            if (!zoneNum.containsKey(Integer.valueOf(number.substring(0, 2)))) {
                // Reached when the first two digits, read as an int, are not a key in zoneNum.
                return flag;
            }
            //校验年
            int year = Integer.parseInt((number.length() == 15 ? "19" + number.substring(6, 8) : number.substring(6, 10)));
            // The year is "19" plus characters 6-7 for 15-character numbers, or characters 6-9 for
            // 18, and must lie between 1900 and the current calendar year; month and day come from
            // the next two-character slots.
            if (year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR)) {
                return flag;
            }

            //校验月
            int month = Integer.parseInt((number.length() == 15 ? number.substring(8, 10) : number.substring(10, 12)));
            if (month < 1 || month > 12) {
                return flag;
            }

            //校验天
            int day = Integer.parseInt((number.length() == 15 ? number.substring(10, 12) : number.substring(12, 14)));
            // The day is only range-checked against 1..31, with no link to the month or year.
            if (day < 1 || day > 31) {
                return flag;
            }

            flag = true;
        }

        return flag;
    }

    //省市区
    final static Map<Integer, String> zoneNum = new HashMap<Integer, String>();
    //尾数对照
    final static int[] PARITYBIT = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    //加权因子
    final static int[] POWER_LIST = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    static {
        // Runs once when the class loads, so the map is full before IDCard can query it; its keys
        // are the only accepted two-digit prefixes.
        zoneNum.put(11, "北京");
        zoneNum.put(12, "天津");
        zoneNum.put(13, "河北");
        zoneNum.put(14, "山西");
        zoneNum.put(15, "内蒙古");
        zoneNum.put(21, "辽宁");
        zoneNum.put(22, "吉林");
        zoneNum.put(23, "黑龙江");
        zoneNum.put(31, "上海");
        zoneNum.put(32, "江苏");
        zoneNum.put(33, "浙江");
        zoneNum.put(34, "安徽");
        zoneNum.put(35, "福建");
        zoneNum.put(36, "江西");
        zoneNum.put(37, "山东");
        zoneNum.put(41, "河南");
        zoneNum.put(42, "湖北");
        zoneNum.put(43, "湖南");
        zoneNum.put(44, "广东");
        zoneNum.put(45, "广西");
        zoneNum.put(46, "海南");
        zoneNum.put(50, "重庆");
        zoneNum.put(51, "四川");
        zoneNum.put(52, "贵州");
        zoneNum.put(53, "云南");
        zoneNum.put(54, "西藏");
        zoneNum.put(61, "陕西");
        zoneNum.put(62, "甘肃");
        zoneNum.put(63, "青海");
        zoneNum.put(64, "新疆");
        zoneNum.put(71, "台湾");
        zoneNum.put(81, "香港");
        zoneNum.put(82, "澳门");
        zoneNum.put(91, "外国");
    }

    /**
     * 为空或null
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // Unlike isNullOrEmpty, nothing is trimmed, so "  " and " null" return false here.
        return TextUtils.isEmpty(str) || "null".equals(str);
    }
}
