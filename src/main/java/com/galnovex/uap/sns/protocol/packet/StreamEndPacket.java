package com.galnovex.uap.sns.protocol.packet;

/**
 * The server ends the stream.
 */
public class StreamEndPacket extends JumpPacket {
	private static final long serialVersionUID = 1L;
}
