package com.ralnebex.redpacketsdk.bean;

/**
 * What the red packet server needs to issue a token: the app's signature of the user, or the IM login.
 */
public class TokenData {
    public String authMethod = "";
    public String authPartner;
    public String appUserId;
    public String timestamp;
    public String authSign;
    // sent as reg_hongbao_user: the red packet server registers a user it does not know yet
    public String autoRegister = "true";
    public String orgName;
    public String appName;
    public String appId;
    public String imUserId;
    public String imToken;
    public String userName;
}
