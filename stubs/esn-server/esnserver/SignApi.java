// Stand-in for the app's own server: the sign app (app 205, SignActivity): daily sign-ins, the day's rank, my sign statistics and records.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esnserver.EsnServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * rest/sign/*.json, answered as Jmodel ({"error_code":0,"data":..}): signin (lat, long: one sign-in a
 * day per member, at the company's attendance place when the fix lies within its range, else at the
 * coordinates), getRank (the day's sign-ins of the caller's company in time order, the caller's own
 * row first), getSignInfo (the day's count, the caller's days in a row and points: one a sign-in),
 * getMySignDetail (the caller's first day, days since, this month's count, places) and getRecord
 * (the caller's sign-ins, newest first, "count" a page after "key", or those of "date").
 */
final class SignApi {

    private SignApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        final List<JsonObject> signs = new ArrayList<JsonObject>();
        final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        server.route("sign/signin", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                long now = System.currentTimeMillis();
                for (JsonObject sign : signs) {
                    if (sign.get("member").getAsInt() == r.session.memberId
                            && day.format(new Date(sign.get("time").getAsLong())).equals(day.format(new Date(now)))) {
                        return EsnServer.Replies.error(1, "今天已经签到过了");
                    }
                }
                double lat = Double.parseDouble(r.get("lat", "0"));
                double lng = Double.parseDouble(r.get("long", "0"));
                JsonObject sign = new JsonObject();
                sign.addProperty("member", r.session.memberId);
                sign.addProperty("qz", r.session.qzId);
                sign.addProperty("time", now);
                sign.addProperty("address", AttendanceApi.distance(lat, lng, AttendanceApi.WORK_LAT, AttendanceApi.WORK_LNG)
                        <= AttendanceApi.WORK_RANGE ? AttendanceApi.WORK_PLACE : String.format("%.4f, %.4f", lat, lng));
                signs.add(sign);
                return EsnServer.Replies.ok(new JsonObject());
            }
        });
        server.route("sign/getRank", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String today = day.format(new Date());
                JsonArray rank = new JsonArray();
                JsonObject mine = null;
                for (JsonObject sign : signs) {
                    if (sign.get("qz").getAsInt() == r.session.qzId && day.format(new Date(sign.get("time").getAsLong())).equals(today)) {
                        JsonObject row = signer(store, sign, String.valueOf(rank.size() + 1));
                        rank.add(row);
                        mine = sign.get("member").getAsInt() == r.session.memberId ? row : mine;
                    }
                }
                JsonArray list = new JsonArray();
                if (mine != null) {
                    list.add(mine);
                }
                list.addAll(rank);
                return EsnServer.Replies.ok(list);
            }
        });
        server.route("sign/getSignInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                long now = System.currentTimeMillis();
                Set<String> mine = days(mineOf(signs, r.session.memberId), day);
                int signers = 0;
                for (JsonObject sign : signs) {
                    signers += sign.get("qz").getAsInt() == r.session.qzId
                            && day.format(new Date(sign.get("time").getAsLong())).equals(day.format(new Date(now))) ? 1 : 0;
                }
                // the days in a row up to today (or yesterday, before today's sign-in)
                java.util.Calendar back = java.util.Calendar.getInstance();
                if (!mine.contains(day.format(back.getTime()))) {
                    back.add(java.util.Calendar.DAY_OF_MONTH, -1);
                }
                int row = 0;
                for (; mine.contains(day.format(back.getTime())); back.add(java.util.Calendar.DAY_OF_MONTH, -1)) {
                    row++;
                }
                JsonObject info = new JsonObject();
                info.addProperty("current_time", String.valueOf(now / 1000));
                info.addProperty("total_signers", String.valueOf(signers));
                info.addProperty("sign_days", String.valueOf(row));
                info.addProperty("today_score", mine.contains(day.format(new Date(now))) ? "1" : "0");
                info.addProperty("total_score", String.valueOf(mine.size()));
                info.addProperty("secret", r.session.memberId + "-" + day.format(new Date(now)));
                return EsnServer.Replies.ok(info);
            }
        });
        server.route("sign/getMySignDetail", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                List<JsonObject> mine = mineOf(signs, r.session.memberId);
                String month = new SimpleDateFormat("yyyy-MM").format(new Date());
                Set<String> places = new LinkedHashSet<String>();
                int monthCount = 0;
                for (JsonObject sign : mine) {
                    places.add(sign.get("address").getAsString());
                    monthCount += day.format(new Date(sign.get("time").getAsLong())).startsWith(month) ? 1 : 0;
                }
                long first = mine.isEmpty() ? System.currentTimeMillis() : mine.get(0).get("time").getAsLong();
                JsonObject detail = new JsonObject();
                detail.addProperty("start_day", mine.isEmpty() ? "" : day.format(new Date(first)));
                detail.addProperty("sign_age", mine.isEmpty() ? 0
                        : (int) ((System.currentTimeMillis() - first) / (24L * 3600 * 1000)) + 1);
                detail.addProperty("sign_count", mine.size());
                detail.addProperty("month_sign_count", monthCount);
                detail.addProperty("area_count", places.size());
                // the stand-in has no map of provinces
                detail.addProperty("province_count", 0);
                detail.addProperty("province_percent", "0%");
                return EsnServer.Replies.ok(detail);
            }
        });
        server.route("sign/getRecord", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                List<JsonObject> mine = mineOf(signs, r.session.memberId);
                int count = r.getInt("count", 20);
                String key = r.get("key", "");
                String date = r.get("date", "").length() == 0 ? ""
                        : day.format(new Date(Long.parseLong(r.get("date", "0")) * 1000));
                JsonArray list = new JsonArray();
                boolean past = key.length() == 0;
                String last = "";
                for (int i = mine.size() - 1; i >= 0 && list.size() < count; i--) {
                    JsonObject sign = mine.get(i);
                    String id = String.valueOf(sign.get("time").getAsLong());
                    if (past && (date.length() == 0 || day.format(new Date(sign.get("time").getAsLong())).equals(date))) {
                        list.add(signer(store, sign, ""));
                        last = id;
                    }
                    past |= id.equals(key);
                }
                JsonObject record = new JsonObject();
                record.addProperty("key", list.size() < count ? "" : last);
                record.add("list", list);
                return EsnServer.Replies.ok(record);
            }
        });
    }

    private static List<JsonObject> mineOf(List<JsonObject> signs, int memberId) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject sign : signs) {
            if (sign.get("member").getAsInt() == memberId) {
                mine.add(sign);
            }
        }
        return mine;
    }

    private static Set<String> days(List<JsonObject> signs, SimpleDateFormat day) {
        Set<String> days = new LinkedHashSet<String>();
        for (JsonObject sign : signs) {
            days.add(day.format(new Date(sign.get("time").getAsLong())));
        }
        return days;
    }

    /** A row as Signer reads it (sign_time in seconds). */
    private static JsonObject signer(Store store, JsonObject sign, String rank) {
        Store.Member member = store.members.get(sign.get("member").getAsInt());
        Store.Account account = store.accounts.get(member.userId);
        JsonObject row = new JsonObject();
        row.addProperty("name", account.name);
        row.addProperty("avatar", account.avatar);
        row.addProperty("rank", rank);
        row.addProperty("key", String.valueOf(sign.get("time").getAsLong()));
        row.addProperty("sign_time", String.valueOf(sign.get("time").getAsLong() / 1000));
        row.addProperty("sign_address", sign.get("address").getAsString());
        return row;
    }
}
