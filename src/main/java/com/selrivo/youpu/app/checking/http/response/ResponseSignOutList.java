/*
 * Parses a paged sign-out list reply. Besides the shared flag and message handling on the parsed
 * mMessage, it stores response.maxsize in maxSize. It then walks response.list, where each element
 * carries a date and its own actlist of records. maxSize is what the getter exposes beyond the
 * inherited status.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSignOutList extends Data {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 when the reply has no response object, when maxsize is missing or not numeric, or
     * when parsing fails before it.
     */
    private int maxSize;

    public ResponseSignOutList(JSONObject data) {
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
                // Read before list, so maxSize is kept even when list or an actlist is missing and
                // getJSONArray throws into the catch.
                maxSize = responseJson.optInt("maxsize", 0);
                JSONArray listArray = responseJson.getJSONArray("list");
                if(null != listArray){
                    for(int i=0; i<listArray.length(); i++){
                        JSONObject listJson = listArray.getJSONObject(i);
                        String date = listJson.optString("date", "");

                        // Each day element must have an actlist array; getJSONArray throws
                        // otherwise, and the remaining days are not visited.
                        JSONArray actlistArray = listJson.getJSONArray("actlist");
                        if(null != actlistArray){
                            for(int j=0; j<actlistArray.length(); j++){
                                JSONObject actlistJson = actlistArray.getJSONObject(j);
                                String actID = actlistJson.optString("actID", "");
                                String name = actlistJson.optString("name", "");
                                String subuid = actlistJson.optString("subuid", "");
                                // optInt falls back to 0 when adjunct is missing or not numeric.
                                int adjunct = actlistJson.optInt("adjunct", 0);
                                String subject = actlistJson.optString("subject", "");
                                String time = actlistJson.optString("time", "");
                                String address = actlistJson.optString("address", "");
                                String remark = actlistJson.optString("remark", "");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

}
