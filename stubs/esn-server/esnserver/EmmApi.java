// Stand-in for the device management (EMM) server: device registration, its config list, the light-app catalogue and packages, and the light app's native-page project.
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
 * <li>mobem/app/getapps: the same catalogue for the app centre (data.apps[]: applicationId, title,
 * appgroupname/appgroupcode: the user's own category of the app, else "应用"; scop_type 1, a web
 * app, with webversion and webzipurl); mobem/cloudapp/modifyusercategoryapp: puts the listed apps
 * (appids) of the catalogue into the user's category (categoryname). Both for a registered device
 * of that user only.</li>
 * <li>emmserver/config/list: the EMM config of a company (corpcode; "" = all): its address.</li>
 * <li>emm/apps/&lt;appid&gt;/www.zip: the app package (www/index.html), built here; its page opens
 * the app's native page through the bridge (XService call "UMView.openNativeWebView" with the
 * project's url).</li>
 * <li>emm/apps/&lt;appid&gt;/native/...: that native-web project as NativeWebHelper and
 * NativeWebProject read it: project.json (appid, start, android-resource, views [id, controller,
 * dsl]), drawable.zip (its images), main.html (the page's controller) and main.dsl (the page: one
 * order a line, each ending with ";", as RoyalBlueAccessor reads the joined lines the app fetches:
 * a label, a button whose action sets the label through UMJS.setProperty, a bar chart of a week's
 * numbers).</li>
 * <li>app/getRowById, app/appOauth (signed in): the app centre's entry of the light app and its
 * oauth answer (sdkType "iuap", the member's login as EMM account, the company, the EMM address).</li>
 * </ul>
 */
final class EmmApi {

    /** The catalogue: one summer light app whose page builds native controls and a chart; its id is the app centre's. */
    static final String DEMO_APP = "9001";
    static final String DEMO_VERSION = "1.0.0";
    /** Its id in the app centre (app/getRowById, app/appOauth: sdkType "iuap"). */
    static final String DEMO_APP_ID = "9001";
    /** The appid of its native-web project (the folder its resources are unpacked into). */
    static final String NATIVE_APP = "summerdemo_native";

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

        // The user's own categories of catalogue apps (modifyusercategoryapp), by user then appid.
        final Map<String, Map<String, String>> categories = new LinkedHashMap<String, Map<String, String>>();

        server.openRoute("mobem/app/getapps", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = data(r);
                JsonObject device = devices.get(data.get("deviceid").getAsString());
                if (device == null || !device.get("usercode").getAsString().equals(data.get("userid").getAsString())) {
                    return answer("0", "设备未注册");
                }
                Map<String, String> own = categories.get(data.get("userid").getAsString());
                String group = own == null || !own.containsKey(DEMO_APP) ? "应用" : own.get(DEMO_APP);
                JsonObject app = new JsonObject();
                app.addProperty("applicationId", DEMO_APP);
                app.addProperty("title", "Summer demo");
                app.addProperty("appgroupname", group);
                app.addProperty("appgroupcode", group);
                app.addProperty("scop_type", "1");
                app.addProperty("webversion", DEMO_VERSION);
                app.addProperty("webzipurl", server.getBaseUrl() + "/emm/apps/" + DEMO_APP + "/www.zip");
                JsonArray apps = new JsonArray();
                apps.add(app);
                JsonObject reply = answer("1", "");
                reply.getAsJsonObject("data").add("apps", apps);
                return reply;
            }
        });

        server.openRoute("mobem/cloudapp/modifyusercategoryapp", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = data(r);
                JsonObject device = devices.get(data.has("deviceid") ? data.get("deviceid").getAsString() : "");
                String user = data.has("userid") ? data.get("userid").getAsString() : "";
                String category = data.has("categoryname") ? data.get("categoryname").getAsString() : "";
                if (device == null || !device.get("usercode").getAsString().equals(user)) {
                    return answer("0", "设备未注册");
                }
                if (category.length() == 0 || !data.has("apps") || !data.get("apps").isJsonArray()) {
                    return answer("0", "分类或应用为空");
                }
                Map<String, String> own = new LinkedHashMap<String, String>();
                for (JsonElement app : data.getAsJsonArray("apps")) {
                    String id = app.isJsonObject() ? app.getAsJsonObject().get("appid").getAsString() : app.getAsString();
                    if (!DEMO_APP.equals(id)) {
                        return answer("0", "应用不存在: " + id);
                    }
                    own.put(id, category);
                }
                if (!categories.containsKey(user)) {
                    categories.put(user, new LinkedHashMap<String, String>());
                }
                categories.get(user).putAll(own);
                return answer("1", "修改成功");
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

        final String nativeBase = "emm/apps/" + DEMO_APP + "/native/";
        server.openRoute("emm/apps/" + DEMO_APP + "/www.zip", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String call = "[\"UMView.openNativeWebView\",{\"url\":\"" + server.getBaseUrl() + "/" + nativeBase + "project.json\"}]";
                r.rawReply = zip("www/index.html", "<html><head><title>Summer demo</title><script>\n"
                        + "function openNative() {\n"
                        + "\tsummerPlugins.exec(\"XService\", \"call\", \"nativepage\", '" + call + "');\n"
                        + "}\n</script></head><body>"
                        + "<div id=\"chartbox\"></div><button onclick=\"openNative()\">查看销量</button></body></html>");
                return new JsonObject();
            }
        });

        server.openRoute(nativeBase + "project", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String base = server.getBaseUrl() + "/" + nativeBase;
                JsonObject view = new JsonObject();
                view.addProperty("id", "main");
                view.addProperty("controller", base + "main.html");
                view.addProperty("dsl", base + "main.dsl");
                JsonArray views = new JsonArray();
                views.add(view);
                JsonObject project = new JsonObject();
                project.addProperty("appid", NATIVE_APP);
                project.addProperty("start", "main");
                project.addProperty("android-resource", base + "drawable.zip");
                project.add("views", views);
                return project;
            }
        });

        server.openRoute(nativeBase + "drawable.zip", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                r.rawReply = zip("logo.png", placeholder());
                return new JsonObject();
            }
        });

        server.openRoute(nativeBase + "main.html", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                r.rawReply = "<html><head><title>main</title></head><body></body></html>".getBytes(StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });

        server.openRoute(nativeBase + "main.dsl", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                String data = "{\"key\":\"周一\",\"value\":\"12\"},{\"key\":\"周二\",\"value\":\"30\"},"
                        + "{\"key\":\"周三\",\"value\":\"18\"},{\"key\":\"周四\",\"value\":\"24\"},{\"key\":\"周五\",\"value\":\"9\"}";
                String page = "create vdiv page;\n"
                        + "create label title;\n"
                        + "move title value 本周销量;\n"
                        + "create button refresh;\n"
                        + "move refresh value 刷新;\n"
                        + "event refresh onclick action:refresh;\n"
                        + "action refresh method UMJS.setProperty controlid title value 销量已刷新;\n"
                        + "create chart sales;\n"
                        + "move sales height 300;\n"
                        + "move sales datasource {\"ChartData\":[{\"seriseName\":\"销量\",\"chartType\":1,\"data\":[" + data + "]}]};\n"
                        + "add page title;\n"
                        + "add page refresh;\n"
                        + "add page sales;\n"
                        + "return page;\n";
                r.rawReply = page.getBytes(StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });
    }

    /** A plain placeholder image (one solid square) for the project's resources. */
    private static byte[] placeholder() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x1E88E5);
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
        return zip(name, text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] zip(String name, byte[] content) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(bytes);
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
            out.closeEntry();
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
