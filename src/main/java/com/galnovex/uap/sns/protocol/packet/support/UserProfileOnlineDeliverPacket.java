package com.galnovex.uap.sns.protocol.packet.support;

/**
 * A change of the user's profile settings (e.g. stick a chat).
 */
public class UserProfileOnlineDeliverPacket extends CustomOnlineDeliverPacket {
	private static final long serialVersionUID = 1L;
}
