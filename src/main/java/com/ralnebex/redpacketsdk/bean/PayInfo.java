package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The wallet as the pay dialogs see it: balance, limits, payment methods, and the chosen card
 * with its owner (the BankInfo part).
 */
public class PayInfo extends BankInfo implements Parcelable {
    public double balance;
    public double remain;
    public double singleRemain;
    public double transferRemain;
    public boolean hasPwd;
    public boolean isBindCard;
    public ArrayList<PayTypeInfo> bankInfoList = new ArrayList<>();
    public ArrayList<String> payModeList = new ArrayList<>();
    public boolean isAliPaySupported;
    public boolean isAliPayAvailable;
    public String aliPayRemain = "0";
    public boolean isWxPaySupported;
    public boolean isWxPayAvailable;
    public String wxPayRemain = "0";
    public boolean isChangeSupported;
    public boolean isChangeAvailable;
    public boolean isShowNoPwdPrompt;
    public boolean isRecharge;
    public boolean isTransfer;
    public double maxJdAvailable;
    public int payType;
    public String redPacketId = "";

    public PayInfo() {
    }

    @SuppressWarnings("unchecked")
    protected PayInfo(Parcel in) {
        super(in);
        double[] doubles = in.createDoubleArray();
        balance = doubles[0];
        remain = doubles[1];
        singleRemain = doubles[2];
        transferRemain = doubles[3];
        maxJdAvailable = doubles[4];
        boolean[] flags = in.createBooleanArray();
        hasPwd = flags[0];
        isBindCard = flags[1];
        isAliPaySupported = flags[2];
        isAliPayAvailable = flags[3];
        isWxPaySupported = flags[4];
        isWxPayAvailable = flags[5];
        isChangeSupported = flags[6];
        isChangeAvailable = flags[7];
        isShowNoPwdPrompt = flags[8];
        isRecharge = flags[9];
        isTransfer = flags[10];
        bankInfoList = (ArrayList<PayTypeInfo>) in.readSerializable();
        payModeList = in.createStringArrayList();
        aliPayRemain = in.readString();
        wxPayRemain = in.readString();
        payType = in.readInt();
        redPacketId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDoubleArray(new double[]{balance, remain, singleRemain, transferRemain, maxJdAvailable});
        dest.writeBooleanArray(new boolean[]{hasPwd, isBindCard, isAliPaySupported, isAliPayAvailable,
                isWxPaySupported, isWxPayAvailable, isChangeSupported, isChangeAvailable, isShowNoPwdPrompt,
                isRecharge, isTransfer});
        dest.writeSerializable(bankInfoList);
        dest.writeStringList(payModeList);
        dest.writeString(aliPayRemain);
        dest.writeString(wxPayRemain);
        dest.writeInt(payType);
        dest.writeString(redPacketId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel source) {
            return new PayInfo(source);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };
}
