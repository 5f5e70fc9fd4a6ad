// Stand-in for the assistant ("xiaoyou") service: the IM bot that answers questions and the IM REST switches of intelligent analysis.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * The assistant screen (XYAIChatPresenter) sends the question as an IM text message to the bot
 * "xiaoyou_ai_bot_pre" with its parameters (tenantid, appcode, latitude, longitude) as the
 * message's extension; the bot answers with a text message whose extension is
 * {"intelligentResponse": {"originquestion", "text", "code", "entity", ...}}, as
 * ChatMessageUtils.parseIntelligentResponse / getIntentCode read it. This stand-in understands these
 * requests: a call to a member of the asker's company named in it ("电话", "呼叫", "打给", "call":
 * the phone gets the command "makePhoneCall" with his phone), a photo ("拍照", "拍张", "相机",
 * "camera", "photo": the command "makePhoneCamera"), each answered with a text and sent to the
 * asker's connection as a "clientCommand" notice (UserOnlineDeliverPacket: command, params,
 * fromClientIdentify), which DeliverHandler hands to the app's CommandDispatcher; a question naming
 * a member (entity "searchpeople", code 300000: "people" with the member's name, company, position,
 * phone and e-mail, for the person card); and anything else (code 100000, a text saying that the
 * question was not understood). It is no language engine.
 * <p>
 * IM REST (IntelligentRestHandler, under /sysadmin/rest/&lt;etp&gt;/&lt;app&gt;/&lt;user&gt;/intelligent/...):
 * PUT able?intelligentable=1|0 keeps the member's switch; GET words lists the words the bot knows;
 * DELETE finish ends the conversation context. The bot answers only members whose switch is on.
 */
final class AiApi {

    static final String BOT = "xiaoyou_ai_bot_pre";

    /** Sends one frame on the asker's IM connection. */
    interface Sender {
        void send(JsonObject frame);
    }

    private static final Map<Store, Map<Integer, Boolean>> ENABLED = new HashMap<Store, Map<Integer, Boolean>>();

    private AiApi() {
    }

    private static Map<Integer, Boolean> enabled(Store store) {
        synchronized (ENABLED) {
            Map<Integer, Boolean> m = ENABLED.get(store);
            if (m == null) {
                m = new HashMap<Integer, Boolean>();
                ENABLED.put(store, m);
            }
            return m;
        }
    }

    /** IM REST ".../intelligent/..." of ImApi; null when the path is not one of them. */
    static JsonElement rest(Store store, Store.Session session, String[] parts, Request r) {
        if (parts.length < 5 || !"intelligent".equals(parts[3])) {
            return null;
        }
        String what = parts[4];
        if ("able".equals(what)) {
            enabled(store).put(session.memberId, "1".equals(r.get("intelligentable")));
            return new JsonObject();
        }
        if ("words".equals(what)) {
            JsonArray words = new JsonArray();
            words.add("找人");
            words.add("打电话");
            words.add("拍照");
            JsonObject o = new JsonObject();
            o.add("words", words);
            return o;
        }
        if ("finish".equals(what)) {
            return new JsonObject();
        }
        return null;
    }

    /**
     * A chat message to the bot: answered with a receipt and the bot's answer; false when the
     * message is not for the bot.
     */
    static boolean ask(Store store, Store.Session session, String asker, String to, String re, JsonObject body, Sender out) {
        if (!BOT.equals(ImServer.bareId(to))) {
            return false;
        }
        long now = System.currentTimeMillis();
        JsonObject receipt = new JsonObject();
        receipt.addProperty("id", body.has("id") ? body.get("id").getAsString() : "p" + now);
        receipt.addProperty("from", to);
        receipt.addProperty("to", asker);
        receipt.addProperty("sessionVersion", 1);
        receipt.addProperty("dateline", now);
        JsonObject ack = new JsonObject();
        ack.addProperty("t", "packet");
        ack.addProperty("re", re);
        ack.addProperty("cls", ImServer.RECEIPT_CLASS);
        ack.addProperty("body", receipt.toString());
        out.send(ack);
        Boolean on = enabled(store).get(session.memberId);
        if (on == null || !on) {
            return true;
        }

        JsonObject content = JsonParser.parseString(body.get("content").getAsString()).getAsJsonObject();
        String question = content.get("message").getAsString();
        JsonObject response = new JsonObject();
        response.addProperty("originquestion", question);
        Store.Member found = null;
        Store.Account who = null;
        synchronized (store) {
            for (Store.Member m : store.membersOf(session.qzId)) {
                Store.Account a = store.accounts.get(m.userId);
                if (a != null && a.name != null && a.name.length() > 0 && question.contains(a.name)) {
                    found = m;
                    who = a;
                }
            }
        }
        JsonObject command = null;
        JsonObject params = new JsonObject();
        if (found != null && mentions(question, "电话", "呼叫", "打给", "call", "dial")) {
            response.addProperty("code", 100000);
            response.addProperty("entity", "");
            response.addProperty("text", "正在呼叫" + who.name);
            params.addProperty("phone", who.mobile);
            command = command("makePhoneCall", params);
        } else if (mentions(question, "拍照", "拍张", "相机", "camera", "photo")) {
            response.addProperty("code", 100000);
            response.addProperty("entity", "");
            response.addProperty("text", "正在打开相机");
            command = command("makePhoneCamera", params);
        } else if (found != null) {
            response.addProperty("code", 300000);
            response.addProperty("entity", "searchpeople");
            response.addProperty("text", "为你找到" + who.name);
            JsonObject person = new JsonObject();
            person.addProperty("name", who.name);
            person.addProperty("phone", who.mobile);
            person.addProperty("email", who.email);
            person.addProperty("position", found.duty);
            person.addProperty("company", store.companies.get(found.qzId).name);
            person.addProperty("id", String.valueOf(found.id));
            JsonArray list = new JsonArray();
            list.add(person);
            response.add("people", list);
        } else {
            response.addProperty("code", 100000);
            response.addProperty("entity", "");
            response.addProperty("text", "抱歉，我没有理解“" + question + "”");
        }
        JsonObject extend = new JsonObject();
        extend.addProperty("intelligentResponse", response.toString());
        content.addProperty("message", response.get("text").getAsString());
        content.addProperty("extend", extend.toString());

        JsonObject answer = body.deepCopy();
        answer.addProperty("id", "xy" + now);
        answer.addProperty("from", to);
        answer.addProperty("to", asker);
        answer.addProperty("content", content.toString());
        answer.addProperty("dateline", now + 1);
        answer.addProperty("sessionVersion", 2);
        JsonObject relay = new JsonObject();
        relay.addProperty("t", "packet");
        relay.addProperty("cls", ImServer.PROTOCOL + "message.MessagePacket");
        relay.addProperty("body", answer.toString());
        out.send(relay);
        if (command != null) {
            JsonObject notice = new JsonObject();
            notice.addProperty("category", "clientCommand");
            notice.add("attributes", command);
            notice.addProperty("from", to);
            JsonObject frame = new JsonObject();
            frame.addProperty("t", "packet");
            frame.addProperty("cls", ImServer.PROTOCOL + "support.UserOnlineDeliverPacket");
            frame.addProperty("body", notice.toString());
            out.send(frame);
        }
        return true;
    }

    private static boolean mentions(String question, String... words) {
        String q = question.toLowerCase();
        for (String w : words) {
            if (q.contains(w)) {
                return true;
            }
        }
        return false;
    }

    /** The attributes of a clientCommand notice, as YYCommand reads them. */
    private static JsonObject command(String name, JsonObject params) {
        JsonObject o = new JsonObject();
        o.addProperty("command", name);
        o.addProperty("fromClientIdentify", BOT);
        o.add("params", params);
        return o;
    }
}
