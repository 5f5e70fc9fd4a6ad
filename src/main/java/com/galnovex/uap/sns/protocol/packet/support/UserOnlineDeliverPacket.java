package com.galnovex.uap.sns.protocol.packet.support;

/**
 * A notice the server delivers to the user.
 */
public class UserOnlineDeliverPacket extends CustomOnlineDeliverPacket {
	private static final long serialVersionUID = 1L;
}
