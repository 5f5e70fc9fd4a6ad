/*
 * Serializes a DelRegister call as JSON, using the same serverid/param envelope as the other
 * requests here. The param object carries uid and regidterID, plus the base request's random value
 * and version and port 1.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestSignDelete extends BaseRequest {
    private static final long serialVersionUID = 1L;
    private String uid;
    private String regidterID;

    @Override
    public String getParam() {
        String param = "";
        try {
            JSONObject serverJson = new JSONObject();
            serverJson.put("method", "DelRegister");
            JSONObject paramJson = new JSONObject();
            paramJson.put("uid", uid);
            // The key is spelled regidterID, the same as the field. A null id leaves the key out,
            // because org.json removes any key that is put with null.
            paramJson.put("regidterID", regidterID);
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
}
