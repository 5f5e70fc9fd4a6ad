/*
 * Models a group-chat message, adding a read count and a set of member ids to the shared message
 * fields. getType is overridden to always answer groupchat, while setType writes a separate type
 * field of this class that defaults to groupchat. That field, not the inherited one, is what this
 * class's equals, hashCode and toString add. All constructors only forward to
 * AbstractMessagePacket.
 */
package com.galnovex.uap.sns.protocol.packet.message;

import java.util.Set;

/**
 * 群聊消息报文（type=groupchat）
 */
public class MUCMessagePacket extends AbstractMessagePacket {

  private static final long serialVersionUID = 4888708950168797429L;
  /**
   * 群聊消息已读统计
   */
  private int statRead;
  /**
   * 群成员列表
   */
  private Set<String> statMem;

  /**
   * Hides the superclass's private type; the inherited field keeps its own chat default and still
   * feeds the superclass's equals and hashCode.
   */
  private Type type = Type.groupchat;

  public MUCMessagePacket() {
    super();
  }

  public MUCMessagePacket(String to, ContentType contentType, String content) {
    super(to, contentType, content);
  }

  public MUCMessagePacket(String to, String content) {
    super(to, content);
  }

  public MUCMessagePacket(String from, String id, String to, ContentType contentType, String content) {
    super(from, to, id, contentType, content, true);
  }

  public MUCMessagePacket(String from, String id, String to, ContentType contentType, String content, boolean receipts) {
    super(from, to, id, contentType, content, receipts);
  }

  public MUCMessagePacket(String from, String id, String to, ContentType contentType, String content, boolean receipts, Long dateline) {
    super(from, id, to, contentType, content, receipts, dateline);
  }

  public MUCMessagePacket(String messageId, String from, String to, MessageContent messageContent) {
    super(messageId, from, to, true, messageContent);
  }

  @Override
  public Type getType() {
    // Returns the constant, not the field, so a value passed to setType never shows here.
    return Type.groupchat;
  }

  @Override
  public void setType(Type type) {
    this.type = type;
  }

  public int getStatRead() {
    return this.statRead;
  }

  public void setStatRead(int statRead) {
    this.statRead = statRead;
  }

  public Set<String> getStatMem() {
    return this.statMem;
  }

  /**
   * Stores the caller's set itself, not a copy, so later changes to that set show up in this
   * packet and in its hash.
   */
  public void setStatMem(Set<String> statMem) {
    this.statMem = statMem;
  }

  @Override
  public int hashCode() {
    int prime = 31;
    int result = super.hashCode();
    // Adds the local type field, statRead and statMem on top of the superclass hash; a null set
    // counts as 0.
    result = prime * result + (this.type != null ? this.type.hashCode() : 0);
    result = prime * result + this.statRead;
    result = prime * result + (this.statMem != null ? this.statMem.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || getClass() != obj.getClass()) {
      return false;
    } else if (!super.equals(obj)) {
      return false;
    } else {
      MUCMessagePacket that = (MUCMessagePacket) obj;
      if (this.statRead != that.statRead) {
        return false;
      } else if (this.type != that.type) {
        return false;
      } else {
        return this.statMem != null ? this.statMem.equals(that.statMem) : that.statMem == null;
      }
    }
  }

  @Override
  public String toString() {
    // Prints only the group-chat fields; content, ids and versions from the superclass are left
    // out.
    return "MUCMessagePacket{" + "type=" + this.type + ", statRead=" + this.statRead + ", statMem=" + this.statMem
        + '}';
  }
}
