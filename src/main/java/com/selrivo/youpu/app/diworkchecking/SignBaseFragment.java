/*
 * Base for the sign tab fragments: it keeps the hosting activity as a SignHost when the activity
 * implements that interface, and turns a reminder setting into a scheduled or cancelled alarm.
 */
package com.selrivo.youpu.app.diworkchecking;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.selrivo.youpu.vo.SignRemindBean;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

public abstract class SignBaseFragment extends Fragment {
    protected SignHost host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SignHost) {
            host = (SignHost) activity;
        }
    }

    protected int getQzId3() {
        // The default is used only when the arguments lack qz_id; the arguments bundle itself must
        // have been set.
        return getArguments().getInt("qz_id", UserInfoManager.getInstance().getQzId());
    }

    protected void scheduleRemind(SignRemindBean signRemindBean, String action) {
        String timeString = signRemindBean.getTime();
        // A notice switch of 0 cancels the alarm for the type. Any other value schedules it,
        // passing action as the work JSON that scheduleShiftReminder parses.
        if (signRemindBean.getNoticeswitch() == 0) {
            SignAlarmHelper.cancelAlarm(getContext(), signRemindBean.getType());
        } else {
            SignAlarmHelper.scheduleShiftReminder(getContext(), getQzId3(), signRemindBean.getType(), action, timeString);
        }
    }
}
