package com.galnovex.uap.sns.protocol.packet;

import java.io.Serializable;

/**
 * An item carried inside a packet (roster item, member, vcard, ...).
 */
public interface JumpEntity extends Serializable {
}
