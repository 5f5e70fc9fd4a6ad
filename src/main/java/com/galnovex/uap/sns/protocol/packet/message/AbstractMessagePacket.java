/*
 * Serves as the base for chat messages, adding on top of BasicJumpPacket: message kind,
 * content-type code, text content, receipt flag, client send time, space and type ids, and packet
 * and session version numbers. It implements VersionPacket through the two version fields. A
 * ladder of constructors funnels every shorter form into the seven-argument one, filling in TEXT,
 * a null sender or id, receipts true and a null dateline as defaults. The nested ContentType enum
 * maps the integer codes held in contentType back to constants.
 */
package com.galnovex.uap.sns.protocol.packet.message;

import com.galnovex.uap.sns.protocol.jump.version.VersionPacket;
import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 聊天消息报文
 */
public abstract class AbstractMessagePacket extends BasicJumpPacket implements VersionPacket {

  public static final String SESSION_VERISON = "sessionVersion";
  private static final long serialVersionUID = 6015333466285676998L;

  protected long packetVersion;
  protected long sessionVersion;

  private String spaceId;

  private String typeId;

  /**
   * 消息类型
   */
  private Type type = Type.chat;

  /**
   * Held as the raw int code rather than the enum, so setContentType can store codes that no
   * ContentType has; ContentType.valueOf turns those into UNKNOWN.
   */
  protected int contentType = ContentType.TEXT.value;

  /**
   * 是否需要回执
   */
  protected boolean receipts = true;

  /**
   * 消息文本
   */
  protected String content;

  /**
   * 客户端发送消息的时间(单位:毫秒)
   */
  protected Long dateline;

  public AbstractMessagePacket() {
    super();
  }

  public AbstractMessagePacket(String id, String from, String to, ContentType contentType, String content,
      boolean receipts, Long dateline) {
    super(id, from, to, true);
    // A non-null id is written into the inherited field; a null one leaves in place whatever the
    // superclass constructor stored there.
    this.id = id == null ? super.id : id;
    this.content = content;
    // contentType must not be null: reading .value from a null enum throws NullPointerException,
    // so every constructor path needs a real ContentType.
    this.contentType = contentType.value;
    this.receipts = receipts;
    this.dateline = dateline;
  }

  /**
   * Shortest form: (to, content) passes down the chain below and ends as id null, from null, TEXT,
   * receipts true, dateline null.
   */
  public AbstractMessagePacket(String to, String content) {
    this(to, ContentType.TEXT, content);
  }

  public AbstractMessagePacket(String to, ContentType contentType, String content) {
    this(null, to, contentType, content);
  }

  public AbstractMessagePacket(String from, String to, ContentType contentType, String content) {
    this(from, to, contentType, content, true);
  }

  public AbstractMessagePacket(String from, String to, ContentType contentType, String content, boolean receipts) {
    this(from, to, null, contentType, content, receipts);
  }

  /**
   * Parameter order here is from, to, id, while the seven-argument constructor takes id, from, to;
   * this one reorders them and fixes dateline to null.
   */
  public AbstractMessagePacket(String from, String to, String id, ContentType contentType, String content,
      boolean receipts) {
    this(id, from, to, contentType, content, receipts, null);
  }

  /**
   * Unpacks a MessageContent, which must not be null. Its int code goes through
   * ContentType.valueOf, so an unrecognised code such as 3 becomes UNKNOWN and is stored as 0. The
   * delivered flag becomes receipts, and the content's extend value is not carried over.
   */
  public AbstractMessagePacket(String id, String from, String to, boolean delivered, MessageContent messageContent) {
    this(id, from, to, ContentType.valueOf(messageContent.getContentType()), messageContent.getContent(), delivered,
        messageContent.getDateline());
  }

  public String getContent() {
    return this.content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  @Override
  public boolean isReceipts() {
    return this.receipts;
  }

  @Override
  public void setReceipts(boolean receipts) {
    this.receipts = receipts;
  }

  public int getContentType() {
    return this.contentType;
  }

  public void setContentType(int contentType) {
    this.contentType = contentType;
  }

  public Long getDateline() {
    return this.dateline;
  }

  public void setDateline(Long dateline) {
    this.dateline = dateline;
  }

  public Type getType() {
    return this.type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  @Override
  public long getPacketVersion() {
    return this.packetVersion;
  }

  @Override
  public void setPacketVersion(long packetVersion) {
    this.packetVersion = packetVersion;
  }

  @Override
  public long getSessionVersion() {
    return this.sessionVersion;
  }

  @Override
  public void setSessionVersion(long sessionVersion) {
    this.sessionVersion = sessionVersion;
  }

  public String getSpaceId() {
    return this.spaceId;
  }

  public void setSpaceId(String spaceId) {
    this.spaceId = spaceId;
  }

  public String getTypeId() {
    return this.typeId;
  }

  public void setTypeId(String typeId) {
    this.typeId = typeId;
  }

  @Override
  public int hashCode() {
    int prime = 31;
    // Combines BasicJumpPacket's hash with the same fields equals compares; typeId takes part in
    // neither.
    int result = super.hashCode();
    result = prime * result + (this.type != null ? this.type.hashCode() : 0);
    result = prime * result + this.contentType;
    result = prime * result + (this.content != null ? this.content.hashCode() : 0);
    result = prime * result + (this.dateline != null ? this.dateline.hashCode() : 0);
    result = prime * result + (this.receipts ? 1 : 0);
    result = prime * result + (int) (this.packetVersion ^ this.packetVersion >>> 32);
    result = prime * result + (int) (this.sessionVersion ^ this.sessionVersion >>> 32);
    result = prime * result + (this.spaceId != null ? this.spaceId.hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // Uses an exact class match below, so two different subclasses are never equal even with
    // identical fields.
    if (this == obj) {
      return true;
    } else if (obj == null || getClass() != obj.getClass()) {
      return false;
    } else if (!super.equals(obj)) {
      return false;
    } else {
      AbstractMessagePacket that = (AbstractMessagePacket) obj;
      // Primitive fields are compared first, then type by reference, then the nullable content,
      // dateline and spaceId, where two nulls count as equal.
      if (this.contentType != that.contentType) {
        return false;
      } else if (this.receipts != that.receipts) {
        return false;
      } else if (this.packetVersion != that.packetVersion) {
        return false;
      } else if (this.sessionVersion != that.sessionVersion) {
        return false;
      } else if (this.type != that.type) {
        return false;
      } else if (this.content != null ? this.content.equals(that.content) : that.content == null) {
        if (this.dateline != null ? this.dateline.equals(that.dateline) : that.dateline == null) {
          return this.spaceId != null ? this.spaceId.equals(that.spaceId) : that.spaceId == null;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
  }

  @Override
  public String toString() {
    // Only this class's own fields are printed; inherited fields such as id do not appear.
    return "AbstractMessagePacket [type=" + this.type + ", contentType=" + this.contentType + ", content="
        + this.content + ", dateline=" + this.dateline + ", receipts=" + this.receipts + ", packetVersion="
        + this.packetVersion + ", sessionVersion=" + this.sessionVersion + ", spaceId=" + this.spaceId + "]";
  }

  public enum Type {
    // 单聊
    chat,
    // 群聊
    groupchat,
    // 公共号
    pubaccount;
  }

  /**
   * 消息实体内容 内容类型<br/>
   * 0:未知类型<br/>
   * 2:文本类型<br/>
   * 4:文件类型<br/>
   * 8:图片类型<br/>
   * 16:单图文类型<br/>
   * 32:多图文类型<br/>
   * 64:语音类型<br/>
   * 128:位置类型<br/>
   * 256:名片类型<br/>
   * 512:自定义类型<br/>
   * 1024:白板类型<br/>
   * 2048:网络会议类<br/>
   * 9:红包 <br/>
   * 10:短视频 <br/>
   * 11: 投票 <br/>
   * 12: 通知<br/>
   * 13: 消息撤回<br/>
   * 14: 商品<br/>
   * 15: 合并转发<br/>
   */
  public enum ContentType {
    /**
     * Codes are not ordinal positions: the powers of two run up to 2048 and then 9 through 15
     * follow, so lookups go through value, not ordinal().
     */
    UNKNOWN(0),
    TEXT(2),
    FILE(4),
    IMAGE(8),
    SINGLE_MIXED(16),
    BATCH_MIXED(32),
    AUDIO(64),
    LOCATION(128),
    SHARE(256),
    CUSTOM(512),
    WHITEBOARD(1024),
    NETCONFERENCE(2048),
    LUCKY_MONEY(9),
    MICROVIDEO(10),
    VOTE(11),
    NOTICE(12),
    MESSSAGE_REVOKED(13),
    SHOP_ITEM(14),
    COMBINED(15);

    private int value;

    private ContentType() {
    }

    private ContentType(int value) {
      this.value = value;
    }

    public int value() {
      return this.value;
    }

    /**
     * Scans all constants in a loop, comparing codes. For 9 it returns LUCKY_MONEY, and for any
     * code with no constant, such as 3 or -1, it returns UNKNOWN instead of throwing. This int
     * overload sits beside the built-in valueOf(String), which looks up by constant name.
     */
    public static ContentType valueOf(int value) {
      ContentType[] types = values();
      int length = types.length;

      for (int index = 0; index < length; index++) {
        ContentType type = types[index];

        if (value == type.value) {
          return type;
        }
      }

      return UNKNOWN;
    }
  }
}
