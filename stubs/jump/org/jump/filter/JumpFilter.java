// Stand-in for the org.jump IM client: decides which packets a listener gets.
package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

public interface JumpFilter {

    boolean accept(JumpPacket packet);
}
