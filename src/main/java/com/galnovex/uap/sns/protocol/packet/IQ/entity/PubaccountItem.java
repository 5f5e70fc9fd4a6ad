package com.galnovex.uap.sns.protocol.packet.IQ.entity;

public class PubaccountItem {
	public String getName() {
		return null;
	}

	public String getPhoto() {
		return null;
	}

	public String getJid() {
		return null;
	}

	public String getType() {
		return null;
	}

	public String getTag() {
		return null;
	}

	public String getGroup() {
		return null;
	}
}
