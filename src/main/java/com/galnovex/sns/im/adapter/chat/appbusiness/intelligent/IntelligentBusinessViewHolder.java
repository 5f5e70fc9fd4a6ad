/*
 * Holder for the schedule-card row. It finds the container view and asks CardFactory for a
 * "schedule" card tied to the row's Activity. The card's view is then added to the container at
 * its own wrapped size. IntelligentBusinessMessageRow later binds scheduleLabel to each message
 * and receives its action callbacks.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.intelligent;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnovex.ai.xiaoyoulibrary.XiaoYouException;
import com.galnovex.ai.xiaoyoulibrary.schedule.CardFactory;
import com.galnovex.ai.xiaoyoulibrary.schedule.ScheduleCard;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * function : 智能助手业务消息布局
 */
public class IntelligentBusinessViewHolder extends BaseRowViewHolder {

    ViewGroup container;
    LinearLayout scheduleView;
    ScheduleCard scheduleLabel;


    public IntelligentBusinessViewHolder(Context context, View rootView) {
        super(rootView);

        container = (ViewGroup) rootView.findViewById(R.id.container);
        try {
            // The context must be an Activity for this cast. If create throws XiaoYouException,
            // the error is printed, scheduleLabel stays null and nothing is added to the
            // container.
            scheduleLabel = (ScheduleCard) CardFactory.create((Activity)context, "schedule", null, null);
            scheduleView = (LinearLayout) scheduleLabel.getView();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            container.addView(scheduleView, layoutParams);
        } catch (XiaoYouException e) {
            e.printStackTrace();
        }
    }
}
