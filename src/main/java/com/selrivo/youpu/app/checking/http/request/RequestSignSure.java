/*
 * Builds a register request body whose serverid method defaults to UpRegister and can be replaced
 * with setMethod, while the param object keeps the same keys either way. Most text fields pass
 * through a null check that swaps null for "", so their keys are always present. mac and the pmp
 * fields are put without that check. Callers fill fields through setters, optionally change the
 * method, and then call getParam to get the JSON string, or "" if building throws.
 */
package com.selrivo.youpu.app.checking.http.request;

import org.json.JSONObject;

public class RequestSignSure extends BaseRequest {

    private static final long serialVersionUID = 1L;

    /**
     * Public int constants 0, 1 and 2. getParam sends the type field exactly as set and does not
     * check it against these constants.
     */
    public static final int Type_For_Sign_Address = 0;
    public static final int Type_For_Sign_Out = 1;
    public static final int Type_For_Sign_Active = 2;

    private String uid;
    private String leaderuid;
    /**
     * type is a primitive int, so it is sent as 0 when setType is never called.
     */
    private int type;
    private String address;
    private String longitude;
    private String latitude;
    private String actid;
    private String officeID;
    private String subject;
    private String remark;
    private String regpoto;
    private String mac;
    private String token;

    private String checkinID;
    private String date;
    private String reason;
    private String Stime;
    private String Etime;
    private String cause;

    /**
     * This value goes into serverid, not param, so changing it leaves every param key the same.
     */
    private String method = "UpRegister";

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
     * Returns the name that getParam will place in serverid.
     */
    public String getMethod() {
        return method;
    }

    /**
     * Replaces the method name sent in serverid. A null here would leave the method key out of
     * serverid.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String getParam() {
        String param = "";
        try {
            JSONObject serverJson = new JSONObject();
            serverJson.put("method", method);
            JSONObject paramJson = new JSONObject();
            paramJson.put("uid", uid);
            paramJson.put("type", type);
            paramJson.put("random", getRandom());
            paramJson.put("port", 1);
            paramJson.put("apiversion", getVersion());

            // Each of these null checks keeps the key in the body. org.json's put removes a key
            // whose value is null, so an unset address yields "address":"" rather than no address
            // key.
            if (address != null) {
                paramJson.put("address", address);
            } else {
                paramJson.put("address", "");
            }
            if (longitude != null) {
                // The keys Longitude and Latitude are capitalized while the fields are not, so
                // renaming a field does not change the body.
                paramJson.put("Longitude", longitude);
            } else {
                paramJson.put("Longitude", "");
            }
            if (latitude != null) {
                paramJson.put("Latitude", latitude);
            } else {
                paramJson.put("Latitude", "");
            }
            if (actid != null) {
                paramJson.put("actid", actid);
            } else {
                paramJson.put("actid", "");
            }
            if (officeID != null) {
                paramJson.put("officeID", officeID);
            } else {
                paramJson.put("officeID", "");
            }
            if (subject != null) {
                paramJson.put("subject", subject);
            } else {
                paramJson.put("subject", "");
            }

            if (remark != null) {
                paramJson.put("remark", remark);
            } else {
                paramJson.put("remark", "");
            }

            if (regpoto != null) {
                paramJson.put("regpoto", regpoto);
            } else {
                paramJson.put("regpoto", "");
            }

            if (leaderuid != null) {
                paramJson.put("leaderuid", leaderuid);
            } else {
                paramJson.put("leaderuid", "");
            }

            // mac has no null check, so an unset mac leaves the key out of the body.
            paramJson.put("mac", mac);
            paramJson.put("token", "");// token 字段直接传递空：“”
            if (checkinID != null) {
                paramJson.put("checkinID", checkinID);
            } else {
                paramJson.put("checkinID", "");
            }

            if (date != null) {
                paramJson.put("date", date);
            } else {
                paramJson.put("date", "");
            }

            if (reason != null) {
                paramJson.put("reason", reason);
            } else {
                paramJson.put("reason", "");
            }

            // The keys Stime and Etime keep their capital S and E, matching the field names.
            if (Stime != null) {
                paramJson.put("Stime", Stime);
            } else {
                paramJson.put("Stime", "");
            }

            if (Etime != null) {
                paramJson.put("Etime", Etime);
            } else {
                paramJson.put("Etime", "");
            }

            if (cause != null) {
                paramJson.put("cause", cause);
            } else {
                paramJson.put("cause", "");
            }

            // pmp fields
            paramJson.put("pmpCustomer", pmpCustomer);
            // Unlike the fields above, the pmp values are not null-checked; they rely on their ""
            // initial values to stay present.
            paramJson.put("pmpOrg", pmpOrg);
            paramJson.put("pmpSignInType", pmpSignInType);
            paramJson.put("pmpProjectCode", pmpProjectCode);
            paramJson.put("pmpSectionId", pmpSectionId);

            // The envelope always has two keys: serverid, holding the method, and param, holding
            // everything above.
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getActid() {
        return actid;
    }

    public void setActid(String actid) {
        this.actid = actid;
    }

    public String getOfficeID() {
        return officeID;
    }

    public void setOfficeID(String officeID) {
        this.officeID = officeID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRegpoto() {
        return regpoto;
    }

    public void setRegpoto(String regpoto) {
        this.regpoto = regpoto;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLeaderuid() {
        return leaderuid;
    }

    public void setLeaderuid(String leaderuid) {
        this.leaderuid = leaderuid;
    }

    public String getCheckinID() {
        return checkinID;
    }

    public void setCheckinID(String checkinID) {
        this.checkinID = checkinID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStime() {
        return Stime;
    }

    public void setStime(String stime) {
        Stime = stime;
    }

    public String getEtime() {
        return Etime;
    }

    public void setEtime(String etime) {
        Etime = etime;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    /**
     * The pmp fields have setters only; getParam is the only code here that reads them.
     */
    public void setPmpCustomer(String pmpCustomer) {
        this.pmpCustomer = pmpCustomer;
    }

    public void setPmpSectionId(String pmpSectionId) {
        this.pmpSectionId = pmpSectionId;
    }

    public void setPmpProjectCode(String pmpProjectCode) {
        this.pmpProjectCode = pmpProjectCode;
    }

    public void setPmpSignInType(String pmpSignInType) {
        this.pmpSignInType = pmpSignInType;
    }

    public void setPmpOrg(String pmpOrg) {
        this.pmpOrg = pmpOrg;
    }
}
