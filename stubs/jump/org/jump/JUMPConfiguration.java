// Stand-in for the org.jump IM client: process-wide settings.
package org.jump;

public final class JUMPConfiguration {

    private static int defaultPacketReplyTimeout = 5000;

    private JUMPConfiguration() {
    }

    public static int getDefaultPacketReplyTimeout() {
        return defaultPacketReplyTimeout;
    }

    public static void setDefaultPacketReplyTimeout(int timeout) {
        if (timeout > 0) {
            defaultPacketReplyTimeout = timeout;
        }
    }
}
