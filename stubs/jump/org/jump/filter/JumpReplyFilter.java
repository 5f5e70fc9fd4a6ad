// Stand-in for the org.jump IM client: accepts packets of one packet class.
package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

public class JumpReplyFilter implements JumpFilter {

    private final Class<?> packetClass;

    public JumpReplyFilter(Class<? extends JumpPacket> packetClass) {
        this.packetClass = packetClass;
    }

    /** Accepts packets of the same class as the given one. */
    public JumpReplyFilter(JumpPacket packet) {
        this.packetClass = packet.getClass();
    }

    @Override
    public boolean accept(JumpPacket packet) {
        return packet != null && packetClass.isInstance(packet);
    }
}
