// Stand-in for the app's own server: the car booking app's lists (cars, my destinations, my orders), from the seed.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.Set;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * The app sends no booking of its own (its order, pay and complaint screens send nothing), so
 * cars and orders come from the seed ("bookcar": cars of a company, orders of a member).
 * BookCarSelectActivity: bookCar/getCarList (List<BookCar>, page/pageSize) of the session's
 * company; BookCarDestinationActivity: bookCar/getUserEverWhereList (List<BookCarDestination>:
 * the destinations of the member's orders); BookCarOrderListActivity: bookCar/getUserOrderList
 * (List<BookCarOrder>; status 0: all). The callers send the literal ids 1 (instanceId, userId,
 * uid): the session names the company and the member.
 */
final class BookCarApi {

    private BookCarApi() {
    }

    static void register(EsnServer server) {
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        final JsonObject bookcar = seed.has("bookcar") ? seed.getAsJsonObject("bookcar") : new JsonObject();
        final JsonArray cars = bookcar.has("cars") ? bookcar.getAsJsonArray("cars") : new JsonArray();
        final JsonArray orders = bookcar.has("orders") ? bookcar.getAsJsonArray("orders") : new JsonArray();

        server.route("bookCar/getCarList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int size = Math.max(1, r.getInt("pageSize", 10));
                int from = (Math.max(1, r.getInt("page", 1)) - 1) * size;
                JsonArray page = new JsonArray();
                int n = 0;
                for (JsonElement e : cars) {
                    JsonObject car = e.getAsJsonObject();
                    if (car.get("qz_id").getAsInt() == r.session.qzId && n++ >= from && page.size() < size) {
                        JsonObject o = car.deepCopy();
                        o.remove("qz_id");
                        page.add(o);
                    }
                }
                return Replies.ok(page);
            }
        });

        server.route("bookCar/getUserEverWhereList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Set<String> places = new LinkedHashSet<String>();
                for (JsonElement e : orders) {
                    JsonObject order = e.getAsJsonObject();
                    if (order.get("member_id").getAsInt() == r.session.memberId) {
                        places.add(order.get("eplace").getAsString());
                    }
                }
                JsonArray list = new JsonArray();
                for (String place : places) {
                    JsonObject o = new JsonObject();
                    o.addProperty("destination", place);
                    list.add(o);
                }
                return Replies.ok(list);
            }
        });

        server.route("bookCar/getUserOrderList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int status = r.getInt("status", 0);
                int size = Math.max(1, r.getInt("pageSize", 10));
                int from = (Math.max(1, r.getInt("page", 1)) - 1) * size;
                JsonArray page = new JsonArray();
                int n = 0;
                for (JsonElement e : orders) {
                    JsonObject order = e.getAsJsonObject();
                    if (order.get("member_id").getAsInt() == r.session.memberId
                            && (status == 0 || order.get("status").getAsInt() == status)
                            && n++ >= from && page.size() < size) {
                        JsonObject o = order.deepCopy();
                        o.remove("member_id");
                        page.add(o);
                    }
                }
                return Replies.ok(page);
            }
        });
    }
}
