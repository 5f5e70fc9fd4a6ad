// Stand-in for the org.jump IM client: a TCP connection to the IM part of the server stand-in.
// One JSON object a line: {"t":type,"id":frameId,"re":replyTo,"cls":packetClass,"body":packetJson,
// "code":errorCode,"msg":text}. Types: auth, anon, result, error, packet, ping, pong, close.
package org.jump.tcp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import org.jump.ConnectionConfiguration;
import org.jump.ConnectionListener;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketCollector;
import org.jump.proxy.ProxyInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLSocketFactory;

public class JUMPTCPConnection extends JUMPConnection {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final AtomicLong FRAME_IDS = new AtomicLong();
    /** Packets travel as their fields, so fields without getters or setters come across too. */
    private static final SerializeConfig FIELDS = new SerializeConfig(true);

    private Socket socket;
    private OutputStream out;
    private Thread reader;
    private volatile boolean connected;
    private volatile boolean authenticated;
    private volatile String user;

    public JUMPTCPConnection(ConnectionConfiguration config) {
        super(config);
    }

    @Override
    public synchronized void connect() throws JUMPException {
        if (connected) {
            return;
        }
        try {
            Socket s;
            if (config.getProxyInfo() != null && config.getProxyInfo().getProxyType() == ProxyInfo.ProxyType.SSL) {
                s = SSLSocketFactory.getDefault().createSocket();
            } else {
                s = new Socket();
            }
            s.connect(new InetSocketAddress(config.getHost(), config.getPort()), JUMPConfiguration.getDefaultPacketReplyTimeout());
            socket = s;
            out = s.getOutputStream();
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
            connected = true;
            reader = new Thread("JUMP reader " + config.getHost() + ":" + config.getPort()) {
                @Override
                public void run() {
                    readLoop(in);
                }
            };
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            connected = false;
            throw new JUMPException(e);
        }
        for (ConnectionListener l : connectionListeners) {
            l.connected(this);
        }
    }

    private void readLoop(BufferedReader in) {
        Exception error = null;
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                JSONObject frame = JSON.parseObject(line);
                String type = frame.getString("t");
                if ("close".equals(type)) {
                    error = new JUMPException(frame.getIntValue("code"), frame.getString("msg"));
                    break;
                }
                handleFrame(frame);
            }
        } catch (Exception e) {
            error = e;
        }
        boolean wasConnected = connected;
        closeSocket();
        if (wasConnected) {
            for (ConnectionListener l : connectionListeners) {
                if (error == null) {
                    l.connectionClosed();
                } else {
                    l.connectionClosedOnError(error);
                }
            }
        }
    }

    private void handleFrame(JSONObject frame) {
        String type = frame.getString("t");
        String re = frame.getString("re");
        if ("error".equals(type)) {
            processIncoming(null, re, new JUMPException(frame.getIntValue("code"), frame.getString("msg")));
        } else if ("packet".equals(type)) {
            processIncoming(decode(frame), re, null);
        } else if ("result".equals(type) || "pong".equals(type)) {
            processIncoming(frame.containsKey("cls") ? decode(frame) : null, re, null);
        } else if ("ping".equals(type)) {
            JSONObject pong = new JSONObject();
            pong.put("t", "pong");
            pong.put("re", frame.getString("id"));
            try {
                write(pong);
            } catch (JUMPException.NotConnectedException e) {
                // closed meanwhile
            }
        }
    }

    private JumpPacket decode(JSONObject frame) {
        String cls = frame.getString("cls");
        if (cls == null) {
            return null;
        }
        try {
            Class<?> c = Class.forName(cls);
            return (JumpPacket) JSON.parseObject(frame.getString("body"), c, Feature.SupportNonPublicField);
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized void write(JSONObject frame) throws JUMPException.NotConnectedException {
        if (!connected || out == null) {
            throw new JUMPException.NotConnectedException();
        }
        try {
            out.write((frame.toJSONString() + "\n").getBytes(UTF8));
            out.flush();
        } catch (IOException e) {
            closeSocket();
            throw new JUMPException.NotConnectedException();
        }
    }

    private String nextId() {
        return "f" + FRAME_IDS.incrementAndGet();
    }

    /** Sends one frame and waits for the server's answer to it. */
    private JumpPacket request(JSONObject frame) throws JUMPException {
        String id = nextId();
        frame.put("id", id);
        PacketCollector collector = newCollector(id);
        write(frame);
        return collector.nextResultOrThrow();
    }

    @Override
    public void login(String user, String token, String resource) throws JUMPException {
        if (authenticated) {
            throw new JUMPException.AlreadyLoggedInException();
        }
        JSONObject auth = new JSONObject();
        auth.put("t", "auth");
        auth.put("user", user);
        auth.put("token", token);
        auth.put("resource", resource);
        request(auth);
        this.user = user + (resource == null || resource.length() == 0 ? "" : "/" + resource);
        authenticated = true;
        for (ConnectionListener l : connectionListeners) {
            l.authenticated(this);
        }
    }

    @Override
    public void loginAnonymously() throws JUMPException {
        if (authenticated) {
            throw new JUMPException.AlreadyLoggedInException();
        }
        JSONObject auth = new JSONObject();
        auth.put("t", "anon");
        request(auth);
        authenticated = true;
        for (ConnectionListener l : connectionListeners) {
            l.authenticated(this);
        }
    }

    /** Sends a heartbeat and waits for the answer; false when none comes in time. */
    public boolean ping(long timeout) {
        JSONObject ping = new JSONObject();
        ping.put("t", "ping");
        String id = nextId();
        ping.put("id", id);
        PacketCollector collector = newCollector(id);
        try {
            write(ping);
            collector.nextResultOrThrow(timeout);
            return true;
        } catch (JUMPException e) {
            return false;
        }
    }

    private JSONObject packetFrame(JumpPacket packet) {
        JSONObject frame = new JSONObject();
        frame.put("t", "packet");
        frame.put("cls", packet.getClass().getName());
        frame.put("body", JSON.toJSONString(packet, FIELDS));
        return frame;
    }

    @Override
    public void sendPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
        JSONObject frame = packetFrame(packet);
        frame.put("id", nextId());
        write(frame);
    }

    @Override
    public PacketCollector createPacketCollectorAndSend(JumpPacket packet) throws JUMPException.NotConnectedException {
        JSONObject frame = packetFrame(packet);
        String id = nextId();
        frame.put("id", id);
        PacketCollector collector = newCollector(id);
        write(frame);
        return collector;
    }

    @Override
    public void disconnect() throws JUMPException.NotConnectedException {
        if (!connected) {
            closeSocket();
            return;
        }
        try {
            JSONObject close = new JSONObject();
            close.put("t", "close");
            write(close);
        } catch (JUMPException.NotConnectedException e) {
            // already gone
        }
        closeSocket();
        for (ConnectionListener l : connectionListeners) {
            l.connectionClosed();
        }
    }

    private void closeSocket() {
        connected = false;
        authenticated = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // nothing left to close
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return connected && authenticated;
    }

    @Override
    public String getUser() {
        return user;
    }
}
