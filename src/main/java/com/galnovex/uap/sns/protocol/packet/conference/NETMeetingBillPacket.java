package com.galnovex.uap.sns.protocol.packet.conference;

public class NETMeetingBillPacket {
	private String channelId;

	public void setChannelId(String arg0) {
		this.channelId = arg0;
	}

	public static String Type;
}
