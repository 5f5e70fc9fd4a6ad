// Stand-in for the red packet server (and the app server's signature for it): wallets, packets, records.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import esnserver.EsnServer.Request;

/**
 * The red packet SDK's server (system property "redpacket.server" points the SDK here): answers
 * {"code":"0000","message":..,"data":..}, other codes are errors. A token comes from token/sign
 * with the signature that the app server (redpacketCloud/genSign) made for the member; later
 * requests carry it in the x-auth-token header. Packets are paid from the wallet balance only:
 * no payment channel is served, so nothing can add money.
 */
final class RedPacketApi {

    static final String OK = "0000";
    static final long TOKEN_SECONDS = 24L * 60 * 60;

    /** Wallets, packets and tokens of the red packet server. */
    static final class State {
        final String secret = UUID.randomUUID().toString();
        String partner = "esn";
        JsonObject settings = new JsonObject();
        final Map<Integer, Long> balances = new LinkedHashMap<Integer, Long>();
        final Map<Integer, String> payPasswords = new LinkedHashMap<Integer, String>();
        final Map<String, Integer> tokens = new LinkedHashMap<String, Integer>();
        final Map<String, Packet> packets = new LinkedHashMap<String, Packet>();
        final List<String> issuedIds = new ArrayList<String>();
        /** Transfers paid from one wallet to another, oldest first (RedPacketTransferApi). */
        final List<RedPacketTransferApi.Transfer> transfers = new ArrayList<RedPacketTransferApi.Transfer>();
        /** Orders for the pay apps by BillRef, with their amount in cents; none is ever paid. */
        final Map<String, Long> bills = new LinkedHashMap<String, Long>();
    }

    static final class Packet {
        String id;
        String type;
        String message;
        int senderId;
        String senderNickname;
        String senderAvatar;
        String groupId = "";
        String recipient = "";
        String recipientNickname = "";
        String recipientAvatar = "";
        long amount;
        int count;
        long created;
        final List<Long> shares = new ArrayList<Long>();
        final List<Take> takes = new ArrayList<Take>();
    }

    static final class Take {
        int userId;
        String nickname;
        String avatar;
        long amount;
        long date;
    }

    private RedPacketApi() {
    }

    static State stateFromSeed(JsonObject seed) {
        State s = new State();
        if (seed == null) {
            return s;
        }
        s.partner = seed.has("partner") ? seed.get("partner").getAsString() : s.partner;
        JsonObject settings = new JsonObject();
        settings.add("Greetings", seed.has("greetings") ? seed.get("greetings") : new JsonArray());
        settings.add("ConstGreetings", new JsonArray());
        JsonObject image = new JsonObject();
        image.addProperty("1x", "");
        settings.add("HbImageOpen", image);
        settings.add("HbImageView", image.deepCopy());
        settings.addProperty("SingleHbQuota", text(seed, "single_quota"));
        settings.addProperty("MinMoney", text(seed, "min_money"));
        settings.addProperty("OwnerName", text(seed, "owner_name"));
        settings.addProperty("WithdrawMinMoney", text(seed, "withdraw_min"));
        settings.addProperty("WithdrawMaxMoney", text(seed, "withdraw_max"));
        settings.addProperty("TransMinMoney", text(seed, "transfer_min"));
        settings.addProperty("TransMaxMoney", text(seed, "transfer_max"));
        settings.addProperty("MaxCountForGroup", seed.has("max_count_for_group") ? seed.get("max_count_for_group").getAsInt() : 100);
        settings.addProperty("IsInvoice", 0);
        s.settings = settings;
        if (seed.has("wallets")) {
            for (JsonElement e : seed.getAsJsonArray("wallets")) {
                JsonObject w = e.getAsJsonObject();
                int member = w.get("member_id").getAsInt();
                s.balances.put(member, cents(text(w, "balance")));
                if (w.has("pay_password")) {
                    s.payPasswords.put(member, sha256(text(w, "pay_password")));
                }
            }
        }
        if (seed.has("packets")) { // packets other members sent before the server started
            for (JsonElement e : seed.getAsJsonArray("packets")) {
                JsonObject o = e.getAsJsonObject();
                Packet p = new Packet();
                p.id = text(o, "id");
                p.type = text(o, "type");
                p.message = text(o, "message");
                p.senderId = o.get("sender_id").getAsInt();
                p.senderNickname = text(o, "sender_nickname");
                p.senderAvatar = "";
                p.groupId = text(o, "group_id");
                p.amount = cents(text(o, "amount"));
                p.count = o.get("count").getAsInt();
                p.created = System.currentTimeMillis();
                split(p, "rand".equals(p.type));
                s.packets.put(p.id, p);
            }
        }
        return s;
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        final State rp = store.redPackets;

        // RedPacketInitializer: the app server signs the member for the red packet server (Token).
        server.route("redpacketCloud/genSign", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String user = String.valueOf(r.session.memberId);
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                JsonObject token = new JsonObject();
                token.addProperty("partner", rp.partner);
                token.addProperty("appUserId", user);
                token.addProperty("timeStamp", time);
                token.addProperty("sign", sign(rp, rp.partner, user, time));
                return EsnServer.Replies.ok(token);
            }
        });

        server.openRoute("token/sign", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String user = r.get("user_id", "");
                String expected = sign(rp, r.get("partner", ""), user, r.get("timestamp", ""));
                if (!expected.equals(r.get("sign")) || !rp.partner.equals(r.get("partner"))) {
                    return reply("-1", "签名错误", null);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                rp.tokens.put(token, Integer.parseInt(user));
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                data.addProperty("expiresIn", TOKEN_SECONDS);
                return ok(data);
            }
        });

        rpRoute(server, rp, "api/hongbao/settings", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                JsonObject data = rp.settings.deepCopy();
                data.addProperty("IsSetPasswordSha256", rp.payPasswords.containsKey(me) ? 1 : 0);
                return ok(data);
            }
        });

        rpRoute(server, rp, "api/hongbao/wallet", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                JsonObject data = new JsonObject();
                data.addProperty("Balance", money(balance(rp, me)));
                data.addProperty("NoPwdRemain", 0);
                data.addProperty("SingleRemain", money(balance(rp, me)));
                data.addProperty("TransferRemain", money(balance(rp, me)));
                data.addProperty("IsPwd", rp.payPasswords.containsKey(me) ? 1 : 0);
                data.add("Cards", new JsonArray());
                data.add("PayModes", new JsonArray());
                return ok(data);
            }
        });

        rpRoute(server, rp, "api/hongbao/payment/money", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                JsonObject data = new JsonObject();
                data.addProperty("IsPwd", rp.payPasswords.containsKey(me) ? 1 : 0);
                data.addProperty("Balance", money(balance(rp, me)));
                data.addProperty("IsBindCard", 0);
                data.addProperty("CertificationStatus", 0);
                data.addProperty("CertificationMessage", "");
                return ok(data);
            }
        });

        rpRoute(server, rp, "api/hongbao/payment/card", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                return ok(new JsonObject()); // no card is ever bound here
            }
        });

        rpRoute(server, rp, "api/hongbao/payment/cards", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                JsonObject data = new JsonObject();
                data.add("Cards", new JsonArray());
                return ok(data);
            }
        });

        rpRoute(server, rp, "api/hongbao/generate-id", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                String id = "hb" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                rp.issuedIds.add(id);
                JsonObject data = new JsonObject();
                data.addProperty("ID", id);
                return ok(data);
            }
        });

        rpRoute(server, rp, "api/hongbao/send", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                return send(store, rp, r, me);
            }
        });

        rpRoute(server, rp, "api/hongbao/check", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                Packet p = rp.packets.get(r.get("ID", ""));
                if (p == null) {
                    return reply("3010", "红包不存在", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("ID", p.id);
                data.addProperty("Type", p.type);
                data.addProperty("Message", p.message);
                data.addProperty("GroupId", p.groupId);
                data.addProperty("ReceiverDuid", p.recipient);
                return ok(data);
            }
        });

        rpRoute(server, rp, "api/hongbao/receive", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                Packet p = rp.packets.get(r.get("ID", ""));
                if (p == null) {
                    return reply("3010", "红包不存在", null);
                }
                if (p.recipient.length() > 0 && !p.recipient.equals(String.valueOf(me))) {
                    return reply("3015", "这不是你的红包", null);
                }
                for (Take t : p.takes) {
                    if (t.userId == me) {
                        return reply("3014", "已经领取过此红包", null);
                    }
                }
                if (p.takes.size() >= p.shares.size()) {
                    return reply("3013", "红包已被领完", null);
                }
                Take t = new Take();
                t.userId = me;
                t.nickname = r.get("Nickname", "");
                t.avatar = r.get("Avatar", "");
                t.amount = p.shares.get(p.takes.size());
                t.date = System.currentTimeMillis();
                p.takes.add(t);
                rp.balances.put(me, balance(rp, me) + t.amount);
                JsonObject data = new JsonObject();
                data.addProperty("ID", p.id);
                data.addProperty("MyAmount", money(t.amount));
                data.addProperty("LandingPage", "");
                return ok(data);
            }
        });

        rpRoute(server, rp, "api/hongbao/detail", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                Packet p = rp.packets.get(r.get("ID", ""));
                if (p == null) {
                    return reply("3010", "红包不存在", null);
                }
                int offset = Math.max(0, r.getInt("Offset", 0));
                int length = r.getInt("Length", 20);
                JsonObject data = new JsonObject();
                data.add("Info", info(p, me));
                JsonArray records = new JsonArray();
                long best = bestAmount(p);
                for (int i = offset; i < p.takes.size() && records.size() < length; i++) {
                    Take t = p.takes.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("ID", p.id);
                    o.addProperty("UserId", String.valueOf(t.userId));
                    o.addProperty("Nickname", t.nickname);
                    o.addProperty("Avatar", t.avatar);
                    o.addProperty("Amount", money(t.amount));
                    o.addProperty("Date", date(t.date));
                    o.addProperty("IsBest", p.takes.size() == p.shares.size() && "rand".equals(p.type) && t.amount == best ? 1 : 0);
                    records.add(o);
                }
                data.add("Records", records);
                data.addProperty("Offset", offset + records.size());
                data.addProperty("Length", length);
                return ok(data);
            }
        });

        rpRoute(server, rp, "api/hongbao/received", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                return records(rp, r, me, true);
            }
        });

        rpRoute(server, rp, "api/hongbao/sent", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                return records(rp, r, me, false);
            }
        });

        rpRoute(server, rp, "api/hongbao/realname/info", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                JsonObject data = new JsonObject();
                data.addProperty("Realname", "");
                data.addProperty("IDCard", "");
                return ok(data);
            }
        });

        // PayOrderPresenter: an order for the pay apps; the stand-ins of those apps never pay, and
        // no bill of this server is ever paid, so no money comes in this way.
        RpHandler order = new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                long amount = cents(r.get("Amount", "0"));
                if (amount <= 0) {
                    return reply("3002", "金额错误", null);
                }
                String bill = "bill" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                rp.bills.put(bill, amount);
                JsonObject data = new JsonObject();
                data.addProperty("BillRef", bill);
                if (r.path.contains("/alipay/")) {
                    data.addProperty("OrderInfo", "out_trade_no=" + bill + "&total_amount=" + money(amount));
                } else {
                    JsonObject info = new JsonObject();
                    info.addProperty("appid", "");
                    info.addProperty("partnerid", rp.partner);
                    info.addProperty("prepayid", bill);
                    info.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                    info.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
                    info.addProperty("package", "Sign=WXPay");
                    info.addProperty("sign", sha256(rp.secret + bill));
                    data.add("OrderInfo", info);
                }
                return ok(data);
            }
        };
        rpRoute(server, rp, "api/hongbao/payment/alipay/order", order);
        rpRoute(server, rp, "api/hongbao/payment/wechat/order", order);

        rpRoute(server, rp, "api/hongbao/payment/bill", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                if (!rp.bills.containsKey(r.get("BillRef", ""))) {
                    return reply("3021", "订单不存在", null);
                }
                return reply("3020", "订单未支付", null);
            }
        });

        rpRoute(server, rp, "log", new RpHandler() {
            @Override
            public JsonElement handle(Request r, int me) {
                return ok(new JsonObject());
            }
        });
    }

    private interface RpHandler {
        JsonElement handle(Request r, int me);
    }

    /** A red packet route: the x-auth-token header names the member; "-1" clears a bad token. */
    private static void rpRoute(EsnServer server, final State rp, String path, final RpHandler handler) {
        server.openRoute(path, new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Integer me = rp.tokens.get(r.headers.get("x-auth-token"));
                if (me == null) {
                    return reply("-1", "token无效", null);
                }
                return handler.handle(r, me);
            }
        });
    }

    private static JsonElement send(Store store, State rp, Request r, int me) {
        String id = r.get("ID", "");
        if (!rp.issuedIds.contains(id) || rp.packets.containsKey(id)) {
            return reply("3001", "红包ID无效", null);
        }
        String pwd = rp.payPasswords.get(me);
        if (pwd == null || !pwd.equalsIgnoreCase(r.get("PayPwd", ""))) {
            return reply("3003", "支付密码错误", null);
        }
        long amount = cents(r.get("Amount", "0"));
        String groupId = r.get("GroupId", "");
        int count = groupId.length() > 0 ? r.getInt("Count", 1) : 1;
        String type = groupId.length() > 0 ? r.get("Type", "rand") : r.get("Type", "const");
        if (amount <= 0 || count <= 0 || amount < count) {
            return reply("3002", "金额错误", null);
        }
        if (amount > cents(rp.settings.get("SingleHbQuota").getAsString())) {
            return reply("3004", "超过单个红包限额", null);
        }
        if (balance(rp, me) < amount) {
            return reply("1021", "余额不足", null);
        }
        rp.balances.put(me, balance(rp, me) - amount);
        Packet p = new Packet();
        p.id = id;
        p.type = type;
        p.message = r.get("Message", "");
        p.senderId = me;
        p.senderNickname = r.get("Nickname", "");
        p.senderAvatar = r.get("Avatar", "");
        p.groupId = groupId;
        p.recipient = r.get("Recipient", "");
        p.recipientNickname = r.get("RecipientNickname", "");
        p.recipientAvatar = r.get("RecipientAvatar", "");
        p.amount = amount;
        p.count = count;
        p.created = System.currentTimeMillis();
        split(p, "rand".equals(type));
        rp.packets.put(id, p);
        JsonObject data = new JsonObject();
        data.addProperty("ID", id);
        return ok(data);
    }

    /** Equal shares (the rest goes to the first), or random shares of at least one cent each. */
    static void split(Packet p, boolean random) {
        if (!random) {
            long each = p.amount / p.count;
            for (int i = 0; i < p.count; i++) {
                p.shares.add(i == 0 ? each + p.amount % p.count : each);
            }
            return;
        }
        Random rnd = new Random();
        long left = p.amount;
        for (int i = p.count; i > 1; i--) {
            long max = (left - i) * 2 / i; // at most twice the mean of what is left
            long share = 1 + (max > 0 ? (long) (rnd.nextDouble() * max) : 0);
            share = Math.min(share, left - (i - 1));
            p.shares.add(share);
            left -= share;
        }
        p.shares.add(left);
    }

    private static JsonObject info(Packet p, int me) {
        long taken = 0;
        long mine = 0;
        for (Take t : p.takes) {
            taken += t.amount;
            if (t.userId == me) {
                mine = t.amount;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("ID", p.id);
        o.addProperty("Type", p.type);
        o.addProperty("Message", p.message);
        o.addProperty("SenderId", String.valueOf(p.senderId));
        o.addProperty("SenderNickname", p.senderNickname);
        o.addProperty("SenderAvatar", p.senderAvatar);
        o.addProperty("GroupId", p.groupId);
        o.addProperty("Amount", money(p.amount));
        o.addProperty("Count", p.count);
        o.addProperty("TakenCount", p.takes.size());
        o.addProperty("TakenAmount", money(taken));
        o.addProperty("MyAmount", mine > 0 ? money(mine) : ""); // empty: not taken yet (OpenPacketPresenter)
        o.addProperty("Status", mine > 0 ? 1 : (p.takes.size() >= p.shares.size() ? -1 : 0));
        o.addProperty("Date", date(p.created));
        o.addProperty("TimeLength", "");
        o.addProperty("Recipient", p.recipient);
        o.addProperty("RecipientNickname", p.recipientNickname);
        o.addProperty("RecipientAvatar", p.recipientAvatar);
        return o;
    }

    /** received / sent: totals and the records, newest first, from Offset, Length of them. */
    private static JsonElement records(State rp, Request r, int me, boolean received) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        long total = 0;
        int best = 0;
        List<Packet> packets = new ArrayList<Packet>(rp.packets.values());
        for (int i = packets.size() - 1; i >= 0; i--) {
            Packet p = packets.get(i);
            long amount = -1;
            boolean isBest = false;
            if (received) {
                for (Take t : p.takes) {
                    if (t.userId == me) {
                        amount = t.amount;
                        isBest = "rand".equals(p.type) && p.takes.size() == p.shares.size() && t.amount == bestAmount(p);
                    }
                }
            } else if (p.senderId == me) {
                amount = p.amount;
            }
            if (amount < 0) {
                continue;
            }
            total += amount;
            best += isBest ? 1 : 0;
            JsonObject o = new JsonObject();
            o.addProperty("ID", p.id);
            o.addProperty("Type", p.type);
            o.addProperty("SenderId", String.valueOf(p.senderId));
            o.addProperty("SenderNickname", p.senderNickname);
            o.addProperty("SenderAvatar", p.senderAvatar);
            o.addProperty("Amount", money(amount));
            o.addProperty("Count", p.count);
            o.addProperty("TakenCount", p.takes.size());
            o.addProperty("Date", date(p.created));
            o.addProperty("IsBest", isBest ? 1 : 0);
            o.addProperty("Status", p.takes.size() >= p.shares.size() ? -1 : 0);
            all.add(o);
        }
        int offset = Math.max(0, r.getInt("Offset", 0));
        int length = r.getInt("Length", 20);
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && page.size() < length; i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("Count", all.size());
        data.addProperty("Amount", money(total));
        data.addProperty("BestCount", best);
        data.add("Records", page);
        data.addProperty("Offset", offset + page.size());
        data.addProperty("Length", length);
        return ok(data);
    }

    private static long bestAmount(Packet p) {
        long best = 0;
        for (Take t : p.takes) {
            best = Math.max(best, t.amount);
        }
        return best;
    }

    private static long balance(State rp, int member) {
        Long b = rp.balances.get(member);
        return b == null ? 0L : b;
    }

    static JsonObject ok(JsonElement data) {
        return reply(OK, "success", data);
    }

    static JsonObject reply(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static String sign(State rp, String partner, String user, String time) {
        return sha256(rp.secret + "|" + partner + "|" + user + "|" + time);
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static long cents(String money) {
        try {
            return new BigDecimal(money.trim()).movePointRight(2).longValue();
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
