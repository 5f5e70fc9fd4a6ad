package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

public class RosterVCardsPacket {
	public String getVcards() {
		return null;
	}
}
