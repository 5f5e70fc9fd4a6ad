package com.galnovex.uap.sns.protocol.packet.IQ.entity;

public class FavoritedRosterItem {
	private String jid;

	private String name;

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public void setJid(String arg0) {
		this.jid = arg0;
	}

	public void setName(String arg0) {
		this.name = arg0;
	}

	public static String Subscription;
}
