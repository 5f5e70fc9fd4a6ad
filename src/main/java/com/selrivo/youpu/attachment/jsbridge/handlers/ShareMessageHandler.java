/*
 * Handles several bridge actions in one class, chosen by the action string given to the
 * constructor. The actions are: picking members of an IM group, sending several kinds of honour
 * red-packet messages, previewing images, and sharing a light-app message to a chat or to the feed
 * composer. handle branches on action, and each branch builds an intent or a YYAppBusinessEntity
 * from the "parameters" object. Messages go out through YYIMChatManager, and its outcome reaches
 * the page on the UI thread as {"result":1} or {"result":0}. Member picking starts
 * ChooseMemberActivity with request code 1 or 2, and onActivityResult turns the chosen users into
 * the reply.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.sns.im.activity.ChooseMemberActivity;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.activity.UrlImageScrollActivty;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择群里面的人员
 * 发送荣誉红包消息
 * 显示内部图片
 * 分享会话消息
 */

public class ShareMessageHandler extends JsBridgeHandler {
    /**
     * Fixed for each instance. An action that matches no branch makes handle do nothing and send
     * no reply.
     */
    private final String action;
    public ShareMessageHandler(WVJBWebViewClient.WVJBResponseCallback callback, String action) {
        super(callback);
        this.action = action;
    }

    @Override
    public void handle(final WebBrowserFragment host, JSONObject json) {
        final JSONObject parameters = json.optJSONObject("parameters");
        // The two member-picking actions differ only in the request code passed on: 1 replies with
        // ids only, and 2 replies with id, name and avatar for each user.
        if (action.equals("selectMemberFromImGroup")) {
            String imGroupId = parameters.optString("groupId");
            chooseMembers(host, parameters.optInt("includeMe"), imGroupId, parameters.optJSONArray("selectedMembers"),1);
        }else if(action.equals("selectMemberFromImGroupNew")){
            String imGroupId = parameters.optString("groupId");
            chooseMembers(host, parameters.optInt("includeMe"), imGroupId, parameters.optJSONArray("selectedMembers"),2);
        }else if(action.equals("sendHonourRedPacketMessage")){
            //发送红包消息
            final String chat_type = parameters.optInt("type")==1?"groupchat":"chat";
            // A "type" of 1 sends to "groupchat", and anything else, including a missing type,
            // sends to "chat". The content text is used as both content and title.
            YYAppBusinessEntity messageEntity = new YYAppBusinessEntity();
            messageEntity.setFrom_id(parameters.optString("id"));
            messageEntity.setContent(parameters.optString("content"));
            messageEntity.setTitle(parameters.optString("content"));
            messageEntity.setExtend_type("honourMessage");
            messageEntity.setIcon(parameters.optString("icon"));
            messageEntity.setFrom_name(parameters.optString("fromName"));
            sendBusinessMessage(host, parameters.optString("receiver"), chat_type, messageEntity);
        }else if(action.equals("previewImImage")){
            //显示图片
            int imgIndex = parameters.optInt("index");
            // "index" defaults to 0 when absent and is passed to the viewer as is.
            JSONArray ja = parameters.optJSONArray("images");
            previewImages(host, ja, imgIndex);
        }else if(action.equals("shareLightAppMessage")){
            //分享某条消息到会话
            if(parameters.optInt("type")==0){
                // Type 0 shares to an IM chat through ShareActivity. Any other type opens
                // FeedOperateActivity as an ACTION_SEND text share.
                YYAppBusinessEntity selfDefinedMessageEntity = new YYAppBusinessEntity();
                selfDefinedMessageEntity.setTitle(parameters.optString("title"));
                selfDefinedMessageEntity.setContent(parameters.optString("content"));
                selfDefinedMessageEntity.setIcon(parameters.optString("icon"));
                selfDefinedMessageEntity.setUrl(parameters.optString("url"));
                selfDefinedMessageEntity.setQz_id(parameters.optString("qzid"));
                selfDefinedMessageEntity.setExtend_type("lightAppMessage");
                openShareActivity(host, selfDefinedMessageEntity);
            } else {
                Intent intent = new Intent(host.getActivity(), FeedOperateActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/*");

                intent.putExtra(Intent.EXTRA_TEXT, parameters.optString("content"));

                intent.putExtra("share_img_title", parameters.optString("title"));
                intent.putExtra("share_img_url", parameters.optString("icon"));
                // "&openType=inApp" is appended with an ampersand, so "page?id=3" becomes
                // "page?id=3&openType=inApp".
                intent.putExtra("share_url", parameters.optString("url") + "&openType=inApp");
                intent.putExtra("extra_share_gid", parameters.optString("groupId"));
                intent.putExtra("extra_share_gname", parameters.optString("groupName"));

                host.startActivity(intent);
            }
        }else if(action.equals("sendHonourRainMessage")){
            //发送天降红包
            YYAppBusinessEntity messageEntity = new YYAppBusinessEntity();
            // Rain messages always go to "groupchat" and never read "type".
            messageEntity.setFrom_id(parameters.optString("id"));
            messageEntity.setContent(parameters.optString("content"));
            messageEntity.setTitle(parameters.optString("content"));
            messageEntity.setExtend_type("honourRainMessage");
            messageEntity.setIcon(parameters.optString("icon"));
            messageEntity.setFrom_name(parameters.optString("fromName"));
            sendBusinessMessage(host, parameters.optString("receiver"), "groupchat", messageEntity);
        }else if(TextUtils.equals(action,"sendHonourPublicPacketMessage")||
                TextUtils.equals(action, "sendHonourSharePacketMessage")){
            // Public and share packets also carry the background colour, text colour and url. The
            // extend type is "honourPublicMessage" for the public action and "honourShareMessage"
            // for the share action.
            YYAppBusinessEntity messageEntity = new YYAppBusinessEntity();
            messageEntity.setFrom_id(parameters.optString("id"));
            messageEntity.setContent(parameters.optString("content"));
            messageEntity.setTitle(parameters.optString("content"));
            messageEntity.setExtend_type(TextUtils.equals(action,"sendHonourPublicPacketMessage")?"honourPublicMessage":"honourShareMessage");
            messageEntity.setIcon(parameters.optString("icon"));
            messageEntity.setFrom_name(parameters.optString("fromName"));
            messageEntity.setBackgroundColor(parameters.optString("backgroundColor"));
            messageEntity.setTextColor(parameters.optString("textColor"));
            messageEntity.setUrl(parameters.optString("url"));
            final String chat_type = parameters.optInt("type")==1?"groupchat":"chat";
            sendBusinessMessage(host, parameters.optString("receiver"), chat_type, messageEntity);
        }
    }
    /**
     * Starts ShareActivity with SHARE_MARK 7 and the entity under WEB_PUBACCOUNT_MARK. It is
     * started without a request code, so the page gets no reply.
     */
    private void openShareActivity(WebBrowserFragment host, YYAppBusinessEntity selfDefinedMessageEntity){
        Intent intent = new Intent(host.getActivity(), ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("SHARE_MARK", 7);
        bundle.putSerializable("WEB_PUBACCOUNT_MARK", selfDefinedMessageEntity);
        intent.putExtras(bundle);
        host.startActivity(intent);
    }
    /**
     * Each array item goes through optString. A null or empty array gives an empty list, and the
     * viewer still opens. For ["a.png","b.png"] with index 1, both URLs are sent along with
     * EXTRA_IMAGE_CURID 1.
     */
    private void previewImages(WebBrowserFragment host, JSONArray imagesArray, int index) {
        List<String> imageURLs = new ArrayList<>();
        if (imagesArray != null && imagesArray.length() > 0) {
            for (int i = 0; i < imagesArray.length(); i++) {
                imageURLs.add(imagesArray.optString(i));
            }
        }
        Intent i = new Intent(host.getActivity(), UrlImageScrollActivty.class);
        // The list is an ArrayList, which is Serializable, so the cast holds.
        i.putExtra("EXTRA_IMAGE_CHATS", (Serializable) imageURLs);
        i.putExtra("EXTRA_IMAGE_CURID", index);
        host.startActivity(i);
    }
    /**
     * The ids from selectedMembers are passed as the preselected users. When includeMe is 0, which
     * is also what a missing value gives, the current user's id is placed in EXTRA_HIDDEN_USER.
     * Any other value leaves the current user visible.
     */
    private void chooseMembers(WebBrowserFragment host, int includeMe, String imGroupId, JSONArray selectedMembers, int type) {
        List<String> userList = new ArrayList<>();
        if (selectedMembers != null && selectedMembers.length() > 0) {
            for (int i = 0; i < selectedMembers.length(); i++) {
                userList.add(selectedMembers.optString(i));
            }
        }
        /**
         * 选择用户
         */

        Intent intent = new Intent(host.getActivity(), ChooseMemberActivity.class);
        if(includeMe == 0){
            List<String> hideIds = new ArrayList<>();
            hideIds.add(String.valueOf(UserInfoManager.getInstance().getMuserId()));
            intent.putExtra("EXTRA_HIDDEN_USER", (Serializable) hideIds);
        }
        intent.putExtra("EXTRA_CHAT_GROUP_ID", imGroupId);
        intent.putExtra("EXTRA_TOKEN","honour_select_members") ;
        intent.putExtra("EXTRA_SELECTED_USER", (Serializable) userList);

        // 1: 返回ID；2: 返回ID、name、head
        host.startActivityForResult(intent, type);
    }
    /**
     * Both outcomes of the send are posted through runOnUiThread before the page is answered. If
     * the fragment no longer has an activity, no reply is sent at all.
     */
    private void sendBusinessMessage(final WebBrowserFragment host, String to, String chat_type, final YYAppBusinessEntity messageEntity) {
        YYIMChatManager.getInstance().sendBussinessMessage(to, chat_type, messageEntity, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (host != null && host.getActivity() != null) {
                    host.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("result", 1);
                            } catch (JSONException e) {}
                            callback.callback(jsonObject.toString());
                        }
                    });
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {
                if (host != null && host.getActivity() != null) {
                    host.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("result", 0);
                            } catch (JSONException e) {}
                            callback.callback(jsonObject.toString());
                        }
                    });
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Missing data returns without a reply. Request codes other than 1 and 2 are also ignored.
        List<IUser> contacts = null;
        if (data == null) {
            return;
        }
        if (requestCode == 1) {
            // The cast is unchecked, so the "selectUsers" extra has to hold IUser objects.
            contacts = (List<IUser>) data.getSerializableExtra("selectUsers");
            if (contacts == null) {
                return;
            }
            // Two users with ids "u1" and "u2" produce {"data":["u1","u2"]}.
            JSONArray userArray = new JSONArray();
            for (IUser user : contacts) {
                userArray.put(user.getId());
            }
            JSONObject json = new JSONObject();
            try {
                json.put("data", userArray);
            } catch (Exception e) {
            }
            callback.callback(json.toString());
        } else if (requestCode == 2) {
            contacts = (List<IUser>) data.getSerializableExtra("selectUsers");
            if (contacts == null) {
                return;
            }
            JSONArray userArray = new JSONArray();
            // Each user becomes {"id","name","avatar"}, with the avatar taken from getIcon.
            JSONObject item;
            for (IUser user : contacts) {
                item = new JSONObject();
                try {
                    item.put("id", user.getId());
                    item.put("name", user.getName());
                    item.put("avatar", user.getIcon());
                } catch (Exception e) {
                }
                userArray.put(item);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("data", userArray);
            } catch (Exception e) {
            }
            callback.callback(json.toString());
        }
    }

    @Override
	public void execute2(){}
}
