package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;
import java.util.Date;
import java.util.List;

/**
 * The details of a chat group, after a change of it.
 */
public class MUCDetailInfoResultPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private Type type;
	private String naturalLanguageName;
	private boolean superLarge;
	private int numberOfMembers;
	private String[] tag;
	private AnnouncementEntity announcement;
	private boolean safeModel;
	private boolean memberAtAll;
	private boolean banned;
	private long ts;
	private String photo;
	private int maxUsers;
	private List<MucMemberItem> members;
	private String operator;
	private String cipher;
	private String qrCodeCreator;
	private Date creationdate;
	private List<String> operhand;
	private long sessionVersion;
	private List<String> whiteList;
	private List<String> blackList;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getNaturalLanguageName() {
		return naturalLanguageName;
	}

	public void setNaturalLanguageName(String naturalLanguageName) {
		this.naturalLanguageName = naturalLanguageName;
	}

	public boolean isSuperLarge() {
		return superLarge;
	}

	public void setSuperLarge(boolean superLarge) {
		this.superLarge = superLarge;
	}

	public int getNumberOfMembers() {
		return numberOfMembers;
	}

	public void setNumberOfMembers(int numberOfMembers) {
		this.numberOfMembers = numberOfMembers;
	}

	public String[] getTag() {
		return tag;
	}

	public void setTag(String[] tag) {
		this.tag = tag;
	}

	public AnnouncementEntity getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(AnnouncementEntity announcement) {
		this.announcement = announcement;
	}

	public boolean isSafeModel() {
		return safeModel;
	}

	public void setSafeModel(boolean safeModel) {
		this.safeModel = safeModel;
	}

	public boolean isMemberAtAll() {
		return memberAtAll;
	}

	public void setMemberAtAll(boolean memberAtAll) {
		this.memberAtAll = memberAtAll;
	}

	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	public List<MucMemberItem> getMembers() {
		return members;
	}

	public void setMembers(List<MucMemberItem> members) {
		this.members = members;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getQrCodeCreator() {
		return qrCodeCreator;
	}

	public void setQrCodeCreator(String qrCodeCreator) {
		this.qrCodeCreator = qrCodeCreator;
	}

	public Date getCreationdate() {
		return creationdate;
	}

	public void setCreationdate(Date creationdate) {
		this.creationdate = creationdate;
	}

	public List<String> getOperhand() {
		return operhand;
	}

	public void setOperhand(List<String> operhand) {
		this.operhand = operhand;
	}

	public long getSessionVersion() {
		return sessionVersion;
	}

	public void setSessionVersion(long sessionVersion) {
		this.sessionVersion = sessionVersion;
	}

	public List<String> getWhiteList() {
		return whiteList;
	}

	public void setWhiteList(List<String> whiteList) {
		this.whiteList = whiteList;
	}

	public List<String> getBlackList() {
		return blackList;
	}

	public void setBlackList(List<String> blackList) {
		this.blackList = blackList;
	}

	public enum Type {
		create, invite, exit, modify, join, kickmember, announcement, dismiss, roleconversion, addWhiteList, removeWhiteList, addBlackList, removeBlackList, enableMucBanned, disableMucBanned, enableMemberAtAll, disableMemberAtAll
	}
}
