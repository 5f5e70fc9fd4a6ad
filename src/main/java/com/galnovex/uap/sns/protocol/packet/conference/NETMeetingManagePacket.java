package com.galnovex.uap.sns.protocol.packet.conference;

import java.util.Set;

/**
 * Manages a net meeting (invite, kick, topic, ...).
 */
public class NETMeetingManagePacket extends AbstractNETMeetingPacket {
	private static final long serialVersionUID = 1L;

	private String operator;
	private String topic;
	private Set<String> operhand;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public Set<String> getOperhand() {
		return operhand;
	}

	public void setOperhand(Set<String> operhand) {
		this.operhand = operhand;
	}
}
