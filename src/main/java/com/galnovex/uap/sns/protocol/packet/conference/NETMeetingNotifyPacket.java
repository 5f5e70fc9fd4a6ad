package com.galnovex.uap.sns.protocol.packet.conference;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.NETMeetingMemberItem;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The server tells the state of a net meeting.
 */
public class NETMeetingNotifyPacket extends AbstractNETMeetingPacket {
	private static final long serialVersionUID = 1L;

	private String topic;
	private String creator;
	private String operator;
	private String token;
	private Date createTime;
	private NETMeetingCreatePacket.ConferenceType conferenceType;
	private NETMeetingCreatePacket.ConferenceMode conferenceMode;
	private Set<NETMeetingCreatePacket.ConferenceState> conferenceState;
	private List<NETMeetingMemberItem> members;
	private List<String> operhand;
	private List<String> netaccountMismatchMember;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public NETMeetingCreatePacket.ConferenceType getConferenceType() {
		return conferenceType;
	}

	public void setConferenceType(NETMeetingCreatePacket.ConferenceType conferenceType) {
		this.conferenceType = conferenceType;
	}

	public NETMeetingCreatePacket.ConferenceMode getConferenceMode() {
		return conferenceMode;
	}

	public void setConferenceMode(NETMeetingCreatePacket.ConferenceMode conferenceMode) {
		this.conferenceMode = conferenceMode;
	}

	public Set<NETMeetingCreatePacket.ConferenceState> getConferenceState() {
		return conferenceState;
	}

	public void setConferenceState(Set<NETMeetingCreatePacket.ConferenceState> conferenceState) {
		this.conferenceState = conferenceState;
	}

	public List<NETMeetingMemberItem> getMembers() {
		return members;
	}

	public void setMembers(List<NETMeetingMemberItem> members) {
		this.members = members;
	}

	public List<String> getOperhand() {
		return operhand;
	}

	public void setOperhand(List<String> operhand) {
		this.operhand = operhand;
	}

	public List<String> getNetaccountMismatchMember() {
		return netaccountMismatchMember;
	}

	public void setNetaccountMismatchMember(List<String> netaccountMismatchMember) {
		this.netaccountMismatchMember = netaccountMismatchMember;
	}
}
