package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import java.util.List;

/**
 * The server tells the members of a face-to-face group.
 */
public class MUCFaceNotifyPacket extends AbstactMUCFacePacket {
	private static final long serialVersionUID = 1L;

	private String operator;
	private List<MucMemberItem> members;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public List<MucMemberItem> getMembers() {
		return members;
	}

	public void setMembers(List<MucMemberItem> members) {
		this.members = members;
	}
}
