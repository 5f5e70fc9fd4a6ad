package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import java.util.List;

public class MUCItemsResultPacket {
	public List<MUCItem> getItems() {
		return null;
	}
}
