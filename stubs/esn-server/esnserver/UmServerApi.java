// Stand-in for the UAP server of light apps (umserver/core): records that pages post and page through, and the files they upload and download.
package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import esnserver.EsnServer.Request;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The UAP runtime (com.galnovex.uap.um.runtime.UMService through ServiceRuntime/ServiceProxy) posts
 * form fields "tp" ("none") and "data" (the page's arguments as a JSON object, every value a text,
 * plus "calltype") to the page's "url", its server's /umserver/core. Answers are
 * {"tp":"none","data":{"code":"1","resultctx":{...}}}, or code "0" with "msg" for a refusal.
 * <ul>
 * <li>calltype "post" (UMService.post) without a "startline": keeps the page's "data" (a JSON object) as a record of the
 * list "viewid" and answers it with its "id".</li>
 * <li>calltype "action" (UMService.callAction, UMList.getFirstPage/getNextPage), or "post" with a
 * "startline" (UMList.getNextPageByPost): a page of the records
 * of "viewid" from "startline" (1 = the first) taking "count" (all when not given), under the
 * "bindfield" key (else "list"), with "total".</li>
 * <li>calltype "service": "serviceid" umUploadService (UMImageService2.uploadImage) keeps the file
 * "filename" (base64 "fields") and answers filename, mimetypes and range (its size);
 * umDownloadService keeps the file when it carries "fields" (UMSQLite.uploadDB), else hands the
 * kept file "filename" back (UMSQLite.downloadDB: filename, range and base64 fields).</li>
 * </ul>
 */
final class UmServerApi {

    private UmServerApi() {
    }

    static void register(EsnServer server) {
        final Map<String, List<JsonObject>> records = new LinkedHashMap<String, List<JsonObject>>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        final Map<String, String> types = new LinkedHashMap<String, String>();

        server.openRoute("umserver/core", new EsnServer.Handler() {
            @Override
            public JsonElement handle(Request r) {
                JsonObject data = JsonParser.parseString(r.get("data", "{}")).getAsJsonObject();
                String kind = text(data, "calltype");
                JsonObject ctx = new JsonObject();
                if ("service".equals(kind)) {
                    String service = text(data, "serviceid");
                    String name = text(data, "filename");
                    if (!"umUploadService".equals(service) && !"umDownloadService".equals(service)) {
                        return answer(null, "没有该服务: " + service);
                    }
                    if (name.length() == 0) {
                        return answer(null, "文件名为空");
                    }
                    if (data.has("fields")) {
                        files.put(name, Base64.getMimeDecoder().decode(text(data, "fields")));
                        types.put(name, text(data, "mimetypes"));
                    } else if (!files.containsKey(name)) {
                        return answer(null, "文件不存在: " + name);
                    } else {
                        ctx.addProperty("fields", Base64.getEncoder().encodeToString(files.get(name)));
                    }
                    ctx.addProperty("filename", name);
                    ctx.addProperty("mimetypes", types.get(name));
                    ctx.addProperty("range", String.valueOf(files.get(name).length));
                    return answer(ctx, null);
                }
                String view = text(data, "viewid");
                if (view.length() == 0) {
                    return answer(null, "viewid为空");
                }
                if (!records.containsKey(view)) {
                    records.put(view, new ArrayList<JsonObject>());
                }
                List<JsonObject> list = records.get(view);
                if ("post".equals(kind) && !data.has("startline")) {
                    JsonElement record = JsonParser.parseString(data.has("data") ? text(data, "data") : "{}");
                    if (!record.isJsonObject()) {
                        return answer(null, "data不是对象");
                    }
                    ctx = record.getAsJsonObject();
                    ctx.addProperty("id", String.valueOf(list.size() + 1));
                    list.add(ctx);
                    return answer(ctx, null);
                }
                if (!"action".equals(kind) && !"post".equals(kind)) {
                    return answer(null, "不支持的调用: " + kind);
                }
                int start = Math.max(1, number(data, "startline", 1));
                int count = number(data, "count", list.size());
                JsonArray page = new JsonArray();
                for (int i = start - 1; i < list.size() && page.size() < count; i++) {
                    page.add(list.get(i));
                }
                String key = text(data, "bindfield");
                ctx.add(key.length() == 0 ? "list" : key, page);
                ctx.addProperty("total", String.valueOf(list.size()));
                return answer(ctx, null);
            }
        });
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int number(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(text(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** resultctx for code "1", else code "0" with the message. */
    private static JsonObject answer(JsonObject ctx, String refusal) {
        JsonObject data = new JsonObject();
        data.addProperty("code", ctx != null ? "1" : "0");
        if (ctx != null) {
            data.add("resultctx", ctx);
        } else {
            data.addProperty("msg", refusal);
        }
        JsonObject o = new JsonObject();
        o.addProperty("tp", "none");
        o.add("data", data);
        return o;
    }
}
