package com.galnovex.sns.im;

import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCreatePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.support.CustomOnlineDeliverPacket;

import org.json.JSONObject;
import org.jump.ConnectionConfiguration;
import org.jump.PacketListener;
import org.jump.filter.JumpFilter;
import org.jump.tcp.JUMPTCPConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import esnserver.EsnServer;

/**
 * Test helper: another user's own IM session on the server stand-in (a second connection beside
 * the app's), signed in with the IM token of that user's login.
 */
public final class ImPeer {

    public final String memberId;
    public final List<MessagePacket> received = new CopyOnWriteArrayList<MessagePacket>();
    public final List<MUCMessagePacket> groupReceived = new CopyOnWriteArrayList<MUCMessagePacket>();
    /** The server's notices (revoke, ...), as DeliverHandler gets them. */
    public final List<CustomOnlineDeliverPacket> notices = new CopyOnWriteArrayList<CustomOnlineDeliverPacket>();
    private final JUMPTCPConnection connection;
    private final EsnServer server;
    private final String imToken;

    public ImPeer(EsnServer server, String phone, String password, String memberId) throws Exception {
        this(server, phone, password, memberId, "android");
    }

    /** As above, signed in with that resource (e.g. "pc": another client of the user beside the app's phone). */
    public ImPeer(EsnServer server, String phone, String password, String memberId, String resource) throws Exception {
        this.memberId = memberId;
        this.server = server;
        String esnToken = new JSONObject(get(server, "oauth2/loginWithPhoneCode?phone=" + phone + "&code=" + password))
                .getJSONObject("data").getString("access_token");
        imToken = new JSONObject(get(server, "im/getImToken?access_token=" + esnToken))
                .getJSONObject("data").getString("token");
        String[] address = server.getImAddress().split(":");
        connection = new JUMPTCPConnection(new ConnectionConfiguration(address[0], Integer.parseInt(address[1]), "im"));
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(JumpPacket packet) {
                if (packet instanceof CustomOnlineDeliverPacket) {
                    notices.add((CustomOnlineDeliverPacket) packet);
                } else if (packet instanceof MUCMessagePacket) {
                    groupReceived.add((MUCMessagePacket) packet);
                } else {
                    received.add((MessagePacket) packet);
                }
            }
        }, new JumpFilter() {
            @Override
            public boolean accept(JumpPacket packet) {
                return packet instanceof MessagePacket || packet instanceof MUCMessagePacket || packet instanceof CustomOnlineDeliverPacket;
            }
        });
        connection.connect();
        connection.login(JUMPHelper.getFullId(memberId), imToken, resource);
    }

    private static String get(EsnServer server, String path) throws Exception {
        InputStream in = new URL(server.getBaseUrl() + "/rest/" + path).openStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** Sends a text (content as the app writes it) and waits for the server's receipt. */
    public void sendText(String toMemberId, String text) throws Exception {
        send(toMemberId, AbstractMessagePacket.ContentType.TEXT, new JSONObject().put("message", text));
    }

    /** Sends a message of the type with the content (YYMessageContent's fields) and waits for the receipt. */
    public void send(String toMemberId, AbstractMessagePacket.ContentType type, JSONObject content) throws Exception {
        MessagePacket packet = new MessagePacket(JUMPHelper.getFullId(memberId), JUMPHelper.getFullId(toMemberId),
                type, content.put("type", type.value()).toString(), true);
        connection.createPacketCollectorAndSend(packet).nextResultOrThrow();
    }

    /** Sends a text to a group (its jid) as the app's group chat does and waits for the receipt. */
    public void sendGroupText(String groupJid, String text) throws Exception {
        MUCMessagePacket packet = new MUCMessagePacket(groupJid, AbstractMessagePacket.ContentType.TEXT,
                new JSONObject().put("message", text).put("type", AbstractMessagePacket.ContentType.TEXT.value()).toString());
        packet.setFrom(JUMPHelper.getFullId(memberId));
        connection.createPacketCollectorAndSend(packet).nextResultOrThrow();
    }

    /** Reads a chat up to the message (its packet id and session version), as the app's chat does on opening it. */
    public void read(String chatJid, String pid, long sessionVersion) throws Exception {
        connection.sendPacket(new com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket(pid,
                JUMPHelper.getFullId(memberId), chatJid, com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket.STATE_READED,
                sessionVersion));
    }

    /** Makes a group of this user and the members, as the app's ChatGroupProvider asks; returns its jid. */
    public String createGroup(String name, String... memberIds) throws Exception {
        MUCCreatePacket packet = new MUCCreatePacket();
        packet.setFrom(JUMPHelper.getFullId(memberId));
        List<String> invitees = new java.util.ArrayList<String>();
        for (String m : memberIds) {
            invitees.add(JUMPHelper.getFullId(m));
        }
        packet.setInvitees(invitees);
        packet.setNaturalLanguageName(name);
        return ((MUCDetailInfoResultPacket) connection.createPacketCollectorAndSend(packet).nextResultOrThrow()).getFrom();
    }

    /** A presence to a member, as the app's roster sends it (a friend request carries its greeting). */
    public void presence(String toMemberId, com.galnovex.uap.sns.protocol.packet.presence.PresencePacket.Type type, String greeting)
            throws Exception {
        com.galnovex.uap.sns.protocol.packet.presence.PresencePacket packet =
                new com.galnovex.uap.sns.protocol.packet.presence.PresencePacket(JUMPHelper.getFullId(toMemberId), type);
        packet.setAttributes(java.util.Collections.<String, Object>singletonMap("rosterRemark", greeting));
        connection.sendPacket(packet);
    }

    /** Sends a packet from this user and waits for the server's answer to it. */
    public <P extends JumpPacket> P request(com.galnovex.uap.sns.protocol.packet.BasicJumpPacket packet) throws Exception {
        packet.setFrom(JUMPHelper.getFullId(memberId));
        return connection.createPacketCollectorAndSend(packet).nextResultOrThrow();
    }

    /** Puts a file on the IM file server as the app's upload does (multipart "file"); returns its attachId. */
    public String upload(String name, byte[] bytes) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/sysadmin/rest/resource/"
                + YYIMSettings.getInstance().getEtpKey() + "/" + YYIMSettings.getInstance().getAppKey() + "/upload?token=" + imToken).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=peer");
        OutputStream out = http.getOutputStream();
        out.write(("--peer\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        out.write(bytes);
        out.write("\r\n--peer--\r\n".getBytes("UTF-8"));
        out.close();
        return new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("attachId");
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void close() throws Exception {
        connection.disconnect();
    }
}
