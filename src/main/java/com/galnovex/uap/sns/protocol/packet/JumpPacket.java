package com.galnovex.uap.sns.protocol.packet;

public class JumpPacket {
}
