/*
 * Builds a GetLegwork request body keyed by uid and actid, adding random, port 1 and the base
 * request's version. It returns the JSON string, or "" if building throws.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestSignOutDetail extends BaseRequest {

    private static final long serialVersionUID = 1L;
    private String uid;

    private String actid;

    @Override
    public String getParam() {
        String param = "";
        try {
            JSONObject serverJson = new JSONObject();
            serverJson.put("method", "GetLegwork");
            JSONObject paramJson = new JSONObject();
            paramJson.put("uid", uid);
            // A null actid leaves the key out of the body, because org.json removes a key that is
            // put with null.
            paramJson.put("actid", actid);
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

    public String getActid() {
        return actid;
    }

    public void setActid(String actid) {
        this.actid = actid;
    }
}
