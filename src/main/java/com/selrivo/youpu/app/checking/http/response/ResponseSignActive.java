/*
 * Turns a sign-in activity reply into this Data object. The inherited mMessage is parsed as JSON,
 * and flag and message are stored through the inherited setters. The response list is then walked
 * day by day, through each day's actlist entries. A nonzero flag swaps the message for
 * error.errormsg. Any JSONException stops parsing at that point and is only printed, so the object
 * keeps whatever was set before it.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSignActive extends Data {

    private static final long serialVersionUID = 1L;

    public ResponseSignActive(JSONObject data) {
        super(data);
        try {
            JSONObject json = new JSONObject(mMessage);
            int flag = json.optInt("flag", 0);
            String msg = json.optString("message", "");
            setFlag(flag);
            setResMessage(msg);
            // Zero, which is also the value when flag is absent, means success. Any other value
            // lets errormsg replace message, and the message becomes an empty string if error
            // exists without errormsg.
            if(flag != 0){
                JSONObject errorJson = json.optJSONObject("error");
                if(null != errorJson){
                    msg = errorJson.optString("errormsg");
                    setResMessage(msg);
                }
            }
            JSONObject responseJson = json.optJSONObject("response");
            if(null != responseJson){
                // getJSONArray throws JSONException if list is missing or is not an array, which
                // jumps to the catch; an empty array just skips the loop.
                JSONArray listArray = responseJson.getJSONArray("list");
                if(null != listArray){
                    for(int i=0; i<listArray.length(); i++){
                        JSONObject listJson = listArray.getJSONObject(i);
                        String date = listJson.optString("date", "");

                        JSONArray actlistArray = listJson.getJSONArray("actlist");
                        if(null != actlistArray){
                            for(int j=0; j<actlistArray.length(); j++){
                                JSONObject actlistJson = actlistArray.getJSONObject(j);
                                String name = actlistJson.optString("name", "");
                                String actID = actlistJson.optString("actID", "");
                                String time = actlistJson.optString("time", "");
                                String address = actlistJson.optString("address", "");
                                String remark = actlistJson.optString("remark ", "");
                            }
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
