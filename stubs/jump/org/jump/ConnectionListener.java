// Stand-in for the org.jump IM client: connection life cycle events.
package org.jump;

public interface ConnectionListener {

    void connected(JUMPConnection connection);

    void authenticated(JUMPConnection connection);

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
