/*
 * Base for attendance sign fragments: on attach it keeps the host activity as an ISignView, and
 * saveRemind turns a SignRemindBean into a shift alarm that is either scheduled or cancelled.
 */
package com.selrivo.youpu.app.checking3;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.selrivo.youpu.app.checking3.helper.AlarmScheduler;
import com.selrivo.youpu.app.checking3.helper.CheckingHelpers;
import com.selrivo.youpu.vo.SignRemindBean;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

/**
 * 考勤签到Fragment基类
 */
public abstract class BaseSignFragment extends Fragment {

    protected ISignView view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // view stays null if the host does not implement ISignView.
        if (activity instanceof ISignView) {
            this.view = (ISignView) activity;
        }
    }

    protected int getQzId2() {
        // Uses the "qz_id" argument, else the current user's qz id.
        return getArguments().getInt("qz_id", UserInfoManager.getInstance().getQzId());
    }

    protected void saveRemind(SignRemindBean bean, String workShift) {
        String time = bean.getTime();
        int noticeswitch = bean.getNoticeswitch();
        String action = CheckingHelpers.AlarmActions.getLegacyAlarmAction(bean.getType());
        // A switch of 0 cancels this type's alarm; any other value schedules it at the bean's
        // time.
        if (noticeswitch == 0) {
            AlarmScheduler.cancelAlarm(getContext(), action, 0);
        } else {
            AlarmScheduler.scheduleShiftAlarm(getContext(), getQzId2(), action, 0, workShift, time);
        }
    }

}
