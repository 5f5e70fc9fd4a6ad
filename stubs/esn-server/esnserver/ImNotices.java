// Stand-in for the app's own server: revoking IM messages, and the app notifications ("notify_app") pushed over IM.
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.WeakHashMap;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * IM REST ".../<user>/revoke/chat|groupchat/<to>/<pid>" (MessageRestHandler): the message is kept
 * as revoked (type 13, what the history then gives) and a "revoke" notice (UserOnlineDeliverPacket,
 * MucOnlineDeliverPacket in a group, from ".../<revoker>") reaches both sides' connections, which
 * DeliverHandler turns into the revoke row.
 */
final class ImNotices {

    static final String P = ImServer.PROTOCOL;
    static final int CONTENT_REVOKE = 13;

    private static final Map<Store, java.lang.ref.WeakReference<ImServer>> SERVERS = new WeakHashMap<Store, java.lang.ref.WeakReference<ImServer>>();

    private ImNotices() {
    }

    /** The long connection that notices reach the members by (EsnServer). */
    static synchronized void register(Store store, ImServer im) {
        SERVERS.put(store, new java.lang.ref.WeakReference<ImServer>(im));
    }

    static void push(Store store, String cls, JsonObject body, int member) {
        ImServer im;
        synchronized (ImNotices.class) {
            im = SERVERS.containsKey(store) ? SERVERS.get(store).get() : null;
        }
        if (im != null) {
            im.push(cls, body, member);
        }
    }

    /** The IM REST addresses of this file (ImApi), null for others. */
    static JsonElement rest(Store store, Store.Session session, String[] parts, Request r) {
        if (parts.length == 7 && "revoke".equals(parts[3])) {
            return revoke(store, session.memberId, parts[4], parts[5], parts[6], r);
        }
        return null;
    }

    private static JsonElement revoke(Store store, int me, String type, String to, String pid, Request r) {
        JsonObject notice = new JsonObject();
        notice.addProperty("category", "revoke");
        JsonObject attributes = new JsonObject();
        attributes.addProperty("packetId", pid);
        notice.add("attributes", attributes);
        if ("groupchat".equals(type)) {
            Store.Group g = store.groups.get(to);
            if (g == null || !g.members.contains(me)) {
                return Replies.error(404, "no such group: " + to);
            }
            boolean noLimit = "true".equals(r.get("nolimit"));
            if (noLimit && g.owner != me) {
                return Replies.error(403, "only the owner revokes others' messages");
            }
            notice.addProperty("from", g.jid + "/" + (noLimit ? ImServer.bareId(r.get("sender")) : String.valueOf(me)));
            for (int m : g.members) {
                push(store, P + "support.MucOnlineDeliverPacket", notice, m);
            }
            return new JsonObject();
        }
        Store.Message revoked = null;
        synchronized (store) {
            for (Store.Message m : store.messages) {
                if (pid.equals(m.packetId) && m.fromMemberId == me && String.valueOf(m.toMemberId).equals(ImServer.bareId(to))) {
                    m.contentType = CONTENT_REVOKE;
                    revoked = m;
                }
            }
        }
        if (revoked == null) {
            return Replies.error(404, "no such message: " + pid);
        }
        notice.addProperty("from", "im/" + me);
        push(store, P + "support.UserOnlineDeliverPacket", notice, revoked.fromMemberId);
        push(store, P + "support.UserOnlineDeliverPacket", notice, revoked.toMemberId);
        return new JsonObject();
    }
}
