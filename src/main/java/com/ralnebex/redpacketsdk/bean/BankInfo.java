package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bank card with its owner, and the bank, province, city and branch entries of the pickers.
 */
public class BankInfo implements Parcelable {
    public String bankCardId = "";
    public String cardNo = "";
    public String cardSuffix = "";
    public String bankName = "";
    public String bankNo = "";
    public int cardNoLength;
    public String color = "";
    public String quotaSingleDay = "";
    public String quotaSingleItem = "";
    public String realName = "";
    public String IDNo = "";
    public String phoneNo = "";
    public String billRef = "";
    public String smsCode = "";
    public String payPassword = "";
    public String province = "";
    public String provinceNo = "";
    public String city = "";
    public String cityNo = "";
    public String branchName = "";
    public String branchCode = "";

    public BankInfo() {
    }

    protected BankInfo(Parcel in) {
        bankCardId = in.readString();
        cardNo = in.readString();
        cardSuffix = in.readString();
        bankName = in.readString();
        bankNo = in.readString();
        cardNoLength = in.readInt();
        color = in.readString();
        quotaSingleDay = in.readString();
        quotaSingleItem = in.readString();
        realName = in.readString();
        IDNo = in.readString();
        phoneNo = in.readString();
        billRef = in.readString();
        smsCode = in.readString();
        payPassword = in.readString();
        province = in.readString();
        provinceNo = in.readString();
        city = in.readString();
        cityNo = in.readString();
        branchName = in.readString();
        branchCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankCardId);
        dest.writeString(cardNo);
        dest.writeString(cardSuffix);
        dest.writeString(bankName);
        dest.writeString(bankNo);
        dest.writeInt(cardNoLength);
        dest.writeString(color);
        dest.writeString(quotaSingleDay);
        dest.writeString(quotaSingleItem);
        dest.writeString(realName);
        dest.writeString(IDNo);
        dest.writeString(phoneNo);
        dest.writeString(billRef);
        dest.writeString(smsCode);
        dest.writeString(payPassword);
        dest.writeString(province);
        dest.writeString(provinceNo);
        dest.writeString(city);
        dest.writeString(cityNo);
        dest.writeString(branchName);
        dest.writeString(branchCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BankInfo> CREATOR = new Parcelable.Creator<BankInfo>() {
        @Override
        public BankInfo createFromParcel(Parcel source) {
            return new BankInfo(source);
        }

        @Override
        public BankInfo[] newArray(int size) {
            return new BankInfo[size];
        }
    };
}
