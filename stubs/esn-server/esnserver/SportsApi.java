// Stand-in for the app's own server: the sports service of the step counter (SportManager), under "sports/api/".
package esnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

import java.util.Map;
import java.util.TreeMap;

/**
 * The app finds the service through the setting "sports.server.url" (UrlConfig.sportsApiUrl, here
 * the base URL + "/sports/api/"). Its JSON posts carry qzId, memberId and deviceId but no token, so
 * the routes are open. syncSteps/isEnable answers data {enable}: "1" for a company whose seed entry
 * has "sport_enable": 1, else "0"; syncSteps keeps the member's days of its "data" (a JSON string of
 * [{stepCount, date}], date in seconds of the day's start), the last count of a day replacing the one
 * before, in {@link Store#steps}.
 */
final class SportsApi {

    private SportsApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        final JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        server.openRoute("sports/api/syncSteps/isEnable", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject c = MainPageApi.company(seed, r.getInt("qzId", -1));
                if (c == null) {
                    return Replies.error(404, "no such company");
                }
                JsonObject data = new JsonObject();
                data.addProperty("enable", c.has("sport_enable") && c.get("sport_enable").getAsInt() == 1 ? "1" : "0");
                return Replies.ok(data);
            }
        });
        server.openRoute("sports/api/syncSteps", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Member member = store.members.get(r.getInt("memberId", -1));
                if (member == null || member.qzId != r.getInt("qzId", -1)) {
                    return Replies.error(404, "no such member");
                }
                Map<Long, Integer> days = new TreeMap<Long, Integer>();
                if (store.steps.containsKey(member.id)) {
                    days.putAll(store.steps.get(member.id));
                }
                for (JsonElement e : JsonParser.parseString(r.get("data", "[]")).getAsJsonArray()) {
                    JsonObject day = e.getAsJsonObject();
                    days.put(day.get("date").getAsLong(), day.get("stepCount").getAsInt());
                }
                store.steps.put(member.id, days);
                return Replies.ok(null);
            }
        });
    }
}
