/*
 * Builds a ShareRegister request body carrying uid, regidterID and content, along with random,
 * port 1 and the base request's version, in the serverid/param envelope.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestSignShare extends BaseRequest {
    private static final long serialVersionUID = 1L;
    private String uid;
    private String regidterID;
    private String content;

    @Override
    public String getParam() {
        String param = "";
        try {
            JSONObject serverJson = new JSONObject();
            serverJson.put("method", "ShareRegister");
            JSONObject paramJson = new JSONObject();
            paramJson.put("uid", uid);
            paramJson.put("regidterID", regidterID);
            // content is put as is, and any JSON escaping of the text happens in toString. If
            // content was never set, the key is absent, since org.json removes keys whose value is
            // null.
            paramJson.put("content", content);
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

    public String getRegidterID() {
        return regidterID;
    }

    public void setRegidterID(String regidterID) {
        this.regidterID = regidterID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
