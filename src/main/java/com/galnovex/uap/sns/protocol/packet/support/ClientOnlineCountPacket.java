package com.galnovex.uap.sns.protocol.packet.support;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.upesn.entity.ClientOnlineCountEntity;
import java.util.List;

/**
 * Unread counts of the user's other clients.
 */
public class ClientOnlineCountPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private List<ClientOnlineCountEntity> clients;

	public List<ClientOnlineCountEntity> getClients() {
		return clients;
	}

	public void setClients(List<ClientOnlineCountEntity> clients) {
		this.clients = clients;
	}
}
