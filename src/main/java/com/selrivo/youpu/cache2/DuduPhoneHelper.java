package com.selrivo.youpu.cache2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.talk.TalkCallActivity;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.selrivo.youpu.contacts.manager.ContactsLocalHelper;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.TalkMember;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Phone calls through the app's call service ("dudu", TalkCallActivity). A call needs the
 * caller's own phone to be bound; without it the phone binding comes first (BindPhoneActivity
 * with action "dudu", for the caller's request code, after which the caller places the call).
 */
public class DuduPhoneHelper {

    /** Whether the current user may place calls now: his phone is bound. Refreshed by checkDuduPermission. */
    private static volatile boolean permission;

    /**
     * Reads the current user's phone binding into hasPermission.
     */
    public static void checkDuduPermission() {
        UserData user = UserInfoManager.getInstance().getUserInfo();
        permission = user != null && user.isPhoneBind();
    }

    public static boolean hasPermission() {
        checkDuduPermission();
        return permission;
    }

    /**
     * Brings the local contacts (the numbers that calls go to) up to date after delayMillis.
     */
    public static void scheduleContactsSync(int delayMillis) {
        CommonThreadPoolExecutor.getInstance().getExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                ContactsLocalHelper.getInstance().getUpdateMembers();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Calls the member at once when the user's phone is bound, else binds the phone first; the
     * binding reports to the activity under requestCode.
     */
    public static void startCallOrBind(Activity activity, int memberId, String name, String avatar, String phone,
            int requestCode) {
        if (hasPermission()) {
            startTalkCall(activity, memberId, name, avatar, phone);
        } else {
            UserData user = UserInfoManager.getInstance().getUserInfo();
            BindPhoneActivity.startForResult(activity, false, user == null ? null : user.getMobilePhone(), "dudu", true,
                    requestCode);
        }
    }

    public static void startTalkCall(Activity activity, int memberId, String name, String avatar, String phone) {
        activity.startActivity(talkIntent(activity, memberId, name, avatar, phone));
    }

    /**
     * Calls a bare number, from any screen.
     */
    public static void openDuduApp(String number) {
        Context context = YouPuApplication.getContext();
        Intent intent = talkIntent(context, 0, number, null, number);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent talkIntent(Context context, int memberId, String name, String avatar, String phone) {
        TalkMember member = new TalkMember();
        member.setId(memberId);
        member.setName(name);
        member.setAvatar(avatar);
        member.setPhone(phone);
        member.setMemberType(1);
        ArrayList<TalkMember> members = new ArrayList<TalkMember>();
        members.add(member);
        Intent intent = new Intent(context, TalkCallActivity.class);
        intent.putExtra("model", 1);
        intent.putParcelableArrayListExtra("members", members);
        return intent;
    }

    /**
     * A number for dialing: spaces, dashes and brackets go, and an extension (after "转" or
     * "#") follows a dial pause (","). "010-1234 5678转12" gives "01012345678,12".
     */
    public static String replaceSeparators(String number) {
        if (number == null) {
            return null;
        }
        return number.replaceAll("[\\s\\-()（）]", "").replaceAll("[转#]", ",");
    }

    /**
     * The number without separators and without its extension. "010-1234 5678转12" gives
     * "01012345678".
     */
    public static String extractNumber(String number) {
        String dial = replaceSeparators(number);
        if (dial == null) {
            return null;
        }
        int pause = dial.indexOf(',');
        return pause < 0 ? dial : dial.substring(0, pause);
    }

    /**
     * The choice between an ordinary call (tv_common_phone) and a call through the app
     * (tv_dudu_phone); both rows and tv_phone_cancel report to the listener.
     */
    public static class PhoneActionDialog extends DialogAdapter {
        private final AntiFastClickListener listener;

        public PhoneActionDialog(Context context, AntiFastClickListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        public View getContentView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_phone_action, null);
            view.findViewById(R.id.tv_common_phone).setOnClickListener(listener);
            view.findViewById(R.id.tv_dudu_phone).setOnClickListener(listener);
            view.findViewById(R.id.tv_phone_cancel).setOnClickListener(listener);
            return view;
        }

        @Override
        public int getWidth() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getGravity() {
            return Gravity.BOTTOM;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public int getWindowAnimations() {
            return R.style.action_sheet_animation;
        }
    }
}
