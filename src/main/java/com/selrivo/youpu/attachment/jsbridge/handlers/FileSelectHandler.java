/*
 * Shows a page-supplied file list in the image browser and, when deletion is allowed, returns the
 * files that remain. handle stores the host fragment and the parsed list in fields, then calls
 * openBrowser to launch the browser. onActivityResult later filters that same list by the paths
 * the browser hands back. handle must therefore run before any result arrives.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileSelectHandler extends JsBridgeHandler {

    /**
     * Parsed in handle and kept so the returned paths can be mapped back to full FileInfo objects.
     */
    private List<FileInfo> files;

    private WebBrowserFragment host;

    public FileSelectHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject obj) {
        this.host = fragment;
        JSONObject p = obj.optJSONObject("parameters");
        JSONArray array = p.optJSONArray("files");
        // Gson turns the "files" JSON array into FileInfo objects using a TypeToken for the
        // generic list type.
        files = (List<FileInfo>) GsonUtils.toObject(array.toString(), new TypeToken<List<FileInfo>>() {
        }.getType());
        openBrowser(p.optInt("index"), p.optInt("isDelete"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 32 is the request code openBrowser uses for the deletable case. A null data intent sends
        // nothing back to the page.
        if (32 == requestCode && data != null) {
            List<String> retList = data.getStringArrayListExtra("data");
            List<FileInfo> rfs=new ArrayList<>();
            // Keeps the original order and all fields. For example, files A, B and C with returned
            // paths a and c give [A, C]. Entries sharing a returned path all survive.
            for(FileInfo f:files){
                if(retList.contains(f.getPath())) rfs.add(f);
            }
            Jmodel jsonModel = new Jmodel();
            jsonModel.setData(rfs);
            // Only data is set on this envelope before it is serialized whole with Gson.
            callback.callback(GsonUtils.toJson(jsonModel));
        }
    }

    @Override
    public void execute2() {

    }

    /**
     * Only the paths go to the browser, and index picks the first item shown. An isDelete of 1
     * starts the browser for a result, so deletions come back. Any other value, including a
     * missing one (which reads as 0), opens it view-only and the page gets no reply.
     */
    private void openBrowser(int index, int deletable) {
        Intent intent = new Intent(host.getActivity(), ImageBrowserActivity.class);
        List<String> list=new ArrayList<>();
        for(FileInfo f:files) list.add(f.getPath());
        intent.putExtra("key_all_model_files_info", (ArrayList)list);
        intent.putExtra("key_current_display_index", index);
        if (deletable == 1) {
            host.startActivityForResult(intent, 32);
        }else {
            host.startActivity(intent);
        }
    }

}
