/*
 * Builds a launch URL for an external app by replacing #MA_ markers in a template with session
 * data, and can instead launch that app directly with server and login extras. buildNcUrl
 * substitutes in a fixed order: fillQyjToken swaps #MA_QYJTOKEN for an encrypted token from the
 * user info in LoginPrefs, fillMaUrl swaps #MA_URL for the URL-encoded maurl from the same source,
 * and the markers of placeholderNames are then paired by index with placeholderValues. jumpToNc
 * parses host:port and package[:class] strings from AppUrlData for startNcActivity, which opens a
 * download link when launching fails. Most failures are printed and swallowed.
 */
package com.selrivo.youpu.app.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selrivo.youpu.cache2.LoginPrefs;
import com.galnovex.chaoke.base.esn.util.AESUtil;
import com.galnovex.chaoke.base.esn.util.DesEncrypt;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.NCUserInfo;
import com.galnovex.chaoke.base.esn.vo.serialize.AppUrlData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * NC跳转
 */
public class NcJumpHelper {

    /**
     * The token and #MA_URL come from LoginPrefs, while ncInfo only feeds the indexed markers, so
     * a null ncInfo gives an empty value list and only the first two substitutions happen; a null
     * appUrl comes back as null.
     */
    public static String buildNcUrl(NCUserInfo ncInfo, String appUrl) {
        appUrl = fillQyjToken(appUrl);
        String moasUrl = fillMaUrl(appUrl);
        ArrayList<String> placeHolders = placeholderNames();
        ArrayList<String> values = placeholderValues(ncInfo);

        try {
            if (moasUrl != null) {
                for (int i = 0; i < values.size(); i++) {
                    // Both lists hold eleven entries when ncInfo is set; the bound check keeps a
                    // longer value list from indexing past the names.
                    if (i < placeHolders.size()) {
                        String value = values.get(i);
                        // String.replace swaps every literal occurrence; a null or empty value
                        // clears the marker, anything else is URL-encoded, so a b becomes a+b.
                        moasUrl = moasUrl.replace(placeHolders.get(i), TextUtils.isEmpty(value) ? "" : URLEncoder.encode(value, "UTF-8"));
                    } else {
                        break;
                    }
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moasUrl;
    }
    
    /**
     * Walks the keys of the loginsysinfo JSON keeping the latest value and stops at OA, so
     * {"OA":"t1","ERP":"t2"} yields t1; without OA the last key the iterator visits wins. An empty
     * object leaves an empty string, which is still encrypted and substituted, and text that fails
     * to parse lands in the catch, returning appUrl unchanged.
     */
    private static String fillQyjToken(String appUrl) {
        try {
            if (LoginPrefs.getInstance().getNcUserInfo() != null && LoginPrefs.getInstance().getNcUserInfo().getExtra() != null) {
                String loginsysinfo = LoginPrefs.getInstance().getNcUserInfo().getExtra().getLoginsysinfo();

                JSONObject json = new JSONObject(loginsysinfo);
                Iterator<String> keys = json.keys();
                String s = "";

                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = json.get(key);
                    s = value.toString();
                    if (key.equals("OA")) {
                        break;
                    }
                }

                appUrl = fillEncodedToken(appUrl, s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appUrl;
    }

    /**
     * DES-encrypts, Base64-encodes, then URL-encodes because Base64 output can hold +, / and =. If
     * a step throws, qyjToken keeps the form it had reached and is still substituted.
     */
    private static String fillEncodedToken(String appUrl, String s) {
        String qyjToken = s;

        try {
            DesEncrypt desEncrypt = DesEncrypt.getInstance("YOUR_TOKEN_DES_KEY");
            byte[] data = qyjToken.getBytes("UTF-8");
            byte[] encodeBytes = desEncrypt.encode(data);
            byte[] newBytes = Base64.encodeBase64(encodeBytes);
            qyjToken = new String(newBytes, "UTF-8");

            qyjToken = URLEncoder.encode(qyjToken, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appUrl.replace("#MA_QYJTOKEN", qyjToken);
    }

    private final static String URL_KEY = "#MA_URL";

    /**
     * Substitutes only when user info, its extra and the marker are all present; otherwise, or if
     * reading or encoding maurl throws, the input is returned as is.
     */
    private static String fillMaUrl(String appurl) {
        String httpurl = "";
        NCUserInfo nci = LoginPrefs.getInstance().getNcUserInfo();
        try {
            if(nci!=null&&nci.getExtra()!=null&&appurl!=null&&appurl.indexOf(URL_KEY)!=-1){
            
                String maUrl =nci.getExtra().getMaurl();

                String param = URLEncoder.encode(maUrl,"UTF-8");
                httpurl = appurl.replace(URL_KEY, param);
            }else{
                httpurl = appurl;
            }
        } catch (Exception e) {
            httpurl = appurl;
            e.printStackTrace();
        }
        return httpurl;
    }

    /**
     * Order is the contract: marker i is replaced by element i of placeholderValues, so adding or
     * moving one needs the matching change there.
     */
    public static ArrayList<String> placeholderNames() {
        ArrayList<String> values = new ArrayList<>();
        values.add("#MA_USERID");
        values.add("#MA_DEVICEID");

        // login username
        values.add("#MA_UCODE");

        // 名称
        values.add("#MA_USERNAME");

        values.add("#MA_COMPANYID");
        values.add("#MA_COMPANYNAME");

        values.add("#MA_APPID");

        values.add("#MA_ENTERPRISECODE");

        values.add("#MA_UPWD");

        values.add("#MA_UTOKEN");

        values.add("#MA_DOMAIN");

        return values;
    }

    /**
     * Empty for a null ncInfo; otherwise one value per marker in placeholderNames order, with a
     * fresh random UUID as device id on each call and the domain filling both the enterprise-code
     * and domain slots.
     */
    public static ArrayList<String> placeholderValues(NCUserInfo ncInfo) {
        ArrayList<String> values = new ArrayList<>();

        if (ncInfo != null) {
            // MA_USERID
            values.add(ncInfo.getUserid());

            // MA_DEVICEID
            String uuid = String.valueOf(UUID.randomUUID());
            values.add(uuid);

            // MA_UCODE
            values.add(ncInfo.getAccount());

            // MA_USERNAME
            values.add(ncInfo.getUsername());

            // MA_COMPANYID
            String companyId = "examplecorp";
            values.add(companyId);

            // MA_COMPANYNAME
            values.add("examplecorp");

            // MA_APPID
            values.add("YOUR_NC_APP_ID");

            // MA_ENTERPRISECODE
            values.add(ncInfo.getDomain());

            String password = ncInfo.getPassword();
            // Decoding sits before the try, so an exception here propagates out of this method
            // rather than producing an empty slot.
            password = AESUtil.aesDecode(ncInfo.AES_KEY, password);

            // The DES and Base64 result is not URL-encoded here; buildNcUrl does that. On failure
            // an empty string keeps the password at index 8 so the two later values stay aligned.
            try {
                String secrectKey = "YOUR_PASSWORD_DES_KEY";
                DesEncrypt desEncrypt = DesEncrypt.getInstance(secrectKey);
                byte[] data = password.getBytes("UTF-8");
                byte[] encodeBytes = desEncrypt.encode(data);
                byte[] newBytes = Base64.encodeBase64(encodeBytes);
                password = new String(newBytes, "UTF-8");

                // MA_UPWD
                values.add(password);
            } catch (Exception e) {
                e.printStackTrace();
                // MA_UPWD
                values.add("");
            }

            // MA_UTOKEN
            values.add(ncInfo.getService_token());

            // MA_DOMAIN
            values.add(ncInfo.getDomain());
        }

        return values;
    }

    /**
     * Returns true only after a no-permission toast; every other path, including a launch attempt,
     * the parameter-error toast and any caught exception, returns false.
     */
    public static boolean jumpToNc(NCUserInfo ncUserInfo, AppUrlData appUrlData, Context context) {
        if (StringUtils.isNullOrEmpty(appUrlData.getMaUrl()) || StringUtils.isNullOrEmpty(appUrlData.getSystem())) {
            return false;
        }

        if (appUrlData.getSystem().equals("NC")) {

            try {
                String maUrls = appUrlData.getMaUrl();
                // maUrl must be host:port, so srv:9000 gives serverIp srv and port 9000; a missing
                // or non-numeric port throws into the catch.
                String[] maUrlList = maUrls.split(":");

                String serverIp = maUrlList[0];
                int serverPort = Integer.parseInt(maUrlList[1]);

                String urlAndroid = appUrlData.getUrl();
                // Split before the user checks, so a null app URL throws first; one part means a
                // package, two mean package and class, more only toast.
                String[] urlAndroidList = urlAndroid.split(":");

                if (ncUserInfo == null) {
                	ToastUtil.showShortToast(context, "您没有查看此应用的权限");
                	
                    return true;
                }
                String loginName = ncUserInfo.getAccount();
                String loginPass = ncUserInfo.getPassword();
                loginPass = AESUtil.aesDecode(ncUserInfo.AES_KEY, loginPass);

                if (StringUtils.isNullOrEmpty(loginName) || StringUtils.isNullOrEmpty(loginPass)) {
                    ToastUtil.showShortToast(context, "您没有查看此应用的权限");
                    return true;
                }

                if (urlAndroidList.length == 1) {
                    startNcActivity(urlAndroidList[0], "", serverIp, serverPort, loginName, loginPass, appUrlData.getAndroidDownloadUrl(), context);

                } else if (urlAndroidList.length == 2) {
                    startNcActivity(urlAndroidList[0], urlAndroidList[1], serverIp, serverPort, loginName, loginPass, appUrlData.getAndroidDownloadUrl(), context);
                } else {
                    ToastUtil.showShortToast(context, "NC跳转参数异常");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. A package without a launch
     * intent makes addFlags throw, and a missing explicit class makes startActivity throw; both
     * land in the catch, which opens androidDownloadUrl with ACTION_VIEW or does nothing when it
     * is empty.
     */
    private static void startNcActivity(String packName, String className, String serverIp, int serverPort, String loginName, String loginPass, String androidDownloadUrl, Context context) {
        try {
            if (StringUtils.isNullOrEmpty(className)) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("serverIp", serverIp);
                intent.putExtra("serverPort", serverPort);
                intent.putExtra("loginName", loginName);
                intent.putExtra("loginPass", loginPass);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(packName, className);
                intent.putExtra("serverIp", serverIp);
                intent.putExtra("serverPort", serverPort);
                intent.putExtra("loginName", loginName);
                intent.putExtra("loginPass", loginPass);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            if(!TextUtils.isEmpty(androidDownloadUrl)) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(androidDownloadUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
