package com.galnovex.uap.sns.protocol.packet.muc.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * The announcement of a chat group.
 */
public class AnnouncementEntity implements JumpEntity {
	private static final long serialVersionUID = 1L;

	private String content;
	private String creator;
	private long ts;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
