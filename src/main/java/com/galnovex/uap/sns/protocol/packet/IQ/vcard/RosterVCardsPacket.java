package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import java.util.List;

/**
 * The cards of the roster.
 */
public class RosterVCardsPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<VCardEntity> vcards;

	public List<VCardEntity> getVcards() {
		return vcards;
	}

	public void setVcards(List<VCardEntity> vcards) {
		this.vcards = vcards;
	}
}
