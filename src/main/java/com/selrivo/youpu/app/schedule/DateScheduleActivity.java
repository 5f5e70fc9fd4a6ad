/*
 * Shows a member's calendar as a horizontally paged strip of one-week calendar cards above a
 * seven-day timeline, and opens the screens for creating, viewing and sharing schedules. init
 * reads the intent extras, binds the views, then refresh() resets the selected date to today,
 * rebuilds the cards and sends two server requests: one for the marked days in the current card's
 * range, one for the selected day's schedules. onPostExecute routes each reply by API: marks go to
 * the visible card, while day schedules are cached through ScheduleData and turned into timeline
 * events by getEventsForMonth. The fields year, month, day and memberId hold the selected date and
 * whose schedule is shown, and every request reads them. Paging moves showDate by seven days and
 * prepares the neighbouring cards.
 */
package com.selrivo.youpu.app.schedule;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.schedule.date.DateLabelProvider;
import com.selrivo.youpu.app.schedule.date.ScheduleDateInfo;
import com.selrivo.youpu.app.schedule.date.WeekView;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.view.CalendarCard;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.EventFactory;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.CustomDate;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.ScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleSharedData;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功能描述:日历拖动类
 */
public class DateScheduleActivity extends MFragmentActivity2 implements MyFlowViewHorizontal.FlowListener,
        WeekView.EventClickListener,
        WeekView.EmptyViewLongPressListener,
        WeekView.EmptyViewCreatedListener,
        WeekView.MonthChangeListener,
        WeekView.EventLongPressListener,
        CalendarCard.OnDateChangeListener {

    /**
     * 挂载切换卡布局
     */
    private MyFlowViewHorizontal calendarFlow;
    /**
     * Timeline that draws the events list; it pulls that list through getEventsForMonth, and this
     * activity receives its clicks and long presses.
     */
    private WeekView weekView;
    /**
     * Set only in buildShareList, so it stays null until another member's schedule has been shown.
     */
    private LinearLayout shareListLayout;
    private HorizontalScrollView shareScrollView;
    /**
     * 日历卡
     **/
    private CalendarCard monthCard;
    private NavBar navBar;
    private ImageView shareIcon;
    private TextView shareText;
    private TextView todayText;
    /**
     * Day schedules from the last server reply or local query; getEventsForMonth reads this list
     * to build events.
     */
    private List<ScheduleData> schedules;
    /**
     * Members sharing with the user, from the "share_me_list" extra; null when the extra is
     * absent.
     */
    private ArrayList<ScheduleSharedData> sharedList;
    /**
     * Reused by every getEventsForMonth call: cleared, refilled, then returned by reference to the
     * WeekView.
     */
    private ArrayList<ScheduleDateInfo> events = new ArrayList<ScheduleDateInfo>();

    private ScheduleSharedData selectedShare;

    /**
     * Last date tapped on a card; carried across page changes and handed to the create screen,
     * where it may be null.
     */
    private CustomDate clickDate;
    /**
     * Date the centre card shows; onPageChanged moves it by plus or minus seven days per page.
     */
    private CustomDate showDate;
    /**
     * Index into sharedList of the highlighted member; -1 when the intent gives none.
     */
    private int clickPosition;
    private int memberId;
    /**
     * Time picked by a long press on an empty slot; -1 means unset. openCreateSchedule sends it
     * once, then resets it.
     */
    private int scheduleHour = -1;
    private int scheduleMinute = -1;
    /**
     * Selected date used by both requests; month is 1-based, which is why getEventsForMonth
     * subtracts one for Calendar.MONTH.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_date_schedule);

        // Without an "other_member_id" extra, the value -1 is replaced by the logged-in user, so
        // the user's own schedule is shown.
        memberId = getIntent().getIntExtra("other_member_id", -1);
        clickPosition = getIntent().getIntExtra("click_position", -1);
        sharedList = getIntent().getParcelableArrayListExtra("share_me_list");
        if (memberId == -1) {
            memberId = UserInfoManager.getInstance().getMuserId();
        }
        // Views must be bound first, because refresh writes to navBar, shareIcon and the calendar
        // flow.
        bindViews();
        refresh();
        // Registration enables onEventMainThread; onDestroy removes it.
        EventBus.getDefault().register(this);
    }


    private void refresh() {
        // Always jumps back to today, so switching member or returning to your own schedule also
        // resets the selected date.
        updateShareHeader();
        year = DateUtil.getYear();
        month = DateUtil.getMonth();
        day = DateUtil.getCurrentMonthDay();
        navBar.setTitle(String.format(getResources().getString(R.string.y_m), year, month));

        // The member strip appears only while someone else's schedule is shown.
        if (memberId != UserInfoManager.getInstance().getMuserId())
            buildShareList();

        // Cards must exist before requestMonthMarks, which reads the start and end times of the
        // centre card.
        setupCalendar();
        requestMonthMarks();
        requestSchedules();
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            switch (view.getId()) {
                case R.id.nav_right_bt://添加日程
                    openCreateSchedule();
                    break;
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.ll_today:
                    // Today button: re-centres the cards on a fresh date, moves the selection to
                    // today and reloads.
                    showDate = new CustomDate();

                    CalendarCard calendarCard = (CalendarCard) calendarFlow.getNowSelectView();
                    CalendarCard preCard = (CalendarCard) calendarFlow.getPreView();
                    CalendarCard nextCard = (CalendarCard) calendarFlow.getNextView();

                    // 点击今日时重新设置日历卡片
                    calendarCard.setClickDate(showDate);
                    calendarCard.setShowDate(showDate);
                    // 设置连续滚动的偏移量
                    calendarCard.setDateRow(calendarCard.getTodayRow());

                    // 连续滚动时数据和回调设置
                    applyCardDates(calendarCard, nextCard, preCard, showDate);
                    calendarCard.invalidate();

                    // Month marks are refetched only when the selected month differs from the
                    // current one. For example, viewing March while the current month is May
                    // triggers a refetch. The day schedules below are always reloaded.
                    if (year != DateUtil.getYear() || month != DateUtil.getMonth()) {
                        year = DateUtil.getYear();
                        month = DateUtil.getMonth();
                        requestMonthMarks();
                    }
                    year = DateUtil.getYear();
                    month = DateUtil.getMonth();
                    day = DateUtil.getCurrentMonthDay();

                    navBar.setTitle(String.format(getResources().getString(R.string.y_m), year, month));
                    CustomDate today = new CustomDate(year, month, day);
                    weekView.setToday(today);

                    requestSchedules();
                    break;
                case R.id.ll_wallpaper://设置日程背景
                    openWallpaperSettings();
                    break;
                case R.id.ll_schedule_share://设置日程共享 或 返回我的日程
                    // One button with two roles: on your own schedule it opens share settings; on
                    // a shared one it hides the member strip and reloads your own.
                    if (memberId == UserInfoManager.getInstance().getMuserId()) {//共享设置
                        openShare();
                    } else {//返回我的日程
                        shareScrollView.setVisibility(View.GONE);
                        memberId = UserInfoManager.getInstance().getMuserId();
                        refresh();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void buildShareList() {//构造共享列表
        shareListLayout = (LinearLayout) findViewById(R.id.h_list_view);
        shareScrollView = (HorizontalScrollView) findViewById(R.id.h_scroll_view);
        // Cells already exist, so only the cell at clickPosition is highlighted again; this is the
        // path taken after a cell click calls refresh.
        if (shareListLayout.getChildCount() != 0) {
            updateShareSelection(false);
        } else {
            if (sharedList != null && sharedList.size() != 0) {
                for (int i = 0; i < sharedList.size(); i++) {
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setTag(i);
                    // Dims the old cell first while clickPosition still points to it. The refresh
                    // call then highlights the new cell through the existing-cells branch.
                    layout.setOnClickListener(new AntiFastClickListener() {
                        @Override
                        public void onValidClick(View v) {
                            updateShareSelection(true);
                            clickPosition = (int) v.getTag();
                            selectedShare = sharedList.get(clickPosition);
                            memberId = selectedShare.getOther_member_id();
                            refresh();
                        }
                    });
                    /**
                     * 固定LinearLayout的宽高
                     */
                    LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(Util.getWindowWidth(this) / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Each cell takes a third of the window width, so three members are visible at
                    // once.
                    layout.setLayoutParams(inputParams);
                    int padding = (int) getResources().getDimension(R.dimen.padding_less);
                    layout.setPadding(0, padding, 0, padding);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);

                    ImageView imageView = new ImageView(this);
                    int imageWidth = (int) getResources().getDimension(R.dimen.avatar_width);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
                    String url = sharedList.get(i).getAvatar();
                    LoadImageUtils.getInstance().loadAvatar(sharedList.get(i).getName(), url, imageView);

                    layout.addView(imageView);
                    TextView textView = new TextView(this);

                    // Unselected members get half alpha and grey text; the selected one gets full
                    // alpha and black text.
                    if (i != clickPosition) {
                        textView.setTextColor(Util.getMColor(getResources(), R.color.unclick_text_color));
                        Util.setMAlpha(imageView, 0x80);
                    } else {
                        textView.setTextColor(Util.getMColor(getResources(), R.color.color_black));
                        Util.setMAlpha(imageView, 0xFF);
                    }
                    // Names are limited to a 60dp single line with an ellipsis at the end.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dip2px(DateScheduleActivity.this, 60), LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER);
                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

                    textView.setText(sharedList.get(i).getName());

                    layout.addView(textView);
                    shareListLayout.addView(layout);
                }
            }
            // After layout, the strip scrolls so the selected cell sits in the middle third. With
            // a 1080px window and clickPosition 3, it scrolls to 2*360 = 720px, showing cells 2 to
            // 4. Positions 0 and 1 need no scroll, and the last position is excluded.
            shareScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (clickPosition > 1 && clickPosition <= sharedList.size() - 2)
                        shareScrollView.scrollTo((clickPosition - 1) * Util.getWindowWidth(DateScheduleActivity.this) / 3, 0);
                }
            });
        }
    }

    /**
     * clear=true dims the cell at clickPosition and false highlights it. Child 0 is the avatar and
     * child 1 the name, as buildShareList adds them; clickPosition must index an existing cell.
     */
    private void updateShareSelection(boolean clear) {
        if (clear) {
            Util.setMAlpha(((ImageView) (((LinearLayout) shareListLayout.getChildAt(clickPosition))).getChildAt(0)), 0x80);
            ((TextView) (((LinearLayout) shareListLayout.getChildAt(clickPosition))).getChildAt(1)).setTextColor(Util.getMColor(getResources(), R.color.unclick_text_color));
        } else {
            Util.setMAlpha(((ImageView) (((LinearLayout) shareListLayout.getChildAt(clickPosition))).getChildAt(0)), 0xFF);
            ((TextView) (((LinearLayout) shareListLayout.getChildAt(clickPosition))).getChildAt(1)).setTextColor(Util.getMColor(getResources(), R.color.color_black));
        }
    }

    /**
     * 获取日历卡的日程
     */
    private void requestSchedules() {
        // Requests the first page of up to 100 schedules of memberId for the selected day; the
        // reply comes back in onPostExecute under INVOKE_SCHEDULE_GET_LIST_BY_DAY_NEW.
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", memberId + "");
        params.put("date", DateUtil.javaTimeToPhpTime(DateUtil.getDateStamp(year, month, day)));
        params.put("page", 1 + "");
        params.put("count", "100");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_LIST_BY_DAY_NEW, params, this);
    }

    /**
     * 一个月中已经安排的日程
     */
    private void requestMonthMarks() {
        // The date range is the centre card's start and end time, so only the days that card
        // covers get marks.
        Map<String, String> params = new HashMap<String, String>();
        CalendarCard calendarCard = (CalendarCard) calendarFlow.getNowSelectView();
        params.put("member_id", memberId + "");
        params.put("start_date", DateUtil.javaTimeToPhpTime(calendarCard.getmStartTime()));
        params.put("end_date", DateUtil.javaTimeToPhpTime(calendarCard.getmEndTime()));
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE, ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_LIST_BY_MONTH, params, this);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface api, String json) {
        try {
            // This reply string ends handling with no toast.
            if (json.equals("API METHOD ERROR")) {
                return;
            }
            Jmodel jmodel = null;
            CalendarCard calendarCard;
            switch (api) {
                case INVOKE_SCHEDULE_GET_LIST_BY_MONTH:
                    // Month data is a list of epoch-second strings. Each is multiplied by 1000 and
                    // formatted as yyyy-MM-dd in the default zone; for example, "86400" gives
                    // 1970-01-02 under UTC.
                    jmodel = GsonUtils.getJmodel(json, new TypeToken<List<String>>() {
                    }.getType());
                    // Error code "0" means success; any other code goes to batchError.
                    if ("0".equals(jmodel.getError_code())) {
                        ArrayList<String> marks = (ArrayList) jmodel.getData();
                        List<String> formatMarks = new ArrayList<String>();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        if (marks != null && marks.size() != 0)
                            for (String mark : marks) {
                                formatMarks.add(sdf.format(Long.parseLong((mark)) * 1000));
                            }
                        calendarCard = (CalendarCard) calendarFlow.getNowSelectView();
                        calendarCard.setMarkedDates(formatMarks);
                    } else {
                        batchError(jmodel);
                    }
                    break;
                case INVOKE_SCHEDULE_GET_LIST_BY_DAY_NEW:
                    jmodel = GsonUtils.getJmodel(json, new TypeToken<List<ScheduleData>>() {
                    }.getType());
                    if ("0".equals(jmodel.getError_code())) {
                        schedules = (List<ScheduleData>) jmodel.getData();
                        // The cached rows for this member and day are removed before the new list
                        // is stored, so schedules deleted on the server don't linger locally.
                        ScheduleData.deleteByMemberAndTime(year, month, day, memberId);
                        ScheduleData.updateSchedule(schedules);//更新schedule
                        refreshWeekView();
                    } else {
                        batchError(jmodel);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ToastUtil.showToast(DateScheduleActivity.this, getString(R.string.interface_error));
        }
    }

    /**
     * Rebuilds events from schedules (getEventsForMonth fills the field; its return value is not
     * needed), then tells the timeline to redraw with the selected day.
     */
    private void refreshWeekView() {
        getEventsForMonth(year, month);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DateUtil.getDateStamp(year, month, day));
        weekView.notifyDatasetChanged();
        weekView.setClickDay(calendar);
        weekView.invalidate();
    }

    private void bindViews() {
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitleColor(R.color.color_black);
        navBar.setOnClickListener(clickListener);
        calendarFlow = (MyFlowViewHorizontal) findViewById(R.id.ll_calendar_card);

        View wallpaper = findViewById(R.id.ll_wallpaper);
        LinearLayout shareSetting = (LinearLayout) findViewById(R.id.ll_schedule_share);
        LinearLayout today = (LinearLayout) findViewById(R.id.ll_today);
        todayText = (TextView) findViewById(R.id.tv_today);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        shareText = (TextView) findViewById(R.id.tv_share);

        weekView = (WeekView) findViewById(R.id.weekView);
        weekView.setOnEventClickListener(this);
        weekView.setEmptyViewLongPressListener(this);
        weekView.setmEmptyViewCreatedListener(this);
        weekView.setMonthChangeListener(this);
        weekView.setEventLongPressListener(this);
        setupTimeInterpreter();
        // Called after todayText and calendarFlow are bound above, since it uses both.
        setupCalendar();

        wallpaper.setOnClickListener(clickListener);
        shareSetting.setOnClickListener(clickListener);
        today.setOnClickListener(clickListener);
    }

    private void updateShareHeader() {
        // The icon and label describe what the button does: "my schedule" while viewing another
        // member, "share" while viewing your own.
        if (memberId != UserInfoManager.getInstance().getMuserId()) {
            Util.setMBackground(shareIcon, getResources(), R.drawable.my_schedule);
            shareText.setText(getResources().getText(R.string.my_schedule));
        } else {
            Util.setMBackground(shareIcon, getResources(), R.drawable.schedule_share);
            shareText.setText(getResources().getText(R.string.schedule_share));
        }
    } 

    /**
     * Builds three one-week cards: the previous week, the current week and the next week. When the
     * current week is the month's first row, the previous card is built as LAST_MONTH; when it is
     * the last row, the next card is built as NEXT_MONTH. Each neighbour gets its row from the
     * current card.
     */
    private void setupCalendar() {
        todayText.setText(String.valueOf(DateUtil.getCurrentMonthDay()));
        int nowPosition = DateUtil.getMonth();
        monthCard = new CalendarCard(this, this, nowPosition, CalendarCard.MonthType.THIS_MONTH);
        monthCard.setVerticalScroll(false);
        monthCard.refresh();
        int width = Util.getWindowWidth(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = width;
        // Height is one seventh of the width: one row of seven square day cells.
        params.height = width / 7;

        // Old pages are cleared so repeated refresh calls don't stack cards.
        if (calendarFlow.getChildCount() != 0) {
            calendarFlow.removeAllViews();
        }
        CalendarCard preCard = new CalendarCard(this, this, nowPosition, CalendarCard.MonthType.THIS_MONTH);
        if (monthCard.isAtFirstRow()) {
            preCard = new CalendarCard(this, this, nowPosition, CalendarCard.MonthType.LAST_MONTH);
        }
        preCard.setVerticalScroll(false);
        preCard.refresh();
        preCard.setDateRow(monthCard.getLastRow());
        CalendarCard nextCard = new CalendarCard(this, this, nowPosition, CalendarCard.MonthType.THIS_MONTH);
        if (monthCard.isAtLastRow()) {
            nextCard = new CalendarCard(this, this, nowPosition, CalendarCard.MonthType.NEXT_MONTH);
        }
        nextCard.setVerticalScroll(false);
        nextCard.refresh();
        nextCard.setDateRow(monthCard.getNextRow());

        // 设置连续滚的撑满行
        int todayRow = monthCard.getTodayRow();
        int todayColumn = monthCard.getTodayCol();
        preCard.setTodayPosition(todayRow, todayColumn);
        nextCard.setTodayPosition(todayRow, todayColumn);
        // 加入到ViewFlow的View
        calendarFlow.addPages(preCard, monthCard, nextCard);
        // 设置滚动监听
        calendarFlow.setMyFlowViewHorizontalListener(this);
        calendarFlow.setLayoutParams(params);

        showDate = monthCard.getShowDate();
    }

    @Override
    public void onPageChanged(boolean nextPage) {
        // Read before the branches; the flow has already moved, so this is the card now in the
        // centre.
        CalendarCard calendarCard = (CalendarCard) calendarFlow
                .getNowSelectView();
        if (nextPage) {
            CalendarCard nextCard = (CalendarCard) calendarFlow.getNextView();
            CalendarCard preCard = (CalendarCard) calendarFlow.getPreView();
            // 获取上一个View上的点击日期
            CustomDate clickDate = preCard.getClickDate();
            if (clickDate != null) { // 可能为空
                this.clickDate = clickDate;
            }
            showDate = showDate.addDay(7);
            CustomDate addDay = showDate.addDay(7);
            CalendarCard nowSelectView = (CalendarCard) calendarFlow.getNowSelectView();
            int nextRow = nowSelectView.getNextRow();
            // If the current card isn't the month's last row but the week after crosses into a new
            // month or year, the next card starts at row 0. For example, showDate Jan 28 gives
            // addDay Feb 4 with month 2 > 1; Dec 28 to Jan 4 passes on the year test.
            if (nowSelectView.isAtLastRow() == false
                    && (addDay.getYear() > showDate.getYear() || addDay.getMonth() > showDate.getMonth())) {
                nextRow = 0;
            }
            nextCard.setShowDate(addDay);
            nextCard.setDateRow(nextRow);
        } else {
            CalendarCard nextCard = (CalendarCard) calendarFlow.getNextView();
            CalendarCard preCard = (CalendarCard) calendarFlow.getPreView();
            // 获取下一个View上的点击日期
            CustomDate clickDate = nextCard.getClickDate();
            if (clickDate != null) { // 可能为空
                this.clickDate = clickDate;
            }
            // Moving back: showDate goes back one week and the previous card is set to the week
            // before it.
            showDate = showDate.addDay(-7);
            CustomDate addDay = showDate.addDay(-7);
            int previousRow = ((CalendarCard) calendarFlow.getNowSelectView()).getLastRow();
            preCard.setShowDate(addDay);
            preCard.setDateRow(previousRow);
        }

        // The kept click is redrawn only when it falls strictly inside the centre card's time
        // range.
        if (this.clickDate != null && this.clickDate.getTime() > calendarCard.getmStartTime() && this.clickDate.getTime() < calendarCard.getmEndTime())
            calendarCard.setClickDate(this.clickDate);

        calendarFlow.getNowSelectView().invalidate();
        // Title and selected year/month follow the shown week and the marks are refetched; the
        // selected day and the timeline are left unchanged.
        navBar.setTitle(String.format(getResources().getString(R.string.y_m), showDate.year, showDate.month));
        year = showDate.year;
        month = showDate.getMonth();
        if (calendarFlow.getNowSelectView() != null) {
            requestMonthMarks();
        }

    }

    /**
     * 时间轴的小时标签, 格式为 HH:00
     */
    private void setupTimeInterpreter() {
        weekView.setDateTimeInterpreter(new DateLabelProvider() {
            @Override
            public String labelFor(int hour) {
                // Pads single-digit hours: 9 gives "09:00" and 14 gives "14:00".
                return hour < 10 ? "0" + hour + ":00" : hour + ":00";
            }
        });
    }

    // 连续滚动时的设置
    private void applyCardDates(CalendarCard crntCard, CalendarCard nextCard, CalendarCard preCard, CustomDate date) {
        // At the first row the previous card shows the prior month, so it gets only a row. At the
        // last row the next card shows the following month, so it gets only a row. In every other
        // case both neighbours get the date.
        if (crntCard.isAtFirstRow()) { // 上个月
            nextCard.setShowDate(date);// 显示月
            nextCard.setDateRow(crntCard.getNextRow());// 对应行
            preCard.setDateRow(crntCard.getLastRow());
        } else if (crntCard.isAtLastRow()) {
            preCard.setShowDate(date);
            preCard.setDateRow(crntCard.getLastRow());
            nextCard.setDateRow(crntCard.getNextRow());
        } else {
            preCard.setShowDate(date);
            preCard.setDateRow(crntCard.getLastRow());
            nextCard.setShowDate(date);
            nextCard.setDateRow(crntCard.getNextRow());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Request 16 from the wallpaper screen has no case and does
        // nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Back from the schedule detail screen: both marks and day list are reloaded from the
            // server.
            case 0:
                requestMonthMarks();
                requestSchedules();
                break;
            case 256:
                // Back from creating a schedule: the click highlight is restored, falling back to
                // the selected date. The day list is then read from the local cache, not the
                // server.
                CalendarCard calendarCard = (CalendarCard) calendarFlow.getNowSelectView();
                CustomDate clickDate = calendarCard.getClickDate();
                if (clickDate == null) {
                    clickDate = new CustomDate(year, month, day);
                }
                calendarCard.setClickDate(clickDate);
                calendarCard.restoreClickDate(false);
                /**
                 * 删除,添加了新的日程
                 */
                schedules = ScheduleData.queryByMemberAndTime(year, month, day, memberId);
                refreshWeekView();
                break;
        }
    }


    @Override
    public void onWeekStateChanged(boolean isWeek) {
    }

    @Override
    public void onDateClick(CustomDate date) {
        // Only the centre card keeps a highlight; the neighbours are cleared so no hidden week
        // still shows a tap.
        clickDate = date;
        ((CalendarCard) calendarFlow.getNowSelectView()).setClickDate(date);
        ((CalendarCard) calendarFlow.getPreView()).clearClick();
        ((CalendarCard) calendarFlow.getNextView()).clearClick();
        year = date.getYear();
        month = date.getMonth();
        day = date.getDay();
        weekView.setToday(date);
        // Only day schedules reload; month marks stay as they were.
        requestSchedules();
    }

    /**
     * 日程的点击事件
     */
    @Override
    public void onEventClick(ScheduleDateInfo event, RectF eventRect) {
        // An entry titled "0" whose getType() differs from the logged-in user id is refused with a
        // toast.
        if ("0".equals(event.getTitle()) && event.getType() != UserInfoManager.getInstance().getMuserId()) {
            ToastUtil.showToast(DateScheduleActivity.this, getString(R.string.cannot_see_this_schedule));
            return;
        }
        // Id 0 means the schedule is still being created, so there is nothing to open yet.
        if (event.getScheduleId() == 0) {//日程创建中
            ToastUtil.showToast(DateScheduleActivity.this, getString(R.string.schedule_creatting));
            return;
        }
        // Status 0 opens the detail screen with request 0, so the return reloads everything.
        // Statuses 1 and 2 open the entry's location as a web page with a task or meeting title.
        // Other statuses do nothing.
        switch (event.getStatus()) {
            case 0://日程
                Intent scheduleIntent = new Intent(DateScheduleActivity.this, ScheduleDetailActivity.class);
                scheduleIntent.putExtra("schedule_id", (int) event.getScheduleId());
                scheduleIntent.putExtra("curr_member_id", memberId);
                startActivityForResult(scheduleIntent, 0);
                break;
            case 1://任务
                String task_url = event.getLocation();
                String task_title = getString(R.string.task_detail);
                openWebPage(task_title, task_url);
                break;
            case 2://会议
                String meet_url = event.getLocation();
                String meet_title = getString(R.string.meet_detail);
                openWebPage(meet_title, meet_url);
                break;
        }
    }

    private void openWebPage(String task_title, String task_url) {
        Intent task = new Intent(DateScheduleActivity.this, WebBrowserActivity.class);
        task.putExtra("nav_title", task_title);
        task.putExtra("url", task_url);
        startActivity(task);
    }

    /**
     * 根据时间获取对应的日程
     */
    @Override
    public List<ScheduleDateInfo> getEventsForMonth(int newYear, int newMonth) {
        // Despite the month arguments, the window built below covers one day, `day` of
        // newYear/newMonth, from 00:00:00 to 23:59:00.
        applyWeekViewSettings();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, newYear);
        startCalendar.set(Calendar.MONTH, newMonth - 1);
        startCalendar.set(Calendar.DAY_OF_MONTH, day);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.YEAR, newYear);
        endCalendar.set(Calendar.MONTH, newMonth - 1);
        endCalendar.set(Calendar.DAY_OF_MONTH, day);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 0);

        events.clear();
        if (schedules != null && schedules.size() != 0) {
            ScheduleDateInfo event;
            for (ScheduleData data : schedules) {
                Calendar calendar = Calendar.getInstance();
                // Times come in epoch seconds and are converted to milliseconds. Each event is
                // clipped to the day window: a schedule from 22:00 the previous day to 09:00 shows
                // as 00:00 to 09:00.
                long start_time = Long.parseLong(data.getStart_time());
                long end_time = Long.parseLong(data.getEnd_time());

                Calendar start = (Calendar) calendar.clone();
                Calendar end = (Calendar) calendar.clone();
                start.setTimeInMillis(start_time * 1000);
                end.setTimeInMillis(end_time * 1000);

                if (start.compareTo(startCalendar) < 0) {
                    start = startCalendar;
                }
                if (end.compareTo(endCalendar) > 0) {
                    end = endCalendar;
                }
                // Non-public schedules started by someone else show an "occupied" title with no
                // address. All others show as public with their real title and address.
                if ("0".equals(data.getIs_public()) && data.getInitiator_id() != UserInfoManager.getInstance().getMuserId()) {
                    event = new ScheduleDateInfo(data.getId(), getString(R.string.schedule_occupied), "", start, end, data.getInitiator_id(), data.getIs_public(), data.getType(), data.getUrl());
                } else {
                    event = new ScheduleDateInfo(data.getId(), data.getTitle(), data.getAddr(), start, end, data.getInitiator_id(), "1", data.getType(), data.getUrl());
                }
                // setRow gets the text colour and setColumn the background, per type: 1 task, 0
                // schedule, 2 meeting. Other types keep the event's defaults.
                if (data.getType() == 1) {
                    event.setRow(Util.getMColor(getResources(), R.color.schedule_task_text_color));
                    event.setColumn(Util.getMColor(getResources(), R.color.schedule_task_color));
                } else if (data.getType() == 0) {
                    event.setRow(Util.getMColor(getResources(), R.color.schedule_name_color));
                    event.setColumn(Util.getMColor(getResources(), R.color.schedule_event_bg));
                } else if (data.getType() == 2) {
                    event.setRow(Util.getMColor(getResources(), R.color.schedule_meet_text_color));
                    event.setColumn(Util.getMColor(getResources(), R.color.schedule_meet_color));
                }
                events.add(event);
            }

        }
        // An empty day still gets a zero-length white placeholder with id -1, so the timeline
        // never receives an empty list.
        if (events.size() == 0) {
            ScheduleDateInfo event = new ScheduleDateInfo(-1, "", "", startCalendar,
                    startCalendar, -1, "1", -1, "");
            event.setColumn(Util.getMColor(getResources(), R.color.color_white));
            events.add(event);
        }


        return events;
    }

    private void applyWeekViewSettings() {
        // Runs on every event rebuild: seven visible days, a 2dp column gap, 12sp labels and 10sp
        // event text, all converted to pixels.
        int numberOfVisibleDays = 7;
        int gap = 2;
        int textSize = 12;
        int eventTextSize = 10;
        // Set number of visible days.
        weekView.setNumberOfVisibleDays(numberOfVisibleDays);

        // Set gap between different columns(days).
        weekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gap, getResources().getDisplayMetrics()));

        weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, eventTextSize, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收创建日程的广播
     */
    public void onEventMainThread(EventFactory.Event e) {
        // Mode 14 reloads both marks and day list, but only while the screen is visible.
        if (e.getMode() == 14 && isVisible()) {
            requestSchedules();
            requestMonthMarks();
        }
    }

    private void openShare() {
        // Started without a result, so returning from share settings reloads nothing.
        Intent intent = new Intent(DateScheduleActivity.this, ScheduleShareActivity.class);
        intent.putExtra("curr_member_id", memberId);
        startActivity(intent);
    }

    private void openWallpaperSettings() {
        Intent intent = new Intent(DateScheduleActivity.this, ScheduleSettingActivity.class);
        startActivityForResult(intent, 16);
    }

    private void openCreateSchedule() {
        Intent intent = new Intent(DateScheduleActivity.this, CreateScheduleActivity.class);
        // With a member list, the highlighted member is passed as the schedule's owner;
        // clickPosition must be a valid index there.
        if (sharedList != null)
            intent.putExtra("create_member", sharedList.get(clickPosition));//传递当前成员
        intent.putExtra("schedule_date", clickDate);
        if (scheduleHour != -1)
            intent.putExtra("schedule_hour", scheduleHour);
        if (scheduleMinute != -1)
            intent.putExtra("schedule_min", scheduleMinute);
        // Reset so that a later tap on the add button doesn't reuse a time from an earlier long
        // press.
        scheduleHour = -1;
        scheduleMinute = -1;
        // Request 256 is handled in onActivityResult, which refreshes the timeline from the local
        // cache.
        startActivityForResult(intent, 256);
    }

    /**
     * 长按创建日程
     */
    @Override
    public void onEmptyViewLongPress(Calendar time) {
        // The pressed slot's hour and minute become the default start time on the create screen.
        scheduleHour = time.get(Calendar.HOUR_OF_DAY);
        scheduleMinute = time.get(Calendar.MINUTE);
        openCreateSchedule();

    }
}
