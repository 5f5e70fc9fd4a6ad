// Stand-in for the org.jump IM client: errors of the connection, with the server's code.
package org.jump;

public class JUMPException extends Exception {

    private final int code;

    public JUMPException(String message) {
        this(0, message);
    }

    public JUMPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public JUMPException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }

    public static class NotConnectedException extends JUMPException {
        public NotConnectedException() {
            super("Client is not, or no longer, connected");
        }
    }

    public static class NoResponseException extends JUMPException {
        public NoResponseException() {
            super("No response received within reply timeout");
        }
    }

    public static class AlreadyLoggedInException extends JUMPException {
        public AlreadyLoggedInException() {
            super("Client is already logged in");
        }
    }
}
