// Stand-in for the org.jump IM client: accepts what either filter accepts.
package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

public class OrJumpFilter implements JumpFilter {

    private final JumpFilter first;
    private final JumpFilter second;

    public OrJumpFilter(JumpFilter first, JumpFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept(JumpPacket packet) {
        return first.accept(packet) || second.accept(packet);
    }
}
