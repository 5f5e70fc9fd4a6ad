package com.galnovex.uap.sns.protocol.packet.muc;

public class MUCKickOutMemberPacket {
}
