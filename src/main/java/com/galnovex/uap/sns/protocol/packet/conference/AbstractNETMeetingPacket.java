package com.galnovex.uap.sns.protocol.packet.conference;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Base of the net meeting packets: the channel and what is done.
 */
public abstract class AbstractNETMeetingPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private String channelId;
	private OperationType operationType;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	public enum OperationType {
		create, init, invite, offline, join, exit, hand, kick, end, refuse, agree, busy, lock, unlock, mute, muteAll, cancelMute, cancelMuteAll, roleConversion, closeMicrophone, openMicrophone, openVideo, closeVideo, editTopic, timeout
	}
}
