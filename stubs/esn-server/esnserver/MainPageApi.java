// Stand-in for the app's own server: a company's customisation of the main screen (its own web work page) and that page.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import esnserver.EsnServer.Replies;
import esnserver.EsnServer.Request;

/**
 * qz/getCustomizationInfo (MainActivity at its start; QzAPIManager after a company switch, as quanzi/getCustomizationInfo)
 * with qz_id:
 * for a company whose seed entry has "main_page" {type, isSystype, name}, data {boot, main_page, nav}:
 * the default boot picture (boot_pic_type 0), that main_page with the url of its work page here, and
 * nav [] (the app's own tab bar). A company without one gets an error, on which the app keeps its own
 * work tab. The work page, html/workpage.html?qz_id=, lists the names of the company's apps (the seed's "apps").
 */
final class MainPageApi {

    private MainPageApi() {
    }

    static void register(final EsnServer server) {
        final JsonObject seed = JsonParser.parseString(Store.readSeed()).getAsJsonObject();
        final String page = "html/workpage.html";
        server.route("qz/getCustomizationInfo", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", r.session.qzId);
                JsonObject company = company(seed, qzId);
                if (company == null || !company.has("main_page")) {
                    return Replies.error(404, "no customisation");
                }
                JsonObject boot = new JsonObject();
                boot.addProperty("boot_pic_type", 0);
                JsonObject mainPage = company.getAsJsonObject("main_page").deepCopy();
                mainPage.addProperty("url", server.getBaseUrl() + "/" + page + "?qz_id=" + qzId);
                JsonObject data = new JsonObject();
                data.add("boot", boot);
                data.add("main_page", mainPage);
                data.add("nav", new JsonArray());
                return Replies.ok(data);
            }
        });
        // QzAPIManager's invoke interface of the same request
        server.route("quanzi/getCustomizationInfo", server.routed("qz/getCustomizationInfo"));
        server.openRoute(page, new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                int qzId = r.getInt("qz_id", -1);
                JsonObject company = company(seed, qzId);
                StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                        .append(company == null ? "" : company.get("name").getAsString())
                        .append("</title></head><body><ul>");
                for (JsonElement c : seed.getAsJsonArray("apps")) {
                    JsonObject category = c.getAsJsonObject();
                    if (category.has("qz_id") && category.get("qz_id").getAsInt() != qzId) {
                        continue;
                    }
                    for (JsonElement app : category.getAsJsonArray("app_datas")) {
                        html.append("<li>").append(app.getAsJsonObject().get("name").getAsString()).append("</li>");
                    }
                }
                r.rawReply = html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
                return new JsonObject();
            }
        });
    }

    /** The seed entry of the company, or null (also for SportsApi). */
    static JsonObject company(JsonObject seed, int qzId) {
        for (JsonElement c : seed.getAsJsonArray("companies")) {
            if (c.getAsJsonObject().get("id").getAsInt() == qzId) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }
}
