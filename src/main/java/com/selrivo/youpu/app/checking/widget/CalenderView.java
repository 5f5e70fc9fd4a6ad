/*
 * Shows a month title over a grid of day cells built from a clock-in response. setDateInfo turns
 * the response into CheckBean cells on a worker thread: leading placeholders, the start month from
 * its start day to its last day, seven filler cells when that last day is not a Saturday, then the
 * end month from day 1 to its end day. The list reaches handler, which stores it in dates and
 * binds a fresh CalenderAdapter. Placeholder cells carry dates of zero or below. setShowGridView
 * collapses the grid to 130 px and expands it back, and touch-scrolling a collapsed grid expands
 * it.
 */
package com.selrivo.youpu.app.checking.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.CalenderAdapter;
import com.selrivo.youpu.app.checking.bean.CheckBean;
import com.selrivo.youpu.app.checking.http.response.ResponseGetClock;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.WeakHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * CalenderView.java<p>
 * Description: 日历控制器<p>
 */
public class CalenderView extends RelativeLayout {

    /**
     * Receives the CheckBean of a tapped cell; the listener is passed to each new adapter in
     * bindAdapter.
     */
    public interface CellClickListener {
        void onCellClick(CheckBean checkBean);
    }

    private Context context;
    private TextView titleView;
    /**
     * Full grid height, read from the grid while this holds 130 or less, so it is taken before the
     * first collapse and read again if the grid had not been laid out yet (height 0).
     */
    private int expandedHeight = 0;
    /**
     * Replaced wholesale by the handler with each list built in setDateInfo.
     */
    private ArrayList<CheckBean> dates = new ArrayList<>();
    private GridView dateGrid;
    private CalenderAdapter adapter;
    private boolean gridShown = true;
    private CellClickListener cellClickListener;

    public CalenderView(Context context) {
        this(context, null);
    }

    public CalenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setCellClickListener(CellClickListener cellClickListener) {
        this.cellClickListener = cellClickListener;
    }

    private void initViews() {
        // Inflated without a parent and then added, so layout_* attributes on the layout's root
        // are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.checkin_calender_view, null);
        this.addView(view);
        titleView = view.findViewById(R.id.tv_title);
        dateGrid = view.findViewById(R.id.gv_date);
        dateGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Starting a finger scroll on a collapsed grid expands it again.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && !gridShown) {
                    setShowGridView(true);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        dateGrid.setSmoothScrollbarEnabled(true);
    }


    public boolean isGridShown() {
        return gridShown;
    }

    public void setShowGridView(boolean isShow) {
        // The cast requires the grid's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dateGrid.getLayoutParams();
        if (expandedHeight <= 130) {
            expandedHeight = dateGrid.getHeight();
        }
        if (isShow) {
            lp.height = expandedHeight;
        } else {
            lp.height = 130;
            //延迟定位到选择的项
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // adapter is null until the first list has been bound, so nothing scrolls
                    // before that.
                    if (adapter != null) dateGrid.smoothScrollToPosition(adapter.getSelectedPosition());
                }
            }, 200);
        }
        dateGrid.setLayoutParams(lp);
        gridShown = isShow;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Entries are removed from the response's check list as they are placed, so the same response
     * cannot be rendered twice. A fresh dates list is filled on a worker thread and handed to the UI thread.
     */
    public void setDateInfo(ResponseGetClock responseGetClock) {
        final ArrayList<CheckBean> dates = new ArrayList<>();
        final ArrayList<CheckBean> checkList = responseGetClock.getCheckList();
        CheckBean checkBean = null;
        if (checkList.size() > 1) {
            checkBean = checkList.get(checkList.size() - 1);
        } else if (checkList.size() > 0) {
            checkBean = checkList.get(0);
        }
        String yearMonth = responseGetClock.getYearMonth();
        // The hyphen becomes 年 and 月 is appended, giving the Chinese year-month form; null or
        // empty text goes to the title unchanged.
        if (!StringUtils.isNullOrEmpty(yearMonth)) yearMonth = yearMonth.replace("-", "年") + "月";
        setTitle(yearMonth);

        final String startDate = responseGetClock.getStartDate();
        final String endDate = responseGetClock.getEndDate();
        // The worker reads only the captured values and checkList, which it shrinks as entries are
        // placed.
        new Thread() {
            @Override
            public void run() {

                // Defaults when the response lacks dates: start at day 26 of the current month and
                // year (month 0-based), end at day 26 of the last check entry's month, or of
                // startMonth + 1 when the list is empty.
                Calendar calendar = Calendar.getInstance();
                int startMonth = calendar.get(Calendar.MONTH);
                int currentYear = calendar.get(Calendar.YEAR);
                int startDay = 26;
                //考虑如果没有请求到结束日期数据
                int endMonth = checkList.size() > 0 ? checkList.get(checkList.size() - 1).getMonth() : startMonth + 1;
                int startYear;
                if (!StringUtils.isNullOrEmpty(startDate)) {
                    Date date = DateUtil.parseDateFromDD(startDate);
                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.setTime(date);
                    startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                    startMonth = startCalendar.get(Calendar.MONTH);
                    startYear = startCalendar.get(Calendar.YEAR);
                } else {
                    startYear = currentYear;
                }
                int endDay;
                if (!StringUtils.isNullOrEmpty(endDate)) {
                    Date date = DateUtil.parseDateFromDD(endDate);
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.setTime(date);
                    endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                    endMonth = endCalendar.get(Calendar.MONTH) + 1;//将月份从0开始转换到1开始
                } else {
                    endDay = 26;
                }
                calendar.set(startYear, startMonth, startDay);
                // Sunday gives 0 and Saturday 6, so a start day falling on a Wednesday yields
                // three placeholders dated -3, -2, -1 before it.
                int firstDayWeekPoint = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (firstDayWeekPoint < 0) firstDayWeekPoint = 0;
                dates.addAll(createPlaceholders(firstDayWeekPoint));
                // Days in the start month; with startDay 26 in a 30-day month the loop below makes
                // cells 26 to 30.
                int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                int lastMonthIndex = 0;
                // Only the first seven check entries are searched for start-month days.
                if (checkList.size() >= 7) {
                    lastMonthIndex = 7;
                } else {
                    lastMonthIndex = checkList.size();
                }
                int tempMonth = 0;
                String formattedMonth = "";
                for (int i = startDay; i <= lastDay; i++) {
                    //遍历所有数据
                    CheckBean cb = null;
                    for (int j = 0; j < lastMonthIndex; j++) {
                        if (i == checkList.get(j).getDate()) {
                            cb = checkList.get(j);
                            // Removing entry j shifts later entries left, so the bound drops by
                            // one to stay within the searched part.
                            lastMonthIndex--;
                            checkList.remove(j);
                            break;
                        }
                    }
                    if (cb == null) {
                        cb = new CheckBean();
                        cb.setDate(i);
                        // startMonth is 0-based here, so adding 1 stores the 1-based month.
                        cb.setMonth(startMonth + 1);
                    }
                    cb.setLastMonth(true);
                    tempMonth = startMonth + 1;
                    // Month and day are zero-padded: month index 4 and day 7 give year-05-07.
                    if (tempMonth < 10) formattedMonth = "0" + tempMonth;
                    else formattedMonth = "" + tempMonth;
                    cb.setCurrentDate(startYear + "-" + formattedMonth + "-" + (i < 10 ? "0" + i : "" + i));//设置点击事件所选择的日期
                    dates.add(cb);
                }
                //判断起始月的最后一天是否在一行的最后一位
                calendar.set(Calendar.DAY_OF_MONTH, lastDay);
                int lastDayWeekPoint = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (lastDayWeekPoint < 0) lastDayWeekPoint = 0;
                // If the start month's last day is not a Saturday, seven filler cells dated 0 down
                // to -6 are appended, whatever number of slots that row still has free.
                if (lastDayWeekPoint != 6) {
                    //填充剩余的空白
                    for (int i = 0; i < 7; i++) {
                        CheckBean cb = new CheckBean();
                        cb.setDate(0 - i);
                        dates.add(cb);
                    }
                }

                int dataLength = checkList.size();
                // Days 1..endDay of the end month, matched against whatever remains of the check
                // list. Their date string uses the end month's year and a zero-padded day.
                for (int i = 1; i <= endDay; i++) {
                    //遍历所有数据
                    CheckBean cb = null;
                    for (int j = 0; j < dataLength; j++) {
                        if (i == checkList.get(j).getDate()) {
                            cb = checkList.get(j);
                            // Same removal rule as above: the shrinking dataLength keeps the
                            // search inside the remaining list.
                            checkList.remove(j);
                            dataLength--;
                            break;
                        }
                    }
                    if (cb == null) {
                        cb = new CheckBean();
                        cb.setDate(i);
                        cb.setMonth(endMonth);
                    }
                    if (endMonth < 10) {
                        formattedMonth = "0" + endMonth;
                    } else {
                        formattedMonth = "" + endMonth;
                    }
                    String day;
                    if (i < 10) {
                        day = "0" + i;
                    } else {
                        day = "" + i;
                    }
                    // The year rolls over when the end month comes before the start month, e.g.
                    // start month index 11 (month 12) and end month 1 give startYear + 1.
                    cb.setCurrentDate((endMonth < startMonth + 1 ? startYear + 1 : startYear) + "-" + formattedMonth + "-" + day);//设置点击事件所选择的日期
                    dates.add(cb);
                }
                Log.d("calenderview", dates.toString());
                // Message 0 carries the finished list to handler; this thread never touches the
                // dates field or the adapter.
                handler.obtainMessage(0, dates).sendToTarget();
            }
        }.start();
    }


    /**
     * Returns count cells dated -count up to -1 in ascending order; count 0 gives an empty list.
     */
    private ArrayList<CheckBean> createPlaceholders(int count) {
        ArrayList<CheckBean> list = new ArrayList<>();
        for (int i = count; i > 0; i--) {
            CheckBean cb = new CheckBean();
            cb.setDate(0 - i);
            list.add(cb);
        }
        return list;
    }

    /**
     * Receives the list built in setDateInfo together with the view as ref; the message code is
     * not checked.
     */
    private WeakHandler<CalenderView> handler = new WeakHandler<CalenderView>(CalenderView.this) {
        @Override
        protected void handleMessageWithRef(Message msg, @NonNull CalenderView ref) {
            handleMessage(msg, ref);
        }

        protected void handleMessage(Message msg, @NonNull CalenderView ref) {
            ref.dates = (ArrayList<CheckBean>) msg.obj;
            ref.bindAdapter();
        }
    };

    private void bindAdapter() {
        // A new adapter is made on every bind with the listener current at that moment, so a
        // listener set later reaches only the next adapter.
        adapter = new CalenderAdapter(context, dates, cellClickListener);
        dateGrid.setAdapter(adapter);
    }
}
