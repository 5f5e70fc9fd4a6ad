/*
 * Holds a user's sign-in summary: area, month, total and province counts as ints, a sign age, and
 * a start day and province percent kept as strings.
 */
package com.selrivo.youpu.vo;

public class MySignInfo {
    private int area_count;
    private String start_day;
    private int month_sign_count;
    private int sign_age;
    private int sign_count;
    private int province_count;
    /**
     * Kept as a String, so any percent sign or rounding comes as given and is not computed from
     * province_count here.
     */
    private String province_percent;

    public int getSign_age() {
        return sign_age;
    }

    public void setSign_age(int age) {
        this.sign_age = age;
    }

    public int getSign_count() {
        return sign_count;
    }

    public void setSign_count(int sign_count) {
        this.sign_count = sign_count;
    }

    public int getArea_count() {
        return area_count;
    }

    /**
     * Parameter names such as city_count here, age and province_persent differ from the fields,
     * but each setter writes the field named in its own name.
     */
    public void setArea_count(int city_count) {
        this.area_count = city_count;
    }

    public String getStart_day() {
        return start_day;
    }

    public void setStart_day(String start_day) {
        this.start_day = start_day;
    }

    public int getMonth_sign_count() {
        return month_sign_count;
    }

    public void setMonth_sign_count(int month_sign_count) {
        this.month_sign_count = month_sign_count;
    }

    public int getProvince_count() {
        return province_count;
    }

    public void setProvince_count(int province_count) {
        this.province_count = province_count;
    }

    public String getProvince_percent() {
        return province_percent;
    }

    public void setProvince_percent(String province_persent) {
        this.province_percent = province_persent;
    }
}
