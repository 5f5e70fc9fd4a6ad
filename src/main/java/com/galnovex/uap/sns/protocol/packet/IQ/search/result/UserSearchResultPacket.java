package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import java.util.List;

public class UserSearchResultPacket {
	public List<UserItem> getItems() {
		return null;
	}
}
