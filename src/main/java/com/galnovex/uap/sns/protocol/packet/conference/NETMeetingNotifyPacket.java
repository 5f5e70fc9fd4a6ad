package com.galnovex.uap.sns.protocol.packet.conference;

public class NETMeetingNotifyPacket {
	public String getConferenceType() {
		return null;
	}

	public String getMembers() {
		return null;
	}

	public String getCreator() {
		return null;
	}

	public String getTopic() {
		return null;
	}

	public String getToken() {
		return null;
	}

	public String getChannelId() {
		return null;
	}

	public String getConferenceMode() {
		return null;
	}

	public String getConferenceState() {
		return null;
	}

	public String getCreateTime() {
		return null;
	}

	public String getOperationType() {
		return null;
	}

	public String getOperhand() {
		return null;
	}

	public String getNetaccountMismatchMember() {
		return null;
	}

	public boolean getOperator() {
		return false;
	}
}
