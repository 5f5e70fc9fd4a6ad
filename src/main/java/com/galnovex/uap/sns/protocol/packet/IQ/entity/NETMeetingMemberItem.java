package com.galnovex.uap.sns.protocol.packet.IQ.entity;

public class NETMeetingMemberItem {
	public String getJid() {
		return null;
	}

	public String getSoundChannelId() {
		return null;
	}

	public String getRole() {
		return null;
	}

	public String getName() {
		return null;
	}

	public String getMemberState() {
		return null;
	}

	public String getParticipansState() {
		return null;
	}

	public static String Role;

	public static String MemberState;
}
