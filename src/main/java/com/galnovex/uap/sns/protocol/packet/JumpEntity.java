package com.galnovex.uap.sns.protocol.packet;

public interface JumpEntity {
}
