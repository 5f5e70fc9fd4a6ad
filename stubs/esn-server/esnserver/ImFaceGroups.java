// Stand-in for the app's own server: face-to-face groups (面对面建群) over the IM long connection.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * FaceToFaceCreateFragment through ChatGroupHandler: MUCFaceOperatePacket (cipher, operationType).
 * participation (longitude, latitude): the user joins the gathering of those who typed the same four
 * digits within NEARBY metres in the last WINDOW ms (a new one when there is none); the answer and a
 * notice to the others already in it are MUCFaceNotifyPacket (from the gathering's group jid, cipher,
 * operator, members {jid, name, photo}). join (to: that jid): the gathering becomes an IM group (its first
 * joiner the owner) or the user joins it; MUCDetailInfoResultPacket answers, as a created group's.
 * exit: the user leaves the gathering; the others get the notice of type exit (operator: him).
 */
final class ImFaceGroups {

    static final String OPERATE = ImServer.PROTOCOL + "muc.MUCFaceOperatePacket";
    static final String NOTIFY = ImServer.PROTOCOL + "muc.MUCFaceNotifyPacket";
    static final double NEARBY = 1000;
    static final long WINDOW = 10 * 60 * 1000L;

    /** Those who typed one cipher at one place. */
    static final class Gathering {
        String id;
        String jid;
        String cipher;
        double longitude;
        double latitude;
        long started;
        final List<Integer> members = new ArrayList<Integer>();
    }

    private static final Map<Store, List<Gathering>> GATHERINGS = new WeakHashMap<Store, List<Gathering>>();

    private ImFaceGroups() {
    }

    static boolean packet(Store store, Store.Session session, String jid, String cls, String id, JsonObject frame, AiApi.Sender out) {
        if (!OPERATE.equals(cls)) {
            return false;
        }
        JsonObject body = JsonParser.parseString(ImServer.text(frame, "body")).getAsJsonObject();
        String op = ImServer.text(body, "operationType");
        String cipher = ImServer.text(body, "cipher");
        int me = session.memberId;
        synchronized (store) {
            List<Gathering> all = GATHERINGS.get(store);
            if (all == null) {
                GATHERINGS.put(store, all = new ArrayList<Gathering>());
            }
            Gathering g = null;
            if ("participation".equals(op)) {
                double lon = body.get("longitude").getAsDouble();
                double lat = body.get("latitude").getAsDouble();
                for (Gathering near : all) {
                    if (near.cipher.equals(cipher) && System.currentTimeMillis() - near.started < WINDOW
                            && meters(near.latitude, near.longitude, lat, lon) < NEARBY) {
                        g = near;
                    }
                }
                if (g == null) {
                    g = new Gathering();
                    g.id = "face" + store.newId();
                    g.jid = ImServer.groupJid(jid, g.id);
                    g.cipher = cipher;
                    g.longitude = lon;
                    g.latitude = lat;
                    g.started = System.currentTimeMillis();
                    all.add(g);
                }
                if (!g.members.contains(me)) {
                    g.members.add(me);
                }
            } else {
                for (Gathering known : all) {
                    if (known.id.equals(ImServer.bareId(ImServer.text(body, "to"))) && known.cipher.equals(cipher)) {
                        g = known;
                    }
                }
                if (g == null || !g.members.contains(me)) {
                    out.send(ImGroups.error(id, 404, "no such face-to-face group"));
                    return true;
                }
            }
            if ("join".equals(op)) {
                Store.Group group = store.groups.get(g.id);
                if (group == null) {
                    group = new Store.Group();
                    group.id = g.id;
                    group.jid = g.jid;
                    group.owner = me;
                    group.created = System.currentTimeMillis();
                    store.groups.put(group.id, group);
                }
                if (!group.members.contains(me)) {
                    group.members.add(me);
                }
                List<String> names = new ArrayList<String>();
                for (int m : group.members) {
                    names.add(store.accounts.get(store.members.get(m).userId).name);
                }
                group.name = String.join("、", names);
                JsonObject d = ImGroups.detail(store, group, "create", jid, true);
                d.addProperty("id", ImServer.text(body, "id"));
                out.send(ImGroups.frame("packet", id, ImGroups.DETAIL, d));
                return true;
            }
            if ("exit".equals(op)) {
                g.members.remove(Integer.valueOf(me));
            }
            JsonObject notice = new JsonObject();
            notice.addProperty("id", ImServer.text(body, "id"));
            notice.addProperty("from", g.jid);
            notice.addProperty("cipher", g.cipher);
            notice.addProperty("operationType", op);
            notice.addProperty("operator", jid);
            JsonArray members = new JsonArray();
            for (int m : g.members) {
                Store.Account a = store.accounts.get(store.members.get(m).userId);
                JsonObject item = new JsonObject();
                item.addProperty("jid", String.valueOf(m));
                item.addProperty("name", a.name);
                item.addProperty("photo", a.avatar);
                members.add(item);
            }
            notice.add("members", members);
            out.send(ImGroups.frame("packet", id, NOTIFY, notice));
            ImGroups.push(store, NOTIFY, notice, g.members, me);
        }
        return true;
    }

    /** The distance between two places on the earth, in metres. */
    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
