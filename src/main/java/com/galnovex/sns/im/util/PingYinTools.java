/*
 * Converts Chinese text to Hanyu Pinyin with pinyin4j in three ways: the full lowercase toneless
 * spelling, per-character initials, and a single index letter that falls back to "#". Non-Chinese
 * characters are copied through in the first two. It also hex-dumps a string's bytes, and main
 * posts a sample JSON chat message through YYHttpClient and prints the reply.
 */
package com.galnovex.sns.im.util;

import android.text.TextUtils;

import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼音转换工具类
 **/
public class PingYinTools {

    /**
     * Output format: lowercase, no tone marks, and ü written as v.
     */
    public static String getPingYin(String src) {
        char[] t1 = null;
        t1 = src.toCharArray();
        String[] t2 = new String[t1.length];
        HanyuPinyinOutputFormat t3 = new HanyuPinyinOutputFormat();
        t3.setCaseType(HanyuPinyinCaseType.LOWERCASE); // 设置大小写格式
        t3.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 设置音调格式
        t3.setVCharType(HanyuPinyinVCharType.WITH_V); // 设置v格式
        String t0 = "";
        try {
            for (char aT1 : t1) {
                // 判断是否为汉字字符
                if (Character.toString(aT1).matches(
                        "[\\u4E00-\\u9FA5]+")) {
                    t2 = PinyinHelper.toHanyuPinyinStringArray(
                            aT1, t3);// 将汉字的几种全拼都存到t2数组中
                    // A character with several readings contributes its first listed reading.
                    t0 += t2[0];// 取出该汉字全拼的第一种读音并连接到字符串t0后
                } else {
                    // 如果不是汉字字符，间接取出字符并连接到字符串t0后
                    t0 += Character.toString(aT1);
                }
            }
            return t0;
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            e1.printStackTrace();
        }
        // 出错时返回已转换的部分
        return t0;
    }

    /**
     * Uses pinyin4j's default format and keeps only the first letter of the first reading, so "张三"
     * gives "zs"; characters with no reading, as in "A1", are kept unchanged.
     */
    public static String getPinYinHeadChar(String letter) {
        String convert = "";
        for (int j = 0; j < letter.length(); j++) {
            char word = letter.charAt(j);
            // 提取汉字的首字母
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }

    /**
     * Returns one index character: the lowercase initial for Chinese, an ASCII letter in its own
     * case, and "#" for empty input, digits or symbols; e.g. "李" gives "l", "Bob" gives "B", and
     * "9x" gives "#".
     */
    public static String getFirstLetter(String oneStr) {

        String letter = ""; // 首字母

        if (TextUtils.isEmpty(oneStr) || oneStr.length() <= 0) {
            letter += "#";
        } else {
            char firstStr = oneStr.charAt(0);
            String[] pinyinArray =
                    PinyinHelper.toHanyuPinyinStringArray(firstStr);
            if (pinyinArray != null) {
                letter += pinyinArray[0].charAt(0);
            } else {
                // 字母a和z之间的都属于字母
                if (!(("a".compareTo(String.valueOf(firstStr)) <= 0 && "z"
                        .compareTo(String.valueOf(firstStr)) >= 0) || ("A"
                        .compareTo(String.valueOf(firstStr)) <= 0 && "Z"
                        .compareTo(String.valueOf(firstStr)) >= 0))) {
                    letter += "#";
                } else {
                    letter += firstStr;
                }
            }
        }
        return letter;
    }

    /**
     * 转换为Ascii
     */
    public static String getCnASCII(String cn) {
        // Writes each byte of the default-charset encoding as hex without padding, so bytes below
        // 0x10 take one digit: "A" gives "41", and a tab gives "9".
        StringBuffer sb = new StringBuffer();
        byte[] bs = cn.getBytes();
        for (int i = 0; i < bs.length; i++) {
            sb.append(Integer.toHexString(bs[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * Manual check that posts a fixed JSON message and prints either the response or the error to
     * stdout.
     */
    public static void main(String[] args) {
        try {
            JSONObject msg = new JSONObject(
                    "{\"from\": \"153437\",\"to\": \"9hwu3prxwks9qgkuxp2xuodq\",\"content\": \"1\",\"extend\": \"\",\"contentType\": 2}");
            YYHttpClient
                    .postString()
                    .content(msg.toString())
                    .mediaType(PostStringBuilder.JSON_MEDIA_TYPE)
                    .url("https://im01.example/sysadmin/rest/sample-etp/sample-app/message/muc?token=YOUR_TOKEN")
                    .build().execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Throwable arg1) {
                            System.out.println(arg1);
                        }

                        @Override
                        public void onSuccess(String response) {
                            System.out.println(response);
                        }
                    });;
        } catch (JSONException e) {
        }
    }
}
