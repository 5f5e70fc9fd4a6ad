/*
 * Shows a popup asking the user to confirm a picked contact, group, discussion, label or
 * department, and on confirmation returns the pick to the calling activity. showConfimDialog opens
 * the popup through startPopupWindow, reads a name, avatar and id from the picked object, and
 * wires the two buttons. The single PopupWindow field is shared: each startPopupWindow replaces it
 * and popupDismiss closes whichever was opened last, so the two must run in that order.
 */
package com.selrivo.youpu.contacts.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.data.DeptData;
import com.galnovex.chaoke.base.esn.data.DiscussionGData;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.data.SelectGroupData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CircleImageView;
import com.galnovex.chaoke.base.esn.vo.LabelData;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsAdditionalUI {


    /**
     * 单例
     */

    private volatile static ContactsAdditionalUI mInstance;
    /**
     * Set only by startPopupWindow; popupDismiss needs it to be non-null.
     */
    private PopupWindow popupWindow;

    public static ContactsAdditionalUI getInstance() {
        // Creates the instance when none is stored; otherwise returns the stored one.
        if (mInstance == null) {
            synchronized (ContactsAdditionalUI.class) {
                mInstance = new ContactsAdditionalUI();
            }
        }
        return mInstance;
    }

    /**
     * 红包选人最后的confirm视图
     *
     * @param activity     当前界面的活动
     * @param contactsInfo 携带选人回调的数据类型，是Object类型，需对应解析枚举类SelectGroupData下选人数据枚举类的类型
     * @param anchor       在该控件的父视图中心弹出
     */
    public void showConfimDialog(final Activity activity, Object contactsInfo, View anchor) {


        // Any JSONException from a missing key or a wrong shape lands in the catch below, which
        // closes the popup that was already shown.
        try {

            View ray;
            CircleImageView avatar;
            TextView name;
            TextView sureButton;
            TextView cancelButton;


            final int resultType; //结果类型
            final String resultId; //结果id


            ray = startPopupWindow(activity, anchor, R.layout.redpacket_contacts_sure);

            avatar = (CircleImageView) ray.findViewById(R.id.redPacket_contacts_icon); //显示的头像
            name = (TextView) ray.findViewById(R.id.redPacket_contacts_name); //显示的名字
            sureButton = (TextView) ray.findViewById(R.id.sure); //确认
            cancelButton = (TextView) ray.findViewById(R.id.cancel); //取消

            //对人对象数据解析
            String json = GsonUtils.toJson(contactsInfo);
            JSONObject userInfo = new JSONObject(json);
            String picUrl = null;
            String nameStr = null;

            SelectGroupData.SelectCategory selectCategory = SelectGroupData.SelectCategory.SELECT_CONTACT;
            String idStr = null;

            // These lookups run before the type checks, so every input, UserData included, must
            // serialize with mObject holding nameValuePairs, or the catch is taken.
            JSONObject user = userInfo.getJSONObject("mObject");
            JSONObject user1 = user.getJSONObject("nameValuePairs");

            // Each type names its fields differently, for example group_name and gid for groups
            // but name and user_id for labels. The category set here decides the result_type that
            // is sent back.
            if (contactsInfo instanceof QunzuData) {
                nameStr = user1.getString("group_name"); //聊天群/群组名/讨论组/私聊名字
                picUrl = user1.getString("avatar"); //得到头像
                selectCategory = SelectGroupData.SelectCategory.SELECT_QUNZU;
                idStr = user1.getString("gid");
            } else if (contactsInfo instanceof DiscussionGData) {
                nameStr = user1.getString("name"); //聊天群/群组名/讨论组/私聊名字
                // A discussion's avatar is the first element of the values array under avatar.
                picUrl = (String) user1.getJSONObject("avatar").getJSONArray("values").get(0); //得到头像
                selectCategory = SelectGroupData.SelectCategory.SELECT_DISCUSSION;
                idStr = user1.getString("id");
            } else if (contactsInfo instanceof LabelData) {
                nameStr = user1.getString("name"); //聊天群/群组名/讨论组/私聊名字
                picUrl = user1.getString("avatar"); //得到头像
                selectCategory = SelectGroupData.SelectCategory.SELECT_CONTACT;
                idStr = user1.getString("user_id");
            } else if (contactsInfo instanceof DeptData) {
                nameStr = user1.getString("name"); //聊天群/群组名/讨论组/私聊名字
                picUrl = user1.getString("avatar"); //得到头像
                selectCategory = SelectGroupData.SelectCategory.SELECT_CONTACT;
                idStr = user1.getString("userid");
            } else if (contactsInfo instanceof UserData) {
                // UserData is read through its getters instead of from the parsed JSON.
                UserData user0 = (UserData) contactsInfo;
                nameStr = user0.getName();
                picUrl = user0.getAvatar();
                selectCategory = SelectGroupData.SelectCategory.SELECT_CONTACT;
                idStr = user0.getId() + "";
            }

            // If no branch matched, the name, avatar and id stay null and the category stays
            // SELECT_CONTACT.
            ImageLoader.getInstance().displayImage(picUrl, avatar, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
            name.setText(nameStr);

            // Copied into finals so the click listener below can capture them.
            resultType = selectCategory.getIntValue();
            resultId = idStr;


            sureButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirming closes the popup, returns result_type and result_id with
                    // RESULT_OK, clears the has_pay_success flag and finishes the activity.
                    popupDismiss();
                    Intent intent = new Intent();
                    intent.putExtra("result_type", resultType);
                    intent.putExtra("result_id", resultId);
                    activity.setResult(Activity.RESULT_OK, intent);
                    SharedPreferencesUtil.saveBoolean(activity, "has_pay_success", false);
                    activity.finish();

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupDismiss();
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
            popupDismiss();
        }
    }

    /**
     * Inflates the layout into a popup that is ten pixels narrower than the screen and as tall as
     * it, centred on the anchor's parent, and stores it in popupWindow.
     */
    private View startPopupWindow(final Context context, View anchor, int layout) {

        final View popupView = LayoutInflater.from(context).inflate(layout, null);

        //屏幕宽高
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


        //设置宽度全屏
        popupWindow = new PopupWindow(popupView, Util.getMWidth(display) - 10, Util.getMHeight(display));
        ColorDrawable dw = new ColorDrawable(0x55e3e3e3);//背景颜色以及透明度
        popupWindow.setBackgroundDrawable(dw);

        //点击返回的时候能够让popupWindow消失
        popupWindow.setFocusable(true);
        // The window does not handle outside touches itself; because the popup covers the screen,
        // the touch listener below decides when to close it.
        popupWindow.setOutsideTouchable(false);
        // anchor must have a parent view, because the popup is placed against that parent.
        popupWindow.showAtLocation(((View) anchor.getParent()), Gravity.CENTER, 0, 0);

        popupWindow.update();

        // 点击pop_layout以外的区域时关闭popupWindow
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The bounds are re-read on every event in popupView coordinates, matching the
                // event's x and y. If pop_layout spans y 400 to 900, lifting a finger at y 200
                // closes the popup.
                int height = popupView.findViewById(R.id.pop_layout).getTop();
                int bottom = popupView.findViewById(R.id.pop_layout).getBottom();
                int left = popupView.findViewById(R.id.pop_layout).getLeft();
                int right = popupView.findViewById(R.id.pop_layout).getRight();
                int y = (int) event.getY();
                int x = (int) event.getX();

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (y < height || y > bottom || x < left || x > right) {

                        popupWindow.dismiss();
                    }
                }

                // Returning true consumes every touch that reaches this listener.
                return true;
            }
        });
        return popupView;
    }

    //popupWindow消失
    private void popupDismiss() {
        popupWindow.dismiss();
    }

}
