/*
 * Builds the GetRegisterRank request body from uid, the ranking mode gettype and the paging pair
 * cursize/requestsize, plus the base request's random value and version. The result is one JSON
 * string, or "" if building throws.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestSignRegisterRank extends BaseRequest {

    /**
     * <b>注意<b>:
     * 签到排行，主要就加一个传入的参数 gettype，根据这个来判断时根据什么方式展示 签到排行榜
     */

    private static final long serialVersionUID = 1L;
    private String uid;

    /**
     * getType==0 : 表示按照今天的签到率来排名。<br>
     * getType==1 : 表示按照昨天的签到率来排名<br>
     * getType==2 : 表示按照本周的签到率来排名<br>
     * getType==3 : 表示按照上周的签到率来排名<br>
     * 其它数字则默认为按今天来排名
     */
    private int getType;
    /**
     * These int fields default to 0. An instance whose setters were never called therefore sends
     * gettype 0, cursize 0 and requestsize 0.
     */
    private int curSize;
    private int requestSize;

    @Override
    public String getParam() {
        String param = "";
        try {
            JSONObject jsonServer = new JSONObject();
            jsonServer.put("method", "GetRegisterRank");
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("uid", uid);
            // Sent under the lower-case key gettype. Values outside 0 to 3 are not checked here
            // and go out exactly as given.
            jsonParam.put("gettype", getType);
            jsonParam.put("cursize", curSize);
            jsonParam.put("requestsize", requestSize);
            jsonParam.put("random", getRandom());
            jsonParam.put("port", 1);
            jsonParam.put("apiversion", getVersion());
            JSONObject totalJson = new JSONObject();
            totalJson.put("serverid", jsonServer);
            totalJson.put("param", jsonParam);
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
}
