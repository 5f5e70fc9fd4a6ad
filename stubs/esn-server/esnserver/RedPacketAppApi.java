// Stand-in for the app's own server: the company red packets of the app (redpacket/*). No payment service stands
// behind it: a new packet needs payment, so it is refused and never paid.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;
import esnserver.Store.Member;

/**
 * Seed "app_redpackets": balances (member_id, amount in yuan) and packets (id, qz_id, member_id of the
 * sender, style 1 fixed share / 2 lucky, total_amount, count, message, send_time in s, expire_time in s,
 * is_enterprise, organization, takes [member_id, amount, time, content]). Amounts are kept in cents.
 * RedPacketListActivity: redpacket/getRedPacketList (qz_id, page, count; List<RedPacketInfo> of the
 * company's packets, newest first, mystate 1 open / 2 taken by me / 3 all taken / 4 expired),
 * redpacket/deconstructReaPacket (id: takes my share into my balance; RedPacketInfo);
 * RedPacketDetailActivity: redpacket/getRedPacketInfo (id), redpacket/getRedPacketUserList (id, page,
 * count; List<RedPacketMember>); MRedPacketActivity: redpacket/balance (Balance),
 * redpacket/hasReceivePacket, redpacket/hasSendPacket (page, count; RedPacketData);
 * RedPacketPackActivity / PrepareRedPacketActivity: redpacket/addPacketNew, redpacket/addPacket are
 * payments: refused unpaid (ERROR_UNPAID).
 */
final class RedPacketAppApi {

    static final int ERROR_NO_PACKET = 28001;
    static final int ERROR_UNPAID = 28002;

    static final class Take {
        int memberId;
        long cents;
        long time;
        String content = "";
    }

    static final class Packet {
        int id;
        int qzId;
        int senderId;
        int style;
        long totalCents;
        int count;
        String message;
        long sendTime;
        long expireTime;
        int enterprise;
        String organization;
        final List<Take> takes = new ArrayList<Take>();

        long takenCents() {
            long sum = 0;
            for (Take t : takes) {
                sum += t.cents;
            }
            return sum;
        }

        Take takeOf(int memberId) {
            for (Take t : takes) {
                if (t.memberId == memberId) {
                    return t;
                }
            }
            return null;
        }

        int state(int memberId) {
            if (takeOf(memberId) != null) {
                return 2;
            }
            if (expireTime > 0 && expireTime * 1000L < System.currentTimeMillis()) {
                return 4;
            }
            return takes.size() >= count ? 3 : 1;
        }
    }

    private static final String[] STATE_TEXT = {"", "未领取", "已领取", "已抢光", "已过期"};

    private RedPacketAppApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        JsonObject section = seed.has("app_redpackets") ? seed.getAsJsonObject("app_redpackets") : new JsonObject();
        final Map<Integer, Long> balances = new LinkedHashMap<Integer, Long>();
        for (JsonElement e : section.has("balances") ? section.getAsJsonArray("balances") : new JsonArray()) {
            balances.put(e.getAsJsonObject().get("member_id").getAsInt(), cents(e.getAsJsonObject().get("amount").getAsDouble()));
        }
        final Map<Integer, Packet> packets = new LinkedHashMap<Integer, Packet>();
        for (JsonElement e : section.has("packets") ? section.getAsJsonArray("packets") : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Packet p = new Packet();
            p.id = o.get("id").getAsInt();
            p.qzId = o.get("qz_id").getAsInt();
            p.senderId = o.get("member_id").getAsInt();
            p.style = o.get("style").getAsInt();
            p.totalCents = cents(o.get("total_amount").getAsDouble());
            p.count = o.get("count").getAsInt();
            p.message = o.get("message").getAsString();
            p.sendTime = o.get("send_time").getAsLong();
            p.expireTime = o.has("expire_time") ? o.get("expire_time").getAsLong() : 0;
            p.enterprise = o.has("is_enterprise") ? o.get("is_enterprise").getAsInt() : 0;
            p.organization = o.has("organization") ? o.get("organization").getAsString() : "";
            for (JsonElement t : o.has("takes") ? o.getAsJsonArray("takes") : new JsonArray()) {
                Take take = new Take();
                take.memberId = t.getAsJsonObject().get("member_id").getAsInt();
                take.cents = cents(t.getAsJsonObject().get("amount").getAsDouble());
                take.time = t.getAsJsonObject().get("time").getAsLong();
                take.content = t.getAsJsonObject().has("content") ? t.getAsJsonObject().get("content").getAsString() : "";
                p.takes.add(take);
            }
            packets.put(p.id, p);
        }
        final Random random = new Random();

        server.route("redpacket/getRedPacketList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                List<Packet> list = new ArrayList<Packet>();
                for (Packet p : packets.values()) {
                    if (p.qzId == qzId) {
                        list.add(0, p);
                    }
                }
                JsonArray rows = new JsonArray();
                for (Packet p : page(list, r)) {
                    rows.add(info(store, p, r.session.memberId));
                }
                return Replies.ok(rows);
            }
        });

        server.route("redpacket/getRedPacketInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Packet p = packets.get(r.getInt("id", -1));
                return p == null ? Replies.error(ERROR_NO_PACKET, "红包不存在") : Replies.ok(info(store, p, r.session.memberId));
            }
        });

        server.route("redpacket/deconstructReaPacket", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Packet p = packets.get(r.getInt("id", -1));
                if (p == null || p.qzId != r.session.qzId) {
                    return Replies.error(ERROR_NO_PACKET, "红包不存在");
                }
                int me = r.session.memberId;
                if (p.state(me) == 1) {
                    long left = p.totalCents - p.takenCents();
                    int sharesLeft = p.count - p.takes.size();
                    long share;
                    if (sharesLeft == 1) {
                        share = left;
                    } else if (p.style == 2) {
                        // lucky: 1 cent up to twice the average of what is left, leaving 1 cent for each later share
                        long max = Math.min(2 * left / sharesLeft, left - (sharesLeft - 1));
                        share = 1 + (long) (random.nextDouble() * Math.max(0, max - 1));
                    } else {
                        share = p.totalCents / p.count;
                    }
                    Take take = new Take();
                    take.memberId = me;
                    take.cents = share;
                    take.time = System.currentTimeMillis() / 1000L;
                    p.takes.add(take);
                    balances.put(me, (balances.containsKey(me) ? balances.get(me) : 0L) + share);
                }
                return Replies.ok(info(store, p, me));
            }
        });

        server.route("redpacket/getRedPacketUserList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Packet p = packets.get(r.getInt("id", -1));
                if (p == null) {
                    return Replies.error(ERROR_NO_PACKET, "红包不存在");
                }
                Take best = best(p);
                List<Take> takes = new ArrayList<Take>(p.takes);
                Collections.reverse(takes);
                JsonArray rows = new JsonArray();
                for (Take t : page(takes, r)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", name(store, t.memberId));
                    o.addProperty("avatar", avatar(store, t.memberId));
                    o.addProperty("memberId", t.memberId);
                    o.addProperty("content", t.content);
                    o.addProperty("create_time", t.time);
                    o.addProperty("amount", t.cents / 100.0);
                    o.addProperty("isLuck", t == best ? 1 : 0);
                    rows.add(o);
                }
                return Replies.ok(rows);
            }
        });

        server.route("redpacket/balance", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject o = new JsonObject();
                o.addProperty("is_yyfax", 0);
                Long cents = balances.get(r.session.memberId);
                o.addProperty("amount", (cents == null ? 0 : cents) / 100.0);
                o.addProperty("moreurl", "");
                return Replies.ok(o);
            }
        });

        server.route("redpacket/hasReceivePacket", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int me = r.session.memberId;
                List<Packet> mine = new ArrayList<Packet>();
                long sum = 0;
                int best = 0;
                for (Packet p : packets.values()) {
                    Take t = p.takeOf(me);
                    if (t != null) {
                        mine.add(0, p);
                        sum += t.cents;
                        best += best(p) == t ? 1 : 0;
                    }
                }
                JsonArray rows = new JsonArray();
                for (Packet p : page(mine, r)) {
                    JsonObject o = info(store, p, me);
                    o.addProperty("grab_amount", p.takeOf(me).cents / 100.0);
                    o.addProperty("time", p.takeOf(me).time);
                    rows.add(o);
                }
                return Replies.ok(packetData(sum, mine.size(), String.valueOf(best), rows));
            }
        });

        server.route("redpacket/hasSendPacket", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int me = r.session.memberId;
                List<Packet> mine = new ArrayList<Packet>();
                long sum = 0;
                for (Packet p : packets.values()) {
                    if (p.senderId == me) {
                        mine.add(0, p);
                        sum += p.totalCents;
                    }
                }
                JsonArray rows = new JsonArray();
                for (Packet p : page(mine, r)) {
                    JsonObject o = info(store, p, me);
                    o.addProperty("amount", p.totalCents / 100.0);
                    rows.add(o);
                }
                return Replies.ok(packetData(sum, mine.size(), "0", rows));
            }
        });

        EsnServer.Handler unpaid = new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.error(ERROR_UNPAID, "支付未完成，红包未发出");
            }
        };
        server.route("redpacket/addPacketNew", unpaid);
        server.route("redpacket/addPacket", unpaid);
    }

    /** A RedPacketInfo of packet p as member sees it. */
    private static JsonObject info(Store store, Packet p, int member) {
        Take mine = p.takeOf(member);
        int state = p.state(member);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("qz_id", p.qzId);
        o.addProperty("member_id", p.senderId);
        o.addProperty("name", name(store, p.senderId));
        o.addProperty("avatar", avatar(store, p.senderId));
        o.addProperty("organization", p.organization);
        o.addProperty("message", p.message);
        o.addProperty("style", p.style);
        o.addProperty("type", p.style);
        o.addProperty("is_enterprise", p.enterprise);
        o.addProperty("amount", mine == null ? 0 : mine.cents / 100.0);
        o.addProperty("total_amount", p.totalCents / 100.0);
        o.addProperty("count", p.count);
        o.addProperty("hasTake", p.takes.size());
        o.addProperty("create_time", p.sendTime);
        o.addProperty("send_time", iso(p.sendTime));
        o.addProperty("mystate", state);
        o.addProperty("mystateText", STATE_TEXT[state]);
        o.addProperty("receive_state", "已领取" + p.takes.size() + "/" + p.count + "个，共"
                + String.format(Locale.US, "%.2f/%.2f", p.takenCents() / 100.0, p.totalCents / 100.0) + "元");
        return o;
    }

    private static JsonObject packetData(long cents, int count, String best, JsonArray rows) {
        JsonObject o = new JsonObject();
        o.addProperty("packet_amount", cents / 100.0);
        o.addProperty("packet_count", String.valueOf(count));
        o.addProperty("packet_luckBest", best);
        o.add("packet_list", rows);
        return o;
    }

    /** The largest share of a finished lucky packet (its "best luck"), else none. */
    private static Take best(Packet p) {
        if (p.style != 2 || p.takes.size() < p.count) {
            return null;
        }
        Take best = null;
        for (Take t : p.takes) {
            if (best == null || t.cents > best.cents) {
                best = t;
            }
        }
        return best;
    }

    /** The page (1-based, "2.0" as the app sends it) of count rows. */
    private static <T> List<T> page(List<T> all, Request r) {
        int count = r.getInt("count", 30);
        int from = Math.max(0, (r.getInt("page", 1) - 1) * count);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + count));
    }

    private static String name(Store store, int memberId) {
        Member m = store.members.get(memberId);
        return m == null ? "" : store.accounts.get(m.userId).name;
    }

    private static String avatar(Store store, int memberId) {
        Member m = store.members.get(memberId);
        return m == null ? "" : store.accounts.get(m.userId).avatar;
    }

    private static long cents(double yuan) {
        return Math.round(yuan * 100);
    }

    private static String iso(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000L));
    }
}
