package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import java.util.List;

/**
 * The result of a chat group operation.
 */
public class MUCOperateResultPacket extends BasicJumpPacket {
	private static final long serialVersionUID = 1L;

	private String operator;
	private List<String> operhand;
	private long sessionVersion;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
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
}
