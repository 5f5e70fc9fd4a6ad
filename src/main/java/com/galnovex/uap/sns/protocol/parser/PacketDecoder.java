package com.galnovex.uap.sns.protocol.parser;

public interface PacketDecoder {
}
