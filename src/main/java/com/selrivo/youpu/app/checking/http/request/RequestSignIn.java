/*
 * Builds the SignIn request body from uid, Longitude, Latitude and mac, with type fixed at 0,
 * wrapped in the serverid/param envelope and returned as a JSON string.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestSignIn extends BaseRequest {

    private static final long serialVersionUID = 1L;
    /**
     * Method name placed in serverid. Because the field is final, every instance sends SignIn.
     */
    private final String service = "SignIn";
    private String uid;
    private String longitude;
    private String latitude;
    private String mac;

    @Override
    public String getParam() {

        String param = "";
        try {
            JSONObject serverJson = new JSONObject();
            serverJson.put("method", service);
            JSONObject paramJson = new JSONObject();
            // Unlike most requests here, neither random nor the base request's version is used.
            // apiversion is the literal string "63", and no random key is added.
            paramJson.put("port", 1);
            paramJson.put("apiversion", "63");
            paramJson.put("uid", uid);
            // type is always the number 0 here; nothing lets a caller change it.
            paramJson.put("type", 0);
            paramJson.put("Longitude", longitude);
            paramJson.put("Latitude", latitude);
            paramJson.put("mac", mac);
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

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
