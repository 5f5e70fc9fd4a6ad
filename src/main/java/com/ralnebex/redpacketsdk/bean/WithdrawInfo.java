/*
 * Carries a user's withdrawal state as a Parcelable that extends BankInfo: balances, monthly
 * limits, payment-password state, certification state and card-binding state. writeToParcel lets
 * the base class write its part first and then appends the fields declared here. The Parcel
 * constructor mirrors that, calling super(in) before it reads its own values in the same order.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提现接口回调参数组装类
 */
public class WithdrawInfo extends BankInfo implements Parcelable {
    //零钱余额
    public String balance;
    //可提现金额
    public String withdraw;
    //本月限额
    public String monthTotal;
    //本月可用额度
    public String monthRemain;
    //是否设置支付密码
    public boolean isPayPwd;
    //账户服务等状态提示
    public String CertificationMessage;
    //实名认证状态
    public int certificationStatus;
    //银行卡绑定状态
    public int isBindCard;

    //开通提现是否填写完整
    public boolean isCompleteCard;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints only the fields declared in this class, not the ones inherited from BankInfo.
     */
    @Override
    public String toString() {
        return "WithdrawInfo{" +
                "balance='" + balance + '\'' +
                ", withdraw='" + withdraw + '\'' +
                ", monthTotal='" + monthTotal + '\'' +
                ", monthRemain='" + monthRemain + '\'' +
                ", isPayPwd=" + isPayPwd +
                ", CertificationMessage='" + CertificationMessage + '\'' +
                ", certificationStatus=" + certificationStatus +
                ", isBindCard=" + isBindCard +
                ", isCompleteCard=" + isCompleteCard +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the base part first must match the super(in) call that comes first in the
        // constructor, or the subclass fields would be read from the bytes of the base class.
        super.writeToParcel(dest, flags);
        dest.writeString(this.balance);
        dest.writeString(this.withdraw);
        dest.writeString(this.monthTotal);
        dest.writeString(this.monthRemain);
        // Both booleans go in as one byte, 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte(this.isPayPwd ? (byte) 1 : (byte) 0);
        dest.writeString(this.CertificationMessage);
        dest.writeInt(this.certificationStatus);
        dest.writeInt(this.isBindCard);
        dest.writeByte(this.isCompleteCard ? (byte) 1 : (byte) 0);
    }

    public WithdrawInfo() {
    }

    protected WithdrawInfo(Parcel in) {
        // The base constructor must consume its own part of the parcel before this class reads
        // balance.
        super(in);
        this.balance = in.readString();
        this.withdraw = in.readString();
        this.monthTotal = in.readString();
        this.monthRemain = in.readString();
        this.isPayPwd = in.readByte() != 0;
        this.CertificationMessage = in.readString();
        this.certificationStatus = in.readInt();
        this.isBindCard = in.readInt();
        this.isCompleteCard = in.readByte() != 0;
    }

    /**
     * Builds instances through the Parcel constructor, so the base fields and the fields declared
     * here are both restored. newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<WithdrawInfo> CREATOR = new Parcelable.Creator<WithdrawInfo>() {
        @Override
        public WithdrawInfo createFromParcel(Parcel source) {
            return new WithdrawInfo(source);
        }

        @Override
        public WithdrawInfo[] newArray(int size) {
            return new WithdrawInfo[size];
        }
    };
}
