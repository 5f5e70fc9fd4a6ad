// Stand-in for the red packet server's transfers: a member pays another member from the wallet.
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * api/hongbao/transfer-ticket and api/hongbao/transfer (RedPacketApiModel.generateTransferId and
 * transfer) over the wallets of {@link RedPacketApi}: the amount moves from the payer's balance to
 * the recipient's, paid with the pay password; x-auth-token names the payer. Each transfer is kept.
 * reward/addReward (the app server; RedPacketTransferHandler after a web page's reward is paid:
 * amount when known, rewardId the recipient, appType, appId) marks the payer's latest transfer to
 * the recipient as that app's reward.
 * app/bills (零钱明细, RPWebViewActivity at the setting "redpacket.web.url"; x-auth-token names the
 * member): the page of the wallet's movements from these records, newest first: packets sent and
 * taken, transfers paid and received.
 */
final class RedPacketTransferApi {

    /** One paid transfer; amount in cents. */
    static final class Transfer {
        String id;
        int payer;
        int recipient;
        long amount;
        long date;
        /** The app whose reward it paid (reward/addReward), null: none. */
        String rewardApp;
    }

    private RedPacketTransferApi() {
    }

    static void register(EsnServer server) {
        final RedPacketApi.State rp = server.getStore().redPackets;
        server.openRoute("api/hongbao/transfer-ticket", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                if (rp.tokens.get(r.headers.get("x-auth-token")) == null) {
                    return RedPacketApi.reply("-1", "token无效", null);
                }
                String id = "tr" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                rp.issuedIds.add(id);
                JsonObject data = new JsonObject();
                data.addProperty("ID", id);
                return RedPacketApi.ok(data);
            }
        });
        server.openRoute("api/hongbao/transfer", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                Integer me = rp.tokens.get(r.headers.get("x-auth-token"));
                if (me == null) {
                    return RedPacketApi.reply("-1", "token无效", null);
                }
                String id = r.get("ID", "");
                if (!rp.issuedIds.remove(id)) {
                    return RedPacketApi.reply("3001", "转账ID无效", null);
                }
                String pwd = rp.payPasswords.get(me);
                if (pwd == null || !pwd.equalsIgnoreCase(r.get("PayPwd", ""))) {
                    return RedPacketApi.reply("3003", "支付密码错误", null);
                }
                long amount = RedPacketApi.cents(r.get("Amount", "0"));
                int recipient;
                try {
                    recipient = Integer.parseInt(r.get("Recipient", ""));
                } catch (NumberFormatException e) {
                    return RedPacketApi.reply("3016", "收款人无效", null);
                }
                if (amount <= 0 || recipient == me) {
                    return RedPacketApi.reply("3002", "金额错误", null);
                }
                Long balance = rp.balances.get(me);
                if (balance == null || balance < amount) {
                    return RedPacketApi.reply("1021", "余额不足", null);
                }
                Long other = rp.balances.get(recipient);
                rp.balances.put(me, balance - amount);
                rp.balances.put(recipient, (other == null ? 0L : other) + amount);
                Transfer t = new Transfer();
                t.id = id;
                t.payer = me;
                t.recipient = recipient;
                t.amount = amount;
                t.date = System.currentTimeMillis();
                rp.transfers.add(t);
                JsonObject data = new JsonObject();
                data.addProperty("ID", id);
                // TransferPacketHelper: the transfer's time, as RedPacketTransferHandler parses it
                data.addProperty("DateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(t.date)));
                return RedPacketApi.ok(data);
            }
        });
        registerRecords(server, rp);
    }

    static void registerRecords(EsnServer server, final RedPacketApi.State rp) {
        final Store store = server.getStore();
        server.route("reward/addReward", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                long amount = RedPacketApi.cents(r.get("amount", "0"));
                String recipient = r.get("rewardId", "");
                for (int i = rp.transfers.size() - 1; i >= 0; i--) {
                    Transfer t = rp.transfers.get(i);
                    if (t.payer == r.session.memberId && String.valueOf(t.recipient).equals(recipient)
                            && (amount <= 0 || t.amount == amount) && t.rewardApp == null) {
                        t.rewardApp = r.get("appType", "") + ":" + r.get("appId", "");
                        return EsnServer.Replies.ok(null);
                    }
                }
                return EsnServer.Replies.error(40004, "没有这笔转账");
            }
        });
        server.openRoute("app/bills", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                Integer me = rp.tokens.get(r.headers.get("x-auth-token"));
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>零钱明细</title></head><body>");
                if (me == null) {
                    page.append("<p>token无效</p>");
                } else {
                    // [time, line] of each movement of the wallet
                    java.util.List<Object[]> lines = new java.util.ArrayList<Object[]>();
                    for (RedPacketApi.Packet p : rp.packets.values()) {
                        if (p.senderId == me) {
                            lines.add(new Object[] {p.created, "发红包", "-" + RedPacketApi.money(p.amount)});
                        }
                        for (RedPacketApi.Take take : p.takes) {
                            if (take.userId == me) {
                                lines.add(new Object[] {take.date, "领取" + p.senderNickname + "的红包", "+" + RedPacketApi.money(take.amount)});
                            }
                        }
                    }
                    for (Transfer t : rp.transfers) {
                        if (t.payer == me) {
                            lines.add(new Object[] {t.date, (t.rewardApp == null ? "转账给" : "打赏") + name(store, t.recipient),
                                    "-" + RedPacketApi.money(t.amount)});
                        } else if (t.recipient == me) {
                            lines.add(new Object[] {t.date, "收到" + name(store, t.payer) + "的转账", "+" + RedPacketApi.money(t.amount)});
                        }
                    }
                    java.util.Collections.sort(lines, new java.util.Comparator<Object[]>() {
                        @Override
                        public int compare(Object[] x, Object[] y) {
                            return Long.compare((Long) y[0], (Long) x[0]);
                        }
                    });
                    page.append("<table>");
                    for (Object[] line : lines) {
                        page.append("<tr><td>").append(RedPacketApi.date((Long) line[0])).append("</td><td>").append(line[1])
                                .append("</td><td>").append(line[2]).append("</td></tr>");
                    }
                    page.append("</table>");
                }
                r.rawReply = page.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });
    }

    /** A member's name (red packet user ids are member ids). */
    private static String name(Store store, int memberId) {
        Store.Member m = store.members.get(memberId);
        Store.Account a = m == null ? null : store.accounts.get(m.userId);
        return a == null ? String.valueOf(memberId) : a.name;
    }
}
