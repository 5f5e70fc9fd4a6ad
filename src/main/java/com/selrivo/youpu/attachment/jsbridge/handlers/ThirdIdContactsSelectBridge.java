/*
 * Opens the contact selection screen with extra_scope 3 and returns the chosen people as
 * TalkMember JSON, following the same steps as ContactsSelectBridge. handle parses "parameters"
 * into SelectContacts, and startContactsSelect fills the intent and starts the screen with request
 * code 1. onActivityResult builds TalkMember objects from the returned user strings. When the
 * static ContactsSelectActivity.TYPE is 1, it resolves thirdIds through fetchThirdIds before
 * answering. That static field is set when the screen opens and read when it returns.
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

public class ThirdIdContactsSelectBridge extends JsBridgeHandler{

    public ThirdIdContactsSelectBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void execute2() {

    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject param) {
        String parameters = param.optString("parameters");
        // Each later step checks selectContacts for null, so with no parsed parameters the screen
        // opens with model 1 and the user's own space id.
        SelectContacts selectContacts = GsonUtils.toObject(parameters, SelectContacts.class);
        startContactsSelect(fragment, selectContacts);
    }

    private void startContactsSelect(WebBrowserFragment browserFragment, SelectContacts selectContacts){
        Intent intent = new Intent(browserFragment.getActivity(), ContactsSelectActivity.class);
        if(null != selectContacts)
            ContactsSelectActivity.TYPE = selectContacts.getType();
        // Only a multi of exactly "0" gives 65536; any other value, or no parameters, gives 1.
        int model = selectContacts != null && "0".equals(selectContacts.getMulti()) ? 65536 : 1;
        intent.putExtra("model", model);
        if (selectContacts != null && !TextUtils.isEmpty(selectContacts.getNav_color())) {//设置导航条颜色
            intent.putExtra("nav_bg", Color.parseColor(selectContacts.getNav_color()));
        }
        if (selectContacts != null && !TextUtils.isEmpty(selectContacts.getNav_title())) {//设置导航条标题
            intent.putExtra("nav_title", selectContacts.getNav_title());
        }
        // A count of 0 is treated as not given, so no extra is added.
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
            // This replaces the selected_num set above; for example, select_num 4 with a
            // two-member list sends 2.
            intent.putExtra("selected_num", selectContacts.getSelect_list().size());
        }
        // A qzid of 0 falls back to the current user's space id.
        if (selectContacts != null && selectContacts.getQzid() != 0) {//空间id
            intent.putExtra("extra_space_id", selectContacts.getQzid());
        } else {
            intent.putExtra("extra_space_id", UserInfoManager.getInstance().getQzId());
        }
        intent.putExtra("extra_scope", 3);//选择人员范围
        browserFragment.startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored. Missing data or an empty "data2" list still answers the page,
        // with an empty data array.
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
                     // A JSONException from any entry is caught below, and no answer is then sent.
                     UserData userData = UserData.newInstance(s);
                     talkMember.setId(userData.getId());
                     // memberId takes the user id so that server rows can be matched to members
                     // later.
                     talkMember.setMemberId(userData.getId());
                     talkMember.setName(userData.getName());
                     talkMember.setAvatar(userData.getAvatars()[0]);
                     talkMember.setPhone(userData.getMobilePhone());
                     // Every memberType other than 0 collapses to 1.
                     if(userData.getMemberType() == 0)
                         talkMember.setMemberType(0);
                     else
                         talkMember.setMemberType(1);
                     talkMebers.add(talkMember);
                 }
               // TYPE reflects the last startContactsSelect that had parameters, because it is
               // static and set only there.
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
     * Posts all member ids at once and answers from the HTTP callback after attaching the
     * thirdIds, so the reply is asynchronous. If the response is not a JSON array, JSONException
     * is caught and no answer is sent.
     */
    private void fetchThirdIds(final ArrayList<TalkMember> talkMebers) {
        Map<String,String > params = new HashMap<String,String>();
        params.put("token", "YOUR_TOKEN");
        // Takes the first ten digits of the millisecond time, giving seconds for a 13-digit value:
        // "9876543210987" becomes 9876543210.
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
                                    // Each member takes the thirdId of the first row whose
                                    // memberId equals its own. Unmatched members keep none, and an
                                    // empty response still leads to an answer.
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
