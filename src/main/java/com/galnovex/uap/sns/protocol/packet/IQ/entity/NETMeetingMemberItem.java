package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;
import java.util.Set;

/**
 * A member of a net meeting: its role, states and sound channel.
 */
public class NETMeetingMemberItem implements JumpEntity {
	private static final long serialVersionUID = 1L;

	private String jid;
	private String name;
	private long soundChannelId;
	private Role role;
	private Set<MemberState> memberState;
	private ParticipansState participansState;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSoundChannelId() {
		return soundChannelId;
	}

	public void setSoundChannelId(long soundChannelId) {
		this.soundChannelId = soundChannelId;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public Set<MemberState> getMemberState() {
		return memberState;
	}

	public void setMemberState(Set<MemberState> memberState) {
		this.memberState = memberState;
	}

	public ParticipansState getParticipansState() {
		return participansState;
	}

	public void setParticipansState(ParticipansState participansState) {
		this.participansState = participansState;
	}

	public enum Role {
		moderator, participans
	}

	public enum MemberState {
		muzzled, mute, videoClosed
	}

	public enum ParticipansState {
		init, inviting, joined, timeout, busy, refuse, exit
	}
}
