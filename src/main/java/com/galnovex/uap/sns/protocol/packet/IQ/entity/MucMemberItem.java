package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

import java.util.Date;

/**
 * A member of a chat group: its role (affiliation), name, photo and dates.
 */
public class MucMemberItem implements JumpEntity {
	private static final long serialVersionUID = 1L;

	private String jid;
	private String name;
	private String photo;
	private Affiliation affiliation;
	private Date joinDate;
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

	public Affiliation getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(Affiliation affiliation) {
		this.affiliation = affiliation;
	}

	public Date getJoinDate() {
		return joinDate;
	}

	public void setJoinDate(Date joinDate) {
		this.joinDate = joinDate;
	}

	public long getAssignAdminTime() {
		return assignAdminTime;
	}

	public void setAssignAdminTime(long assignAdminTime) {
		this.assignAdminTime = assignAdminTime;
	}

	public enum Affiliation {
		owner(0), admin(1), member(2), none(3);

		private final int value;

		Affiliation(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static Affiliation valueOf(int value) {
			for (Affiliation affiliation : values()) {
				if (affiliation.value == value) {
					return affiliation;
				}
			}
			return null;
		}
	}
}
