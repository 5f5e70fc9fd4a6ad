/*
 * Joins recognized speech text from a JSON result by appending, for each element of the "ws"
 * array, the "w" value of its first "cw" entry.
 */
package com.galnovex.ai.xiaoyoulibrary.speech;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonResultParser {
    public JsonResultParser() {
    }

    /**
     * Null or empty input returns "". For example, {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]}
     * gives "你好". Any parse error is printed and the text gathered so far is returned, so a
     * malformed third element still yields the first two words.
     */
    public static String parseResult(String result) {
        String text = "";
        if(TextUtils.isEmpty(result)) {
            return text;
        } else {
            StringBuffer sb = new StringBuffer();

            try {
                JSONTokener tokener = new JSONTokener(result);
                JSONObject resultJson = new JSONObject(tokener);
                JSONArray jsonArray = resultJson.getJSONArray("ws");

                for(int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject items = jsonArray.getJSONObject(i);
                    JSONArray cwArray = items.getJSONArray("cw");
                    JSONObject cwObj = cwArray.getJSONObject(0);
                    String w = cwObj.getString("w");
                    sb.append(w);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sb.toString();
        }
    }
}
