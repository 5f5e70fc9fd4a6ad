package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * A group member to pick as the receiver of an exclusive packet; sorts by letter, "$" (anyone)
 * first and "#" last.
 */
public class RPUserBean implements Parcelable, Comparator<RPUserBean> {
    public String userId = "";
    public String userNickname = "";
    public String userAvatar = "";
    public String sortLetters = "";

    public RPUserBean() {
    }

    protected RPUserBean(Parcel in) {
        userId = in.readString();
        userNickname = in.readString();
        userAvatar = in.readString();
        sortLetters = in.readString();
    }

    @Override
    public int compare(RPUserBean a, RPUserBean b) {
        if (a.sortLetters.equals(b.sortLetters)) {
            return 0;
        }
        if (a.sortLetters.equals("$") || b.sortLetters.equals("#")) {
            return -1;
        }
        if (b.sortLetters.equals("$") || a.sortLetters.equals("#")) {
            return 1;
        }
        return a.sortLetters.compareTo(b.sortLetters);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userNickname);
        dest.writeString(userAvatar);
        dest.writeString(sortLetters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RPUserBean> CREATOR = new Parcelable.Creator<RPUserBean>() {
        @Override
        public RPUserBean createFromParcel(Parcel source) {
            return new RPUserBean(source);
        }

        @Override
        public RPUserBean[] newArray(int size) {
            return new RPUserBean[size];
        }
    };
}
