// Stand-in for the org.jump IM client: result of each heartbeat.
package org.jump;

public interface PingFailedListener {

    void pingFailed();

    void pingSuccess();
}
