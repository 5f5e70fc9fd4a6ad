/*
 * Reports that a receiver grabbed the lucky-money item luckyMoneyId sent by sender, with a ts
 * value and a message Type that defaults to chat. It mirrors HonourReceivePacket field for field,
 * differing only in the identifier's name. State is plain data filled by the three-argument
 * constructor plus setters, and equals and hashCode extend BasicJumpPacket's versions over every
 * field.
 */
package com.galnovex.uap.sns.protocol.packet.luckymoney;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;

public class LuckyMoneyReceivePacket extends BasicJumpPacket {

  private static final long serialVersionUID = 3317376055254645665L;

  /** 抢到红包id */
  private String luckyMoneyId;

  /** 发送者 用户id */
  private String sender;

  /** 接受者 用户id/groupid */
  private String receiver;

  private long ts;

  /**
   * Starts as chat for every instance; only setType changes it, and a null stored here hashes to 0
   * and equals only another null.
   */
  private AbstractMessagePacket.Type type = AbstractMessagePacket.Type.chat;

  public LuckyMoneyReceivePacket(String luckyMoneyId, String sender, String receiver) {
    this.luckyMoneyId = luckyMoneyId;
    this.sender = sender;
    this.receiver = receiver;
  }

  public LuckyMoneyReceivePacket() {
  }

  public String getLuckyMoneyId() {
    return this.luckyMoneyId;
  }

  public void setLuckyMoneyId(String luckyMoneyId) {
    this.luckyMoneyId = luckyMoneyId;
  }

  public String getSender() {
    return this.sender;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public String getReceiver() {
    return this.receiver;
  }

  public void setReceiver(String receiver) {
    this.receiver = receiver;
  }

  public AbstractMessagePacket.Type getType() {
    return this.type;
  }

  public void setType(AbstractMessagePacket.Type type) {
    this.type = type;
  }

  public long getTs() {
    return this.ts;
  }

  public void setTs(long ts) {
    this.ts = ts;
  }

  @Override
  public int hashCode() {
    int prime = 31;
    // Starts from BasicJumpPacket's hash so the inherited fields take part, then mixes in each
    // field with multiplier 31, with null strings counting as 0.
    int result = super.hashCode();
    result = prime * result + (this.luckyMoneyId != null ? this.luckyMoneyId.hashCode() : 0);
    result = prime * result + (this.sender != null ? this.sender.hashCode() : 0);
    result = prime * result + (this.receiver != null ? this.receiver.hashCode() : 0);
    // Here >>> binds tighter than ^, so ts is folded as ts ^ (ts >>> 32) before the int cast; for
    // ts = 7 the high half is 0 and the result is 7.
    result = prime * result + (int) (this.ts ^ this.ts >>> 32);
    result = prime * result + (this.type != null ? this.type.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    // The inherited fields are checked first, and the cheap primitive ts comparison runs before
    // the string comparisons.
    if (!super.equals(obj)) return false;
    LuckyMoneyReceivePacket that = (LuckyMoneyReceivePacket) obj;
    if (this.ts != that.ts) return false;
    if (!(this.luckyMoneyId != null ? this.luckyMoneyId.equals(that.luckyMoneyId) : that.luckyMoneyId == null)) return false;
    if (!(this.sender != null ? this.sender.equals(that.sender) : that.sender == null)) return false;
    if (!(this.receiver != null ? this.receiver.equals(that.receiver) : that.receiver == null)) return false;
    return this.type == that.type;
  }

  @Override
  public String toString() {
    return "LuckyMoneyReceivePacket [luckyMoneyId=" + this.luckyMoneyId + ", sender=" + this.sender + ", receiver="
        + this.receiver + ", ts=" + this.ts + ", type=" + this.type + "]";
  }
}
