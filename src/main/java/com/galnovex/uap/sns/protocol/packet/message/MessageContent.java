/*
 * Holds the body of a message: text content, an integer content-type code, an optional time in
 * milliseconds and a free-form extend string. It turns itself into JSON with fastjson. The
 * constructors can stamp the current time when asked to and no usable dateline is given.
 * AbstractMessagePacket reads it when built from a MessageContent. Three of the name constants
 * equal the property names of content, contentType and extend.
 */
package com.galnovex.uap.sns.protocol.packet.message;

import com.alibaba.fastjson.JSON;
import com.galnovex.uap.sns.protocol.packet.JumpEntity;

import java.util.Date;

public class MessageContent implements JumpEntity {

  private static final long serialVersionUID = -7545431282049338433L;

  public static final String CONTENT_TYPE_FIELD_NAME = "contentType";

  public static final String CONTENT_FIELD_NAME = "content";

  public static final String EXTEND_FIELD_NAME = "extend";

  public static final String EXTEND_FIELD_BADGE_NAME = "badge";

  /**
   * 消息实体内容
   */
  private String content;

  /**
   * 内容类型<br/>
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
   **/
  private int contentType;

  /**
   * 消息时间
   */
  private Long dateline;

  /**
   * 额外字段
   */
  private String extend;

  public MessageContent() {
    super();
  }

  /**
   * With only two arguments, dateline stays null, since autoDateline ends up false.
   */
  public MessageContent(String content, int contentType) {
    this(content, contentType, null);
  }

  public MessageContent(String content, int contentType, Long dateline) {
    this(content, contentType, dateline, false);
  }

  /**
   * With autoDateline true and no dateline passed, the time always comes from the clock at
   * construction.
   */
  public MessageContent(String content, int contentType, boolean autoDateline) {
    this(content, contentType, null, autoDateline);
  }

  public MessageContent(String content, int contentType, Long dateline, boolean autoDateline) {
    super();
    this.content = content;
    this.contentType = contentType;
    // A missing time is replaced only on explicit request. With autoDateline true, null, 0 or any
    // negative value becomes the current epoch milliseconds, so -5 is replaced. With it false,
    // even 0 or null is kept as given.
    if (autoDateline && (dateline == null || dateline.longValue() == 0 || dateline < 0L)) {
      this.dateline = new Date().getTime();
    } else {
      this.dateline = dateline;
    }
  }

  /**
   * Follows the same time rule as the four-argument constructor. Note the different parameter
   * order, with extend and dateline before contentType. This is the only constructor that sets
   * extend.
   */
  public MessageContent(String content, String extend, Long dateline, int contentType, boolean autoDateline) {
    super();
    this.content = content;
    this.extend = extend;
    this.contentType = contentType;
    if (autoDateline && (dateline == null || dateline.longValue() == 0 || dateline < 0L)) {
      this.dateline = new Date().getTime();
    } else {
      this.dateline = dateline;
    }
  }

  /**
   * fastjson serializes through the public getters, so the output's properties are content,
   * contentType, dateline and extend.
   */
  public String toJson() {
    return JSON.toJSONString(this);
  }

  public String getContent() {
    return this.content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public Long getDateline() {
    return this.dateline;
  }

  public void setDateline(Long dateline) {
    this.dateline = dateline;
  }

  public int getContentType() {
    return this.contentType;
  }

  public void setContentType(int contentType) {
    this.contentType = contentType;
  }

  public String getExtend() {
    return this.extend;
  }

  public void setExtend(String extend) {
    this.extend = extend;
  }

  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    // Hash and equals cover the same four fields; null counts as 0 in the hash and equals only
    // null in equals.
    result = prime * result + (this.content == null ? 0 : this.content.hashCode());
    result = prime * result + this.contentType;
    result = prime * result + (this.dateline == null ? 0 : this.dateline.hashCode());
    result = prime * result + (this.extend == null ? 0 : this.extend.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    MessageContent other = (MessageContent) obj;
    if (this.content == null) {
      if (other.content != null) return false;
    } else if (!this.content.equals(other.content)) return false;

    if (this.contentType != other.contentType) return false;

    if (this.dateline == null) {
      if (other.dateline != null) return false;
    } else if (!this.dateline.equals(other.dateline)) return false;

    if (this.extend == null) {
      if (other.extend != null) return false;
    } else if (!this.extend.equals(other.extend)) return false;

    return true;
  }

  @Override
  public String toString() {
    return "MessageContent [content=" + this.content + ", contentType=" + this.contentType + ", dateline="
        + this.dateline + ", extend=" + this.extend + "]";
  }

}
