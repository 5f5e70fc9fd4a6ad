/*
 * Shows a floating caller card over other apps while a call is ringing, but only for numbers that
 * resolve to a contact, and removes the card once the call is answered or ends. onReceive passes
 * phone-state broadcasts to handleCallState, which reads the live call state from
 * TelephonyManager. On ringing, the contact lookup runs on a pool thread, and the main handler
 * shows the card 900 ms later. The static windowManager, floatView and ringing fields keep their
 * values from one broadcast to the next and across receiver instances. The ringing flag gates both
 * the lookup and the delayed show, and dismissFloatView is the only place that clears it.
 */
package com.selrivo.youpu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.contacts.db.ContactsMemberDb;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.FloatWindowPermissionUtil;
import com.galnovex.chaoke.base.esn.util.Util;

public class PhoneStateBroadcast extends BroadcastReceiver {

    private static final String TAG = PhoneStateBroadcast.class.getSimpleName();

    /**
     * Fetched from the application context on the first show and reused afterwards.
     */
    private static WindowManager windowManager;
    /**
     * The single overlay view; showFloatView reuses it while it is non-null, and dismissFloatView
     * nulls it after a successful removal.
     */
    private static View floatView;
    /**
     * Set by the first RINGING broadcast so that repeated RINGING broadcasts for the same call
     * start no second lookup; reset only in dismissFloatView.
     */
    private static boolean ringing =false;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action= intent.getAction();
        Log.i(TAG, "[Broadcast]" + action);


        // Any other action is logged and ignored.
        if(action.equals("android.intent.action.PHONE_STATE")){
            Log.i(TAG, "[Broadcast]PHONE_STATE");
            handleCallState(context, intent);
        }
    }


    public void handleCallState(final Context context, Intent intent) {
        // The number extra may be null or empty, and then the background task returns without
        // showing anything.
        final String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // The state comes from TelephonyManager at receive time, not from the broadcast's state
        // extra.
        int callState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
        switch (callState) {
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i(TAG, "[Broadcast]等待接电话=" + incomingNumber + " ring = "+ringing);
                if(!ringing) {
                    ringing = true;
                    // The contact database query runs off the main thread; only the view work is
                    // posted back to it.
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(incomingNumber)) {
                                // Without overlay permission nothing is shown, but ringing stays
                                // true until the call goes idle or off-hook.
                                if(FloatWindowPermissionUtil.hasPermission(ESNBaseApplication.getContext())) {
                                    ContactsMember contactsMember;
                                    // Numbers containing this fixed digit run skip the database
                                    // and get a built-in member named from the official-number
                                    // string resource.
                                    if(incomingNumber.contains("86396688")){
                                        contactsMember = new ContactsMember();
                                        contactsMember.setName(context.getString(R.string.yy_official_number));
                                        contactsMember.setMobile(incomingNumber);
                                    }else{
                                        // Shorter numbers are never looked up; for example, a
                                        // 7-digit number returns here and no card appears.
                                        if (incomingNumber.length() < 11){
                                            return;
                                        }
                                        contactsMember = ContactsMemberDb.getInstance().queryByNumber(incomingNumber);
                                        // Numbers with no matching contact show no card.
                                        if (contactsMember == null) {
                                            return;
                                        }
                                    }
                                    final ContactsMember shownMember = contactsMember;
                                    // The card is added on the main thread after 900 ms.
                                    YouPuApplication.getMainHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // If the call was answered or dropped during the
                                            // delay, dismissFloatView has already cleared ringing,
                                            // so the card is not shown.
                                            if (ringing) {
                                                showFloatView(context, shownMember);
                                            }
                                        }
                                    },900);
                                }
                            }
                        }
                    });
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i(TAG, "[Broadcast]电话挂断="+incomingNumber);
                // Going idle removes the card and re-arms ringing for the next call.
                dismissFloatView();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.i(TAG, "[Broadcast]通话中="+incomingNumber);
                dismissFloatView();
                break;
        }
    }

    /**
     * Clears ringing first, so a pending delayed show is cancelled even when no view is attached;
     * if removeView throws, floatView keeps its reference.
     */
    private static void dismissFloatView(){
        ringing = false;
        try {
            if (floatView != null && windowManager != null) {
                windowManager.removeView(floatView);
                floatView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the window params on every call and then attaches the shared view.
     * FLAG_NOT_FOCUSABLE keeps key input with the window underneath. The card sits 20 dp and 30 dp
     * in from the top-left corner and sizes to its content.
     */
    public static void showFloatView(Context context,final ContactsMember contactsMember) {
        if(windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // 设置 LayoutParams(全局变量）相关参数
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        params.format = PixelFormat.RGBA_8888;   // 设置图片格式，效果为背景透明

        // 设置Window flag
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗显示的停靠位置为左侧置顶
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        params.x = Util.dip2px(context, 20);
        params.y = Util.dip2px(context, 30);

        // 设置悬浮窗口长宽数据
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if(floatView == null) {
            // The view is inflated with a null parent, so the window params passed to addView
            // decide its size and position.
            LayoutInflater inflater = LayoutInflater.from(context);
            // 获取浮动窗口视图所在布局
            floatView = inflater.inflate(R.layout.view_folat_window, null);

        }
        TextView nameView = (TextView) floatView.findViewById(R.id.tv_name);
        TextView deptView = (TextView) floatView.findViewById(R.id.tv_dept);
        ImageView avatarView = (ImageView) floatView.findViewById(R.id.iv_avatar);
        View closeView = floatView.findViewById(R.id.iv_close);
        // Tapping close runs the same path as a hang-up, which also clears ringing.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFloatView();
            }
        });

        nameView.setText(contactsMember.getName());
        // If both the department and the organisation name are empty, the department line is
        // hidden.
        String deptName = getDisplayDept(contactsMember);
        if(!TextUtils.isEmpty(deptName)){
            deptView.setText(deptName);
            deptView.setVisibility(View.VISIBLE);
        }else{
            deptView.setVisibility(View.GONE);
        }
        LoadImageUtils.getInstance().setRadius(Util.dip2px(context,85))
                .loadAvatar(contactsMember.getName(), contactsMember.getAvatar(), avatarView);
        try {
            // A failure to add the view is only printed, which leaves floatView inflated but not
            // shown.
            windowManager.addView(floatView, params);
            floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prefers the department name and falls back to the organisation name when the department is
     * null or empty.
     */
    private static String getDisplayDept(ContactsMember participant){
        return TextUtils.isEmpty(participant.getDeptName()) ? participant.getOrgName() : participant.getDeptName();
    }
}
