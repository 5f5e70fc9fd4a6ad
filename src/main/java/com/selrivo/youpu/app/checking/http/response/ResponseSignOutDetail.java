/*
 * Handles a reply for one sign-out record. Flag and message are stored from the parsed mMessage,
 * with error.errormsg used when flag is nonzero. The fields of the response object are then read
 * with empty-string or 0 defaults.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSignOutDetail extends Data {

    private static final long serialVersionUID = 1L;

    public ResponseSignOutDetail(JSONObject data) {
        super(data);
        try {
            JSONObject json = new JSONObject(mMessage);
            int flag = json.optInt("flag", 0);
            String msg = json.optString("message", "");
            setFlag(flag);
            setResMessage(msg);
            // On a nonzero flag, the error text overrides message only when an error object
            // exists; otherwise the top-level message stays.
            if(flag != 0){
                JSONObject errorJson = json.optJSONObject("error");
                if(null != errorJson){
                    msg = errorJson.optString("errormsg");
                    setResMessage(msg);
                }
            }
            JSONObject responseJson = json.optJSONObject("response");
            if(null != responseJson){
                String actID = responseJson.optString("actID", "");
                String name = responseJson.optString("name", "");
                String subuid = responseJson.optString("subuid", "");
                // adjunct is read as a number and defaults to 0; every other field here is read as
                // text and defaults to an empty string.
                int adjunct = responseJson.optInt("adjunct", 0);
                String subject = responseJson.optString("subject", "");
                String time = responseJson.optString("time", "");
                String address = responseJson.optString("address", "");
                String remark = responseJson.optString("remark", "");
                String date = responseJson.optString("date", "");
                String longitude = responseJson.optString("Longitude", "");
                String latitude = responseJson.optString("Latitude", "");
                String legworkurl = responseJson.optString("legworkurl", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
