/*
 * Holds one circle record read from a JSON object, either by the constructor's own parse or by
 * Gson through the @SerializedName keys, which name the same JSON fields that parse reads. Getters
 * and setters are plain field access, and toString gives only the name.
 */
package com.galnovex.chaoke.base.esn.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class QuanziData {
    @SerializedName("qz_id")
    private int id;
    @SerializedName("qz_name")
    private String name;
    @SerializedName("short_name")
    private String shortName;
    @SerializedName("qz_type")
    private String qzType;
    private String founder;
    @SerializedName("qz_num")
    private String qzNum;

    public QuanziData(JSONObject json) {
        parse(json);
    }

    /**
     * A null object leaves every field at its default: id 0 and the strings null. Otherwise each
     * opt call fills a missing key with 0 or an empty string rather than throwing.
     */
    private void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("qz_id");
        name = json.optString("qz_name");
        shortName = json.optString("short_name");
        qzType = json.optString("qz_type");
        founder = json.optString("founder");
        qzNum = json.optString("qz_num");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getQzType() {
        return qzType;
    }

    public void setQzType(String qzType) {
        this.qzType = qzType;
    }

    public String getFounder() {
        return founder;
    }

    public void setFounder(String founder) {
        this.founder = founder;
    }

    public String getQzNum() {
        return qzNum;
    }

    public void setQzNum(String qzNum) {
        this.qzNum = qzNum;
    }

    /**
     * Gives null when the name was never set, as after a null JSON object.
     */
    @Override
    public String toString() {
        return getName();
    }

}
