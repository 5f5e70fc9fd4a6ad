package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import com.galnovex.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;
import java.util.List;

public class MUCItem {
	public String getName() {
		return null;
	}

	public String getJid() {
		return null;
	}

	public String getCollected() {
		return null;
	}

	public boolean isSuperLarge() {
		return false;
	}

	public String getNumberOfMembers() {
		return null;
	}

	public String getTag() {
		return null;
	}

	public AnnouncementEntity getAnnouncement() {
		return null;
	}

	public String getTs() {
		return null;
	}

	public String getMaxUsers() {
		return null;
	}

	public List<MucMemberItem> getMembers() {
		return null;
	}
}
