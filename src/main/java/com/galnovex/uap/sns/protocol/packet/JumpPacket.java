package com.galnovex.uap.sns.protocol.packet;

import java.io.Serializable;

/**
 * Base of every packet of the jump protocol.
 */
public abstract class JumpPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
