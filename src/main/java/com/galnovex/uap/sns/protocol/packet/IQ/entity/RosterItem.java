package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import java.util.List;

public class RosterItem {
	private String jid;

	private List<String> groups;

	private String name;

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public String getSubscription() {
		return null;
	}

	public String getAsk() {
		return null;
	}

	public List<String> getGroups() {
		return groups;
	}

	public String getRecv() {
		return null;
	}

	public void setJid(String arg0) {
		this.jid = arg0;
	}

	public void setGroups(List<String> arg0) {
		this.groups = arg0;
	}

	public void setName(String arg0) {
		this.name = arg0;
	}

	public static String Subscription;
}
