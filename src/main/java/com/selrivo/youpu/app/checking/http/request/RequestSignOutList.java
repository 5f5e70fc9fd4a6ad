/*
 * Builds the GetAdvisory request body from uid, an optional startdate and an optional subuid. Both
 * optional values are sent as "" when unset, so their keys are always present. Callers fill the
 * fields through setters and then call getParam, which reads them afresh on every call.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestSignOutList extends BaseRequest {

    private static final long serialVersionUID = 1L;
    private String uid;
    private String startdate;
    // 下级用户的 uid ,如果为空则表示获取自己
    private String subuid;
    private int cursize = 0;
    private int maxSize = 20;

    @Override
    public String getParam() {
        String param = "";
        try {
            JSONObject serverJson = new JSONObject();
            serverJson.put("method", "GetAdvisory");
            JSONObject paramJson = new JSONObject();
            paramJson.put("uid", uid);
            // Null is swapped for "" because org.json would drop a key put with null. For example,
            // leaving startdate unset yields "startdate":"" in the param object rather than no key
            // at all.
            if (startdate != null) {
                paramJson.put("startdate", startdate);
            } else {
                paramJson.put("startdate", "");
            }

            // Per the field note, an empty subuid asks for the caller's own records; a null subuid
            // is mapped to that same empty value.
            if (subuid != null) {
                paramJson.put("subuid", subuid);
            } else {
                paramJson.put("subuid", "");
            }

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

    public String getStartdate() {
        return startdate;
    }

    /**
     * 传入按照规则格式化后的时间来过滤出数据，比如 “201601”表示只过滤出201601 月的内容<br>
     * 为 null 时传""
     *
     * @param startdate
     */
    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getSubuid() {
        return subuid;
    }

    public void setSubuid(String subuid) {
        this.subuid = subuid;
    }

    public int getCursize() {
        return cursize;
    }

    public void setCursize(int cursize) {
        this.cursize = cursize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
