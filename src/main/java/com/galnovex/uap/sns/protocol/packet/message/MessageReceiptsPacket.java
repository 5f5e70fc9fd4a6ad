/*
 * Acknowledges a message by its id, carrying a delivery state, the time the receipt was created
 * and a session version. The main constructor requires a non-null message id and stamps the
 * current time. The five-argument form then adds the session version. States are nullable Integer
 * codes: 0, 1 and 2 as constants, with null standing for client arrival.
 */
package com.galnovex.uap.sns.protocol.packet.message;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.Date;

/**
 * 消息回执报文
 */
public class MessageReceiptsPacket extends BasicJumpPacket {

  public static final Integer STATE_NOT_ARRIVAL = 0;

  public static final Integer STATE_ARRIVAL = 1;

  /**
   * Being null, this is the same value the no-argument constructor leaves in state, so a receipt
   * in this state returns null from getState.
   */
  public static final Integer STATE_CLIENT_ARRIVAL = null;

  public static final Integer STATE_READED = 2;

  private static final long serialVersionUID = 2485797353743604967L;

  /** 状态 */
  private Integer state;

  /** 回执事件的时间戳 */
  private long dateline;
  /**
   * 会话版本号
   */
  private long sessionVersion;

  public MessageReceiptsPacket() {
    super();
  }

  public MessageReceiptsPacket(String messageId, String from, String to, Integer state) {
    // The superclass constructor runs before the null check, so a null messageId still reaches it
    // before IllegalArgumentException is thrown.
    super(messageId, from, to, false);
    this.id = messageId;
    if (messageId == null) {
      throw new IllegalArgumentException("invalid receipts message id: can not be null.");
    } else {
      this.setState(state);
      // dateline is the receipt's own creation time in epoch milliseconds.
      this.setDateline(new Date().getTime());
    }
  }

  public MessageReceiptsPacket(String messageId, String from, String to, Integer state, long sessionVersion) {
    this(messageId, from, to, state);
    // sessionVersion stays 0 on the four-argument path; only this constructor sets it.
    this.setSessionVersion(sessionVersion);
  }

  public Integer getState() {
    return this.state;
  }

  public void setState(Integer state) {
    this.state = state;
  }

  public long getDateline() {
    return this.dateline;
  }

  public void setDateline(long dateline) {
    this.dateline = dateline;
  }

  public long getSessionVersion() {
    return this.sessionVersion;
  }

  public void setSessionVersion(long sessionVersion) {
    this.sessionVersion = sessionVersion;
  }

  @Override
  public int hashCode() {
    int prime = 31;
    int result = super.hashCode();
    result = prime * result + (this.state != null ? this.state.hashCode() : 0);
    // Both longs are folded as x ^ (x >>> 32); for dateline = 2^32 the result is 1.
    result = prime * result + (int) (this.dateline ^ this.dateline >>> 32);
    result = prime * result + (int) (this.sessionVersion ^ this.sessionVersion >>> 32);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      if (!super.equals(o)) {
        return false;
      } else {
        MessageReceiptsPacket that = (MessageReceiptsPacket) o;
        if (this.dateline != that.dateline) {
          return false;
        } else if (this.sessionVersion != that.sessionVersion) {
          return false;
        } else {
          return this.state != null ? this.state.equals(that.state) : that.state == null;
        }
      }
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return "MessageReceiptsPacket{" + "state=" + this.state + ", dateline=" + this.dateline + ", sessionVersion="
        + this.sessionVersion + '}';
  }
}
