package com.galnovex.uap.sns.protocol.packet.IQ.entity.sync;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * A contact added in an incremental roster sync.
 */
public class RosterSyncItem implements JumpEntity {
	private static final long serialVersionUID = 1L;

	private String jid;
	private String name;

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
}
