package com.selrivo.youpu.vo;

/**
 * One payment method; payType 3 is the wallet, whose state is in data.
 */
public class PayType implements java.io.Serializable {
    private int payType;
    private String name;
    private WalletInfo data;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WalletInfo getData() {
        return data;
    }

    public void setData(WalletInfo data) {
        this.data = data;
    }
}
