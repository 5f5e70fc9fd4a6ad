/*
 * Reads a sign-in reply: the shared flag and message handling runs on the parsed mMessage, then
 * regidterID and feedback are taken from the response object for the two getters.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSignIn extends Data{

    private static final long serialVersionUID = 1L;
    private String regidterID;
    private String feedback;

    public ResponseSignIn(JSONObject data) {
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
            // Both fields stay null when response is absent.
            JSONObject responseJson = json.optJSONObject("response");
            if(null != responseJson){
                // getString throws JSONException when a key is missing, so a missing regidterID
                // also leaves feedback unread and null.
                regidterID = responseJson.getString("regidterID");
                feedback = responseJson.getString("feedback");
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
