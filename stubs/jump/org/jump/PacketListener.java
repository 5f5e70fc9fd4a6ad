// Stand-in for the org.jump IM client: receives the packets that its filter accepts.
package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

public interface PacketListener {

    void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException;
}
