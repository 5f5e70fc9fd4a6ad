// Stand-in for the app's own server: the work apps of the app tab (app/getList), each user's order of them, the tab's plugin row, banners and ads, and the web apps' oauth.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * AppDataManager.fetchAppList reads app/getList: data is the list of app categories (AppInfo:
 * id, name, icon, mtime, display_order, app_datas: [AppDate: id, name, icon, app_type, classify_id,
 * is_home, display_order, ...]), the seed's "apps". AppEditActivity/AppDataManager post
 * app/uploadAppOrder with apply = [{id, is_home}, ...] in the user's order (answer {result: 1});
 * later lists of that user in that company follow it (display_order = place, is_home as sent).
 * The work tab's rows around the apps: app/getMobilePluginList (AppPluginBean: ischange 0 when the
 * app's hash is the current one, else 1 with hash, ismobileplugin and both plugin lists, the
 * seed's "app_plugins" {mobile, create}), app/pluginGetRowById (one of them by appid); ad/getAdH5
 * ({h5: 1, h5Url} when the seed has "app_ad_h5_url", else {h5: 0}, and the app then asks
 * app/getBanner: the seed's "app_banners" [Banner: id, pic, url, place]); QRCode/getcode (a one-
 * time code of the user: {code}); ad/getOperateBanner (the main screen's ad of place_id: the
 * seed's "ad_banners" entry of that place [AdvertiseBanner: url, pic_url, type, resource], else an
 * empty one); ad/getStartAdvert (MainActivity's StartAdvertManager: data the seed's "start_advert"
 * [AdvertModel: advId, imgUrl, advUrl, title, show], else no data: no start advert). app/appOauth
 * answers the list's web apps (app_type 3/4 with a url: {url: the app's url with an oauth code of
 * the user, sdkType ""}) and hands other ids (a light app has no url) to the
 * route it takes over (EmmApi's light app); app/getRowById likewise (the list's entry of app_id in the user's
 * company). app/jsAuthorityCheck: a web app's functions (jsApiList) are all
 * usable for an app of the list (agentId) in the user's company (corpId), else all unusable.
 * AppDataManager.fetchCommonApps (the main screen after a login) reads app/getCommonList: the apps
 * of every company (qz_id "0", in a category of no one company) as ImAppDate (id, qz_id, name, icon,
 * app_type, classify_id, is_home, packagetype, app_company, url); the app keeps them in its IM app
 * table, where UnifyAppManager.openApp and the chats' app cards find an app that its app table lacks.
 * user/getAppPower (AppAuthorizeData: hasPower, power_qz_list): the companies of the member
 * other_member_id whose list holds the app openApp_id (the seed's lists hold no "honor_coin").
 */
final class AppApi {

    private AppApi() {
    }

    static void register(EsnServer server) {
        JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        final JsonArray categories = seed.has("apps") ? seed.getAsJsonArray("apps") : new JsonArray();
        /** "userId_qzId" -> app id -> {place, is_home} of the user's last upload. */
        final Map<String, Map<String, String[]>> orders = new LinkedHashMap<String, Map<String, String[]>>();

        server.route("app/getList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Map<String, String[]> order = orders.get(r.session.userId + "_" + r.session.qzId);
                JsonArray list = new JsonArray();
                for (JsonElement c : categories) {
                    JsonObject category = c.getAsJsonObject().deepCopy();
                    if (category.has("qz_id") && category.get("qz_id").getAsInt() != r.session.qzId) {
                        continue;
                    }
                    if (order != null) {
                        for (JsonElement a : category.getAsJsonArray("app_datas")) {
                            String[] mine = order.get(a.getAsJsonObject().get("id").getAsString());
                            if (mine != null) {
                                a.getAsJsonObject().addProperty("display_order", Integer.parseInt(mine[0]));
                                a.getAsJsonObject().addProperty("is_home", mine[1]);
                            }
                        }
                    }
                    list.add(category);
                }
                return Replies.ok(list);
            }
        });

        server.route("app/getCommonList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray list = new JsonArray();
                for (JsonElement c : categories) {
                    for (JsonElement a : c.getAsJsonObject().has("qz_id") ? new JsonArray() : c.getAsJsonObject().getAsJsonArray("app_datas")) {
                        if ("0".equals(a.getAsJsonObject().get("qz_id").getAsString())) {
                            JsonObject app = new JsonObject();
                            for (String field : new String[] {"id", "qz_id", "name", "icon", "app_type", "classify_id", "is_home",
                                    "packagetype", "app_company", "url"}) {
                                app.add(field, a.getAsJsonObject().get(field));
                            }
                            list.add(app);
                        }
                    }
                }
                return Replies.ok(list);
            }
        });

        server.route("app/uploadAppOrder", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonArray apply;
                try {
                    apply = JsonParser.parseString(r.get("apply", "")).getAsJsonArray();
                } catch (RuntimeException e) {
                    return Replies.error(40001, "参数错误");
                }
                Map<String, String[]> order = new LinkedHashMap<String, String[]>();
                for (JsonElement e : apply) {
                    JsonObject app = e.getAsJsonObject();
                    String isHome = app.has("is_home") && !app.get("is_home").isJsonNull() ? app.get("is_home").getAsString() : "0";
                    order.put(app.get("id").getAsString(), new String[] {String.valueOf(order.size() + 1), isHome});
                }
                orders.put(r.session.userId + "_" + r.session.qzId, order);
                JsonObject result = new JsonObject();
                result.addProperty("result", 1);
                return Replies.ok(result);
            }
        });

        final JsonObject plugins = seed.has("app_plugins") ? seed.getAsJsonObject("app_plugins") : new JsonObject();
        final String pluginHash = Integer.toHexString(plugins.toString().hashCode());
        server.route("app/getMobilePluginList", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject bean = new JsonObject();
                if (pluginHash.equals(r.get("hash", ""))) {
                    bean.addProperty("ischange", 0);
                    return Replies.ok(bean);
                }
                JsonArray mobile = plugins.has("mobile") ? plugins.getAsJsonArray("mobile") : new JsonArray();
                bean.addProperty("ischange", 1);
                bean.addProperty("hash", pluginHash);
                bean.addProperty("ismobileplugin", mobile.size() > 0 ? 1 : 0);
                bean.add("mobilepluginlist", mobile);
                bean.add("createpluginlist", plugins.has("create") ? plugins.getAsJsonArray("create") : new JsonArray());
                return Replies.ok(bean);
            }
        });

        // a plugin the app does not hold yet (UnifyAppManager.openPlugin): AppPlugin of that appid
        server.route("app/pluginGetRowById", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                for (String list : new String[] {"mobile", "create"}) {
                    for (JsonElement p : plugins.has(list) ? plugins.getAsJsonArray(list) : new JsonArray()) {
                        if (p.getAsJsonObject().get("appid").getAsString().equals(r.get("id", ""))) {
                            return Replies.ok(p.deepCopy());
                        }
                    }
                }
                return Replies.error(404, "no such plugin");
            }
        });

        final String h5Url = seed.has("app_ad_h5_url") ? seed.get("app_ad_h5_url").getAsString() : null;
        server.route("ad/getAdH5", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject ad = new JsonObject();
                ad.addProperty("h5", h5Url != null ? 1 : 0);
                ad.addProperty("h5Url", h5Url != null ? h5Url : "");
                return Replies.ok(ad);
            }
        });

        final JsonArray banners = seed.has("app_banners") ? seed.getAsJsonArray("app_banners") : new JsonArray();
        server.route("app/getBanner", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(banners.deepCopy());
            }
        });

        final JsonArray adBanners = seed.has("ad_banners") ? seed.getAsJsonArray("ad_banners") : new JsonArray();
        server.route("ad/getOperateBanner", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                for (JsonElement b : adBanners) {
                    if (b.getAsJsonObject().get("place_id").getAsString().equals(r.get("place_id", ""))) {
                        return Replies.ok(b.deepCopy());
                    }
                }
                return Replies.ok(new JsonObject());
            }
        });

        final JsonElement startAdvert = seed.get("start_advert");
        server.route("ad/getStartAdvert", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                return Replies.ok(startAdvert == null ? null : startAdvert.deepCopy());
            }
        });

        // a one-time code of the signed-in user, for the pages the plugins count or open with
        server.route("QRCode/getcode", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = new JsonObject();
                data.addProperty("code", java.util.UUID.randomUUID().toString().replace("-", ""));
                return Replies.ok(data);
            }
        });

        // A web app's JS permission check (JsAuthorityCheckHandler, the page's permissionVerify): the functions
        // of jsApiList are usable by an app that the company's list holds (agentId) in the user's company (corpId).
        server.route("app/jsAuthorityCheck", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                boolean listed = app(categories, r.get("agentId"), r.session.qzId) != null;
                listed &= String.valueOf(r.session.qzId).equals(r.get("corpId"));
                JsonObject data = new JsonObject();
                data.add("usable", listed ? JsonParser.parseString(r.get("jsApiList", "[]")) : new JsonArray());
                data.add("unusable", listed ? new JsonArray() : JsonParser.parseString(r.get("jsApiList", "[]")));
                return Replies.ok(data);
            }
        });

        // An app's power for a member (UserInfoApiManager.getAppAuthorizeInfo, openApp_id "honor_coin": the me
        // tab, profiles, chats and posts show 荣誉币 only with it): the member's companies (only qz_id, when
        // given) whose list holds that app, and hasPower 1 when there is one.
        final Store store = server.getStore();
        server.route("user/getAppPower", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                Store.Member member = store.members.get(r.getInt("other_member_id", r.session.memberId));
                int userId = member == null ? r.session.userId : member.userId;
                int qzId = r.getInt("qz_id", 0);
                JsonArray companies = new JsonArray();
                for (Store.Member m : store.membershipsOf(userId)) {
                    if ((qzId <= 0 || qzId == m.qzId) && app(categories, r.get("openApp_id"), m.qzId) != null) {
                        companies.add(String.valueOf(m.qzId));
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("hasPower", companies.size() > 0 ? 1 : 0);
                data.add("power_qz_list", companies);
                return Replies.ok(data);
            }
        });

        // UnifyAppManager.openApp asks for an app that its app table doesn't hold (yet): the list's entry of that id
        // in the user's company; other ids go to the route it takes over (EmmApi's light app).
        final EsnServer.Handler otherRow = server.routed("app/getRowById");
        server.route("app/getRowById", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject app = app(categories, r.get("app_id"), r.session.qzId);
                if (app != null) {
                    return Replies.ok(app);
                }
                return otherRow != null ? otherRow.handle(r) : Replies.error(404, "no such app");
            }
        });

        final EsnServer.Handler otherOauth = server.routed("app/appOauth");
        /** "userId_appId" -> the oauth code handed to that user for that app. */
        final Map<String, String> codes = new LinkedHashMap<String, String>();
        server.route("app/appOauth", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                for (JsonElement c : categories) {
                    for (JsonElement a : c.getAsJsonObject().getAsJsonArray("app_datas")) {
                        JsonObject app = a.getAsJsonObject();
                        String type = app.get("app_type").getAsString();
                        if (app.get("id").getAsString().equals(r.get("app_id")) && ("3".equals(type) || "4".equals(type))
                                && app.get("url").getAsString().length() > 0) {
                            String key = r.session.userId + "_" + r.get("app_id");
                            if (!codes.containsKey(key)) {
                                codes.put(key, java.util.UUID.randomUUID().toString().replace("-", ""));
                            }
                            String url = app.get("url").getAsString();
                            JsonObject data = new JsonObject();
                            data.addProperty("url", url + (url.contains("?") ? "&" : "?") + "code=" + codes.get(key));
                            data.addProperty("sdkType", "");
                            return Replies.ok(data);
                        }
                    }
                }
                return otherOauth != null ? otherOauth.handle(r) : Replies.error(404, "no such app");
            }
        });
    }

    /** The list's app of that id in the company (qz_id "0": in every company), or null. */
    private static JsonObject app(JsonArray categories, String id, int qzId) {
        for (JsonElement c : categories) {
            for (JsonElement a : c.getAsJsonObject().getAsJsonArray("app_datas")) {
                String qz = a.getAsJsonObject().get("qz_id").getAsString();
                if (a.getAsJsonObject().get("id").getAsString().equals(id)
                        && ("0".equals(qz) || qz.equals(String.valueOf(qzId)))) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
