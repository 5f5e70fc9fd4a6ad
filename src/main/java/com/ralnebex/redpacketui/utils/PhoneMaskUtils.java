package com.ralnebex.redpacketui.utils;

import android.text.TextUtils;

/**
 * Masks phone and card numbers for display, and checks phone and ID card numbers.
 */
public class PhoneMaskUtils {

    /**
     * "13800138000" gives "138****8000".
     */
    public static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static String maskPhoneNo(String phone) {
        return maskPhone(phone);
    }

    /**
     * Shows only the last four digits: "**** **** **** 1234".
     */
    public static String maskCardNumber(String cardNo) {
        return "**** **** **** " + getCardSuffix(cardNo);
    }

    public static String getCardSuffix(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) {
            return "";
        }
        return cardNo.length() <= 4 ? cardNo : cardNo.substring(cardNo.length() - 4);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1; spaces are ignored.
     */
    public static boolean isPhoneValid(String phone) {
        return phone != null && phone.replace(" ", "").matches("1\\d{10}");
    }

    /**
     * An 18-character ID card number whose last character is the ISO 7064 check of the first 17.
     */
    public static boolean isIdCardValid(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == checks[sum % 11];
    }
}
