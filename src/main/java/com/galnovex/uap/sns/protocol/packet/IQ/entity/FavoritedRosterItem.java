package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * A favourite contact of the roster.
 */
public class FavoritedRosterItem implements JumpEntity {
	private static final long serialVersionUID = 1L;

	private String jid;
	private String name;
	private Subscription subscription;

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

	public Subscription getSubscription() {
		return subscription;
	}

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

	public enum Subscription {
		none, favorite, remove
	}
}
