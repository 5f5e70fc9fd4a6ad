package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.Header.OpCode;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * The op code name of a packet, for traffic statistics ("UNKNOWN" for a class without one).
 */
public class OpcodeMapper {

	public static String getOpCodeByPacket(JumpPacket packet) {
		OpCode op = packet == null ? null : OpCode.fromPacketClass(packet.getClass());
		return op == null ? "UNKNOWN" : op.name();
	}
}
