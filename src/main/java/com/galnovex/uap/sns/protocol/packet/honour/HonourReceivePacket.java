/*
 * Reports that a receiver obtained the honour identified by honourId from a sender, stamped with a
 * ts value and tagged with a message Type that defaults to chat. It holds only data: the
 * three-argument constructor fills the identifiers and leaves ts at 0, and setters fill the rest.
 * Equality and hash start from BasicJumpPacket's own equals and hashCode and then add all five
 * fields, so the two stay consistent.
 */
package com.galnovex.uap.sns.protocol.packet.honour;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;

public class HonourReceivePacket extends BasicJumpPacket {

  private static final long serialVersionUID = 3317376055254645665L;

  /** 抢到荣誉id */
  private String honourId;

  /** 发送者 用户id / groupid */
  private String sender;

  /** 接受者 用户id */
  private String receiver;

  /**
   * Stays 0 when either constructor is used; nothing in this class sets it from a clock.
   */
  private long ts;

  private AbstractMessagePacket.Type type = AbstractMessagePacket.Type.chat;

  public HonourReceivePacket(String honourId, String sender, String receiver) {
    this.honourId = honourId;
    this.sender = sender;
    this.receiver = receiver;
  }

  public HonourReceivePacket() {
  }

  public String getHonourId() {
    return this.honourId;
  }

  public void setHonourId(String honourId) {
    this.honourId = honourId;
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
    int result = super.hashCode();
    result = prime * result + (this.honourId != null ? this.honourId.hashCode() : 0);
    result = prime * result + (this.sender != null ? this.sender.hashCode() : 0);
    result = prime * result + (this.receiver != null ? this.receiver.hashCode() : 0);
    // Folds the 64-bit ts into an int by xoring its high half into the low half: for ts = 2^32 + 5
    // the shift gives 1, the xor gives 2^32 + 4, and the cast keeps 4.
    result = prime * result + (int) (this.ts ^ this.ts >>> 32);
    result = prime * result + (this.type != null ? this.type.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // The getClass comparison means a subclass instance never equals a HonourReceivePacket, even
    // with the same field values.
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;
    HonourReceivePacket that = (HonourReceivePacket) obj;
    if (this.ts != that.ts) return false;
    if (!(this.honourId != null ? this.honourId.equals(that.honourId) : that.honourId == null)) return false;
    if (!(this.sender != null ? this.sender.equals(that.sender) : that.sender == null)) return false;
    if (!(this.receiver != null ? this.receiver.equals(that.receiver) : that.receiver == null)) return false;
    // Enum constants are singletons, so reference comparison is enough here and also covers null.
    return this.type == that.type;
  }

  @Override
  public String toString() {
    return "HonourReceivePacket [honourId=" + this.honourId + ", sender=" + this.sender + ", receiver=" + this.receiver
        + ", ts=" + this.ts + ", type=" + this.type + "]";
  }

}
