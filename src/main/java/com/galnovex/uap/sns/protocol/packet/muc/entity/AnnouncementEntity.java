package com.galnovex.uap.sns.protocol.packet.muc.entity;

public class AnnouncementEntity {
	private String content;

	private String creator;

	private long ts;

	public boolean getContent() {
		return false;
	}

	public long getTs() {
		return ts;
	}

	public boolean getCreator() {
		return false;
	}

	public void setContent(String arg0) {
		this.content = arg0;
	}

	public void setCreator(String arg0) {
		this.creator = arg0;
	}

	public void setTs(long arg0) {
		this.ts = arg0;
	}
}
