/*
 * Parses a register upload reply. Flag and message come from the parsed mMessage, with
 * error.errormsg preferred on a nonzero flag. regidterID and feedback are then read from the
 * response object.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUpRegister extends Data {

    private static final long serialVersionUID = 1L;

    private String regidterID;
    private String feedback;

    public ResponseUpRegister(JSONObject data) {
        super(data);
        try {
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
            JSONObject responseJson = json.optJSONObject("response");
            if(null != responseJson){
                // optString keeps going when a key is missing and stores an empty string; both
                // fields stay null only when response is absent or parsing failed earlier.
                regidterID = responseJson.optString("regidterID", "");
                feedback = responseJson.optString("feedback", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRegidterID() {
        return regidterID;
    }

    public String getFeedback() {
        return feedback;
    }
}
