package com.galnovex.uap.sns.protocol.packet.conference;

import java.util.Set;

/**
 * Creates a net meeting.
 */
public class NETMeetingCreatePacket extends AbstractNETMeetingPacket {
	private static final long serialVersionUID = 1L;

	private String topic;
	private Set<String> invitees;
	private ConferenceType conferenceType;
	private ConferenceMode conferenceMode;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public Set<String> getInvitees() {
		return invitees;
	}

	public void setInvitees(Set<String> invitees) {
		this.invitees = invitees;
	}

	public ConferenceType getConferenceType() {
		return conferenceType;
	}

	public void setConferenceType(ConferenceType conferenceType) {
		this.conferenceType = conferenceType;
	}

	public ConferenceMode getConferenceMode() {
		return conferenceMode;
	}

	public void setConferenceMode(ConferenceMode conferenceMode) {
		this.conferenceMode = conferenceMode;
	}

	public enum ConferenceType {
		singleChat, groupChat, conference, live
	}

	public enum ConferenceMode {
		voice, video
	}

	public enum ConferenceState {
		lock, muteAll
	}
}
