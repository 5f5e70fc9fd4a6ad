package com.galnovex.uap.sns.protocol.packet;

import com.galnovex.uap.sns.protocol.parser.BytesUtil;

/**
 * The 13-byte header of a jump packet: magic "JU" (2 bytes), version (1), op code (2),
 * sequence (4, unused here) and body size (4, big-endian).
 */
public class Header {
	public static final int LENGTH = 13;
	public static final byte MAGIC_0 = 'J';
	public static final byte MAGIC_1 = 'U';
	public static final byte VERSION = 1;
	private static final int OPCODE_OFFSET = 3;
	private static final int SIZE_OFFSET = 9;

	/** The kind of a packet; each names the packet class its body is read into. */
	public enum OpCode {
	CLIENT_ONLINE_COUNT(0, 1, com.galnovex.uap.sns.protocol.packet.support.ClientOnlineCountPacket.class),
	CLIENT_VERSION_CHECK(0, 2, com.galnovex.uap.sns.protocol.packet.support.ClientVersionCheckPacket.class),
	CUSTOM_ONLINE_DELIVER(0, 3, com.galnovex.uap.sns.protocol.packet.support.CustomOnlineDeliverPacket.class),
	ERROR(0, 4, com.galnovex.uap.sns.protocol.packet.error.ErrorPacket.class),
	FAVORITED_ROSTER(0, 5, com.galnovex.uap.sns.protocol.packet.IQ.favoritedroster.FavoritedRosterPacket.class),
	HONOUR_RECEIVE(0, 6, com.galnovex.uap.sns.protocol.packet.honour.HonourReceivePacket.class),
	LUCKY_MONEY_RECEIVE(0, 7, com.galnovex.uap.sns.protocol.packet.luckymoney.LuckyMoneyReceivePacket.class),
	MUC_CREATE(0, 8, com.galnovex.uap.sns.protocol.packet.muc.MUCCreatePacket.class),
	MUC_DETAIL_INFO_RESULT(0, 9, com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket.class),
	MUC_DISMISS(0, 10, com.galnovex.uap.sns.protocol.packet.muc.MUCDismissPacket.class),
	MUC_FACE_NOTIFY(0, 11, com.galnovex.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket.class),
	MUC_FACE_OPERATE(0, 12, com.galnovex.uap.sns.protocol.packet.muc.MUCFaceOperatePacket.class),
	MUC_INFO_MODIFY(0, 13, com.galnovex.uap.sns.protocol.packet.muc.MUCInfoModifyPacket.class),
	MUC_INFO_REQUEST(0, 14, com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCInfoRequestPacket.class),
	MUC_INFO_RESULT(0, 15, com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCInfoResultPacket.class),
	MUC_INVITER(0, 16, com.galnovex.uap.sns.protocol.packet.muc.MUCInviterPacket.class),
	MUC_ITEMS_REQUEST(0, 17, com.galnovex.uap.sns.protocol.packet.IQ.items.request.MUCItemsRequestPacket.class),
	MUC_ITEMS_RESULT(0, 18, com.galnovex.uap.sns.protocol.packet.IQ.items.result.MUCItemsResultPacket.class),
	MUC_KICK_OUT_MEMBER(0, 19, com.galnovex.uap.sns.protocol.packet.muc.MUCKickOutMemberPacket.class),
	MUC_MEMBER_EXIT(0, 20, com.galnovex.uap.sns.protocol.packet.muc.MUCMemberExitPacket.class),
	MUC_MEMBER_ITEMS_REQUEST(0, 21, com.galnovex.uap.sns.protocol.packet.IQ.items.request.MUCMemberItemsRequestPacket.class),
	MUC_MEMBER_ITEMS_RESULT(0, 22, com.galnovex.uap.sns.protocol.packet.IQ.items.result.MUCMemberItemsResultPacket.class),
	MUC_MESSAGE(0, 23, com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket.class),
	MUC_OPERATE_RESULT(0, 24, com.galnovex.uap.sns.protocol.packet.muc.MUCOperateResultPacket.class),
	MUC_ROLE_CONVERSION(0, 25, com.galnovex.uap.sns.protocol.packet.muc.MUCRoleConversionPacket.class),
	MUC_ROLE_CONVERSION_RESULT(0, 26, com.galnovex.uap.sns.protocol.packet.muc.MUCRoleConversionResultPacket.class),
	MUC_SEARCH_REQUEST(0, 27, com.galnovex.uap.sns.protocol.packet.IQ.search.request.MUCSearchRequestPacket.class),
	MUC_SEARCH_RESULT(0, 28, com.galnovex.uap.sns.protocol.packet.IQ.search.result.MUCSearchResultPacket.class),
	MUC_VERSION_ITEMS_REQUEST(0, 29, com.galnovex.uap.sns.protocol.packet.muc.version.MUCVersionItemsRequestPacket.class),
	MUC_VERSION_ITEMS_RESULT(0, 30, com.galnovex.uap.sns.protocol.packet.muc.version.MUCVersionItemsResultPacket.class),
	MESSAGE_CARBON(0, 31, com.galnovex.uap.sns.protocol.packet.message.MessageCarbonPacket.class),
	MESSAGE(0, 32, com.galnovex.uap.sns.protocol.packet.message.MessagePacket.class),
	MESSAGE_RECEIPTS(0, 33, com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket.class),
	MUC_ONLINE_DELIVER(0, 34, com.galnovex.uap.sns.protocol.packet.support.MucOnlineDeliverPacket.class),
	NET_MEETING_BILL(0, 35, com.galnovex.uap.sns.protocol.packet.conference.NETMeetingBillPacket.class),
	NET_MEETING_CREATE(0, 36, com.galnovex.uap.sns.protocol.packet.conference.NETMeetingCreatePacket.class),
	NET_MEETING_MANAGE(0, 37, com.galnovex.uap.sns.protocol.packet.conference.NETMeetingManagePacket.class),
	NET_MEETING_NOTIFY(0, 38, com.galnovex.uap.sns.protocol.packet.conference.NETMeetingNotifyPacket.class),
	PRESENCEMUC(0, 39, com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCPacket.class),
	PRESENCE(0, 40, com.galnovex.uap.sns.protocol.packet.presence.PresencePacket.class),
	PUB_ACCOUNT_MESSAGE(0, 41, com.galnovex.uap.sns.protocol.packet.message.PubAccountMessagePacket.class),
	ROSTER_INCREMENTAL_SYNC(0, 42, com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket.class),
	ROSTER_ITEMS_REQUEST(0, 43, com.galnovex.uap.sns.protocol.packet.IQ.items.request.RosterItemsRequestPacket.class),
	ROSTER_ITEMS_RESULT(0, 44, com.galnovex.uap.sns.protocol.packet.IQ.items.result.RosterItemsResultPacket.class),
	ROSTER(0, 45, com.galnovex.uap.sns.protocol.packet.IQ.roster.RosterPacket.class),
	ROSTERV_CARDS(0, 46, com.galnovex.uap.sns.protocol.packet.IQ.vcard.RosterVCardsPacket.class),
	STREAM_END(0, 47, com.galnovex.uap.sns.protocol.packet.StreamEndPacket.class),
	STREAM_ERROR(0, 48, com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket.class),
	USER_ONLINE_DELIVER(0, 49, com.galnovex.uap.sns.protocol.packet.support.UserOnlineDeliverPacket.class),
	USER_PROFILE_ONLINE_DELIVER(0, 50, com.galnovex.uap.sns.protocol.packet.support.UserProfileOnlineDeliverPacket.class),
	USER_SEARCH_REQUEST(0, 51, com.galnovex.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket.class),
	USER_SEARCH_RESULT(0, 52, com.galnovex.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket.class),
	V_CARD(0, 53, com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket.class);

		private final byte category;
		private final byte type;
		private final Class<? extends JumpPacket> packetClass;

		OpCode(int category, int type, Class<? extends JumpPacket> packetClass) {
			this.category = (byte) category;
			this.type = (byte) type;
			this.packetClass = packetClass;
		}

		public Class<? extends JumpPacket> getPacketClass() {
			return packetClass;
		}

		public byte[] toBytes() {
			return new byte[] { category, type };
		}

		/** The op code of a whole header, or of its two op-code bytes; null when unknown. */
		public static OpCode fromBytes(byte[] bytes) {
			if (bytes == null) {
				return null;
			}
			int off;
			if (isJumpHeader(bytes)) {
				off = OPCODE_OFFSET;
			} else if (bytes.length == 2) {
				off = 0;
			} else {
				return null;
			}
			for (OpCode op : values()) {
				if (op.category == bytes[off] && op.type == bytes[off + 1]) {
					return op;
				}
			}
			return null;
		}

		public static OpCode fromPacketClass(Class<?> cls) {
			for (OpCode op : values()) {
				if (op.packetClass == cls) {
					return op;
				}
			}
			return null;
		}
	}

	public static boolean isJumpHeader(byte[] bytes) {
		return bytes != null && bytes.length >= LENGTH && bytes[0] == MAGIC_0 && bytes[1] == MAGIC_1;
	}

	public static OpCode getOpcodeFromPacket(byte[] bytes) {
		return isJumpHeader(bytes) ? OpCode.fromBytes(bytes) : null;
	}

	/** The body size that the header gives, -1 when it is no header. */
	public static int getPacketSize(byte[] bytes) {
		return isJumpHeader(bytes) ? BytesUtil.toInt(bytes, SIZE_OFFSET) : -1;
	}

	public static byte[] getHeaderBytes(byte[] packet) {
		byte[] header = new byte[Math.min(LENGTH, packet.length)];
		System.arraycopy(packet, 0, header, 0, header.length);
		return header;
	}

	public static byte[] getBodyBytes(byte[] packet) {
		if (packet.length <= LENGTH) {
			return new byte[0];
		}
		byte[] body = new byte[packet.length - LENGTH];
		System.arraycopy(packet, LENGTH, body, 0, body.length);
		return body;
	}

	/** A header for a body of size bytes of the given kind. */
	public static byte[] build(OpCode opCode, int size) {
		byte[] header = new byte[LENGTH];
		header[0] = MAGIC_0;
		header[1] = MAGIC_1;
		header[2] = VERSION;
		byte[] op = opCode.toBytes();
		header[OPCODE_OFFSET] = op[0];
		header[OPCODE_OFFSET + 1] = op[1];
		BytesUtil.putInt(header, SIZE_OFFSET, size);
		return header;
	}
}
