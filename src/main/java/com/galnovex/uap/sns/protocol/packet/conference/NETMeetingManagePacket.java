package com.galnovex.uap.sns.protocol.packet.conference;

import java.util.Set;

public class NETMeetingManagePacket {
	private String channelId;

	private String operator;

	private String topic;

	private Set<String> operhand;

	public void setChannelId(String arg0) {
		this.channelId = arg0;
	}

	public void setOperator(String arg0) {
		this.operator = arg0;
	}

	public void setTopic(String arg0) {
		this.topic = arg0;
	}

	public void setOperhand(Set<String> arg0) {
		this.operhand = arg0;
	}
}
