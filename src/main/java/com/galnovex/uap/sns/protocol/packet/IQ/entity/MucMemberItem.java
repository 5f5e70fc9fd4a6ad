package com.galnovex.uap.sns.protocol.packet.IQ.entity;

public class MucMemberItem {
	public String getPhoto() {
		return null;
	}

	public String getJid() {
		return null;
	}

	public String getName() {
		return null;
	}

	public String getAffiliation() {
		return null;
	}

	public String getJoinDate() {
		return null;
	}

	public String getAssignAdminTime() {
		return null;
	}

	public static String Affiliation;
}
