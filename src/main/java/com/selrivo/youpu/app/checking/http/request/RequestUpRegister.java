/*
 * Builds an UpRegister request body in which every field except uid and random starts with a
 * default, so most keys are present without any setter being called. The random value comes from
 * this class's own field through the overridden getRandom and setRandom; while that field is null,
 * the key is left out. apiversion is the fixed string "63". getParam stamps the current date on
 * each call and returns the JSON string, or "" if building throws.
 */
package com.selrivo.youpu.app.checking.http.request;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class RequestUpRegister extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String leaderuid = "";
    /**
     * type is a String in this class, so it is sent as a JSON string, unlike the int type in
     * RequestSignSure.
     */
    private String type = "";
    private String address = "";
    private String Longitude = "";
    private String Latitude = "";
    private String actid = "";
    private String officeID = "";
    private String subject = "";
    private String remark = "";
    private String regpoto = "";
    /**
     * Defaults sent when no setter is called are mac 00:ff:00:00 and Stime 09:00; the other
     * defaulted fields start as "".
     */
    private String mac = "00:ff:00:00";
    private String date = "";
    private String reason = "";
    private String Stime = "09:00";
    private String Etime = "";
    private String cause = "";
    //pmp customer
    private String pmpCustomer = "";
    //pmp organization
    private String pmpOrg = "";
    //pmp sign in type
    private String pmpSignInType = "";
    //pmp project code
    private String pmpProjectCode = "";
    //pmp section id
    private String pmpSectionId = "";
    /**
     * This field has no initial value, so the random key is sent only after setRandom supplies
     * one.
     */
    private String random;

    @Override
    public String getParam() {
        String param = "";
        try {
            JSONObject serverJson = new JSONObject();
            serverJson.put("method", "UpRegister");
            JSONObject paramJson = new JSONObject();
            paramJson.put("uid", uid);
            paramJson.put("random", random);
            paramJson.put("port", 1);
            paramJson.put("apiversion", "63");
            paramJson.put("leaderuid", leaderuid);
            paramJson.put("type", type);
            paramJson.put("address", address);
            paramJson.put("Longitude", Longitude);
            paramJson.put("Latitude", Latitude);
            paramJson.put("actid", actid);
            paramJson.put("officeID", officeID);
            paramJson.put("subject", subject);
            paramJson.put("remark", remark);
            paramJson.put("regpoto", regpoto);
            paramJson.put("mac", mac);
            // A new formatter is made on every call, so no SimpleDateFormat instance is shared
            // between calls. The current date, formatted yyyy-MM-dd in the default time zone, is
            // written into the date field and sent, replacing any value given through setDate.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            date = df.format(new Date());
            paramJson.put("date", date);
            paramJson.put("reason", reason);
            paramJson.put("Stime", Stime);
            paramJson.put("Etime", Etime);
            paramJson.put("cause", cause);
            paramJson.put("pmpCustomer", pmpCustomer);
            paramJson.put("pmpOrg", pmpOrg);
            paramJson.put("pmpSignInType", pmpSignInType);
            paramJson.put("pmpProjectCode", pmpProjectCode);
            paramJson.put("pmpSectionId", pmpSectionId);
            JSONObject totalJson = new JSONObject();
            totalJson.put("serverid", serverJson);
            totalJson.put("param", paramJson);
            param = totalJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Overrides the base request so that getParam reads this class's own random field.
     */
    @Override
    public String getRandom() {
        return random;
    }

    /**
     * Stores the value that getParam sends; this is the only way to set random for this request.
     */
    @Override
    public void setRandom(String random) {
        this.random = random;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLeaderuid(String leaderuid) {
        this.leaderuid = leaderuid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public void setActid(String actid) {
        this.actid = actid;
    }

    public void setOfficeID(String officeID) {
        this.officeID = officeID;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRegpoto(String regpoto) {
        this.regpoto = regpoto;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStime(String stime) {
        Stime = stime;
    }

    public void setEtime(String etime) {
        Etime = etime;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setPmpCustomer(String pmpCustomer) {
        this.pmpCustomer = pmpCustomer;
    }

    public void setPmpOrg(String pmpOrg) {
        this.pmpOrg = pmpOrg;
    }

    public void setPmpSignInType(String pmpSignInType) {
        this.pmpSignInType = pmpSignInType;
    }

    public void setPmpProjectCode(String pmpProjectCode) {
        this.pmpProjectCode = pmpProjectCode;
    }

    public void setPmpSectionId(String pmpSectionId) {
        this.pmpSectionId = pmpSectionId;
    }

}
