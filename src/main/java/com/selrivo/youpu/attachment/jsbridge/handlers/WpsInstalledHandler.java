/*
 * Tells the page whether WPS is installed by replying at once with a Jmodel whose data map holds
 * "isAlreadyInstallWps" as "1" or "0". When it is installed and an NC user is stored, the handler
 * also asks for READ_PHONE_STATE through the host activity. The permission result subscribes the
 * user name to WpsManager and marks WPS as opened on the host. The reply is sent without waiting
 * for the permission request.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.Manifest;
import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.NCUserInfo;
import com.selrivo.wps.WpsManager;
import com.selrivo.youpu.cache2.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 判断是否安装wps
 */
public class WpsInstalledHandler extends JsBridgeHandler {
    /**
     * Set by the constructor. handle uses its own host parameter instead.
     */
    WebBrowserFragment host;

    public WpsInstalledHandler(WebBrowserFragment host, WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
        this.host=host;
    }

    @Override
    public void handle(final WebBrowserFragment host, JSONObject json) {
        Jmodel jm = new Jmodel();

        Map<String, String> map = new HashMap<>();
        if (WpsManager.getInstance().isWpsInstalled()) {
            map.put("isAlreadyInstallWps", "1");
            NCUserInfo ncUserInfo = LoginPrefs.getInstance().getNcUserInfo();
            // The host activity is cast to MFragmentActivity, so this path needs the fragment
            // attached to such an activity.
            if (ncUserInfo != null) {
                ((MFragmentActivity) host.getActivity()).requestPermission(
                        1,
                        Manifest.permission.READ_PHONE_STATE, new PermissionCallBack() {
                            @Override
                            public void permissionResult(String[] permissions, String[] grantResults) {
                                // Subscription runs only when the first returned permission is
                                // READ_PHONE_STATE.
                                if (permissions != null && permissions.length > 0 && Manifest.permission.READ_PHONE_STATE.equals(permissions[0])) {
                                    // The user info is read again when the answer arrives. A null
                                    // user at that point gives an empty name.
                                    NCUserInfo ncUserInfo = LoginPrefs.getInstance().getNcUserInfo();
                                    String sUserName = ncUserInfo == null ? "" :
                                            ncUserInfo.getUsername();
                                    WpsManager.getInstance().subscribe(sUserName);
                                    host.setWpsOpened(true);
                                }
                            }
                        });

            }

        } else {
            map.put("isAlreadyInstallWps", "0");
        }
        // The map goes out in both cases, so the page always gets the "isAlreadyInstallWps" key.
        jm.setData(map);
        callback.callback(jm.toJson());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

	@Override
	public void execute2(){}
}
