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
    public String autoRegister;
    public String orgName;
    public String appName;
    public String appId;
    public String imUserId;
    public String imToken;
    public String userName;
}
