package com.galnovex.chaoke.base.esn.util;

import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON conversion with one shared Gson.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    private static final String DATA = "data";

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T toObject(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T toObject(JSONObject json, Class<T> clazz) {
        return json == null ? null : GSON.fromJson(json.toString(), clazz);
    }

    /**
     * Reads a server reply ({"error_code":..,"tip_level":..,"error":..,"error_description":..,
     * "data":..}) into a Jmodel. Its data is read as dataType; with a null dataType data is kept
     * as its JsonElement, so toJson() writes it back unchanged. No reply (null or empty) gives null.
     */
    public static Jmodel getJmodel(String json, Type dataType) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        JsonElement data = object.remove(DATA);
        Jmodel jmodel = GSON.fromJson(object, Jmodel.class);
        if (data != null && !data.isJsonNull()) {
            jmodel.setData(dataType == null ? data : GSON.fromJson(data, dataType));
        }
        return jmodel;
    }

    /**
     * As getJmodel(String, Type), for a reply held as an Object (its text form is read).
     */
    public static Jmodel getJmodel(Object json, Type dataType) {
        return json == null ? null : getJmodel(json.toString(), dataType);
    }
}
