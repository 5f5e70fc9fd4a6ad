package com.galnovex.uap.sns.protocol.packet.conference;

import java.util.Set;

public class NETMeetingCreatePacket {
	private String topic;

	private Set<String> invitees;

	public void setTopic(String arg0) {
		this.topic = arg0;
	}

	public void setInvitees(Set<String> arg0) {
		this.invitees = arg0;
	}

	public static String ConferenceType;

	public static String ConferenceMode;

	public static String ConferenceState;
}
