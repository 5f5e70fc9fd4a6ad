package com.galnovex.uap.sns.protocol.packet.message;

/**
 * A message to or from a public account.
 */
public class PubAccountMessagePacket extends AbstractMessagePacket {
	private static final long serialVersionUID = 1L;


	public PubAccountMessagePacket() {
		super();
	}

	public PubAccountMessagePacket(String from, String to, ContentType contentType, String content, boolean receipts) {
		super(from, to, contentType, content, receipts);
	}

	public PubAccountMessagePacket(String id, String from, String to, ContentType contentType, String content, boolean receipts, Long dateline) {
		super(id, from, to, contentType, content, receipts, dateline);
	}
}
