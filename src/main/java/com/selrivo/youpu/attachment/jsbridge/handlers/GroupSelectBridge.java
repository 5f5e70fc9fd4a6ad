/*
 * Lets a web page pick a group through the group list screen and answers with that group's id,
 * name and logo. startGroupSelect opens the screen with request code 18. onActivityResult parses
 * the "result" string into QunzuData and sends a one-element list of string maps through the
 * stored callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.contacts.ContactsGroupActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSelectBridge extends JsBridgeHandler{

    public GroupSelectBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void execute2() {

    }

    @Override
    public void handle(WebBrowserFragment webBrowserFragment, JSONObject param) {
        startGroupSelect(webBrowserFragment);
    }

    private void startGroupSelect(WebBrowserFragment fragment){
        Intent intent = new Intent(fragment.getActivity(), ContactsGroupActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("model", 1);
        fragment.startActivityForResult(intent, 18);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data sends nothing, and resultCode is not checked.
        if(requestCode == 18 && data != null){
            try {
                // A JSONException here is caught and no answer is sent for this result.
                QunzuData qunzuData = QunzuData.newInstance(data.getStringExtra("result"));
                Jmodel jmodel = new Jmodel();
                Map<String,String> map = new HashMap<>();
                // Each value is built by string concatenation, so the id becomes text and a null
                // name or logo is sent as "null".
                map.put("gid",""+qunzuData.getId());
                map.put("group_name",""+qunzuData.getName());
                map.put("group_logo",""+qunzuData.getGroupLogo());
                List<Map<String,String>> mapList = new ArrayList<>();
                mapList.add(map);
                jmodel.setData(mapList);
                callback.callback(GsonUtils.toJson(jmodel));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
