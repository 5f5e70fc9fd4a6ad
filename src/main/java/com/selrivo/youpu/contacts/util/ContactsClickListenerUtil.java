/*
 * Static helpers that open chat screens for groups, discussions, public accounts and users, and
 * that ask before placing a phone call. Group and discussion ids are combined with a circle id
 * through JUMPHelper where needed. Chats open ChatActivity with a type string such as groupchat or
 * chat.
 */
package com.selrivo.youpu.contacts.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.util.JUMPHelper;

public class ContactsClickListenerUtil {
//点击群组
    public static void goQunzuChatWithQz(Context mContext, int qzid,
                                         int groupIDT) {


        // The plain group id is combined with the circle id before the group chat opens.
        ChatActivity.start(mContext, JUMPHelper.buildImGroupIdWithQz(groupIDT, qzid), "groupchat");

    }


    public static void goQunzuChat(Context mContext ,String groupID){


        ChatActivity.start(mContext, groupID, "groupchat");

    }


    public static void goQunzuChatForResult(Fragment mContext,String groupID,int requestCode){


        // Started from the fragment, so the result reaches its onActivityResult with requestCode;
        // CLEAR_TOP removes activities above an existing ChatActivity in the task.
        Intent intentChatIm = new Intent(mContext.getActivity(), ChatActivity.class);
        intentChatIm.putExtra("EXTRA_CHAT_GROUP_ID", groupID);
        intentChatIm.putExtra("EXTRA_CHAT_GROUP_TYPE", "groupchat");
        intentChatIm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivityForResult(intentChatIm, requestCode);


    }


    //讨论组
    public static void goDiscussionChat(Context mContext, String qzID,
                                        String groupID) {

        // Discussions use a combined id but open with the same groupchat type as groups.
        String idm = JUMPHelper.buildIMDGroupId(qzID,groupID);


        goIMDiscussionChat(mContext,idm);

    }

    /**
     * Takes an id already in IM form, as built by goDiscussionChat.
     */
    public static void goIMDiscussionChat(Context mContext, String idm) {
        ChatActivity.start(mContext, idm, "groupchat");

    }
    /**
     * Same launch as for discussions, but with the pubaccountchat type.
     */
    public static void goIMPubaccountChat(Context mContext, String idm) {
        ChatActivity.start(mContext, idm, "pubaccountchat");
    }


    public static void chatUser(Context activity, int userID) {
        // Tapping your own id opens your profile instead of a chat with yourself.
        if (userID == UserInfoManager.getInstance().getMuserId()) {
            Intent i = new Intent(activity, UserInfoActivity.class);
            i.putExtra("member_id", userID);
            UserInfoActivity.startIfAllowed(activity, i);
        } else {
            ChatActivity.start(activity, String.valueOf(userID), "chat");
        }
    }



    public static void callUser(Activity activity, String mName, String mobile)
    {
        showCallDialog(activity, mName, mobile);
    }

    /**
     * The activity must be an MFragmentActivity, because the permission request casts to it. The
     * call starts only after the user confirms and the permission callback runs.
     */
    private static void showCallDialog(final Activity activity, String mName, final String phone) {

        new AlertDialog.Builder(activity)
                .setTitle(R.string.call)
                .setMessage(String.format(activity.getString(R.string.call_to_alert), mName))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                ((MFragmentActivity)activity).requestPermission(0, Manifest.permission.CALL_PHONE, new PermissionCallBack() {
                                    @Override
                                    public void permissionResult(String[] permissions, String[] grantResults) {

                                        // Dials only when the callback's first permission is
                                        // CALL_PHONE; an exception from starting the call is
                                        // caught and ignored.
                                        if (permissions != null&&permissions.length>0 &&Manifest.permission.CALL_PHONE.equals(permissions[0])){
                                            try {
                                                activity.startActivity(intent);
                                            }catch (Exception e){

                                            }
                                        }
                                    }
                                });

                            }
                        }).show();
    }


}
