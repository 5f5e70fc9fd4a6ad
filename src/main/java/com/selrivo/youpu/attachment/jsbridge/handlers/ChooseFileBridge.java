/*
 * Lets a page pick files. handle launches ChooseFileActivity with requestType as its request code.
 * onActivityResult matches that same code, wraps the list found under
 * LibraryMultiSelectActivity.SELECT_MODEL as a Jmodel's data, and sends it to the page as JSON.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.library.activity.LibraryMultiSelectActivity;
import com.galnovex.chaoke.base.esn.ChooseFileActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChooseFileBridge extends JsBridgeHandler {
    /**
     * Request code shared by the launch and the result check; changing it after handle runs leaves
     * the returning result unmatched.
     */
    public int requestType = 1;

    public ChooseFileBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment helper, JSONObject parameters) {
        ChooseFileActivity.startInstance(helper.getActivity(), 1, requestType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestType) {
            try {
                ArrayList files = (ArrayList) data.getSerializableExtra(LibraryMultiSelectActivity.SELECT_MODEL);
                Jmodel result = new Jmodel();
                result.setData(files);
                callback.callback(GsonUtils.toJson(result));
            } catch (Exception e) {
                // Any failure while reading the extra, including a null data intent, ends here and
                // no reply goes to the page.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void execute2() {

    }
}
