/*
 * Holds the data for one red packet as public mutable fields and moves it between Android
 * components as a Parcelable. writeToParcel writes the fields in one fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR links the two by calling the Parcel
 * constructor. Most String fields start as an empty string and most numeric and boolean fields
 * start at zero or false, but any of them can come back null after a round trip if null was
 * written.
 */
package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包信息类
 */
public class RedPacketInfo implements Parcelable {
    public String senderId = "";
    public String receiverId = "";
    public String senderNickname = "";
    public String receiverNickname = "";
    public String senderAvatarUrl = "";
    public String receiverAvatarUrl = "";
    public String currentUserId = "";
    public String currentAvatarUrl = "";
    public String currentNickname = "";
    /**
     * This is the only String field with no initializer, so it stays null until it is assigned;
     * writeString and readString carry that null through a parcel round trip.
     */
    public String redPacketAmount;
    //感谢语描述
    public String redPacketGreeting = "";
    //支付密码
    public String payPwd = "";
    //红包id
    public String redPacketId = "";
    //红包发出的时间
    public String date = "";
    //红包金额
    public String totalMoney = "";
    //服务商名字
    public String merchantName = "";
    //红包总个数
    public int totalCount;
    //已领取个数
    public int takenCount;
    public int status;
    //交易id
    public String tradeNo = "";
    public String messageDirect = "";
    public int itemType;
    //群聊id
    public String groupId = "";
    /**
     * 会话类型
     */
    public int chatType;
    /**
     * 红包类型
     */
    public String redPacketType = "";
    /**
     * 群聊成员总人数
     */
    public int groupMemberCount;
    public boolean isBest = false;
    public String myAmount = "";
    public String timeLength = "";
    public String takenMoney = "";
    public int bestCount = 0;
    /**
     * 定向红包参数
     */
    public String specialUserId = "";
    public String specialNickname = "";
    public String specialAvatarUrl = "";

    public String bannerURL1st = "";
    public String bannerURL2nd = "";
    public String bannerURL3rd = "";
    public String landingPage = "";
    public String logoURL = "";
    public String ownerName = "";
    /**
     * Defaults to white as a hex color string. Instances rebuilt from a parcel take whatever value
     * was written instead, which may be null.
     */
    public String adBgColor = "#FFFFFF";
    public String transferTime = "";


    public String shareMsg = "";
    public String shareUrl = "";
    public String campaignCode = "";

    public boolean isPlaySound;


    /**
     * Returns 0 because only strings, ints and bytes are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Lists every field in declaration order. Strings are quoted, and null strings print as null
     * without quotes.
     */
    @Override
    public String toString() {
        return "RedPacketInfo{" +
                "senderId='" + senderId + '\'' +
                ", receiverId='" + receiverId + '\'' +
                ", senderNickname='" + senderNickname + '\'' +
                ", receiverNickname='" + receiverNickname + '\'' +
                ", senderAvatarUrl='" + senderAvatarUrl + '\'' +
                ", receiverAvatarUrl='" + receiverAvatarUrl + '\'' +
                ", currentUserId='" + currentUserId + '\'' +
                ", currentAvatarUrl='" + currentAvatarUrl + '\'' +
                ", currentNickname='" + currentNickname + '\'' +
                ", redPacketAmount='" + redPacketAmount + '\'' +
                ", redPacketGreeting='" + redPacketGreeting + '\'' +
                ", payPwd='" + payPwd + '\'' +
                ", redPacketId='" + redPacketId + '\'' +
                ", date='" + date + '\'' +
                ", totalMoney='" + totalMoney + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", totalCount=" + totalCount +
                ", takenCount=" + takenCount +
                ", status=" + status +
                ", tradeNo='" + tradeNo + '\'' +
                ", messageDirect='" + messageDirect + '\'' +
                ", itemType=" + itemType +
                ", groupId='" + groupId + '\'' +
                ", chatType=" + chatType +
                ", redPacketType='" + redPacketType + '\'' +
                ", groupMemberCount=" + groupMemberCount +
                ", isBest=" + isBest +
                ", myAmount='" + myAmount + '\'' +
                ", timeLength='" + timeLength + '\'' +
                ", takenMoney='" + takenMoney + '\'' +
                ", bestCount=" + bestCount +
                ", specialUserId='" + specialUserId + '\'' +
                ", specialNickname='" + specialNickname + '\'' +
                ", specialAvatarUrl='" + specialAvatarUrl + '\'' +
                ", bannerURL1st='" + bannerURL1st + '\'' +
                ", bannerURL2nd='" + bannerURL2nd + '\'' +
                ", bannerURL3rd='" + bannerURL3rd + '\'' +
                ", landingPage='" + landingPage + '\'' +
                ", logoURL='" + logoURL + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", adBgColor='" + adBgColor + '\'' +
                ", transferTime='" + transferTime + '\'' +
                ", shareMsg='" + shareMsg + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", campaignCode='" + campaignCode + '\'' +
                ", isPlaySound=" + isPlaySound +
                '}';
    }

    /**
     * The order of these writes is the parcel layout, and it must match the reads in the Parcel
     * constructor one for one. When a field is added or moved, change both methods at the same
     * position, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.senderId);
        dest.writeString(this.receiverId);
        dest.writeString(this.senderNickname);
        dest.writeString(this.receiverNickname);
        dest.writeString(this.senderAvatarUrl);
        dest.writeString(this.receiverAvatarUrl);
        dest.writeString(this.currentUserId);
        dest.writeString(this.currentAvatarUrl);
        dest.writeString(this.currentNickname);
        dest.writeString(this.redPacketAmount);
        dest.writeString(this.redPacketGreeting);
        dest.writeString(this.payPwd);
        dest.writeString(this.redPacketId);
        dest.writeString(this.date);
        dest.writeString(this.totalMoney);
        dest.writeString(this.merchantName);
        // The counts, status, itemType, chatType, groupMemberCount and bestCount go in as 4-byte
        // ints, at the same positions where the constructor calls readInt.
        dest.writeInt(this.totalCount);
        dest.writeInt(this.takenCount);
        dest.writeInt(this.status);
        dest.writeString(this.tradeNo);
        dest.writeString(this.messageDirect);
        dest.writeInt(this.itemType);
        dest.writeString(this.groupId);
        dest.writeInt(this.chatType);
        dest.writeString(this.redPacketType);
        dest.writeInt(this.groupMemberCount);
        // The boolean is stored as one byte, 1 for true and 0 for false. It sits between
        // groupMemberCount and myAmount in the layout.
        dest.writeByte(this.isBest ? (byte) 1 : (byte) 0);
        dest.writeString(this.myAmount);
        dest.writeString(this.timeLength);
        dest.writeString(this.takenMoney);
        dest.writeInt(this.bestCount);
        dest.writeString(this.specialUserId);
        dest.writeString(this.specialNickname);
        dest.writeString(this.specialAvatarUrl);
        dest.writeString(this.bannerURL1st);
        dest.writeString(this.bannerURL2nd);
        dest.writeString(this.bannerURL3rd);
        dest.writeString(this.landingPage);
        dest.writeString(this.logoURL);
        dest.writeString(this.ownerName);
        dest.writeString(this.adBgColor);
        dest.writeString(this.transferTime);
        dest.writeString(this.shareMsg);
        dest.writeString(this.shareUrl);
        dest.writeString(this.campaignCode);
        // The last value written, so the constructor must read it last.
        dest.writeByte(this.isPlaySound ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its declared default, for example adBgColor as white and the counts at
     * 0.
     */
    public RedPacketInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. If a read is out of step, for
     * example readInt where a string was written, the wrong data lands in this field and in every
     * field after it. A string that was written as null replaces the empty-string default with
     * null.
     */
    protected RedPacketInfo(Parcel in) {
        this.senderId = in.readString();
        this.receiverId = in.readString();
        this.senderNickname = in.readString();
        this.receiverNickname = in.readString();
        this.senderAvatarUrl = in.readString();
        this.receiverAvatarUrl = in.readString();
        this.currentUserId = in.readString();
        this.currentAvatarUrl = in.readString();
        this.currentNickname = in.readString();
        this.redPacketAmount = in.readString();
        this.redPacketGreeting = in.readString();
        this.payPwd = in.readString();
        this.redPacketId = in.readString();
        this.date = in.readString();
        this.totalMoney = in.readString();
        this.merchantName = in.readString();
        this.totalCount = in.readInt();
        this.takenCount = in.readInt();
        this.status = in.readInt();
        this.tradeNo = in.readString();
        this.messageDirect = in.readString();
        this.itemType = in.readInt();
        this.groupId = in.readString();
        this.chatType = in.readInt();
        this.redPacketType = in.readString();
        this.groupMemberCount = in.readInt();
        // Any non-zero byte counts as true, so the value written above always comes back as it
        // was.
        this.isBest = in.readByte() != 0;
        this.myAmount = in.readString();
        this.timeLength = in.readString();
        this.takenMoney = in.readString();
        this.bestCount = in.readInt();
        this.specialUserId = in.readString();
        this.specialNickname = in.readString();
        this.specialAvatarUrl = in.readString();
        this.bannerURL1st = in.readString();
        this.bannerURL2nd = in.readString();
        this.bannerURL3rd = in.readString();
        this.landingPage = in.readString();
        this.logoURL = in.readString();
        this.ownerName = in.readString();
        this.adBgColor = in.readString();
        this.transferTime = in.readString();
        this.shareMsg = in.readString();
        this.shareUrl = in.readString();
        this.campaignCode = in.readString();
        this.isPlaySound = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name when it unparcels the class. createFromParcel
     * delegates to the protected constructor, and newArray returns an array of the given size
     * whose slots are all null.
     */
    public static final Parcelable.Creator<RedPacketInfo> CREATOR = new Parcelable.Creator<RedPacketInfo>() {
        @Override
        public RedPacketInfo createFromParcel(Parcel source) {
            return new RedPacketInfo(source);
        }

        @Override
        public RedPacketInfo[] newArray(int size) {
            return new RedPacketInfo[size];
        }
    };
}
