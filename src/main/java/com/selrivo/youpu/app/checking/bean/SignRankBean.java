/*
 * Holds the identity and paging fields of a rank query and turns them into a JSON request body
 * through getParam. Callers fill the fields with the setters first, because getParam reads
 * whatever the fields hold at the moment it is called.
 */
package com.selrivo.youpu.app.checking.bean;

import org.json.JSONObject;

public class SignRankBean  extends BaseBean{

    private String uid;
    private int getType;
    private int curSize;
    private int requestSize;
    private int random;
    private String version;

    /**
     * 获取参数
     */
    @Override
    public JSONObject getParam() {
        JSONObject  params = null;
        try {
            // Keys are lowercase forms of the field names: for example, curSize goes out as
            // "cursize". Unset ints are sent as 0. A null uid or version leaves that key out,
            // because org.json's put with a null value removes the mapping.
            params = new JSONObject();
            params.put("uid", uid);
            params.put("gettype", getType);
            params.put("cursize", curSize);
            params.put("requestsize", requestSize);
            params.put("random", random);
            // port is always sent as 1 and has no field behind it.
            params.put("port", 1);
            params.put("apiversion", version);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the caller gets null rather than a partly filled object, so callers
            // must check the result for null.
            params = null;
        }
        return params;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getGetType() {
        return getType;
    }

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public int getCurSize() {
        return curSize;
    }

    public void setCurSize(int curSize) {
        this.curSize = curSize;
    }

    public int getRequestSize() {
        return requestSize;
    }

    public void setRequestSize(int requestSize) {
        this.requestSize = requestSize;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getRandom() {
        return random;
    }

    public void setRandom(int random) {
        this.random = random;
    }
}
