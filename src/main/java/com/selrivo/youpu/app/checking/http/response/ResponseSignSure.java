/*
 * Parses the reply to a sign confirmation. The shared flag and message handling runs on the parsed
 * mMessage. Feedback and the record id are then taken from the response object, with the id read
 * from the regidterID key and stored as signId.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSignSure extends Data {
    private static final long serialVersionUID = 1L;

    private String feedback;
    /**
     * Holds response.regidterID; empty when the key is missing, and null when response is absent
     * or parsing fails.
     */
    private String signId;

    public ResponseSignSure(JSONObject data) {
        super(data);
        try {
            JSONObject json = new JSONObject(mMessage);
            int flag = json.optInt("flag", 0);
            String msg = json.optString("message", "");
            setFlag(flag);
            setResMessage(msg);
            // Any nonzero flag is an error. errormsg then replaces message, as an empty string if
            // the error object lacks it.
            if(flag != 0){
                JSONObject errorJson = json.optJSONObject("error");
                if(null != errorJson){
                    msg = errorJson.optString("errormsg");
                    setResMessage(msg);
                }
            }
            JSONObject responseJson = json.optJSONObject("response");
            if(null != responseJson){
                feedback = responseJson.optString("feedback", "");
                signId = responseJson.optString("regidterID", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

}
