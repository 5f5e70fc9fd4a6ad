package com.selrivo.youpu.vo;

/**
 * A wallet's state, or one wallet bill (type 1 out, 2 in; fees in cents).
 */
public class WalletInfo implements java.io.Serializable {
    private long id;
    private String body;
    private long created;
    private int type;
    private int totalFee;
    private int remain;
    private boolean hasBind;
    private int payWordStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public boolean has_Bind() {
        return hasBind;
    }

    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public int payWordStatus() {
        return payWordStatus;
    }

    public void setPayWordStatus(int payWordStatus) {
        this.payWordStatus = payWordStatus;
    }
}
