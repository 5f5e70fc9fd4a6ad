package com.selrivo.youpu.vo;

/**
 * A red packet just prepared: its id and the payment order id.
 */
public class SimpleRedPacketInfo implements java.io.Serializable {
    private String id;
    private String payment_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }
}
