package com.galnovex.uap.sns.protocol.packet.message;

/**
 * A chat message to one user.
 */
public class MessagePacket extends AbstractMessagePacket {
	private static final long serialVersionUID = 1L;


	public MessagePacket() {
		super();
	}

	public MessagePacket(String from, String to, ContentType contentType, String content, boolean receipts) {
		super(from, to, contentType, content, receipts);
	}

	public MessagePacket(String id, String from, String to, ContentType contentType, String content, boolean receipts, Long dateline) {
		super(id, from, to, contentType, content, receipts, dateline);
	}
}
