package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Gets (or with type set, sets) a user card.
 */
public class VCardPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private Type type;
	private VCardEntity vcard;

	public VCardPacket() {
		super(null, null, null, true);
		type = Type.get;
	}

	public VCardPacket(VCardEntity vcard) {
		this();
		this.type = Type.set;
		this.vcard = vcard;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public VCardEntity getVcard() {
		return vcard;
	}

	public void setVcard(VCardEntity vcard) {
		this.vcard = vcard;
	}

	public enum Type {
		get, set, roster
	}
}
