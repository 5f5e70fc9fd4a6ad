package com.galnovex.uap.sns.protocol.packet.error;

public class ErrorPacket {
}
