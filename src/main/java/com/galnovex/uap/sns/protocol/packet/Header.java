package com.galnovex.uap.sns.protocol.packet;

import com.galnovex.uap.sns.protocol.packet.Header.OpCode;

public class Header {
	public static String getHeaderBytes(byte[] arg0) {
		return null;
	}

	public static String getBodyBytes(byte[] arg0) {
		return null;
	}

	public static OpCode getOpcodeFromPacket(byte[] arg0) {
		return null;
	}

	public static boolean isJumpHeader(byte[] arg0) {
		return false;
	}

	public static int getPacketSize(byte[] arg0) {
		return 0;
	}
}
