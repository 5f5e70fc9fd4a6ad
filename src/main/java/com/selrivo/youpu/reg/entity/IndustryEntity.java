package com.selrivo.youpu.reg.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An industry of the company form: key is what the server stores, value the name shown.
 */
public class IndustryEntity implements Parcelable {
    private String key;
    private String value;

    public IndustryEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    protected IndustryEntity(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<IndustryEntity> CREATOR = new Creator<IndustryEntity>() {
        @Override
        public IndustryEntity createFromParcel(Parcel in) {
            return new IndustryEntity(in);
        }

        @Override
        public IndustryEntity[] newArray(int size) {
            return new IndustryEntity[size];
        }
    };
}
