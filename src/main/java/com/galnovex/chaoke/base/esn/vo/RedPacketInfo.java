/*
 * Carries one red-packet record between JSON and the app. Gson fills the fields from the
 * @SerializedName keys where they are given and from the field names otherwise, using its default
 * naming. Gson reads and writes the fields directly rather than through the accessors. Every
 * member is a plain field with a getter and setter, except that isEnterprise also has a boolean
 * view and payid has two accessor pairs. No method here checks values or links fields, so amounts,
 * counts and int flags hold whatever the JSON or a setter supplied.
 */
package com.galnovex.chaoke.base.esn.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field is a primitive, a String or a Date, so Java serialization can write an instance
 * without extra handling.
 */
public class RedPacketInfo implements Serializable{
    /**
     * amount, totalAmount and grabAmount are separate floats, and nothing here keeps them
     * consistent. A float cannot hold a value such as 0.1 exactly, so values should be rounded
     * before they are shown or compared.
     */
    private float amount;
    private String avatar; //发送人头像名称
    /**
     * checkTime and sendTime are Dates, so Gson must turn their JSON values into Date objects with
     * the date format it is configured for. A value in another format makes parsing fail with an
     * exception.
     */
    @SerializedName("check_time")
    private Date checkTime;
    /**
     * When a key is absent, Gson leaves the field at its Java default, which is 0 for numbers and
     * null for String and Date.
     */
    private int count;
    private long create_time;
    @SerializedName("grab_amount")
    private float grabAmount;
    /**
     * hasTake, mystate, state, style and type are plain ints that no code here interprets.
     * mystateText and typeText are separate strings and are not derived from them.
     */
    private int hasTake;
    private int id;
    @SerializedName("is_bind_yyax")
    private int isBindYYax;
    /**
     * isEnterprise can be read as a raw int through getIsEnterprise or as a boolean through
     * isEnterprise(). Both setters write this same field.
     */
    @SerializedName("is_enterprise")
    private int isEnterprise; // 1专属，0普通
    @SerializedName("is_reply")
    private int isReply;
    @SerializedName("is_share")
    private int isShare;
    @SerializedName("member_id")
    private int memberId;//发送人
    private String message;
    private int mystate;
    private String mystateText;
    private String name;//发送人名称
    private String organization;//组织回复
    /**
     * Two accessor pairs, getPayId/setPayId and getPayid/setPayid, read and write this same field,
     * so a value set through one spelling is returned by the other.
     */
    private int payid;// 支付Id
    private String payment;// 支付Id,微信或者支付宝
    private String paymentText;
    /**
     * payment_id is a separate field from payid, with its own JSON key, so setting one leaves the
     * other unchanged.
     */
    private int payment_id;
    private int type;
    @SerializedName("qz_id")
    private int qzId;//圈子id

    /**
     * receiveState is a String taken from receive_state and is independent of the int fields state
     * and mystate.
     */
    @SerializedName("receive_state")
    private String receiveState;//红包领取状态

    @SerializedName("send_time")
    private Date sendTime;
    private int state;
    private int style;
    private long time;
    @SerializedName("total_amount")
    private float totalAmount;
    private String typeText;

    public int getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(int payment_id) {
        this.payment_id = payment_id;
    }

    public int getPayId() {
        return payid;
    }

    public void setPayId(int payid) {
        this.payid = payid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQzId() {
        return qzId;
    }

    public void setQzId(int qzId) {
        this.qzId = qzId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMystate() {
        return mystate;
    }

    public void setMystate(int mystate) {
        this.mystate = mystate;
    }

    public String getMystateText() {
        return mystateText;
    }

    public void setMystateText(String mystateText) {
        this.mystateText = mystateText;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public Date getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    public int getIsShare() {
        return isShare;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public float getGrabAmount() {
        return grabAmount;
    }

    public void setGrabAmount(float grabAmount) {
        this.grabAmount = grabAmount;
    }

    public int getIsEnterprise() {
        return isEnterprise;
    }

    public void setIsEnterprise(int isEnterprise) {
        this.isEnterprise = isEnterprise;
    }

    public String getReceiveState() {
        return receiveState;
    }

    public void setReceiveState(String receiveState) {
        this.receiveState = receiveState;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPaymentText() {
        return paymentText;
    }

    public void setPaymentText(String paymentText) {
        this.paymentText = paymentText;
    }

    public int getPayid() {
        return payid;
    }

    public void setPayid(int payid) {
        this.payid = payid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHasTake() {
        return hasTake;
    }

    public void setHasTake(int hasTake) {
        this.hasTake = hasTake;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * Any positive value counts as enterprise, so 1 or 2 gives true, while 0 and negative values
     * give false.
     */
    public boolean isEnterprise() {
        return isEnterprise > 0;
    }

    /**
     * Only 1 or 0 is stored, so a raw value of 2 read from JSON becomes 1 after
     * setEnterprise(true).
     */
    public void setEnterprise(boolean enterprise) {
        isEnterprise = enterprise ? 1 : 0;
    }

    public int getIsBindYYax() {
        return isBindYYax;
    }

    public void setIsBindYYax(int isBindYYax) {
        this.isBindYYax = isBindYYax;
    }

}
