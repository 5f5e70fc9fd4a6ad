package com.talbevel.mtoken.k5.calllback;

import java.io.IOException;

/**
 * Takes each notification packet from the token; tag identifies the packet in logs.
 */
public interface Receiver {
    void onReceive(byte[] data, String tag) throws IOException;
}
