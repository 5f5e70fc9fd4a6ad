/*
 * Lets a page start a call with several users at once. handle keeps the fragment in host, reads
 * the "users" array from the nested "parameters" object into a List of User, and passes it to
 * selectUsers. selectUsers opens the contact picker when the signed-in user has a bound phone, or
 * BindPhoneActivity with 25 otherwise. onActivityResult reopens the picker after 25 and, after 19,
 * opens TalkCallActivity with the eligible contacts. The callback is never invoked.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.app.talk.TalkCallActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.chaoke.base.esn.vo.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkUsersBridge extends JsBridgeHandler {

    /**
     * Assigned in handle and needed by every later launch, including those made from
     * onActivityResult.
     */
    private WebBrowserFragment host;

    /**
     * Kept so that a return from the bind screen can rebuild the picker with the same users.
     */
    private List<User> selectedUsers;

    public TalkUsersBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment helper, JSONObject parameters) {
        this.host = helper;
        JSONObject jso = parameters.optJSONObject("parameters");
        // The anonymous TypeToken subclass keeps the List<User> element type at runtime, so Gson
        // builds User objects rather than generic maps.
        List<User> users = GsonUtils.toObject(jso.optString("users"), new TypeToken<List<User>>() {}.getType());
        selectUsers(callback, users);
    }

    private void selectUsers(final WVJBWebViewClient.WVJBResponseCallback callback, final List<User> users) {
        selectedUsers = users;
        // A null signed-in user skips both branches, leaving the page with no response.
        final UserData user = UserInfoManager.getInstance().getUserInfo();
        if (user != null && user.isPhoneBind()) {
            openContactPicker(users);
        } else if (user != null) {
            BindPhoneActivity.startForResultFromFragment(host, false, user.getMobilePhone(), "dudu",
                    true, 25);
        }
    }

    private void openContactPicker(List<User> users) {
        Intent intent = new Intent(host.getActivity(), ContactsSelectActivity.class);
        intent.setAction("intent.action.talk");
        intent.putExtra("model", 1);
        // 最多通话9个手机号
        intent.putExtra("max_num", 9);
        // Users that throw JSONException while being turned into UserData strings are skipped, and
        // an empty result stops before the picker is launched.
        ArrayList<String> selectableList = new ArrayList<String>();
        for (User user : users) {
            try {
                UserData selectedContact2 = UserData.newInstance(user.getMemberId(), user.getMobile(),
                        user.getName(), user.getAvatar());
                selectableList.add(selectedContact2.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (selectableList.size() == 0) {
            return;
        }
        intent.putStringArrayListExtra("selectable_contacts", selectableList);
        ArrayList<String> selectedList = new ArrayList<String>();
        selectedList.add(UserInfoManager.getInstance().getUserInfo().toString());
        intent.putStringArrayListExtra("extra_selected_list", selectedList);
        intent.putExtra("extra_selected_del", false);
        intent.putExtra("selected_num", 1);
        host.startActivityForResult(intent, 19);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so the picker is reopened however the bind screen closed, as long
        // as selectedUsers was set.
        if (25 == requestCode) {
            if (selectedUsers != null) {
                openContactPicker(selectedUsers);
            }
        } else if (19 == requestCode) {
            if (data == null) {
                return;
            }
            // Chosen contacts are read as UserData strings from the "data2" extra; a missing or
            // empty list does nothing.
            ArrayList<String> selectedContact2 = data.getStringArrayListExtra("data2");
            if (selectedContact2 != null && selectedContact2.size() != 0) {
                try {
                    ArrayList<TalkMember> members = new ArrayList<TalkMember>();
                    for (String one : selectedContact2) {
                        TalkMember member = new TalkMember();
                        UserData u = UserData.newInstance(one);
                        // A contact is kept only when its phone passes Util.isMobileNum or
                        // Util.isTelNum. For example, picking three contacts where one fails both
                        // checks yields two TalkMember entries.
                        if (Util.isMobileNum(u.getMobilePhone()) || Util.isTelNum(u.getMobilePhone())) {
                            // 只有手机号才能进行通话
                            member.setId(u.getId());
                            member.setName(u.getName());
                            member.setAvatar(u.getAvatars()[0]);
                            member.setPhone(u.getMobilePhone());
                            member.setMemberType(0);
                            members.add(member);
                        }
                    }
                    if (members.size() != 0) {
                        Intent in = new Intent(host.getActivity(), TalkCallActivity.class);
                        in.putExtra("model", 1);
                        in.putParcelableArrayListExtra("members", members);
                        // Started from the fragment without a result request, so the call screen
                        // reports nothing back here.
                        host.startActivity(in);
                    }
                } catch (JSONException e) {
                    // A JSONException from any contact string abandons the whole list, and no call
                    // screen opens.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void execute2() {

    }
}
