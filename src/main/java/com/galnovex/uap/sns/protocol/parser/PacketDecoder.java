package com.galnovex.uap.sns.protocol.parser;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;

/**
 * Turns packet bytes (13-byte header + body) into packets.
 */
public interface PacketDecoder {
	JumpPacket decode(byte[] packetBytes);

	JumpPacket decode(byte[] packetBytes, CompressStrategy strategy);

	JumpPacket decode(byte[] headerBytes, byte[] body, CompressStrategy strategy);

	JumpPacket decode(byte[] headerBytes, byte[] body);

	String decodeBody(byte[] packetBytes);

	PacketList decode(String packetsJson);
}
