/*
 * Mutable static strings naming a face license id and license file, a company key and a user-info
 * preference file.
 */
package com.selrivo.youpu.constant;

public class PlatformConstants {

    public static String faceAppId = "YOUR_FACE_LICENSE_ID";
    public static String faceLicenseName = "idl-license.face-android";
    public static String companyId = "selrivo";
    public static String userInfoPrefName = "selrivo-user-info";

}
