/*
 * Carries an error as a numeric code plus a text message, as a JumpPacket subtype with plain
 * accessors. Equality and hash come from code and message alone, without consulting the
 * superclass. So two instances with the same pair are equal whatever inherited state they hold.
 */
package com.galnovex.uap.sns.protocol.packet.error;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * 包错误报文
 */
public class StreamErrorPacket extends JumpPacket {

  private static final long serialVersionUID = -1996270972372301433L;

  private int code;

  private String message;

  public StreamErrorPacket() {
  }

  public StreamErrorPacket(int code, String message) {
    super();
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return this.code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMessage() {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public int hashCode() {
    // Standard 31-multiplier hash; a null message adds 0, which matches the null-safe comparison
    // in equals.
    int prime = 31;
    int result = 1;
    result = prime * result + this.code;
    result = prime * result + (this.message == null ? 0 : this.message.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    // Exact class match, so an instance of a subclass never equals a plain StreamErrorPacket.
    if (getClass() != obj.getClass()) return false;
    StreamErrorPacket other = (StreamErrorPacket) obj;
    if (this.code != other.code) return false;
    if (this.message == null) {
      if (other.message != null) return false;
    } else if (!this.message.equals(other.message)) return false;
    return true;
  }

  @Override
  public String toString() {
    return "StreamErrorPacket [code=" + this.code + ", message=" + this.message + "]";
  }

}
