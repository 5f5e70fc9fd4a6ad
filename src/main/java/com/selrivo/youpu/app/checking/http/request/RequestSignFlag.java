/*
 * Builds a GetNearByFlag request body. The user id, the two coordinates and skey go into param
 * together with random, port 1 and the base request's version, and the whole envelope comes back
 * as a JSON string, or "" if building throws.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestSignFlag extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private String uid;

    /**
     * Coordinates are kept as strings and sent without parsing; a null one drops its key from the
     * body.
     */
    private String Latitude;
    private String Longitude;
    private String skey;

    @Override
    public String getParam() {
        String param = "";
        try {
            JSONObject serverJson = new JSONObject();
            serverJson.put("method", "GetNearByFlag");
            JSONObject paramJson = new JSONObject();
            paramJson.put("uid", uid);

            paramJson.put("Longitude", Longitude);
            paramJson.put("skey", skey);
            paramJson.put("Latitude", Latitude);
            // Paging is fixed here: cursize 0 and requestsize 100 have no fields or setters behind
            // them, so each call sends those same two numbers.
            paramJson.put("cursize", 0);
            paramJson.put("requestsize", 100);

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

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }
}
