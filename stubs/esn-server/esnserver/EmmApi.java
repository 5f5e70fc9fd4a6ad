// Stand-in for the device management (EMM) server: device registration, its config list, the light-app catalogue and packages.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import esnserver.EsnServer.Request;

/**
 * The EMM client (com.galnovex.uap.emm.core.ReportManager / MAMSDK) posts form fields "tp" and
 * "data" (a JSON text, sometimes single-quoted) to EMMSDKConfig.getEmmUrl() + "/mobem/...", the
 * EMM address that the app's appOauth answer gives (SummerAppData.emmUrl). Answers are
 * {"data":{"code":"1"|"0","msg":...}}, as UMEMMService and SummerAppManager read them.
 * <ul>
 * <li>mobem/deviceinfo/report: registers the device (servicecontext.params.deviceid, usercode,
 * companyid); mobem/deviceinfo/logout: forgets it.</li>
 * <li>mobem/cloudapp/getsystemapps: the light apps of the catalogue (data.appdata[].apps[]: appid
 * and appId, version, downloadURL, homepage, update) for a registered device only.</li>
 * <li>emmserver/config/list: the EMM config of a company (corpcode; "" = all): its address.</li>
 * <li>emm/apps/&lt;appid&gt;/www.zip: the app package (www/index.html), built here.</li>
 * <li>app/getRowById, app/appOauth (signed in): the app centre's entry of the light app and its
 * oauth answer (sdkType "iuap", the member's login as EMM account, the company, the EMM address).</li>
 * </ul>
 */
final class EmmApi {

    /** The catalogue: one summer light app whose page builds native controls and a chart. */
    static final String DEMO_APP = "summerdemo";
    static final String DEMO_VERSION = "1.0.0";
    /** Its id in the app centre (app/getRowById, app/appOauth: sdkType "iuap"). */
    static final String DEMO_APP_ID = "9001";

    private EmmApi() {
    }

    static void register(final EsnServer server) {
        final Map<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();

        server.openRoute("mobem/deviceinfo/report", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject params = data(r).getAsJsonObject("servicecontext").getAsJsonObject("params");
                String deviceId = params.get("deviceid").getAsString();
                String user = params.get("usercode").getAsString();
                if (deviceId.length() == 0 || user.length() == 0) {
                    return answer("0", "设备或用户为空");
                }
                devices.put(deviceId, params);
                return answer("1", "注册成功");
            }
        });

        server.openRoute("mobem/deviceinfo/logout", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return devices.remove(data(r).get("deviceid").getAsString()) != null
                        ? answer("1", "注销成功") : answer("0", "设备未注册");
            }
        });

        server.openRoute("mobem/cloudapp/getsystemapps", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = data(r);
                JsonObject device = devices.get(data.get("deviceid").getAsString());
                if (device == null || !device.get("usercode").getAsString().equals(data.get("userid").getAsString())) {
                    return answer("0", "设备未注册");
                }
                JsonObject app = new JsonObject();
                app.addProperty("appid", DEMO_APP);
                app.addProperty("appId", DEMO_APP);
                app.addProperty("appname", "Summer demo");
                app.addProperty("version", DEMO_VERSION);
                app.addProperty("homepage", "index.html");
                app.addProperty("update", false);
                app.addProperty("downloadURL", server.getBaseUrl() + "/emm/apps/" + DEMO_APP + "/www.zip");
                JsonArray apps = new JsonArray();
                apps.add(app);
                JsonObject group = new JsonObject();
                group.addProperty("appgroupid", "1");
                group.addProperty("appgroupname", "应用");
                group.add("apps", apps);
                JsonArray appdata = new JsonArray();
                appdata.add(group);
                JsonObject reply = answer("1", "");
                reply.getAsJsonObject("data").add("appdata", appdata);
                return reply;
            }
        });

        server.openRoute("emmserver/config/list", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String corp = data(r).has("corpcode") ? data(r).get("corpcode").getAsString() : "";
                JsonArray list = new JsonArray();
                for (Store.Company company : server.getStore().companies.values()) {
                    String code = String.valueOf(company.id);
                    if (corp.length() == 0 || corp.equals(code)) {
                        JsonObject config = new JsonObject();
                        config.addProperty("corpcode", code);
                        config.addProperty("corpname", company.name);
                        config.addProperty("emmurl", server.getBaseUrl());
                        list.add(config);
                    }
                }
                JsonObject reply = answer(list.size() > 0 ? "1" : "0", list.size() > 0 ? "" : "未找到企业配置");
                reply.getAsJsonObject("data").add("list", list);
                return reply;
            }
        });

        // The app centre's entry of the light app and its oauth answer, which hands the EMM address over.
        server.route("app/getRowById", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (!DEMO_APP_ID.equals(r.get("app_id"))) {
                    return EsnServer.Replies.error(404, "no such app");
                }
                JsonObject app = new JsonObject();
                app.addProperty("id", DEMO_APP_ID);
                app.addProperty("qz_id", String.valueOf(r.session.qzId));
                app.addProperty("app_type", "3");
                app.addProperty("classify_id", "1");
                app.addProperty("is_home", "0");
                app.addProperty("name", "Summer demo");
                app.addProperty("display", "1");
                app.addProperty("ext_id", DEMO_APP);
                return EsnServer.Replies.ok(app);
            }
        });

        server.route("app/appOauth", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                if (!DEMO_APP_ID.equals(r.get("app_id"))) {
                    return EsnServer.Replies.error(404, "no such app");
                }
                JsonObject data = new JsonObject();
                data.addProperty("sdkType", "iuap");
                data.addProperty("appid", Integer.parseInt(DEMO_APP_ID));
                data.addProperty("extId", DEMO_APP);
                data.addProperty("account", server.getStore().accounts.get(r.session.userId).login);
                data.addProperty("companyId", String.valueOf(r.session.qzId));
                data.addProperty("emmUrl", server.getBaseUrl());
                return EsnServer.Replies.ok(data);
            }
        });

        server.openRoute("emm/apps/" + DEMO_APP + "/www.zip", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                r.rawReply = zip("www/index.html", "<html><head><title>Summer demo</title></head><body>"
                        + "<div id=\"chartbox\"></div></body></html>");
                return new JsonObject();
            }
        });
    }

    private static JsonObject data(Request r) {
        String data = r.get("data");
        return data == null || data.length() == 0 ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
    }

    private static JsonObject answer(String code, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("msg", msg);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static byte[] zip(String name, String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(bytes);
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
