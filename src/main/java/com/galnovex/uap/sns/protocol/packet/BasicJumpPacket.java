package com.galnovex.uap.sns.protocol.packet;

import com.galnovex.uap.sns.protocol.util.IDMaker;

/**
 * A packet with an id, a sender and a receiver. With autoId a missing id is made here.
 */
public abstract class BasicJumpPacket extends JumpPacket {
	private static final long serialVersionUID = 1L;

	protected String id;
	protected String from;
	protected String to;

	public BasicJumpPacket() {
	}

	public BasicJumpPacket(String id, String from, String to, boolean autoId) {
		this.id = (id == null && autoId) ? IDMaker.makeId() : id;
		this.from = from;
		this.to = to;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[id=" + id + ", from=" + from + ", to=" + to + "]";
	}
}
