/*
 * A plain country entry read by the adapter. Name and dial code are shown in each row, and the
 * first character of catalog picks the row's group and section. The comparator orders entries by
 * catalog alone.
 */
package com.selrivo.youpu.reg.sortlistview;

public class CountryItem {
    private int id;
    private String pinyin;
    private String name;
    private String code;
    private String catalog;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
