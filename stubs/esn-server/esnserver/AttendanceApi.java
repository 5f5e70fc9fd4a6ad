// Stand-in for the app's attendance services (MobileService.ashx and Sign 2.0): sign-ins, records, absences, fill-ins and their approval.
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
 * record without an address), GetRegisterRank (my out-of-office records), GetLegwork (one record's
 * detail), GetNearByFlag (places of earlier sign-ins near a point, filtered by the search key),
 * PMPGetSignTypeList and PMPGetSection (sign types and projects, seed "pmp"), GetMyAttendance (a
 * day's sign-ins and fill-ins), GetAttendanceDetails (the same for a day's detail), GetClock (the
 * checking month's calendar), GetMyAbsenceList, UpdateDayPatch and UpdateAdsense (fill-in requests
 * for one day or picked days), GetApprovalPendingList, GetRocal, UpdateRocal and UpdatePerRocal (an
 * admin approves them), GetAbsenceDetails (a fill-in with its applicant and approver), GetLeader (the
 * out-of-office upload's leader: the company's admin, leaderuid and name in list). The caller
 * is named by param uid.
 * Also the leader's page of his members' out-of-office check-ins (OutsideSignInPersonLeader.aspx)
 * and the Sign 2.0 service (registerDiworkSign).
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
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        final JsonObject pmp = seed.has("pmp") ? seed.getAsJsonObject("pmp") : new JsonObject();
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
                    reply = answer(store, pmp, method, param);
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
        // CheckingApproveActivity's 审批授权 page at the portal address (setting "portal.server.url"),
        // OutsideSignInPersonLeader.aspx?UserID=<the leader's attendance uid>: his company's other
        // members' out-of-office check-ins, newest first; a member who is no admin approves none.
        server.openRoute("OutsideSignInPersonLeader.aspx", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Member leader = memberByJobNumber(store, r.get("UserID", ""));
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>外勤审批</title></head><body>");
                if (leader == null || !leader.admin) {
                    page.append("<p>无审批权限</p>");
                } else {
                    page.append("<table>");
                    for (Store.Member member : store.membersOf(leader.qzId)) {
                        List<JsonObject> records = member == leader ? null : store.signRecords.get(member.jobNumber);
                        for (int i = records == null ? -1 : records.size() - 1; i >= 0; i--) {
                            JsonObject record = records.get(i);
                            page.append("<tr><td>").append(store.accounts.get(member.userId).name).append("</td><td>")
                                    .append(text(record, "date")).append("</td><td>").append(text(record, "address"))
                                    .append("</td><td>").append(text(record, "subject")).append("</td></tr>");
                        }
                    }
                    page.append("</table>");
                }
                r.rawReply = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });
        // CheckingCenterActivity's 外勤查询 page (setting "checkin.web.url"), worksearch.aspx?UserID=<the
        // base64 of the user's attendance uid>: his out-of-office records, newest first.
        server.openRoute("worksearch.aspx", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String uid = new String(Base64.getDecoder().decode(r.get("UserID", "")), StandardCharsets.UTF_8);
                List<JsonObject> records = store.signRecords.get(uid);
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>外勤查询</title></head><body><table>");
                for (int i = records == null ? -1 : records.size() - 1; i >= 0; i--) {
                    JsonObject record = records.get(i);
                    if ("1".equals(text(record, "type"))) {
                        page.append("<tr><td>").append(text(record, "date")).append("</td><td>").append(text(record, "address"))
                                .append("</td><td>").append(text(record, "subject")).append("</td><td>")
                                .append(text(record, "pmpCustomer")).append("</td></tr>");
                    }
                }
                r.rawReply = page.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });
        registerDiworkSign(server);
    }

    /** The company's attendance place (of the Sign 2.0 shift): centre and range in metres. */
    static final double WORK_LAT = 39.9087;
    static final double WORK_LNG = 116.3975;
    static final int WORK_RANGE = 500;
    static final String WORK_PLACE = "Head office";
    private static final String SIGN_AES_KEY = "AES_KEY_16_CHARS";

    /**
     * Sign 2.0 (diworkchecking.http.SignAsync, ESNConstants.URL_DIWORK_SIGN + interface/method, the
     * caller named by "Authorization: Bearer <yht token>_<tenant>"): user/getAccessToken hands out
     * that token (one per member), signConfig/getWorkShift the shift with the company's place,
     * attentance/encryptSignIn (AES payload) keeps a sign-in when the fix lies within the place's
     * range, apprpt/records lists the caller's sign-ins of that day, newest first, noticeConfig/set50
     * and get50 keep and list the caller's reminders.
     */
    private static void registerDiworkSign(EsnServer server) {
        final Store store = server.getStore();
        final Map<Integer, List<JsonObject>> signs = new LinkedHashMap<Integer, List<JsonObject>>();
        server.route("user/getAccessToken", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject token = new JsonObject();
                // one token per member, so that one the app cached earlier stays good
                token.addProperty("yht_access_token", "yht" + r.session.memberId);
                token.addProperty("tenant_id", String.valueOf(r.session.qzId));
                return EsnServer.Replies.ok(token);
            }
        });
        server.openRoute("diwork/sign/signConfig/getWorkShift", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session s = bearer(store, r);
                if (s == null) {
                    return signReply(401, "授权失败", null);
                }
                JsonObject work = workShift(store, s);
                return signReply(0, "", work);
            }
        });
        server.openRoute("diwork/sign/attentance/encryptSignIn", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session s = bearer(store, r);
                if (s == null) {
                    return signReply(401, "授权失败", null);
                }
                JsonObject sign;
                try {
                    javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
                    aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                            SIGN_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
                    String hex = r.get("encryptedAttentance", "");
                    byte[] crypt = new byte[hex.length() / 2];
                    for (int i = 0; i < crypt.length; i++) {
                        crypt[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                    }
                    sign = JsonParser.parseString(new String(aes.doFinal(crypt), StandardCharsets.UTF_8))
                            .getAsJsonObject();
                } catch (Exception e) {
                    return signReply(1, "签到数据无法解析", null);
                }
                long time = System.currentTimeMillis();
                JsonObject result = new JsonObject();
                result.addProperty("signTime", new SimpleDateFormat("HH:mm").format(new Date(time)));
                if (distance(number(text(sign, "latitude")), number(text(sign, "longitude")), WORK_LAT, WORK_LNG)
                        > WORK_RANGE) {
                    result.addProperty("state", 0);
                    result.addProperty("message", "不在考勤范围内");
                    return signReply(0, "", result);
                }
                List<JsonObject> list = signs.get(s.memberId);
                if (list == null) {
                    list = new ArrayList<JsonObject>();
                    signs.put(s.memberId, list);
                }
                JsonObject record = new JsonObject();
                String id = s.memberId + "-" + (list.size() + 1);
                record.addProperty("attendanceId", id);
                record.addProperty("signTime", time);
                record.addProperty("accountId", s.memberId);
                record.addProperty("address", text(sign, "address"));
                record.addProperty("status", 0);
                record.addProperty("attendanceType", 0);
                list.add(record);
                result.addProperty("attendanceId", id);
                result.addProperty("state", 1);
                result.addProperty("score", 1);
                result.addProperty("message", "签到成功");
                return signReply(0, "", result);
            }
        });
        server.openRoute("diwork/sign/apprpt/records", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session s = bearer(store, r);
                if (s == null) {
                    return signReply(401, "授权失败", null);
                }
                JsonArray today = signsOfDay(signs, s.memberId, r.get("signTime", ""));
                JsonObject data = new JsonObject();
                data.add("attentanceList", today);
                return signReply(0, "", data);
            }
        });
        // The mobile sign (checking3, SignAsync at ESNConstants.URL_SIGN: this server's /sign/): index/webLogin
        // (memberId and qzId of a member) hands out the token that its other requests carry as "token":
        // signConfig/getWorkShift, attentance/records (the member's sign-ins, those of Sign 2.0),
        // signConfig/markVisitIndexStatistics, quickSignSpace/set, and rest/sign/getSignRemindTime and
        // setSignRemindTime (the member's reminders: type 0 on duty, 1 off duty, noticeswitch 1 on, and the
        // time "HH:mm"). Also user/getYhtUserIdAndToken (the face screens): the session member's user id,
        // yht token and tenant.
        final Map<Integer, JsonObject[]> reminds = new LinkedHashMap<Integer, JsonObject[]>();
        server.route("user/getYhtUserIdAndToken", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject user = new JsonObject();
                user.addProperty("yht_userid", String.valueOf(store.members.get(r.session.memberId).userId));
                user.addProperty("yht_access_token", "yht" + r.session.memberId);
                user.addProperty("tenant_id", String.valueOf(r.session.qzId));
                return EsnServer.Replies.ok(user);
            }
        });
        server.openRoute("sign/index/webLogin", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Member member = store.members.get(r.getInt("memberId", 0));
                if (member == null || member.qzId != r.getInt("qzId", 0)) {
                    return signReply(1, "授权失败", null);
                }
                return signReply(0, "", new com.google.gson.JsonPrimitive("ms" + member.id));
            }
        });
        server.openRoute("sign/signConfig/getWorkShift", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session s = signToken(store, r);
                return s == null ? signReply(401, "授权失败", null) : signReply(0, "", workShift(store, s));
            }
        });
        server.openRoute("sign/attentance/records", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session s = signToken(store, r);
                if (s == null) {
                    return signReply(401, "授权失败", null);
                }
                JsonObject data = new JsonObject();
                data.add("attentanceList", signsOfDay(signs, s.memberId, r.get("signTime", "")));
                return signReply(0, "", data);
            }
        });
        server.openRoute("sign/signConfig/markVisitIndexStatistics", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return signToken(store, r) == null ? signReply(401, "授权失败", null) : signReply(0, "", null);
            }
        });
        // the settings tab's 自动签到 (switchBtn 0: on), kept for the member
        final Map<Integer, Integer> autoSign = new LinkedHashMap<Integer, Integer>();
        server.openRoute("sign/quickSignSpace/set", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Session s = signToken(store, r);
                if (s == null) {
                    return signReply(401, "授权失败", null);
                }
                autoSign.put(s.memberId, r.getInt("switchBtn", 1) == 0 ? 0 : 1);
                JsonObject data = new JsonObject();
                data.addProperty("switchBtn", autoSign.get(s.memberId));
                return signReply(0, "", data);
            }
        });
        server.openRoute("sign/setSignRemindTime", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return setRemind(reminds, signToken(store, r), r);
            }
        });
        server.openRoute("sign/getSignRemindTime", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return remindsOf(reminds, signToken(store, r));
            }
        });
        // Sign 2.0's reminders (SignRemindApi), kept as the mobile sign's: noticeConfig/set50 and get50
        final Map<Integer, JsonObject[]> diworkReminds = new LinkedHashMap<Integer, JsonObject[]>();
        server.openRoute("diwork/sign/noticeConfig/set50", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return setRemind(diworkReminds, bearer(store, r), r);
            }
        });
        server.openRoute("diwork/sign/noticeConfig/get50", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return remindsOf(diworkReminds, bearer(store, r));
            }
        });
    }

    /** Keeps the caller's reminder of one type (0 on duty, 1 off duty): noticeSwitch 1 on, time "HH:mm". */
    private static JsonObject setRemind(Map<Integer, JsonObject[]> reminds, Store.Session s, Request r) {
        int type = r.getInt("type", -1);
        if (s == null || type < 0 || type > 1) {
            return signReply(s == null ? 401 : 1, s == null ? "授权失败" : "提醒类型有误", null);
        }
        JsonObject remind = new JsonObject();
        remind.addProperty("type", type);
        remind.addProperty("noticeswitch", r.getInt("noticeSwitch", 0));
        remind.addProperty("time", r.get("time", ""));
        if (!reminds.containsKey(s.memberId)) {
            reminds.put(s.memberId, new JsonObject[2]);
        }
        reminds.get(s.memberId)[type] = remind;
        return signReply(0, "", remind);
    }

    /** The caller's two reminders, on duty first. */
    private static JsonObject remindsOf(Map<Integer, JsonObject[]> reminds, Store.Session s) {
        if (s == null) {
            return signReply(401, "授权失败", null);
        }
        // a reminder not set yet: off, on duty 10 minutes before the shift starts, off duty as it ends
        String[] times = {"08:50", "18:00"};
        JsonArray list = new JsonArray();
        for (int type = 0; type < 2; type++) {
            JsonObject remind = reminds.containsKey(s.memberId) ? reminds.get(s.memberId)[type] : null;
            if (remind == null) {
                remind = new JsonObject();
                remind.addProperty("type", type);
                remind.addProperty("noticeswitch", 0);
                remind.addProperty("time", times[type]);
            }
            list.add(remind);
        }
        return signReply(0, "", list);
    }

    /**
     * The shift of a member (Sign 2.0's and the mobile sign's getWorkShift): 09:00-18:00 at the company's place, with
     * face detection for a member who signs with his face, and whether the face service keeps his face.
     */
    private static JsonObject workShift(Store store, Store.Session s) {
        JsonObject place = new JsonObject();
        place.addProperty("name", WORK_PLACE);
        place.addProperty("latitude", WORK_LAT);
        place.addProperty("longitude", WORK_LNG);
        place.addProperty("addressRange", WORK_RANGE);
        JsonArray places = new JsonArray();
        places.add(place);
        JsonObject shift = new JsonObject();
        shift.addProperty("accountId", s.memberId);
        shift.addProperty("szId", s.qzId);
        shift.addProperty("startWorkAttendance", "09:00");
        shift.addProperty("endWorkAttendance", "18:00");
        shift.addProperty("statementInTime", "10:00");
        Store.Member member = store.members.get(s.memberId);
        shift.addProperty("isFaceDetect", member.signFace ? 1 : 0);
        shift.add("workAddress", places);
        shift.add("workWifis", new JsonArray());
        JsonObject work = new JsonObject();
        work.add("workShift", shift);
        work.add("workDate", new JsonArray());
        work.addProperty("isWorkShift", 1);
        work.addProperty("isGathered", store.faces.containsKey(String.valueOf(member.userId)) ? 1 : 0);
        work.addProperty("workShiftName", "09:00-18:00");
        return work;
    }

    /** The member's sign-ins of the day of signTime ("yyyy-MM-dd ..."), newest first. */
    private static JsonArray signsOfDay(Map<Integer, List<JsonObject>> signs, int memberId, String signTime) {
        String day = signTime.length() >= 10 ? signTime.substring(0, 10) : signTime;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        JsonArray today = new JsonArray();
        List<JsonObject> list = signs.get(memberId);
        for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
            if (dayFormat.format(new Date(list.get(i).get("signTime").getAsLong())).equals(day)) {
                today.add(list.get(i));
            }
        }
        return today;
    }

    /** The member named by the mobile sign's token ("ms" + member id, as index/webLogin hands it out). */
    private static Store.Session signToken(Store store, Request r) {
        String token = r.get("token", "");
        Store.Member member = token.startsWith("ms") && token.substring(2).matches("\\d+")
                ? store.members.get(Integer.parseInt(token.substring(2))) : null;
        if (member == null) {
            return null;
        }
        Store.Session caller = new Store.Session();
        caller.memberId = member.id;
        caller.qzId = member.qzId;
        return caller;
    }

    private static Store.Session bearer(Store store, Request r) {
        String auth = r.headers.get("authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.lastIndexOf('_') < 0) {
            return null;
        }
        String token = auth.substring("Bearer ".length(), auth.lastIndexOf('_'));
        Store.Member member = token.startsWith("yht") ? store.members.get(Integer.parseInt(token.substring(3))) : null;
        if (member == null) {
            return null;
        }
        Store.Session caller = new Store.Session();
        caller.memberId = member.id;
        caller.qzId = member.qzId;
        return caller;
    }

    /** {"code":0,"msg":..,"data":..}: what SignAsync's callers read. */
    private static JsonObject signReply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject answer(Store store, JsonObject pmp, String method, JsonObject param) {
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
            for (String key : new String[] {"pmpCustomer", "pmpOrg", "pmpSignInType", "pmpProjectCode",
                    "pmpSectionId", "reason", "cause"}) {
                record.addProperty(key, text(param, key));
            }
            record.addProperty("gap", text(param, "Stime").length() == 0 ? ""
                    : text(param, "Stime") + "-" + text(param, "Etime"));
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
        if ("GetMyAttendance".equals(method)) {
            // The caller's sign-ins of one day, in time order; the bucket spans the first to the last.
            String day = text(param, "day");
            List<JsonObject> records = store.signRecords.get(uid);
            JsonArray signIns = new JsonArray();
            String first = "";
            String last = "";
            for (int i = 0; records != null && i < records.size(); i++) {
                JsonObject record = records.get(i);
                String date = record.get("date").getAsString();
                if (day.length() == 0 || !date.startsWith(day)) {
                    continue;
                }
                first = first.length() == 0 ? date.substring(11, 16) : first;
                last = date.substring(11, 16);
                JsonObject signIn = new JsonObject();
                signIn.addProperty("ID", record.get("regidterID").getAsString());
                signIn.addProperty("Time", date);
                signIn.addProperty("Type", record.get("type").getAsString());
                signIn.addProperty("address", record.get("address").getAsString());
                signIns.add(signIn);
            }
            JsonObject response = new JsonObject();
            response.addProperty("uid", uid);
            response.addProperty("today", day);
            response.addProperty("type", signIns.size() == 0 ? 1 : 2);
            response.addProperty("timeBucket", first.equals(last) ? first : first + "-" + last);
            response.add("fillAttendanceList", patchesOf(store, uid, day));
            response.add("signInList", signIns);
            return success("", response);
        }
        if ("GetClock".equals(method)) {
            // The calendar of the checking month (26th to 25th) up to today: a past workday
            // without a sign-in is abnormal (status 0), its fill-in's state is the instruct.
            java.util.Calendar day = java.util.Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(day.getTime());
            if (day.get(java.util.Calendar.DAY_OF_MONTH) <= 25) {
                day.add(java.util.Calendar.MONTH, -1);
            }
            day.set(java.util.Calendar.DAY_OF_MONTH, 26);
            java.util.Calendar end = (java.util.Calendar) day.clone();
            end.add(java.util.Calendar.MONTH, 1);
            end.set(java.util.Calendar.DAY_OF_MONTH, 25);
            String gap = format.format(day.getTime()) + "至" + format.format(end.getTime());
            List<JsonObject> records = store.signRecords.get(uid);
            List<JsonObject> patches = store.signPatches.get(uid);
            JsonArray days = new JsonArray();
            for (; format.format(day.getTime()).compareTo(today) <= 0; day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
                String date = format.format(day.getTime());
                int weekday = day.get(java.util.Calendar.DAY_OF_WEEK);
                boolean signed = false;
                for (int i = 0; records != null && i < records.size() && !signed; i++) {
                    signed = records.get(i).get("date").getAsString().startsWith(date);
                }
                String instruct = "";
                for (int i = 0; patches != null && i < patches.size(); i++) {
                    if (date.equals(patches.get(i).get("date").getAsString())) {
                        int step = patches.get(i).get("step").getAsInt();
                        instruct = step == 1 ? "待审批" : step == 2 ? "已同意" : "已拒绝";
                    }
                }
                JsonObject check = new JsonObject();
                check.addProperty("uid", uid);
                check.addProperty("checkinID", uid + "-" + date);
                check.addProperty("time", date);
                check.addProperty("status", signed || date.equals(today) || weekday == java.util.Calendar.SATURDAY
                        || weekday == java.util.Calendar.SUNDAY ? "1" : "0");
                check.addProperty("reason", "");
                check.addProperty("instruct", instruct);
                days.add(check);
            }
            JsonObject response = new JsonObject();
            response.addProperty("maxsize", days.size());
            response.addProperty("month", new SimpleDateFormat("yyyy-MM").format(end.getTime()));
            response.addProperty("gap", gap);
            response.add("list", days);
            return success("", response);
        }
        if ("GetApprovalPendingList".equals(method) || "UpdateRocal".equals(method)) {
            // An admin of the company approves its other members' fill-ins; a member's attendance
            // uid (job number) is the rocalid.
            Store.Member approver = memberByJobNumber(store, uid);
            boolean admin = approver != null && approver.admin;
            if ("UpdateRocal".equals(method)) {
                if (!admin) {
                    return failure("无审批权限");
                }
                JsonArray rocals = param.has("list") ? param.getAsJsonArray("list") : new JsonArray();
                String step = param.has("approval") && param.get("approval").getAsInt() == 1 ? "3" : "2";
                for (JsonElement rocal : rocals) {
                    Store.Member member = memberByJobNumber(store, text(rocal.getAsJsonObject(), "rocalid"));
                    List<JsonObject> patches = member == null || member.qzId != approver.qzId ? null
                            : store.signPatches.get(member.jobNumber);
                    for (int i = 0; patches != null && i < patches.size(); i++) {
                        if ("1".equals(patches.get(i).get("step").getAsString())) {
                            decide(patches.get(i), uid, step);
                        }
                    }
                }
                return success("成功", new JsonObject());
            }
            JsonArray crew = new JsonArray();
            for (Store.Member member : store.members.values()) {
                List<JsonObject> patches = store.signPatches.get(member.jobNumber);
                int pending = 0;
                for (int i = 0; patches != null && i < patches.size(); i++) {
                    pending += "1".equals(patches.get(i).get("step").getAsString()) ? 1 : 0;
                }
                if (!admin || member == approver || member.qzId != approver.qzId || pending == 0) {
                    continue;
                }
                JsonObject check = new JsonObject();
                check.addProperty("name", "补考勤");
                check.addProperty("count", pending);
                JsonObject person = new JsonObject();
                person.addProperty("rocalid", member.jobNumber);
                person.addProperty("name", store.accounts.get(member.userId).name);
                person.add("check", check);
                crew.add(person);
            }
            JsonObject response = new JsonObject();
            response.addProperty("month", new SimpleDateFormat("yyyy-MM").format(new Date()));
            response.add("crew", crew);
            return success("", response);
        }
        if ("UpdateDayPatch".equals(method)) {
            // A fill-in for one day waits for approval (step 1).
            JsonArray intervals = param.has("list") ? param.getAsJsonArray("list") : new JsonArray();
            JsonObject first = intervals.size() == 0 ? new JsonObject() : intervals.get(0).getAsJsonObject();
            addPatch(store, uid, text(param, "date"), first, intervals);
            JsonObject response = new JsonObject();
            response.addProperty("msg", "提交成功");
            return success("提交成功", response);
        }
        if ("UpdateAdsense".equals(method)) {
            // 批量补考勤: one interval for each picked day ("MM-dd", the latest such day up to today).
            JsonObject interval = new JsonObject();
            interval.addProperty("sTime", text(param, "sTime"));
            interval.addProperty("eTime", text(param, "eTime"));
            interval.addProperty("reason", text(param, "reason"));
            interval.addProperty("cause", text(param, "cause"));
            java.util.Calendar now = java.util.Calendar.getInstance();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
            for (JsonElement day : JsonParser.parseString(text(param, "date")).getAsJsonArray()) {
                if (day.getAsString().length() == 0) {
                    continue;
                }
                int year = now.get(java.util.Calendar.YEAR);
                String date = year + "-" + day.getAsString();
                date = date.compareTo(today) > 0 ? (year - 1) + "-" + day.getAsString() : date;
                JsonArray intervals = new JsonArray();
                intervals.add(interval);
                addPatch(store, uid, date, interval, intervals);
            }
            JsonObject response = new JsonObject();
            response.addProperty("msg", "提交成功");
            return success("提交成功", response);
        }
        if ("GetMyAbsenceList".equals(method)) {
            // The checking month runs from the 26th to the 25th; each workday (Mon-Fri) of it
            // before today without a sign-in of the caller is an absence, oldest first, with the
            // fill-ins asked for that day as its profiles.
            java.util.Calendar day = java.util.Calendar.getInstance();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            if (day.get(java.util.Calendar.DAY_OF_MONTH) <= 25) {
                day.add(java.util.Calendar.MONTH, -1);
            }
            day.set(java.util.Calendar.DAY_OF_MONTH, 26);
            java.util.Calendar end = (java.util.Calendar) day.clone();
            end.add(java.util.Calendar.MONTH, 1);
            end.set(java.util.Calendar.DAY_OF_MONTH, 25);
            List<JsonObject> records = store.signRecords.get(uid);
            JsonArray absences = new JsonArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            for (; format.format(day.getTime()).compareTo(today) < 0; day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
                int weekday = day.get(java.util.Calendar.DAY_OF_WEEK);
                String date = format.format(day.getTime());
                boolean signed = false;
                for (int i = 0; records != null && i < records.size() && !signed; i++) {
                    signed = records.get(i).get("date").getAsString().startsWith(date);
                }
                if (weekday == java.util.Calendar.SATURDAY || weekday == java.util.Calendar.SUNDAY || signed) {
                    continue;
                }
                JsonObject absence = new JsonObject();
                absence.addProperty("status", 1);
                absence.addProperty("date", date);
                absence.addProperty("gap", "");
                JsonArray profiles = new JsonArray();
                List<JsonObject> patches = store.signPatches.get(uid);
                for (int i = 0; patches != null && i < patches.size(); i++) {
                    if (date.equals(patches.get(i).get("date").getAsString())) {
                        profiles.add(patches.get(i));
                    }
                }
                absence.addProperty("isRecord", profiles.size() == 0 ? "0" : "1");
                absence.add("profiles", profiles);
                absences.add(absence);
            }
            JsonObject response = new JsonObject();
            response.addProperty("month", (end.get(java.util.Calendar.MONTH) + 1) + "月");
            response.add("list", absences);
            return success("", response);
        }
        if ("GetLegwork".equals(method)) {
            // An out-of-office record's detail, found by its id among the members' records.
            String actid = text(param, "actid");
            for (Map.Entry<String, List<JsonObject>> entry : store.signRecords.entrySet()) {
                for (JsonObject record : entry.getValue()) {
                    if (!actid.equals(text(record, "regidterID"))) {
                        continue;
                    }
                    Store.Member owner = memberByJobNumber(store, entry.getKey());
                    JsonObject response = new JsonObject();
                    response.addProperty("name", owner == null ? "" : store.accounts.get(owner.userId).name);
                    response.addProperty("subuid", entry.getKey());
                    response.addProperty("time", text(record, "date"));
                    for (String key : new String[] {"address", "Longitude", "Latitude", "subject", "remark",
                            "pmpCustomer", "pmpOrg", "gap", "cause", "reason"}) {
                        response.addProperty(key, text(record, key));
                    }
                    response.addProperty("legworkurl", text(record, "photourl"));
                    response.addProperty("signInType", text(record, "pmpSignInType"));
                    JsonObject project = null;
                    for (JsonElement p : pmp.has("projects") ? pmp.getAsJsonArray("projects") : new JsonArray()) {
                        project = text(p.getAsJsonObject(), "ProjectCode").equals(text(record, "pmpProjectCode"))
                                ? p.getAsJsonObject() : project;
                    }
                    response.addProperty("pmpName", project == null ? "" : text(project, "ProjectName"));
                    return success("", response);
                }
            }
            return failure("外勤记录不存在");
        }
        if ("PMPGetSignTypeList".equals(method)) {
            JsonObject response = new JsonObject();
            response.add("signTypeList", pmp.has("sign_types") ? pmp.getAsJsonArray("sign_types") : new JsonArray());
            return success("", response);
        }
        if ("PMPGetSection".equals(method)) {
            // The projects of the caller's company (seed "pmp"); to sign out (002) or arrive (004)
            // only those whose latest out-of-office record of the caller signed in (001) or set out (003).
            String type = text(param, "signType");
            String open = "DIC_SignType002".equals(type) ? "DIC_SignType001"
                    : "DIC_SignType004".equals(type) ? "DIC_SignType003" : null;
            Store.Member caller = memberByJobNumber(store, uid);
            List<JsonObject> records = store.signRecords.get(uid);
            JsonArray projects = new JsonArray();
            for (JsonElement p : pmp.has("projects") ? pmp.getAsJsonArray("projects") : new JsonArray()) {
                JsonObject project = p.getAsJsonObject().deepCopy();
                if (caller == null || project.get("qz_id").getAsInt() != caller.qzId) {
                    continue;
                }
                JsonObject last = null;
                for (int i = 0; records != null && i < records.size(); i++) {
                    last = text(records.get(i), "pmpProjectCode").equals(text(project, "ProjectCode"))
                            ? records.get(i) : last;
                }
                if (open != null && (last == null || !open.equals(text(last, "pmpSignInType")))) {
                    continue;
                }
                project.addProperty("signIn_dateTime", open == null ? "" : text(last, "date"));
                projects.add(project);
            }
            JsonObject response = new JsonObject();
            response.add("Project", projects);
            return success("", response);
        }
        if ("GetAttendanceDetails".equals(method)) {
            // One day of the caller: its sign-in times, its fill-ins; status 1 while it is an
            // absence that no pending or agreed fill-in covers.
            String day = text(param, "date");
            String gap = signedGap(store.signRecords.get(uid), day);
            JsonArray profiles = patchesOf(store, uid, day);
            boolean covered = false;
            for (JsonElement profile : profiles) {
                covered |= !"3".equals(text(profile.getAsJsonObject(), "step"));
            }
            JsonObject response = new JsonObject();
            response.addProperty("date", day);
            response.addProperty("gap", gap);
            response.addProperty("status", gap.length() == 0 && !covered ? "1" : "0");
            response.add("profiles", profiles);
            return success("", response);
        }
        if ("GetRocal".equals(method) || "UpdatePerRocal".equals(method)) {
            // An admin's view of one member's (rocalid) pending fill-ins, and his answer to some of
            // them (absentID: the fill-in's passind; approval 0 agrees, 1 refuses).
            Store.Member approver = memberByJobNumber(store, uid);
            if (approver == null || !approver.admin) {
                return failure("无审批权限");
            }
            if ("UpdatePerRocal".equals(method)) {
                JsonArray absents = param.has("list") ? param.getAsJsonArray("list") : new JsonArray();
                for (JsonElement absent : absents) {
                    String passind = text(absent.getAsJsonObject(), "absentID");
                    Store.Member member = memberByJobNumber(store, passind.substring(0, Math.max(0, passind.lastIndexOf("-p"))));
                    for (JsonObject patch : member == null || member.qzId != approver.qzId ? new ArrayList<JsonObject>()
                            : store.signPatches.get(member.jobNumber)) {
                        if (passind.equals(text(patch, "passind")) && "1".equals(text(patch, "step"))) {
                            decide(patch, uid, param.has("approval") && param.get("approval").getAsInt() == 1 ? "3" : "2");
                        }
                    }
                }
                JsonObject response = new JsonObject();
                response.addProperty("meg", "成功");
                return success("成功", response);
            }
            Store.Member member = memberByJobNumber(store, text(param, "rocalid"));
            List<JsonObject> patches = member == null || member.qzId != approver.qzId ? null
                    : store.signPatches.get(member.jobNumber);
            JsonArray list = new JsonArray();
            for (int i = 0; patches != null && i < patches.size(); i++) {
                JsonObject patch = patches.get(i);
                if (!"1".equals(text(patch, "step"))) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("date", text(patch, "date"));
                item.addProperty("status", 1);
                item.addProperty("absentID", text(patch, "passind"));
                item.addProperty("isout", 0);
                item.addProperty("actID", "");
                JsonArray profile = new JsonArray();
                profile.add(patch);
                item.add("profile", profile);
                list.add(item);
            }
            JsonObject response = new JsonObject();
            response.addProperty("maxsize", list.size());
            response.add("list", list);
            return success("", response);
        }
        if ("GetAbsenceDetails".equals(method)) {
            // One fill-in (passind) of a member (checkUid), seen by that member or an admin of the
            // company: the applicant, and the admin who answered it (or the company's admin while it waits).
            Store.Member caller = memberByJobNumber(store, uid);
            Store.Member owner = memberByJobNumber(store, text(param, "checkUid"));
            List<JsonObject> patches = owner == null || caller == null || owner.qzId != caller.qzId
                    || (caller != owner && !caller.admin) ? null : store.signPatches.get(owner.jobNumber);
            for (int i = 0; patches != null && i < patches.size(); i++) {
                JsonObject patch = patches.get(i);
                if (!text(param, "passind").equals(text(patch, "passind"))) {
                    continue;
                }
                Store.Member approver = memberByJobNumber(store, text(patch, "approver"));
                approver = approver == null ? leaderOf(store, owner) : approver;
                JsonObject response = new JsonObject();
                response.addProperty("date", text(patch, "date"));
                response.addProperty("sdate", text(patch, "date"));
                for (String key : new String[] {"gap", "reason", "cause"}) {
                    response.addProperty(key, text(patch, key));
                }
                response.add("applyInfo", person(store, owner, text(patch, "time")));
                JsonObject approval = person(store, approver, text(patch, "decided"));
                approval.addProperty("status", text(patch, "step"));
                response.add("approvalInfo", approval);
                return success("", response);
            }
            return failure("补考勤记录不存在");
        }
        if ("GetLeader".equals(method)) {
            // The member's leader, as the leader's page has him: his company's admin (none for the admin himself)
            Store.Member member = memberByJobNumber(store, uid);
            Store.Member m = member == null ? null : leaderOf(store, member);
            JsonArray list = new JsonArray();
            if (m != null) {
                JsonObject leader = new JsonObject();
                leader.addProperty("leaderuid", m.jobNumber);
                leader.addProperty("name", store.accounts.get(m.userId).name);
                list.add(leader);
            }
            JsonObject response = new JsonObject();
            response.add("list", list);
            return success("", response);
        }
        System.err.println("esn-server: attendance method not served: " + method);
        return failure("not served by the stand-in: " + method);
    }

    /** A fill-in of the member (uid) for the day, waiting for approval (step 1). */
    private static void addPatch(Store store, String uid, String date, JsonObject interval, JsonArray intervals) {
        List<JsonObject> patches = store.signPatches.get(uid);
        if (patches == null) {
            patches = new ArrayList<JsonObject>();
            store.signPatches.put(uid, patches);
        }
        JsonObject patch = new JsonObject();
        patch.addProperty("passind", uid + "-p" + (patches.size() + 1));
        patch.addProperty("date", date);
        patch.addProperty("gap", text(interval, "sTime") + "-" + text(interval, "eTime"));
        patch.addProperty("reason", text(interval, "reason"));
        patch.addProperty("cause", text(interval, "cause"));
        patch.addProperty("step", "1");
        patch.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        patch.add("list", intervals);
        patches.add(patch);
    }

    /** An admin's (uid) answer to a fill-in: step 2 agreed, 3 refused. */
    private static void decide(JsonObject patch, String uid, String step) {
        patch.addProperty("step", step);
        patch.addProperty("approver", uid);
        patch.addProperty("decided", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    /** The member's fill-ins of the day, in the order asked. */
    private static JsonArray patchesOf(Store store, String uid, String day) {
        JsonArray profiles = new JsonArray();
        List<JsonObject> patches = store.signPatches.get(uid);
        for (int i = 0; patches != null && i < patches.size(); i++) {
            if (day.equals(text(patches.get(i), "date"))) {
                profiles.add(patches.get(i));
            }
        }
        return profiles;
    }

    /** "HH:mm-HH:mm" from the first to the last sign-in of the day ("" without one). */
    private static String signedGap(List<JsonObject> records, String day) {
        String first = "";
        String last = "";
        for (int i = 0; records != null && i < records.size() && day.length() > 0; i++) {
            String date = text(records.get(i), "date");
            if (date.startsWith(day)) {
                first = first.length() == 0 ? date.substring(11, 16) : first;
                last = date.substring(11, 16);
            }
        }
        return first.equals(last) ? first : first + "-" + last;
    }

    /** psncode, psnname, image and time of a member as the fill-in's detail lists them. */
    private static JsonObject person(Store store, Store.Member member, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("psncode", member == null ? "" : member.jobNumber);
        o.addProperty("psnname", member == null ? "" : store.accounts.get(member.userId).name);
        o.addProperty("image", "");
        o.addProperty("time", time);
        return o;
    }

    /** The first admin of the member's company other than the member, or null. */
    private static Store.Member leaderOf(Store store, Store.Member member) {
        for (Store.Member m : store.membersOf(member.qzId)) {
            if (m.admin && m != member) {
                return m;
            }
        }
        return null;
    }

    private static Store.Member memberByJobNumber(Store store, String jobNumber) {
        for (Store.Member member : store.members.values()) {
            if (jobNumber.equals(member.jobNumber)) {
                return member;
            }
        }
        return null;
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
