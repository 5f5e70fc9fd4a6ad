package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * A member of a chat group: its role (affiliation), name, photo and dates.
 */
public class MucMemberItem implements JumpEntity {
	private static final long serialVersionUID = 1L;

	private String jid;
	private String name;
	private String photo;
	private String affiliation;
	private Long joinDate;
	private long assignAdminTime;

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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}

	public Long getJoinDate() {
		return joinDate;
	}

	public void setJoinDate(Long joinDate) {
		this.joinDate = joinDate;
	}

	public long getAssignAdminTime() {
		return assignAdminTime;
	}

	public void setAssignAdminTime(long assignAdminTime) {
		this.assignAdminTime = assignAdminTime;
	}

	public enum Affiliation {
		owner("owner"), admin("admin"), member("member"), none("none");

		private final String value;

		Affiliation(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
