// Stand-in for the app's attendance service (MobileService.ashx): out-of-office sign-ins, their list, places near a point.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The requests of checking.http.ApiClient: a body {"serverid":{"method":M},"param":{..}} that is
 * DES-encrypted, base64-coded and gzipped as GzipBase64Codec does, answered the same way with
 * {"flag":0,"message":..,"response":{..}} (the shapes of checking.http.response.*). Served methods:
 * UpRegister (外勤签到), SignIn (签到 at the place where the phone is; kept like an out-of-office
 * record without an address), GetRegisterRank (my out-of-office records) and GetNearByFlag (places of
 * earlier sign-ins near a point, filtered by the search key). The caller is named by param uid.
 */
final class AttendanceApi {

    static final String ROUTE = "ckesn/MobileService.ashx";
    /** Places within this distance of the asked point are near. */
    static final double NEAR_METERS = 1000;

    private static final byte[] IV = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
    private static final String KEY = "CHANGEME";

    private AttendanceApi() {
    }

    static void register(EsnServer server) {
        final Store store = server.getStore();
        // UserInfoManager.getMyInfo (the job number that attendance uses as its uid): the session's member.
        server.route("user/getMyMemeberInfoNew", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Member member = store.members.get(r.session.memberId);
                if (member == null) {
                    return EsnServer.Replies.error(SessionApi.ERROR_NOT_MEMBER, "成员不存在");
                }
                return EsnServer.Replies.ok(SessionApi.user(store, member));
            }
        });
        server.openRoute(ROUTE, new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject reply;
                try {
                    JsonObject body = JsonParser.parseString(decode(r.rawBody)).getAsJsonObject();
                    String method = body.getAsJsonObject("serverid").get("method").getAsString();
                    JsonObject param = body.getAsJsonObject("param");
                    reply = answer(store, method, param);
                } catch (Exception e) {
                    reply = failure("请求无法解析: " + e);
                }
                try {
                    r.rawReply = encode(reply.toString());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return new JsonObject();
            }
        });
    }

    private static JsonObject answer(Store store, String method, JsonObject param) {
        String uid = text(param, "uid");
        if (uid.length() == 0) {
            return failure("缺少用户");
        }
        if ("UpRegister".equals(method) || "SignIn".equals(method)) {
            List<JsonObject> list = store.signRecords.get(uid);
            if (list == null) {
                list = new ArrayList<JsonObject>();
                store.signRecords.put(uid, list);
            }
            JsonObject record = new JsonObject();
            String id = uid + "-" + (list.size() + 1);
            record.addProperty("regidterID", id);
            record.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.addProperty("ispass", 0);
            record.addProperty("type", param.has("type") ? param.get("type").getAsInt() : 0);
            record.addProperty("subject", text(param, "subject"));
            record.addProperty("address", text(param, "address"));
            record.addProperty("remark", text(param, "remark"));
            record.addProperty("photourl", text(param, "regpoto"));
            record.addProperty("Longitude", text(param, "Longitude"));
            record.addProperty("Latitude", text(param, "Latitude"));
            list.add(record);
            JsonObject response = new JsonObject();
            response.addProperty("regidterID", id);
            response.addProperty("feedback", "签到成功");
            return success("签到成功", response);
        }
        if ("GetRegisterRank".equals(method)) {
            List<JsonObject> list = store.signRecords.get(uid);
            int from = param.has("cursize") ? param.get("cursize").getAsInt() : 0;
            int size = param.has("requestsize") ? param.get("requestsize").getAsInt() : 20;
            JsonArray page = new JsonArray();
            int total = list == null ? 0 : list.size();
            // newest first
            for (int i = total - 1 - from; i >= 0 && page.size() < size; i--) {
                page.add(list.get(i));
            }
            JsonObject response = new JsonObject();
            response.add("reasonlist", new JsonArray());
            response.addProperty("maxsize", total);
            response.add("registerlist", page);
            return success("", response);
        }
        if ("GetNearByFlag".equals(method)) {
            double lat = number(text(param, "Latitude"));
            double lng = number(text(param, "Longitude"));
            String key = text(param, "skey");
            Map<String, JsonObject> places = new LinkedHashMap<String, JsonObject>();
            for (List<JsonObject> records : store.signRecords.values()) {
                for (JsonObject record : records) {
                    String name = record.get("address").getAsString();
                    double plat = number(record.get("Latitude").getAsString());
                    double plng = number(record.get("Longitude").getAsString());
                    if (name.length() == 0 || places.containsKey(name) || !name.contains(key)
                            || distance(lat, lng, plat, plng) > NEAR_METERS) {
                        continue;
                    }
                    JsonObject place = new JsonObject();
                    place.addProperty("name", name);
                    place.addProperty("address", name);
                    place.addProperty("Latitude", record.get("Latitude").getAsString());
                    place.addProperty("Longitude", record.get("Longitude").getAsString());
                    places.put(name, place);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject place : places.values()) {
                list.add(place);
            }
            JsonObject response = new JsonObject();
            response.add("list", list);
            return success("", response);
        }
        System.err.println("esn-server: attendance method not served: " + method);
        return failure("not served by the stand-in: " + method);
    }

    private static JsonObject success(String message, JsonObject response) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", 0);
        o.addProperty("message", message);
        o.add("response", response);
        return o;
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", 1);
        o.addProperty("message", message);
        JsonObject error = new JsonObject();
        error.addProperty("errormsg", message);
        o.add("error", error);
        return o;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))),
                new IvParameterSpec(IV));
        return cipher;
    }

    /** gunzip, base64, DES: the reverse of GzipBase64Codec.encodeRequest. */
    static String decode(byte[] body) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
        byte[] coded = EsnServer.readAll(in);
        byte[] crypt = Base64.getMimeDecoder().decode(new String(coded, StandardCharsets.UTF_8));
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(crypt), StandardCharsets.UTF_8);
    }

    /** DES, base64, gzip: what GzipBase64Codec.decodeResponse reads. */
    static byte[] encode(String json) throws Exception {
        byte[] crypt = cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(Base64.getEncoder().encodeToString(crypt).getBytes(StandardCharsets.UTF_8));
        gzip.close();
        return out.toByteArray();
    }
}
