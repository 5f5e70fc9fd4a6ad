// Stand-in for the app's own server: the IM long connection (the org.jump stand-in's line protocol).
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import esnserver.Store.Message;
import esnserver.Store.Session;

/**
 * TCP on loopback, one JSON object a line (see stubs/jump JUMPTCPConnection): auth with the IM
 * token of im/getImToken, ping/pong, and chat messages, which are stored (the history of
 * ImApi), answered with a MessageReceiptsPacket and relayed to the connections of the receiver;
 * read receipts, kept as read versions and relayed to the other side (for a group: ImGroups.read); user cards (VCardPacket);
 * face-to-face groups (ImFaceGroups); the client's version check, answered with a checkVersion notice
 * (UserOnlineDeliverPacket) naming the latest version of VersionApi, which the app compares itself;
 * when a client of a user signs in or leaves, his other connections get his clients then online (clientsOnline).
 * Requests of other packet classes are answered with an error frame.
 */
final class ImServer {

    static final String PROTOCOL = "com.galnovex.uap.sns.protocol.packet.";
    static final String RECEIPT_CLASS = PROTOCOL + "message.MessageReceiptsPacket";
    static final String VCARD_CLASS = PROTOCOL + "IQ.vcard.VCardPacket";
    static final String MUC_CREATE_CLASS = PROTOCOL + "muc.MUCCreatePacket";
    static final String MUC_MESSAGE_CLASS = PROTOCOL + "message.MUCMessagePacket";
    static final String VERSION_CHECK_CLASS = PROTOCOL + "support.ClientVersionCheckPacket";

    /** Requests whose answer lists what the stand-in keeps none of (roster, groups): request -> result class. */
    static final java.util.Map<String, String> EMPTY_RESULTS = new java.util.HashMap<String, String>();

    static {
        EMPTY_RESULTS.put(PROTOCOL + "IQ.items.request.MUCItemsRequestPacket", PROTOCOL + "IQ.items.result.MUCItemsResultPacket");
        EMPTY_RESULTS.put(PROTOCOL + "muc.version.MUCVersionItemsRequestPacket", PROTOCOL + "muc.version.MUCVersionItemsResultPacket");
    }

    /** Per store: its long connection, which REST changes reach the members by (ImGroups, ImNotices). */
    private static final java.util.Map<Store, java.lang.ref.WeakReference<ImServer>> SERVERS =
            new java.util.WeakHashMap<Store, java.lang.ref.WeakReference<ImServer>>();

    private final Store store;
    private final ServerSocket socket;
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private volatile boolean running = true;

    ImServer(Store store) throws IOException {
        this.store = store;
        synchronized (ImServer.class) {
            SERVERS.put(store, new java.lang.ref.WeakReference<ImServer>(this));
        }
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("esn-server IM") {
            @Override
            public void run() {
                acceptLoop();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        for (Connection c : connections) {
            c.close();
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Connection c = new Connection(socket.accept());
                connections.add(c);
                Thread t = new Thread("esn-server IM connection") {
                    @Override
                    public void run() {
                        c.readLoop();
                    }
                };
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends a packet to every connection of the member (group changes, ImGroups). */
    void push(String cls, JsonObject body, int member) {
        push(cls, body, member, null);
    }

    /** As above, but not to the connection "except" (the sender's, when relayed). */
    private void push(String cls, JsonObject body, int member, Connection except) {
        JsonObject frame = packetFrame(cls, body);
        for (Connection c : connections) {
            if (c != except && c.session != null && c.session.memberId == member) {
                c.send(frame);
            }
        }
    }

    /** The frame of a pushed packet of the class, its body as JSON text. */
    private static JsonObject packetFrame(String cls, JsonObject body) {
        JsonObject frame = new JsonObject();
        frame.addProperty("t", "packet");
        frame.addProperty("cls", cls);
        frame.addProperty("body", body.toString());
        return frame;
    }

    /** The store's long connection (null: none). */
    static synchronized ImServer of(Store store) {
        java.lang.ref.WeakReference<ImServer> im = SERVERS.get(store);
        return im == null ? null : im.get();
    }

    /** The jid a member's connection signed in with (null: not online); ImNotices. */
    String jidOf(int member) { for (Connection c : connections) if (c.session != null && c.session.memberId == member) return c.jid; return null; }

    /** "g1" -> "g1.app.etp@conference.im.example", in the app, company and server of the user's jid; ImGroups. */
    static String groupJid(String userJid, String groupId) {
        String s = userJid.indexOf('/') >= 0 ? userJid.substring(0, userJid.indexOf('/')) : userJid;
        int at = s.indexOf('@');
        String user = at >= 0 ? s.substring(0, at) : s;
        int dot = user.indexOf('.');
        return groupId + (dot > 0 ? user.substring(dot) : "") + "@conference" + (at >= 0 ? "." + s.substring(at + 1) : "");
    }

    /** "2001.app.etp@im.example/android" -> "2001" (JUMPHelper.getBareId). */
    static String bareId(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        String s = at >= 0 ? jid.substring(0, at) : jid;
        int slash = s.indexOf('/');
        s = slash >= 0 ? s.substring(0, slash) : s;
        int dot = s.indexOf('.');
        return (dot > 0 ? s.substring(0, dot) : s).toLowerCase();
    }

    /**
     * The IM REST <etp>/<app>/<user>/clients (MultiLoginRestHandle, YYOnlineClientListEntity): the user's other
     * clients, {"result":"success","list":[{"clientIdentify":resource}]}, one a connection in another resource than
     * those of the login that excludeIdentify (the asker's access token) names; clients/<id>/kick ends the listed
     * connections in that resource and answers the list left. Null: another address.
     */
    static JsonElement clients(Store store, Session session, String[] parts, EsnServer.Request r) {
        boolean kick = parts.length == 6 && "clients".equals(parts[3]) && "kick".equals(parts[5]);
        if (!kick && !(parts.length == 4 && "clients".equals(parts[3]))) {
            return null;
        }
        ImServer im = of(store);
        List<Connection> all = im == null ? new java.util.ArrayList<Connection>() : im.connections;
        java.util.Set<String> own = new java.util.HashSet<String>();
        for (Connection c : all) {
            if (c.session != null && c.session.memberId == session.memberId && r.get("excludeIdentify", "").equals(c.session.token)) {
                own.add(c.resource);
            }
        }
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (Connection c : all) {
            if (c.session == null || c.session.memberId != session.memberId || own.contains(c.resource)) {
                continue;
            }
            if (kick && parts[4].equals(c.resource)) {
                // logged out by the user: the client gets the kick-out close (4010), as JUMPManager reads it
                JsonObject close = new JsonObject();
                close.addProperty("t", "close");
                close.addProperty("code", 4010);
                close.addProperty("msg", "logged out by another client");
                c.send(close);
                c.close();
                continue;
            }
            JsonObject client = new JsonObject();
            client.addProperty("clientIdentify", c.resource);
            list.add(client);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.add("list", list);
        return o;
    }

    /**
     * ClientOnlineCountPacket to the member's connections but "changed" (which signed in or left): for each, how many
     * of the member's other connections are online as "pc" and as "web", the two entries MultiLoginHandler reads.
     */
    private void clientsOnline(int member, Connection changed) {
        for (Connection to : connections) {
            if (to == changed || to.session == null || to.session.memberId != member) {
                continue;
            }
            com.google.gson.JsonArray clients = new com.google.gson.JsonArray();
            for (String kind : new String[] {"pc", "web"}) {
                int count = 0;
                for (Connection c : connections) {
                    if (c != to && c.session != null && c.session.memberId == member && kind.equals(c.resource)) {
                        count++;
                    }
                }
                JsonObject client = new JsonObject();
                client.addProperty("client", kind);
                client.addProperty("count", count);
                clients.add(client);
            }
            JsonObject body = new JsonObject();
            body.add("clients", clients);
            to.send(packetFrame(PROTOCOL + "support.ClientOnlineCountPacket", body));
        }
    }

    private final class Connection {
        private final Socket client;
        private final OutputStream out;
        private volatile Session session;
        private volatile String jid;
        /** The resource it signed in with ("android" for the app, e.g. "pc" for another client). */
        private volatile String resource;

        Connection(Socket client) throws IOException {
            this.client = client;
            this.out = client.getOutputStream();
        }

        void readLoop() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
                    if ("close".equals(text(frame, "t"))) {
                        break;
                    }
                    handle(frame);
                }
            } catch (IOException | RuntimeException e) {
                // the client went away or sent no JSON: the connection ends
            } finally {
                close();
            }
        }

        private void handle(JsonObject frame) {
            String type = text(frame, "t");
            String id = text(frame, "id");
            if ("auth".equals(type)) {
                Session s;
                synchronized (store) {
                    s = store.imTokens.get(text(frame, "token"));
                }
                if (s == null || !String.valueOf(s.memberId).equals(bareId(text(frame, "user")))) {
                    send(error(id, 4010, "authentication error"));
                    return;
                }
                session = s;
                jid = text(frame, "user");
                resource = text(frame, "resource");
                send(answer("result", id));
                clientsOnline(s.memberId, this);
            } else if ("anon".equals(type)) {
                send(answer("result", id));
            } else if ("ping".equals(type)) {
                send(answer("pong", id));
            } else if ("packet".equals(type)) {
                packet(frame, id);
            }
        }

        private void packet(JsonObject frame, String id) {
            String cls = text(frame, "cls");
            if (session == null) {
                send(error(id, 4010, "not authenticated"));
                return;
            }
            String emptyResult = cls == null ? null : EMPTY_RESULTS.get(cls);
            if (emptyResult != null) {
                // Rosters and groups are not kept by the stand-in: the lists are empty.
                JsonObject body = new JsonObject();
                body.addProperty("id", text(JsonParser.parseString(text(frame, "body")).getAsJsonObject(), "id"));
                body.add("items", new com.google.gson.JsonArray());
                JsonObject answer = answer("result", id);
                answer.addProperty("cls", emptyResult);
                answer.addProperty("body", body.toString());
                send(answer);
                return;
            }
            if (ImRoster.packet(store, session, jid, cls, id, frame, this::send, this::relay)) return;
            if (ImGroups.packet(store, session, jid, cls, id, frame, this::send)) return;
            if (ImFaceGroups.packet(store, session, jid, cls, id, frame, this::send)) return;
            if (VCARD_CLASS.equals(cls)) {
                vcard(id, JsonParser.parseString(text(frame, "body")).getAsJsonObject());
                return;
            }
            if (MUC_CREATE_CLASS.equals(cls)) {
                createGroup(id, JsonParser.parseString(text(frame, "body")).getAsJsonObject());
                return;
            }
            if (MUC_MESSAGE_CLASS.equals(cls)) {
                groupMessage(cls, id, JsonParser.parseString(text(frame, "body")).getAsJsonObject());
                return;
            }
            if (RECEIPT_CLASS.equals(cls)) {
                receipt(cls, JsonParser.parseString(text(frame, "body")).getAsJsonObject());
                return;
            }
            if (VERSION_CHECK_CLASS.equals(cls)) {
                JsonObject latest = VersionApi.latest(store);
                JsonObject version = new JsonObject();
                version.addProperty("ts", String.valueOf(System.currentTimeMillis()));
                version.addProperty("upgrade", "false");
                version.addProperty("version", "android-" + (latest != null && latest.has("name") ? latest.get("name").getAsString() : ""));
                JsonObject notice = new JsonObject();
                notice.addProperty("category", "checkVersion");
                notice.add("attributes", version);
                JsonObject deliver = new JsonObject();
                deliver.addProperty("t", "packet");
                deliver.addProperty("cls", PROTOCOL + "support.UserOnlineDeliverPacket");
                deliver.addProperty("body", notice.toString());
                send(deliver);
                return;
            }
            if (cls == null || !cls.endsWith(".MessagePacket")) {
                send(error(id, 501, "not served by the stand-in: " + cls));
                return;
            }
            JsonObject body = JsonParser.parseString(text(frame, "body")).getAsJsonObject();
            String to = text(body, "to");
            int toMember;
            try {
                toMember = Integer.parseInt(bareId(to));
            } catch (NumberFormatException e) {
                if (AiApi.ask(store, session, jid, to, id, body, this::send)) return;
                send(error(id, 404, "no such user: " + to));
                return;
            }
            Message m = new Message();
            synchronized (store) {
                if (store.members.get(toMember) == null) {
                    send(error(id, 404, "no such user: " + to));
                    return;
                }
                m.id = store.newId();
                m.packetId = body.has("id") ? text(body, "id") : "p" + m.id;
                m.qzId = session.qzId;
                m.fromMemberId = session.memberId;
                m.toMemberId = toMember;
                m.contentType = body.has("contentType") ? body.get("contentType").getAsInt() : 2;
                m.content = text(body, "content");
                m.created = System.currentTimeMillis();
                m.sessionVersion = store.conversation(m.fromMemberId, m.toMemberId).size() + 1;
                store.messages.add(m);
                store.read(m.fromMemberId, m.toMemberId, m.sessionVersion);
            }
            body.addProperty("from", jid);
            body.addProperty("sessionVersion", m.sessionVersion);
            body.addProperty("dateline", m.created);

            JsonObject receipt = new JsonObject();
            receipt.addProperty("id", m.packetId);
            receipt.addProperty("from", to);
            receipt.addProperty("to", jid);
            receipt.addProperty("sessionVersion", m.sessionVersion);
            receipt.addProperty("dateline", m.created);
            JsonObject answer = answer("packet", id);
            answer.addProperty("cls", RECEIPT_CLASS);
            answer.addProperty("body", receipt.toString());
            send(answer);

            relay(cls, body, toMember);
        }

        /**
         * A read receipt (state 2): the user has read the chat with "to" up to its sessionVersion,
         * which the digest and history then report, and the other side is told. Arrival receipts
         * need no answer.
         */
        private void receipt(String cls, JsonObject body) {
            JsonElement state = body.get("state");
            if (state == null || state.isJsonNull() || state.getAsInt() != 2) {
                return;
            }
            int other;
            try {
                other = Integer.parseInt(bareId(text(body, "to")));
            } catch (NumberFormatException e) {
                ImGroups.read(store, session.memberId, text(body, "to"), body.has("sessionVersion") ? body.get("sessionVersion").getAsLong() : 0);
                return;
            }
            synchronized (store) {
                store.read(session.memberId, other, body.has("sessionVersion") ? body.get("sessionVersion").getAsLong() : 0);
            }
            body.addProperty("from", jid);
            relay(cls, body, other);
        }

        /**
         * A new group of the user and the invitees (known members), named as asked; its details
         * (MUCDetailInfoResultPacket, type create) answer the request and reach the members.
         */
        private void createGroup(String id, JsonObject request) {
            Store.Group g = new Store.Group();
            JsonObject detail = new JsonObject();
            com.google.gson.JsonArray members = new com.google.gson.JsonArray();
            synchronized (store) {
                String custom = bareId(text(request, "to"));
                g.id = custom.isEmpty() ? "g" + store.newId() : custom;
                if (store.groups.containsKey(g.id)) {
                    send(error(id, 409, "group exists: " + g.id));
                    return;
                }
                g.name = text(request, "naturalLanguageName");
                g.owner = session.memberId;
                g.created = System.currentTimeMillis();
                g.members.add(session.memberId);
                if (request.has("invitees") && request.get("invitees").isJsonArray()) {
                    for (JsonElement e : request.getAsJsonArray("invitees")) {
                        String m = bareId(e.getAsString());
                        if (m.matches("\\d{1,9}") && store.members.containsKey(Integer.parseInt(m))
                                && !g.members.contains(Integer.parseInt(m))) {
                            g.members.add(Integer.parseInt(m));
                        }
                    }
                }
                g.jid = request.has("to") && !request.get("to").isJsonNull() ? text(request, "to") : groupJid(jid, g.id);
                store.groups.put(g.id, g);
                for (int m : g.members) {
                    Store.Account a = store.accounts.get(store.members.get(m).userId);
                    JsonObject item = new JsonObject();
                    item.addProperty("jid", String.valueOf(m));
                    item.addProperty("name", a == null ? null : a.name);
                    item.addProperty("affiliation", m == g.owner ? "owner" : "member");
                    item.addProperty("joinDate", g.created);
                    members.add(item);
                }
            }
            detail.addProperty("id", text(request, "id"));
            detail.addProperty("from", g.jid);
            detail.addProperty("type", "create");
            detail.addProperty("naturalLanguageName", g.name);
            detail.addProperty("numberOfMembers", g.members.size());
            detail.addProperty("maxUsers", 200);
            detail.addProperty("ts", g.created);
            detail.addProperty("creationdate", g.created);
            detail.addProperty("operator", jid);
            detail.add("members", members);
            JsonObject answer = answer("packet", id);
            answer.addProperty("cls", PROTOCOL + "muc.MUCDetailInfoResultPacket");
            answer.addProperty("body", detail.toString());
            send(answer);
            for (int m : g.members) {
                if (m != session.memberId) {
                    relay(PROTOCOL + "muc.MUCDetailInfoResultPacket", detail, m);
                }
            }
        }

        /**
         * A message to a group the user is in: answered with a receipt and relayed to the other
         * members' connections, from the group with the sender as resource.
         */
        private void groupMessage(String cls, String id, JsonObject body) {
            String to = text(body, "to");
            Store.Group g;
            long version;
            synchronized (store) {
                g = store.groups.get(bareId(to));
                if (g == null || !g.members.contains(session.memberId)) {
                    send(error(id, 404, "no such group: " + to));
                    return;
                }
                version = ++g.version;
            }
            long now = System.currentTimeMillis();
            String packetId = body.has("id") ? text(body, "id") : "p" + id;
            JsonObject receipt = new JsonObject();
            receipt.addProperty("id", packetId);
            receipt.addProperty("from", to);
            receipt.addProperty("to", jid);
            receipt.addProperty("sessionVersion", version);
            receipt.addProperty("dateline", now);
            JsonObject answer = answer("packet", id);
            answer.addProperty("cls", RECEIPT_CLASS);
            answer.addProperty("body", receipt.toString());
            send(answer);

            String bare = jid.indexOf('/') >= 0 ? jid.substring(0, jid.indexOf('/')) : jid;
            body.addProperty("from", to + "/" + bare);
            body.addProperty("sessionVersion", version);
            body.addProperty("dateline", now);
            ImGroups.record(store, g, body, session.memberId);
            for (int m : g.members) {
                if (m != session.memberId) {
                    relay(cls, body, m);
                }
            }
        }

        /**
         * User cards: type get answers the card of the member named by "to" (the user's own when
         * none), type roster the cards of the members of the user's company, his own among them (the
         * app stores its users' cards only from this answer).
         */
        private void vcard(String id, JsonObject request) {
            JsonObject body = new JsonObject();
            body.addProperty("id", text(request, "id"));
            String resultClass;
            synchronized (store) {
                if ("roster".equals(text(request, "type"))) {
                    com.google.gson.JsonArray cards = new com.google.gson.JsonArray();
                    for (Store.Member m : store.membersOf(session.qzId)) {
                        cards.add(card(m));
                    }
                    body.add("vcards", cards);
                    resultClass = PROTOCOL + "IQ.vcard.RosterVCardsPacket";
                } else if ("get".equals(text(request, "type"))) {
                    String to = bareId(text(request, "to"));
                    Store.Member m = to.isEmpty() ? store.members.get(session.memberId)
                            : to.matches("\\d{1,9}") ? store.members.get(Integer.parseInt(to)) : null;
                    if (m == null) {
                        send(error(id, 404, "no such user: " + to));
                        return;
                    }
                    body.addProperty("type", "get");
                    body.add("vcard", card(m));
                    resultClass = VCARD_CLASS;
                } else {
                    send(error(id, 501, "not served by the stand-in: vcard " + text(request, "type")));
                    return;
                }
            }
            JsonObject answer = answer("result", id);
            answer.addProperty("cls", resultClass);
            answer.addProperty("body", body.toString());
            send(answer);
        }

        /** VCardEntity of a member: his account's name and contacts, company, department and duty. */
        private JsonObject card(Store.Member m) {
            Store.Account a = store.accounts.get(m.userId);
            Store.Company c = store.companies.get(m.qzId);
            Store.Dept d = store.depts.get(m.deptId);
            JsonObject card = new JsonObject();
            card.addProperty("username", String.valueOf(m.id));
            card.addProperty("nickname", a == null ? null : a.name);
            card.addProperty("photo", a == null ? null : a.avatar);
            card.addProperty("email", a == null ? null : a.email);
            card.addProperty("mobile", a == null ? null : (a.mobile != null ? a.mobile : a.login));
            card.addProperty("position", m.duty);
            card.addProperty("organization", c == null ? null : c.name);
            card.addProperty("unit", d == null ? null : d.name);
            card.addProperty("number", m.jobNumber);
            return card;
        }

        private void relay(String cls, JsonObject body, int toMember) {
            push(cls, body, toMember, this);
        }

        private JsonObject answer(String type, String re) {
            JsonObject o = new JsonObject();
            o.addProperty("t", type);
            o.addProperty("re", re);
            return o;
        }

        private JsonObject error(String re, int code, String msg) {
            JsonObject o = answer("error", re);
            o.addProperty("code", code);
            o.addProperty("msg", msg);
            return o;
        }

        synchronized void send(JsonObject frame) {
            try {
                out.write((frame.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (connections.remove(this) && session != null && running) {
                clientsOnline(session.memberId, this);
            }
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }
}
