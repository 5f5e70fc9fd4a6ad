/*
 * Reads only the status of a delete reply: flag and message come from the parsed mMessage, and
 * error.errormsg takes over the message when flag is nonzero.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSignDelete extends Data {

    private static final long serialVersionUID = 1L;

    public ResponseSignDelete(JSONObject data) {
        super(data);
        try {
            // If mMessage is not valid JSON, the catch prints the trace and this constructor sets
            // neither flag nor message.
            JSONObject json = new JSONObject(mMessage);
            int flag = json.optInt("flag", 0);
            String msg = json.optString("message", "");
            setFlag(flag);
            setResMessage(msg);
            if(flag != 0){
                JSONObject errorJson = json.optJSONObject("error");
                if(null != errorJson){
                    msg = errorJson.optString("errormsg");
                    setResMessage(msg);
                }
            }
            json.optJSONObject("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
