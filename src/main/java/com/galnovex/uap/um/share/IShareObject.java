package com.galnovex.uap.um.share;

/**
 * A share channel.
 */
public interface IShareObject {
	void send(UMMessageObject message);
}
