package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

public class OpcodeMapper {
	public static String getOpCodeByPacket(JumpPacket arg0) {
		return null;
	}
}
