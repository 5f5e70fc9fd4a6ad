package com.lorrivo.facelogin;

/**
 * Preference file and server paths (relative to the base_url that callers pass) of face login.
 */
public class FaceConfig {
    public static final String prefsName = "face_login";
    public static final String tokenPath = "/face/token";
    public static final String verifyPath = "/face/verify";
    public static final String faceVerifyPath = "/face/detect";
    public static final String addFacePath = "/face/add";
    public static final String statusPath = "/face/status";
}
