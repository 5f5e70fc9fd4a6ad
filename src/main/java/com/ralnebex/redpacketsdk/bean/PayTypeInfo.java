package com.ralnebex.redpacketsdk.bean;

import java.io.Serializable;

/**
 * A bound card offered as a payment method, with its limit for one day.
 */
public class PayTypeInfo implements Serializable {
    public String bankCardId = "";
    public String bankName = "";
    public String cardSuffix = "";
    public String phoneNo = "";
    public String singleDayLimit = "0";
    public String color = "";
    public String singleLimit = "0";
    public int payType;
    public boolean jdAvailable;
}
