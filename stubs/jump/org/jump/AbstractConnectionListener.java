// Stand-in for the org.jump IM client: a ConnectionListener that ignores every event.
package org.jump;

public class AbstractConnectionListener implements ConnectionListener {

    @Override
    public void connected(JUMPConnection connection) {
    }

    @Override
    public void authenticated(JUMPConnection connection) {
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }
}
