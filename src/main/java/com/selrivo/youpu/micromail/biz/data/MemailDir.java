package com.selrivo.youpu.micromail.biz.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of the user's own mail folders (fields named as the server's JSON keys); handed between the
 * folder screens as a Parcelable.
 */
public class MemailDir implements Parcelable {

    public static final Creator<MemailDir> CREATOR = new Creator<MemailDir>() {
        @Override
        public MemailDir createFromParcel(Parcel in) {
            return new MemailDir(in.readInt(), in.readString());
        }

        @Override
        public MemailDir[] newArray(int size) {
            return new MemailDir[size];
        }
    };

    private int id;
    private String name;

    public MemailDir(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
