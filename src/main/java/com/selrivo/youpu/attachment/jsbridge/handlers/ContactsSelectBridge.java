/*
 * Opens the contact selection screen for a web page and returns the chosen people as TalkMember
 * JSON. handle parses the "parameters" string into SelectContacts, and startContactsSelect turns
 * it into intent extras and starts the screen with request code 1. onActivityResult converts the
 * returned user strings into TalkMember objects. If the static ContactsSelectActivity.TYPE is 1,
 * it first asks the server for each member's thirdId and answers from the HTTP callback; otherwise
 * it answers at once. TYPE is shared static state: it is written when the screen opens, read when
 * the result returns, and keeps its earlier value when no parameters were parsed.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.selrivo.youpu.app.http.ChanganHttpAsyncTask;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.chaoke.base.esn.vo.h5.SelectContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSelectBridge extends JsBridgeHandler{

    public ContactsSelectBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void execute2() {

    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject param) {
        String parameters = param.optString("parameters");
        // Every later use checks selectContacts for null, so a null result opens the screen with
        // model 1, no title or colour, and the current user's space id.
        SelectContacts selectContacts = GsonUtils.toObject(parameters, SelectContacts.class);
        startContactsSelect(fragment, selectContacts);
    }

    private void startContactsSelect(WebBrowserFragment browserFragment, SelectContacts selectContacts){
        Intent intent = new Intent(browserFragment.getActivity(), ContactsSelectActivity.class);
        if(null != selectContacts)
            ContactsSelectActivity.TYPE = selectContacts.getType();
        // Only a multi value of exactly "0" picks 65536; "1", an empty string, a null multi or a
        // null selectContacts all give 1.
        int model = selectContacts != null && "0".equals(selectContacts.getMulti()) ? 65536 : 1;
        intent.putExtra("model", model);
        if (selectContacts != null && !TextUtils.isEmpty(selectContacts.getNav_color())) {//设置导航条颜色
            try {
                // An unparsable colour throws IllegalArgumentException, which is caught so the
                // screen still opens, just without nav_bg.
                intent.putExtra("nav_bg", Color.parseColor(selectContacts.getNav_color()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (selectContacts != null && !TextUtils.isEmpty(selectContacts.getNav_title())) {//设置导航条标题
            intent.putExtra("nav_title", selectContacts.getNav_title());
        }
        if (selectContacts != null && selectContacts.getSelect_num() != 0) {//已选择的人数
            intent.putExtra("selected_num", selectContacts.getSelect_num());
        }
        if (selectContacts != null && selectContacts.getMax_num() != 0) {//最多可选的人数
            intent.putExtra("max_num", selectContacts.getMax_num());
        }
        if (selectContacts != null && selectContacts.getSelect_list() != null) {//设置默认选中人员列表
            ArrayList<String> ids = new ArrayList<>();
            for(TalkMember talkMember : selectContacts.getSelect_list()){
                ids.add(GsonUtils.toJson(talkMember));
            }
            intent.putStringArrayListExtra("extra_selected_list", ids);
            intent.putExtra("extra_selected_del", selectContacts.isCanDel());
            // This overwrites the selected_num put above, so with select_num 5 and a list of 3
            // members the screen receives 3.
            intent.putExtra("selected_num", selectContacts.getSelect_list().size());
        }
        // A qzid of 0 counts as absent, and the current user's space id from UserInfoManager is
        // used instead.
        if (selectContacts != null && selectContacts.getQzid() != 0) {//空间id
            intent.putExtra("extra_space_id", selectContacts.getQzid());
        } else {
            intent.putExtra("extra_space_id", UserInfoManager.getInstance().getQzId());
        }
        intent.putExtra("extra_scope", 0);//选择人员范围
        browserFragment.startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A result with null data or no "data2" list takes the empty
        // branch, so the page still gets an answer with an empty data array.
        if (1 == requestCode){
            Jmodel jmodel = new Jmodel();
            List<String> list = null == data ? null : data.getStringArrayListExtra("data2");
            if(null == list || list.size() == 0){
                jmodel.setData(new ArrayList<TalkMember>());
                if(null != callback)
                    callback.callback(GsonUtils.toJson(jmodel));
                return;
            }
            try {
                 ArrayList<TalkMember> talkMebers = new ArrayList<>();
                 for(String s : list){
                     TalkMember talkMember = new TalkMember();
                     // Each entry is a user JSON string. A JSONException from any entry is caught
                     // below, and then no answer is sent for this result.
                     UserData userData = UserData.newInstance(s);
                     talkMember.setId(userData.getId());
                     // id and memberId both take the user id, and fetchThirdIds later matches
                     // server rows by memberId.
                     talkMember.setMemberId(userData.getId());
                     talkMember.setName(userData.getName());
                     talkMember.setAvatar(userData.getAvatars()[0]);
                     talkMember.setPhone(userData.getMobilePhone());
                     // Any memberType other than 0 is reported as 1; for example, 2 becomes 1.
                     if(userData.getMemberType() == 0)
                         talkMember.setMemberType(0);
                     else
                         talkMember.setMemberType(1);
                     talkMebers.add(talkMember);
                 }
                // TYPE is read only now, after the screen returns, so it holds whatever the last
                // startContactsSelect with parameters set.
                if (ContactsSelectActivity.TYPE == 1) {
                    fetchThirdIds(talkMebers);
                } else {
                    jmodel.setData(talkMebers);
                    if (null != callback)
                        callback.callback(GsonUtils.toJson(jmodel));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends all member ids in one request, then copies each matching thirdId onto the same
     * TalkMember objects before answering. The answer is asynchronous and is sent only if the
     * response parses as a JSON array.
     */
    private void fetchThirdIds(final ArrayList<TalkMember> talkMebers) {
        Map<String,String > params = new HashMap<String,String>();
        params.put("token", "YOUR_TOKEN");
        // Keeps the first ten digits of the millisecond clock, which are the seconds for a
        // 13-digit value: "1234567890123" becomes 1234567890.
        params.put("timestamp", "" + Long.parseLong(String.valueOf(System.currentTimeMillis()).toString().substring(0, 10)));
        params.put("v","1.0");
        params.put("qzId", String.valueOf(UserInfoManager.getInstance().getQzId()));
        JSONArray memberIds = new JSONArray();
        for(int i=0;i<talkMebers.size();i++){
            memberIds.put(talkMebers.get(i).getMemberId());
        }
        ChanganHttpAsyncTask changanHttpAsyncTask =
                new ChanganHttpAsyncTask(ChanganHttpAsyncTask.RequestInterface.ESN_INTEGRATE, ChanganHttpAsyncTask.RequestMethod.GET_THIRD_ID,
                        params, memberIds,  new ChanganHttpAsyncTask.RequestCallback2() {
                    @Override
                    public void onResponse(ChanganHttpAsyncTask.RequestMethod requestMethod, String content) {
                        try {
                            JSONArray response = new JSONArray(content);
                            if(null != response){
                                int len = response.length();
                                if(len > 0){
                                    // For each member, the rows are scanned from the start and the
                                    // first row with an equal memberId sets its thirdId. Members
                                    // with no matching row keep no thirdId, and an empty array
                                    // leaves every member unchanged but is still answered.
                                    for(int i=0;i<talkMebers.size();i++){
                                        TalkMember talkMember = talkMebers.get(i);
                                        for(int j=0;j<response.length();j++) {
                                            JSONObject jsonObject = response.getJSONObject(j);
                                            int memberId = Integer.parseInt(jsonObject.optString("memberId"));
                                            if(talkMember.getMemberId() == memberId){
                                                talkMember.setThirdId(jsonObject.optString("thirdId"));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            Jmodel jmodel = new Jmodel();
                            // Unlike the direct path in onActivityResult, this answer also sets
                            // error_code "0" and a description.
                            jmodel.setError_code("0");
                            jmodel.setError_description("成功");
                            jmodel.setData(talkMebers);
                            if(null != callback){
                                callback.callback(GsonUtils.toJson(jmodel));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, "POST");
        changanHttpAsyncTask.execute();
    }

}
