package com.galnovex.uap.sns.protocol.packet.muc;

public class AbstactMUCFacePacket {
	public static String OperationType;
}
