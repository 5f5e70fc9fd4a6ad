/*
 * Lets the page pick a contact. handle reads an optional gid and starts ContactsSelectActivity for
 * a result with request code 0x14. onActivityResult then turns the returned name and id into a
 * User inside a Jmodel and sends it as JSON through the callback. A reply is sent only when
 * onActivityResult is called with that request code.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.User;

import org.json.JSONObject;

public class SelectContactHandler extends JsBridgeHandler {

    public SelectContactHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        JSONObject parameters = data.optJSONObject("parameters");
        int gid = 0;
        if (parameters != null) {
            // A missing parameters object or gid gives 0, which opens the picker without a group.
            gid = parameters.optInt("gid", 0);
        }
        startSelectContact(fragment, gid);
    }

    public void startSelectContact(WebBrowserFragment fragment, int gid) {
        Intent intent = new Intent(fragment.getActivity(), ContactsSelectActivity.class);
        intent.putExtra("nav_title", fragment.getResources().getString(R.string.select_contact));
        intent.putExtra("model", 65536);
        intent.putExtra("group_show_mode", 3);
        // Only a positive gid switches the picker to the group-transfer action and passes the
        // group id.
        if (gid > 0) {
            intent.setAction("intent.action.group.transfer");
            intent.putExtra("groupid", gid);
        }
        intent.putExtra("from_feed", true);
        // The activity is started from the fragment, so its result comes back to the fragment with
        // code 0x14.
        fragment.startActivityForResult(intent, 0x14);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0x14:
                //选择联系人
                if (data != null) {
                    String userName = data.getStringExtra("result_name");
                    int userId = data.getIntExtra("result_id", 0);
                    User user = new User();
                    user.setName(userName);
                    user.setMemberId(userId);

                    Jmodel jmodel = new Jmodel();
                    jmodel.setData(user);
                    callback.callback(GsonUtils.toJson(jmodel));
                }
                break;
        }
    }

    @Override
    public void execute2() {

    }
}
