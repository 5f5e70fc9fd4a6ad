/*
 * Builds an UpdateAdsense request body from uid, remark, a list of dates, reason, sTime, eTime and
 * cause. The dates arrive as one comma-separated string in dataStr, which getParam splits and
 * sends as the text of a JSON array. dataStr must be set before getParam is called; the other
 * fields are put as they are.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestUpdateAdsense extends BaseRequest {

    private static final long serialVersionUID = 1L;
    /**
     * The method name placed in serverid; because the field is final, every instance sends
     * UpdateAdsense.
     */
    private final String service = "UpdateAdsense";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private String uid;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * remark starts as "", so its key is present by default. The other string fields start as null
     * and are left out of the body unless set.
     */
    private String remark = "";

    public String getDataStr() {
        return dataStr;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    private String dataStr;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    private String reason;

    public String getsTime() {
        return sTime;
    }

    public void setsTime(String sTime) {
        this.sTime = sTime;
    }

    private String sTime;

    public String geteTime() {
        return eTime;
    }

    public void seteTime(String eTime) {
        this.eTime = eTime;
    }

    private String eTime;

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    private String cause;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    private String month;


    @Override
    public String getParam() {
        String param = "";
        try {
            JSONObject serverJson = new JSONObject();
            serverJson.put("method", service);
            JSONObject paramJson = new JSONObject();
            paramJson.put("random", getRandom());
            paramJson.put("port", 1);
            // apiversion is the fixed string "63" rather than the base request's version, though
            // random still comes from the base request.
            paramJson.put("apiversion", "63");

            paramJson.put("uid", uid);
            paramJson.put("remark ", remark);

            // dataStr holds comma-separated dates
            JSONArray dateArray = new JSONArray();
            // split drops trailing empty parts, so "01,02," gives two entries. A null dataStr
            // throws a NullPointerException here; the catch below prints it, and getParam then
            // returns "".
            String[] split = dataStr.split(",");
            for (int i = 0; i < split.length; i++) {
                dateArray.put(split[i]);
            }
            // The array is stored as its string form, not as a nested array. For example, dataStr
            // "01,02" becomes the text ["01","02"], which is escaped again when the envelope is
            // serialized.
            paramJson.put("date", dateArray.toString());
            paramJson.put("reason", reason);
            paramJson.put("sTime", sTime);
            paramJson.put("eTime", eTime);
            paramJson.put("cause", cause);

            JSONObject totalJson = new JSONObject();
            totalJson.put("serverid", serverJson);
            totalJson.put("param", paramJson);
            param = totalJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

}
