/*
 * Binds schedule entries to rows, showing the title, a time text, a role label, an optional
 * checkbox and a shared-event icon. The time text depends on the all-day flag and on whether
 * viewMode equals listMode. List mode shows hours only for events that fall inside today and shows
 * full date and time otherwise. Other modes show the start date plus a colored role label.
 * Checkbox changes are passed to checkListener together with the row position.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScheduleAdapter2 extends CommonAdapter {
    private boolean showCheckbox;

    private ScheduleCheckListener checkListener;

    /**
     * Compared with listMode, so a value of 1 selects list formatting and any other value selects
     * schedule formatting with a role label.
     */
    private int viewMode;// 0：日程，1：列表

    private int listMode = 1;

    public ScheduleAdapter2(Context context, int layout) {
        super(context, layout);

    }

    public void bindSchedule(ViewHolder holder, final NewScheduleData data, final int position) {
        ImageView iv_together = (ImageView) holder.getView(R.id.iv_together);
        CheckBox cb_checkbox = (CheckBox) holder.getView(R.id.checkbox);
        TextView tv_schedule_title = (TextView) holder.getView(R.id.tv_title);
        tv_schedule_title.setText(data.getTitle());
        // 生成时间段
        if (data.getIs_all_day()==1) {
            holder.setText(R.id.tv_start_end_time, mContext.getResources().getString(R.string.all_day));
        } else {
            // Start and end are stored in seconds, so both are converted to milliseconds. Text
            // that is not a number throws NumberFormatException.
            long start_time = Long.parseLong(data.getStart_time()) * 1000;
            long end_time = Long.parseLong(data.getEnd_time()) * 1000;
            if (viewMode == listMode) {// 列表模式
                String strTime = null;
                String etTime = null;
                // currentDay and nextDay mark the start of today and of tomorrow. An event from
                // 09:00 to 10:00 today shows only "09:00 - 10:00", while one that ends at or after
                // the start of tomorrow shows full dates.
                long currentDay = DateUtil.getDateStamp(DateUtil.getYear(), DateUtil.getMonth(),
                        DateUtil.getCurrentMonthDay());
                long nextDay = DateUtil.getDateStamp(DateUtil.getYear(), DateUtil.getMonth(),
                        DateUtil.getCurrentMonthDay() + 1);
                if (start_time >= currentDay && end_time < nextDay) {// 只显示小时
                    strTime = DateUtil.getTimeFormat5(start_time);
                    etTime = DateUtil.getTimeFormat5(end_time);
                } else {// 显示日期和小时
                    // The pattern gives year, month and day with Chinese unit characters, then the
                    // time in 24-hour form.
                    SimpleDateFormat b = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
                    strTime = b.format(new Date(start_time));
                    etTime = b.format(new Date(end_time));
                }
                if (data.getIs_all_day() == 1) {// 全天事件
                    holder.setText(R.id.tv_start_end_time, mContext.getString(R.string.all_day));
                } else {
                    holder.setText(R.id.tv_start_end_time, strTime + " - " + etTime);
                }
            } else {// 日程模式
                holder.setText(R.id.tv_start_end_time, DateUtil.getDateFormat(start_time));
                TextView tv_schedule_role = (TextView) holder.getView(R.id.tv_role);
                String role = data.getRole();
                // Role "1" is the creator, "0" a participant and "2" a knower, each with its own
                // text and color. Any other value, including null, hides the label.
                if (!"1".equals(role)) {
                    if ("0".equals(role)) {// 参与者
                        tv_schedule_role.setVisibility(View.VISIBLE);
                        tv_schedule_role.setText(R.string.schedule_part_role);
                        tv_schedule_role.setTextColor(Util.getMColor(mContext.getResources(),
                                R.color.color_schedule_part));
                    } else if ("2".equals(role)) {// 知会者
                        tv_schedule_role.setVisibility(View.VISIBLE);
                        tv_schedule_role.setText(R.string.schedule_knower_role);
                        tv_schedule_role.setTextColor(Util.getMColor(mContext.getResources(),
                                R.color.color_schedule_knower));
                    } else {// 消失
                        tv_schedule_role.setVisibility(View.GONE);
                    }

                } else {// 创建者
                    tv_schedule_role.setVisibility(View.VISIBLE);
                    tv_schedule_role.setText(R.string.schedule_create_role);
                    tv_schedule_role.setTextColor(Util.getMColor(mContext.getResources(), R.color.color_schedule));
                }

            }
        }

        // showCheckbox controls only whether the checkbox is visible, while its checked state
        // always comes from data.
        if (showCheckbox) {
            cb_checkbox.setVisibility(View.VISIBLE);
        } else {
            cb_checkbox.setVisibility(View.GONE);
        }
        cb_checkbox.setChecked(data.isChecked());
        // The listener reports only the bound position and the new state, and it does not write
        // isChecked back to data. The receiver must update the item for the state to survive a
        // rebind.
        cb_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkListener != null) {
                    checkListener.onItemChecked(position, isChecked);
                }
            }
        });

        // The icon is shown only when both the together flag and the public flag are "1".
        if ("1".equals(data.getIs_together()) && "1".equals(data.getIs_public())) {
            iv_together.setVisibility(View.VISIBLE);
        } else {
            iv_together.setVisibility(View.GONE);
        }

    }

    /**
     * Receives checkbox changes from any row, keyed by adapter position.
     */
    public static interface ScheduleCheckListener {
        public void onItemChecked(int position, boolean isChecked);
    }

    @Override
    public void convert(ViewHolder helper, Object item, int position) {
        bindSchedule(helper, (NewScheduleData) item, position);
    }
}
