package com.nc.rac.pinyin.model;

/**
 * One reading of a character or letter run: its pinyin (or original text) and the T9 digits it
 * types as.
 */
public class PinyinBaseUnit {
    private String pinyin;
    private String number;

    public PinyinBaseUnit(String pinyin, String number) {
        this.pinyin = pinyin;
        this.number = number;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getNumber() {
        return number;
    }
}
