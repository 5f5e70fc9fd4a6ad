package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;
import java.util.List;

public class MUCDetailInfoResultPacket {
	public String getFrom() {
		return null;
	}

	public String getNaturalLanguageName() {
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

	public boolean isSafeModel() {
		return false;
	}

	public boolean isMemberAtAll() {
		return false;
	}

	public boolean isBanned() {
		return false;
	}

	public String getTs() {
		return null;
	}

	public String getPhoto() {
		return null;
	}

	public String getMaxUsers() {
		return null;
	}

	public String getMembers() {
		return null;
	}

	public String getOperator() {
		return null;
	}

	public String getCipher() {
		return null;
	}

	public String getQrCodeCreator() {
		return null;
	}

	public String getCreationdate() {
		return null;
	}

	public String getOperhand() {
		return null;
	}

	public String getSessionVersion() {
		return null;
	}

	public List<String> getWhiteList() {
		return null;
	}

	public List<String> getBlackList() {
		return null;
	}

	public MUCDetailInfoResultPacket.Type getType() {
		return null;
	}
}
