/*
 * Opens other screens through the dispatcher. Each method packs its arguments into a Bundle under
 * fixed keys, dispatches it with a DispatchAction through DispatchManager, and starts the Intent
 * handed back through IJumpCallBack. Methods taking a Context use startActivity. Methods taking an
 * Activity use startActivityForResult with the caller's requestCode, so the result comes back to
 * that Activity's onActivityResult.
 */
package com.galnovex.chaoke.micromail.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.chaoke.base.esn.vo.TalkMember;

import java.util.ArrayList;

/** 页面跳转 */
public class MemailNavigator
{

    // 查看同事信息
    public static void openContact(Context context, int esn_id, int memberId)
    {
        Bundle bundle = new Bundle();
        // The key strings form the contract with the handler of each action; renaming one changes
        // what the dispatched screen receives.
        bundle.putInt("member_id", memberId);
        bundle.putInt("qz_id", esn_id);
        DispatchManager.getInstance().dispatchEvent(
                DispatchAction.VIEW_CONTACT, context, bundle,
                new IJumpCallBack() {

                    @Override
                    public void onJump(Intent intent) {

                        context.startActivity(intent);

                    }
                });

    }

    // 选择同事
    public static void selectContacts(Activity activity, String title,
            int themColor, int model, int fromType,
            ArrayList<UserData> selectedFiles, boolean selectedDel,final int requestCode)
    {
        Bundle bundle = new Bundle();
        bundle.putString("nav_title", title);
        bundle.putInt("nav_bg", themColor);
        bundle.putInt("model", model);
        bundle.putInt("extra_from_type", fromType);
        ArrayList<String> list = new ArrayList<String>();
        // Each selected user is passed in its toString form. A null list throws
        // NullPointerException here, and an empty one sends an empty list.
        for (UserData data : selectedFiles) {
            list.add(data.toString());
        }
        bundle.putStringArrayList("extra_selected_list", list);
        bundle.putBoolean("extra_selected_del", selectedDel);
        DispatchManager.getInstance().dispatchEvent(
                DispatchAction.SELECT_CONTACTS, activity, bundle,
                new IJumpCallBack() {

                    @Override
                    public void onJump(Intent intent) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                });

    }

    // 打开动态操作页
    public static void openFeedOperate(Activity activity,
            int esn_id, int viewMode, String spaceIds,
            ArrayList<String> emailIds, int rid,final int requestCode)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_VIEW_MODE", viewMode);
        bundle.putString("KEY_SHARE_INFO", spaceIds);
        bundle.putStringArrayList("email_info", emailIds);
        bundle.putInt("rid", rid);
        // The same esn_id goes under both crossSpaceId and qz_id, so a reader of either key gets
        // the space id.
        bundle.putInt("crossSpaceId", esn_id);
        bundle.putInt("qz_id", esn_id);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.FEED_OPERATE,
                activity, bundle, new IJumpCallBack() {

                    @Override
                    public void onJump(Intent intent) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                });


    }


    // 微聊
    public static void startTalkCall(Context context, int esn_id,
            int startType, ArrayList<TalkMember> memberList)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("model", startType);
        // putParcelableArrayList only accepts a list of Parcelable elements, so TalkMember must be
        // Parcelable for this call to compile.
        bundle.putParcelableArrayList("members", memberList);
        bundle.putInt("qz_id", esn_id);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.TALK_CALL,
                context, bundle, new IJumpCallBack() {

                    @Override
                    public void onJump(Intent intent) {

                        context.startActivity(intent);

                    }
                });
    }

    public static void editMemail(Context context, int esn_id, Memail memail)
    {
        Bundle bundle = new Bundle();
        // The Memail travels as a JSON string made by GsonUtils rather than as an object in the
        // Bundle.
        bundle.putString("memail_info", GsonUtils.toJson(memail));
        bundle.putInt("qz_id", esn_id);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.EDIT_TASK,
                context, bundle, new IJumpCallBack() {

                    @Override
                    public void onJump(Intent intent) {

                        context.startActivity(intent);

                    }
                });

    }
}
