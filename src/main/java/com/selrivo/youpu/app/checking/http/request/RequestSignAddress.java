/*
 * Builds the JSON body for a GetOffice call. It is an envelope with a serverid object naming the
 * method and a param object holding the user id, the base request's random value and version, and
 * port 1.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestSignAddress extends BaseRequest {

    private static final long serialVersionUID = 1L;
    private String uid;

    @Override
    public String getParam() {
        // If building the JSON throws, the exception is only printed, and callers get "" instead
        // of an error.
        String param = "";
        try {
            JSONObject serverJson = new JSONObject();
            serverJson.put("method", "GetOffice");
            JSONObject paramJson = new JSONObject();
            // org.json's put removes a key whose value is null, so an unset uid leaves the uid key
            // out of the body.
            paramJson.put("uid", uid);
            paramJson.put("random", getRandom());
            paramJson.put("port", 1);
            paramJson.put("apiversion", getVersion());
            JSONObject totalJson = new JSONObject();
            totalJson.put("serverid", serverJson);
            totalJson.put("param", paramJson);
            param = totalJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


}
