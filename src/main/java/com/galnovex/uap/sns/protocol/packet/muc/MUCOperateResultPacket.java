package com.galnovex.uap.sns.protocol.packet.muc;

public class MUCOperateResultPacket {
	public String getFrom() {
		return null;
	}
}
