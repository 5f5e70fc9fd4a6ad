package com.galnovex.uap.sns.protocol.jump.version;

public interface VersionPacket {
}
