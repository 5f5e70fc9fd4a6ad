/*
 * Resolves a dotted bind path such as "order.items[2].tags" against a JSONObject one segment at a
 * time. A segment ending in "]" picks that index from the named array, and any other segment picks
 * a nested object. A missing key or a wrong type surfaces as a JSONException.
 */
package com.galnovex.uap.um.binder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderHelper
{
    
    public static JSONArray getArrayValue(JSONObject datainfo, BindInfo bindinfo) throws JSONException
    {
        String[] binds = bindinfo.getBindField().split("\\.");
        JSONObject obj = datainfo;
        for (int i = 0; i < binds.length - 1; i++)
        {
            obj = getJSON(obj, binds[i]);
        }
        // The last segment is read as a plain array key, so any "[n]" on it is looked up as part
        // of the key name rather than parsed.
        return getArray(obj, binds[binds.length - 1]);
    }
    
    public static JSONObject getJSONObject(JSONObject datainfo, BindInfo bindinfo) throws JSONException
    {
        String[] binds = bindinfo.getBindField().split("\\.");
        JSONObject obj = datainfo;
        for (int i = 0; i < binds.length; i++)
        {
            obj = getJSON(obj, binds[i]);
        }
        return obj;
    }
    
    private static boolean isArray(String key)
    {
        return key.endsWith("]");
    }
    
    private static JSONArray getArray(JSONObject object, String key) throws JSONException
    {
        return object.getJSONArray(key);
    }
    
    private static JSONObject getJSON(JSONObject object, String key) throws JSONException
    {
        if (isArray(key))
        {
            // For "items[3]", offset is 5, the index text is "3", and element 3 of the "items"
            // array is returned.
            int offset = key.indexOf("[");
            int index = Integer.parseInt(key.substring(offset + 1, key.length() - 1));
            JSONArray array = object.getJSONArray(key.substring(0, offset));
            return array.getJSONObject(index);
        }
        else
        {
            return object.getJSONObject(key);
        }
    }
}
