package com.galnovex.uap.sns.protocol.packet.conference;

public class AbstractNETMeetingPacket {
	public static String OperationType;
}
