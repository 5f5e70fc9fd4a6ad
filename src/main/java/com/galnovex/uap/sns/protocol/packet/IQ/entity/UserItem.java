package com.galnovex.uap.sns.protocol.packet.IQ.entity;

public class UserItem {
	public String getJid() {
		return null;
	}

	public String getName() {
		return null;
	}

	public String getPhoto() {
		return null;
	}

	public String getEmail() {
		return null;
	}
}
