// Stand-in for the red packet server's transfers: a member pays another member from the wallet.
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * api/hongbao/transfer-ticket and api/hongbao/transfer (RedPacketApiModel.generateTransferId and
 * transfer) over the wallets of {@link RedPacketApi}: the amount moves from the payer's balance to
 * the recipient's, paid with the pay password; x-auth-token names the payer.
 */
final class RedPacketTransferApi {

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
                JsonObject data = new JsonObject();
                data.addProperty("ID", id);
                return RedPacketApi.ok(data);
            }
        });
    }
}
