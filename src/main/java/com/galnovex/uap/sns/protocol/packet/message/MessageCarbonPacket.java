package com.galnovex.uap.sns.protocol.packet.message;

/**
 * A copy of a message sent from another client of the same user.
 */
public class MessageCarbonPacket extends AbstractMessagePacket {
	private static final long serialVersionUID = 1L;

	private String receiver;

	public MessageCarbonPacket() {
		super();
	}

	public MessageCarbonPacket(AbstractMessagePacket message) {
		super(message.getId(), message.getFrom(), message.getTo(), ContentType.valueOf(message.getContentType()), message.getContent(), message.isReceipts(), message.getDateline());
		this.receiver = message.getTo();
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
}
