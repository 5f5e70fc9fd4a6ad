/*
 * Lays out one month as a 6x7 grid of day cells, each showing a two-digit day and a lunar label,
 * and draws either the whole grid or a single week row. refreshDays rebuilds every cell from
 * showDate and assigns its State (today, current month, neighbour month, later day or clicked). It
 * also records today's position, the selected position, the row used in week mode and the time
 * range the grid covers. onDraw passes the drawing to WeekRow.drawCells and DayCell.draw, which
 * read the shared cellSize, paints, weekState and selection fields. A short tap becomes
 * handleClick, which moves the selection and calls the listener, while a vertical swipe toggles
 * week mode through expandWeek or collapseWeek.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.Lunar;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.CustomDate;

import java.util.Calendar;
import java.util.List;

/**
 * CalendarCard 用于一张日历卡片绘制
 */
public class CalendarCard extends View {

    private Context context;

    private Paint datePaint, circlePaint; // 绘制日期文字和圆圈
    private Paint markPaint, lunarPaint; // 绘制点标记和农历文字
    private int viewWidth; // View实际大小
    private int viewHeight;
    /**
     * Side of one square cell in pixels, set in onSizeChanged. Every drawing coordinate is a
     * multiple of it, and a tap position is divided by it to find the cell, so it stays 0 until
     * the first size change.
     */
    private int cellSize;

    /**
     * Static, so init overwrites it for every instance with 15 dp converted to pixels; a vertical
     * move must exceed it before week mode toggles.
     */
    private static float swipeThreshold = 30; // 滑动的界限

    /**
     * Values kept in DayCell.monthFlag: -1 for the leading days of the previous month, 0 for the
     * shown month, 1 for the trailing days of the next month.
     */
    private static int PAST_MONTH_FLAG = -1, CURRENT_MONTH_FLAG = 0, NEXT_MONTH_FLAG = 1;

    private OnDateChangeListener listener; // 操作回调
    /**
     * Month the grid is built from; refreshDays reads only its year and month, and handleClick
     * replaces it with the clicked cell's date.
     */
    private CustomDate showDate; // 用于控件加载时候自定义日期
    private MonthType monthType;
    /**
     * Bounds of the 42 visible cells, set at the end of refreshDays: the start of the top-left day
     * and 23:59 of the bottom-right day.
     */
    private long startTimeStamp, endTimeStamp;

    /**
     * When true, only the row at dateRow is drawn, and cellSize is limited by the full view
     * height.
     */
    private boolean weekState; // 以周的形式展现/收起
    /**
     * markCell looks these up as year-MM-dd text with a zero-padded month and day, so month 3 and
     * day 7 must appear as year-03-07.
     */
    private List<String> markedDates; // 被标记的日期的集合
    private WeekRow[] weekRows = new WeekRow[6]; // 行数
    /**
     * Row shown in week mode and the starting point for getNextRow and getLastRow; -1 means unset,
     * which lets the first refreshDays that finds today place it on today's row.
     */
    private int dateRow = -1;
    /**
     * Grid position of the selection, -1 when there is none; refreshDays uses it to put CLICK_DAY
     * back on the rebuilt cell.
     */
    private int selectedRow = -1;
    private int selectedCol = -1;
    /**
     * Position of today in the grid, filled by refreshDays only when the shown month is the
     * current month and dateRow is still -1, or by setTodayPosition.
     */
    private int todayRow = -1;
    private int todayCol = -1;
    private int clickRow = -1;
    /**
     * Row that week-mode taps index into by column; refreshDays and onDraw point it at
     * weekRows[dateRow].
     */
    private WeekRow currentRow;
    private int touchSlop; // scaledTouchSlop值
    private float downX, downY; // 按下的坐标
    private CustomDate clickDate;
    /**
     * Cell whose CLICK_DAY state is reverted when another cell is tapped.
     */
    private DayCell lastClickedCell;
    /**
     * onDraw skips its body while this is set, so a nested draw call does nothing.
     */
    private boolean drawing;
    /**
     * Set by DayCell.draw whenever today's circle is painted; onDraw and a swipe reset it, so
     * after a pass it tells whether today was visible.
     */
    private boolean todayDrawn;
    private boolean verticalScroll = true;
    /**
     * Decides whether the mark dot on the clicked cell takes the selection colour; setClickDate
     * sets it by comparing months.
     */
    private boolean showClickMark = true;

    /**
     * While true, today's cell is drawn filled in the schedule colour as the default selection;
     * any accepted tap sets it to false.
     */
    private boolean firstIn = true;

    private boolean touchMoved;
    /**
     * When true, DayCell.draw leaves out the filled circle of a clicked cell and uses white for
     * today; accepted taps set it to false.
     */
    private boolean selectionCleared;

    private boolean sizeInitialized;
    /**
     * The same object that refreshDays places in today's cell; setClickDate compares cell dates
     * against it by reference.
     */
    private CustomDate today;
    private int todayDay;
    /**
     * Index of the last row that holds a day of the shown month, rewritten as refreshDays walks
     * the days.
     */
    private int maxRow;
    private boolean weekScrollFlag;
    /**
     * When nonzero, refreshDays moves dateRow to the row holding that day of the month.
     */
    private int initialDay;

    /**
     * Set by restoreClickDate; while true, refreshDays pins dateRow to todayRow. Any accepted tap
     * clears it.
     */
    private boolean keepTodayRow;

    public CalendarCard(Context context, OnDateChangeListener listener, int showMonth, MonthType monthType) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.monthType = monthType;

        // Year and day come from the current date, and showMonth is shifted by one for LAST_MONTH
        // or NEXT_MONTH; the shifted month is passed to CustomDate unchanged.
        if (monthType == MonthType.THIS_MONTH) {
            this.showDate = new CustomDate(DateUtil.getYear(), showMonth, DateUtil.getCurrentMonthDay());
        } else if (this.monthType == MonthType.LAST_MONTH) {
            this.showDate = new CustomDate(DateUtil.getYear(), showMonth - 1, DateUtil.getCurrentMonthDay());
        } else {
            this.showDate = new CustomDate(DateUtil.getYear(), showMonth + 1, DateUtil.getCurrentMonthDay());
        }

        // init creates the paints and calls refreshDays, so the grid exists as soon as the
        // constructor returns.
        init(context);
    }

    public boolean isTodayDrawn() {
        return todayDrawn;
    }

    public CustomDate getClickDate() {
        return clickDate;
    }

    public CustomDate getToday() {
        return today;
    }

    /**
     * 初次自动加载的时候把点击日期定位在今天
     */
    public void setFirstIn(boolean ifFirst) {
        // Copies today's object and position into the selection, so it only selects something
        // after a refreshDays that found today; otherwise clickDate stays null and the position
        // stays -1.
        firstIn = ifFirst;
        clickDate = today;
        selectedRow = todayRow;
        selectedCol = todayCol;
    }

    /**
     * 外部设置点击日期的方法
     */
    public void setClickDate(CustomDate clickDate) {
        // showClickMark becomes true only when a previous click exists and falls in the same year
        // and month as the new one.
        if (this.clickDate == null) {
            showClickMark = false;
        } else if (isSameMonth(clickDate, this.clickDate)) {
            showClickMark = true;
        } else {
            showClickMark = false;
        }

        this.clickDate = clickDate;
        // Walks all 42 cells. A clicked cell that no longer matches goes back to its base state,
        // and a cell equal to the new date becomes CLICK_DAY and records its position, which can
        // also happen for a neighbour-month day.
        for (int i = 0; i < weekRows.length; i++) {
            for (int j = 0; j < weekRows[i].cells.length; j++) {
                DayCell cell = weekRows[i].cells[j];
                if (cell.state == State.CLICK_DAY && !isSameDay(cell.date, clickDate)) {
                    // This is a reference comparison. Only the cell built around this.today in
                    // refreshDays matches; an equal date held in another object falls back to
                    // the plain state of its month.
                    if (cell.date == today) {
                        cell.state = State.TODAY;
                    } else if (cell.monthFlag == PAST_MONTH_FLAG) {
                        cell.state = State.PAST_MONTH_DAY;
                    } else if (cell.monthFlag == NEXT_MONTH_FLAG) {
                        cell.state = State.NEXT_MONTH_DAY;
                    } else {
                        cell.state = State.CURRENT_MONTH_DAY;
                    }
                } else if (isSameDay(cell.date, clickDate)) {
                    cell.state = State.CLICK_DAY;
                    selectedRow = i;
                    selectedCol = j;
                }
            }
        }
        // For today's date, the stored today position replaces whatever position the loop found.
        if (isToday(clickDate)) {
            selectedRow = todayRow;
            selectedCol = todayCol;
        }
    }

    /**
     * 是否同年同月
     */
    private boolean isSameMonth(CustomDate dayA, CustomDate dayB) {
        return dayA.getYear() == dayB.getYear() && dayA.getMonth() == dayB.getMonth();
    }

    /**
     * 是否是今天
     */
    private boolean isToday(CustomDate day) {
        if (today != null) {
            // Compares the year, month and day fields rather than identity, and returns false
            // until refreshDays has found today in a shown current month.
            if (today.getYear() == day.getYear() && today.getMonth() == day.getMonth() && today.getDay() == day.getDay()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 设置竖直滑动
     */
    public void setVerticalScroll(boolean enabled) {
        verticalScroll = enabled;
    }

    /**
     * 获取下一行的行号，超出本月最后一行时返回下个月对应的行
     */
    public int getNextRow() {
        // Past maxRow, the answer is a row of the following month's grid. If this month's last day
        // falls on weekday 6, its row is complete and the next week is row 0 there. Otherwise the
        // last week is shared and reappears as row 0, so the next week is row 1. For example, with
        // the last day in column 3 the result is 1.
        if (dateRow + 1 > maxRow) {
            CustomDate currentMonth = getShowDate();

            int dayOfWeek = DateUtil.getWeekDay(currentMonth.getYear(), currentMonth.getMonth(), DateUtil.getMonthDays(currentMonth.getYear(), currentMonth.getMonth()));
            if (dayOfWeek == 6) {
                return 0;
            } else {
                return 1;
            }
        }

        return dateRow + 1;
    }

    /**
     * 是不是下一个月的第一行
     */
    public boolean isAtLastRow() {
        // True when dateRow is already the shown month's last row, meaning the next week belongs
        // to the following month.
        if (dateRow + 1 > maxRow) {
            return true;
        }

        return false;
    }

    /**
     * 是不是上一个月的最后一行
     */
    public boolean isAtFirstRow() {
        // True at row 0 or below, where the previous week belongs to the previous month's grid.
        if (dateRow - 1 < 0) {
            return true;
        }

        return false;
    }

    public int getTodayRow() {
        return todayRow;
    }

    public int getTodayCol() {
        return todayCol;
    }

    /**
     * 获取上一行的行号，越过本月第一行时返回上个月对应的行
     */
    public int getLastRow() {
        if (dateRow - 1 < 0) {
            CustomDate currentMonth = getShowDate();

            // Only the year and month of the shifted date are used, to count weekday-6 days in the
            // previous month.
            currentMonth = currentMonth.addMonth(-1);

            // Each day on weekday 6 closes a row, so rowCount is the number of rows that end
            // inside the previous month. Five such rows map to row 4. Four map to row 3,
            // whether or not the month's last day closes its row. Any other count keeps
            // dateRow - 1, which is -1 here.
            int rowCount = 0;
            int year = currentMonth.getYear();
            int month = currentMonth.getMonth();
            for (int i = 1; i <= DateUtil.getMonthDays(year, month); i++) {
                int dayOfWeek = DateUtil.getWeekDay(year, month, i);
                if (dayOfWeek == 6) {
                    rowCount++;
                }
            }

            int row = dateRow - 1;
            // Worked case: a 30-day month whose day 1 is weekday 0 has days 7, 14, 21 and 28 on
            // weekday 6, giving 4. Its days 29 and 30 share a row with this month's row 0, so the
            // week before is row 3.
            if (rowCount == 5) {
                row = 4;
            } else if (rowCount == 4) {
                row = 3;
            }

            return row;
        }

        return dateRow - 1;
    }

    public void clearClick() {
        // Reverts only to TODAY or CURRENT_MONTH_DAY, whichever grid range the selected cell is
        // in, then forgets the click date and the position.
        if (selectedCol != -1 && selectedRow != -1) {
            DayCell cell = weekRows[selectedRow].cells[selectedCol];

            if (isToday(cell.date)) {
                cell.state = State.TODAY;
            } else {
                cell.state = State.CURRENT_MONTH_DAY;
            }
        }
        clickDate = null;
        selectedCol = -1;
        selectedRow = -1;
    }

    public CustomDate getShowDate() {
        return this.showDate;
    }

    public void setShowDate(CustomDate day) {
        // Rebuilds the cells for the new month but does not call invalidate; refresh does both.
        this.showDate = day;

        refreshDays();
    }

    public void setWeekState(boolean state) {
        weekState = state;
    }

    public boolean getWeekState() {
        return weekState;
    }

    public void expandWeek() {
        // Entering week mode shows the selected row, or today's row when nothing is selected. It
        // then redraws and tells the listener; it does nothing if week mode is already on.
        if (!weekState) {
            if (selectedRow != -1) {
                dateRow = selectedRow;
            } else {
                dateRow = todayRow;
            }

            weekScrollFlag = true;
            weekState = true;
            invalidate();

            listener.onWeekStateChanged(weekState);
        }
    }

    public void collapseWeek() {
        // dateRow returns to today's row even when week mode is already off, so a later expand
        // with no selection starts from today.
        dateRow = todayRow;

        if (weekState) {
            weekScrollFlag = false;
            weekState = false;
            invalidate();

            listener.onWeekStateChanged(weekState);
        }
    }

    /**
     * 初始化画笔，控件
     */
    private void init(Context context) {

        this.context = context;

        // swipeThreshold is static, so this value applies to every instance.
        swipeThreshold = Util.dip2px(this.context, 15);

        // 绘制日期Text的画笔
        datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 绘制阴历Text的画笔
        lunarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 绘制标记点
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setStyle(Paint.Style.FILL);
        // 初始颜色可根据自己使用而定，此处为白色
        markPaint.setColor(getResources().getColor(R.color.color_white));

        // 圆形画笔 ， 可根据自己所需传入参数
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 初始颜色可根据自己使用而定，此处为白色
        circlePaint.setColor(getResources().getColor(R.color.color_white));

        // Slop distance from the platform configuration; a release counts as a tap only when it
        // stays within it on both axes.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDays();
    }

    public void setTodayPosition(int row, int col) {
        todayRow = row;
        todayCol = col;
    }

    /**
     * 设置被标记的日期的集合
     */
    public void setMarkedDates(List<String> list) {
        markedDates = list;
        // Rebuilds only for a non-empty list. A null or empty list leaves the current marked flags
        // until the next rebuild, whose fresh cells start unmarked.
        if (markedDates != null && markedDates.size() != 0) {
            refresh();
        }

    }

    /**
     * 刷新日历
     */
    private void refreshDays() {
        // This local holds only the day of the month and hides the today field; it is compared
        // with cell days only when the shown month is the current month.
        int today = DateUtil.getCurrentMonthDay();
        int lastMonthDays = DateUtil.getMonthDays(showDate.year, showDate.month - 1); // 上个月的天数
        int currentMonthDays = DateUtil.getMonthDays(showDate.year, showDate.month);// 当前月的天数
        // Column of day 1, which is also the number of leading previous-month cells.
        int firstDayWeek = DateUtil.getWeekDayFromDate(showDate.year, showDate.month);
        boolean thisMonth = DateUtil.isCurrentMonth(showDate);

        int day = 0;
        // Position = row * 7 + col falls into one of three ranges. With firstDayWeek 3 and 31
        // days, day 1 is position 3 (row 0, col 3) and day 31 is position 33 (row 4, col 5).
        // Positions 0-2 show the previous month and 34-41 the next.
        for (int j = 0; j < 6; j++) {
            weekRows[j] = new WeekRow(j);
            for (int i = 0; i < 7; i++) {
                int position = i + j * 7;
                if (position >= firstDayWeek && position < firstDayWeek + currentMonthDays) { // 当前月日期
                    day++;
                    weekRows[j].cells[i] = new DayCell(CustomDate.modifiDayForObject(showDate, day), State.CURRENT_MONTH_DAY, i, j);
                    weekRows[j].cells[i].monthFlag = CURRENT_MONTH_FLAG;

                    // Today's cell is rebuilt around a fresh object kept in this.today, so both
                    // field comparisons and the reference check in setClickDate find it.
                    if (day == today && thisMonth) {
                        // 如果是今天
                        if (dateRow == -1) {
                            dateRow = j;

                            todayRow = j;
                            todayCol = i;
                            todayDay = day;

                            selectedRow = j;
                            selectedCol = i;
                        }

                        if (thisMonth) {
                            this.today = CustomDate.modifiDayForObject(showDate, day);
                            weekRows[j].cells[i] = new DayCell(this.today, State.TODAY, i, j);
                        }
                    }

                    if (initialDay != 0 && day == initialDay) {
                        todayDay = initialDay;

                        dateRow = j;
                    }

                    // Overrides the row chosen above with today's row; it repeats for each
                    // current-month day with the same result.
                    if (keepTodayRow) {
                        dateRow = todayRow;
                    }
                    // Days after today in the current month get a fresh UNREACH_DAY cell, drawn
                    // like an ordinary day. Like the rebuilt today cell, it keeps the default
                    // monthFlag 0, which equals CURRENT_MONTH_FLAG.
                    if (thisMonth && day > today) { // 如果比这天大，那么就是未来的时间，不能点击
                        weekRows[j].cells[i] = new DayCell(CustomDate.modifiDayForObject(showDate, day), State.UNREACH_DAY, i, j);
                    }

                    maxRow = j;

                    // 因为这里需要比较前一个月和后一个月，所以不能对月和年做++和--的操作。只能在此基础上+1或者-1
                } else if (position < firstDayWeek) { // 前一个月
                    // Counts back from the previous month's last day: position 0, firstDayWeek 3
                    // and a 30-day previous month give 30 - (3 - 0 - 1) = 28.
                    weekRows[j].cells[i] = new DayCell(new CustomDate(showDate.year, showDate.month - 1, lastMonthDays - (firstDayWeek - position - 1)), State.PAST_MONTH_DAY, i, j);
                    weekRows[j].cells[i].monthFlag = PAST_MONTH_FLAG;

                } else if (position >= firstDayWeek + currentMonthDays) { // 下一个月
                    // Next-month days count up from 1: position 34 with firstDayWeek 3 and 31 days
                    // gives 34 - 3 - 31 + 1 = 1.
                    weekRows[j].cells[i] = new DayCell(new CustomDate(showDate.year, showDate.month + 1, position - firstDayWeek - currentMonthDays + 1), State.NEXT_MONTH_DAY, i, j);
                    weekRows[j].cells[i].monthFlag = NEXT_MONTH_FLAG;
                }

                // 周视图下把选中位置的格子标记为点击状态
                if (weekState && j == selectedRow && i == selectedCol) {
                    DayCell cell = weekRows[selectedRow].cells[selectedCol];
                    if (clickDate != null && isSameDay(clickDate, cell.date)) {
                        cell.state = State.CLICK_DAY;
                    } else if (clickDate == null) {
                        cell.state = State.CLICK_DAY;
                    }
                }

                // Month mode restores CLICK_DAY only on current-month cells. Every cell, in
                // whichever of the three ranges, is then checked against markedDates.
                if (position >= firstDayWeek && position < firstDayWeek + currentMonthDays) { // 当前月日期
                    if (!weekState) {
                        if (j == selectedRow && i == selectedCol) {
                            DayCell cell = weekRows[selectedRow].cells[selectedCol];
                            if (clickDate != null && isSameDay(clickDate, cell.date)) {
                                cell.state = State.CLICK_DAY;
                            } else if (clickDate == null) {
                                cell.state = State.CLICK_DAY;
                            }
                        }
                    }

                    // 计算有值的天数
                    markCell(i, j);
                } else if (position < firstDayWeek) { // 前一个月
                    // 计算有值的天数
                    markCell(i, j);
                } else if (position >= firstDayWeek + currentMonthDays) { // 下一个月
                    // 计算有值的天数
                    markCell(i, j);
                }

            }

            // Runs after each row, so the last pass leaves currentRow on the rebuilt row at
            // dateRow.
            if (dateRow != -1) {
                currentRow = weekRows[dateRow];
            }
        }

        // A position without a click date, as after the first build that finds today, takes
        // showDate as clickDate and the selected cell as lastClickedCell.
        if (clickDate == null && selectedCol != -1 && selectedRow != -1) {
            clickDate = showDate;
            lastClickedCell = weekRows[selectedRow].cells[selectedCol];
        }

        // getDateStamp receives the month unchanged, while getTimeStamp is handed month - 1
        // together with 23:59 for the end of the last visible day.
        CustomDate startDate = weekRows[0].cells[0].date;
        startTimeStamp = DateUtil.getDateStamp(startDate.getYear(), startDate.getMonth(), startDate.getDay());

        CustomDate endDate = weekRows[5].cells[6].date;
        endTimeStamp = DateUtil.getTimeStamp(endDate.getYear(), endDate.getMonth() - 1, endDate.getDay(), 23, 59);
    }

    /**
     * 计算日期是否是同一天
     */
    private boolean isSameDay(CustomDate dayA, CustomDate dayB) {
        // Compares field by field; both arguments must be non-null.
        return dayA.getYear() == dayB.getYear() && dayA.getMonth() == dayB.getMonth() && dayA.getDay() == dayB.getDay();
    }

    /**
     * 标记日历上的日点 在这里设置那一天需不需要标记
     */
    public void markCell(int col, int row) {
        // Builds the cell's year-MM-dd key and sets marked when the list contains it. It never
        // clears the flag; only the fresh cells of a rebuild start unmarked.
        if (markedDates == null || markedDates.size() == 0) {
            return;
        }

        DayCell cell = weekRows[row].cells[col];

        // Day 7 becomes 07 while day 12 stays 12; the month is padded the same way below.
        String day = cell.date.getDay() + "";
        if (cell.date.getDay() < 10) {
            day = "0" + cell.date.getDay();
        }

        String month = cell.date.getMonth() + "";
        if (cell.date.getMonth() < 10) {
            month = "0" + cell.date.getMonth();
        }

        String timeStamp = cell.date.getYear() + "-" + month + "-" + day;

        if (markedDates.contains(timeStamp)) {
            cell.marked = true;
        }
    }

    public long getmStartTime() {
        return startTimeStamp;
    }

    public long getmEndTime() {
        return endTimeStamp;
    }

    public void setDateRow(int dateRow) {
        this.dateRow = dateRow;
    }

    public int getDateRow() {
        return dateRow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The drawing flag blocks re-entry, and todayDrawn is cleared so that this pass reports
        // afresh.
        if (!drawing) {
            MLog.e(CalendarCard.class.getSimpleName(), "onDraw---" + showDate.getYear() + "-" + showDate.getMonth() + "-" + showDate.getDay());
            MLog.e(CalendarCard.class.getSimpleName(), datePaint.getTextSize() + "");

            todayDrawn = false;
            drawing = true;

            // Text sizes follow cellSize: a 104-pixel cell gives 40-pixel digits and, through
            // integer division, 17-pixel lunar text.
            datePaint.setTextSize((float) (cellSize / 2.6));
            lunarPaint.setTextSize(cellSize / 6);

            // Week mode draws only the row at dateRow and re-points currentRow at it; month mode
            // draws all six rows.
            if (weekState) {
                if (dateRow != -1) {
                    currentRow = weekRows[dateRow];
                    weekRows[dateRow].drawCells(canvas);
                }
            } else {
                for (int i = 0; i < 6; i++) {
                    if (weekRows[i] != null) {
                        weekRows[i].drawCells(canvas);
                    }
                }
            }

            drawing = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        if (weekState) {
            // Week mode fits a single row, so the full height is the limit. In month mode, 1080 by
            // 900 pixels gives min(150, 154) = 150.
            cellSize = Math.min(viewHeight, viewWidth / 7);
        } else {
            cellSize = Math.min(viewHeight / 6, viewWidth / 7);
        }

        if (!sizeInitialized) {
            sizeInitialized = true;
        }

        datePaint.setTextSize((float) (cellSize / 2.6));
        lunarPaint.setTextSize(cellSize / 6);

        MLog.e(CalendarCard.class.getSimpleName(), datePaint.getTextSize() + "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchMoved = false;
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX() - downX;
                float upY = event.getY() - downY;

                // A tap is a release within touchSlop of the down point, located by dividing the
                // down coordinates by cellSize: (250, 170) with 100-pixel cells is column 2, row
                // 1.
                if (Math.abs(upX) < touchSlop && Math.abs(upY) < touchSlop) {
                    this.handleClick((int) (downX / cellSize), (int) (downY / cellSize));
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX() - downX;
                float moveY = event.getY() - downY;

                // Allows one toggle per gesture: touchMoved latches after the first swipe and is
                // reset on the next down event.
                if (touchMoved) {
                    break;
                }

                // Mostly horizontal moves are ignored. A downward move past the threshold
                // collapses to month mode, and an upward one expands to week mode.
                if (Math.abs(moveX) > Math.abs(moveY)) {
                    break;
                } else if (verticalScroll) {
                    if (Math.abs(moveY) > swipeThreshold) {
                        todayDrawn = false;
                        touchMoved = true;
                        if (moveY > 0) {
                            collapseWeek();
                        } else {
                            expandWeek();
                        }
                    }
                }

                break;
        }
        return true;
    }

    /***
     * 点击之后
     */
    private void handleClick(int col, int row) {
        // Taps beyond the 7 by 6 grid, such as below the single row in week mode, are ignored.
        if (col >= 7 || row >= 6) {
            return;
        }

        // 周视图下的点击
        if (weekState) {
            selectionCleared = false;
            keepTodayRow = false;

            if (currentRow != null) {
                // The previous selection reverts to TODAY when it equals a newly built CustomDate,
                // otherwise to CURRENT_MONTH_DAY.
                if (lastClickedCell != null) {
                    if (isSameDay(new CustomDate(), lastClickedCell.date)) {
                        lastClickedCell.state = State.TODAY;
                    } else {
                        lastClickedCell.state = State.CURRENT_MONTH_DAY;
                    }
                }

                lastClickedCell = currentRow.cells[col];

                this.selectedCol = col;

                // The cell's own date object becomes both clickDate and showDate, and its week
                // field is set to the column, so the cell's date changes with it.
                clickDate = currentRow.cells[col].date;
                showDate = clickDate;
                clickDate.week = col;
                listener.onDateClick(clickDate);
                weekRows[dateRow].cells[col].state = State.CLICK_DAY;
                firstIn = false;

                invalidate();
            }
        } else {
            // Month mode accepts only cells whose monthFlag is CURRENT_MONTH_FLAG; this includes
            // today and later days, whose rebuilt cells keep the default 0.
            if (weekRows[row] != null && weekRows[row].cells[col].monthFlag == CURRENT_MONTH_FLAG) {
                selectionCleared = false;
                keepTodayRow = false;

                if (lastClickedCell != null) {
                    if (isSameDay(new CustomDate(), lastClickedCell.date)) {
                        lastClickedCell.state = State.TODAY;
                    } else {
                        lastClickedCell.state = State.CURRENT_MONTH_DAY;
                    }
                }

                lastClickedCell = weekRows[row].cells[col];

                this.selectedRow = row;
                this.selectedCol = col;

                clickDate = weekRows[row].cells[col].date;
                showDate = clickDate;
                clickDate.week = col;

                clickRow = row;

                // The listener is called before the cell takes CLICK_DAY and before the redraw is
                // requested.
                listener.onDateClick(clickDate);
                lastClickedCell.state = State.CLICK_DAY;
                firstIn = false;

                invalidate();
            }
        }
    }

    public void restoreClickDate(boolean isRestoreClick) {
        // A missing click date is first replaced by a new CustomDate, so only its day is kept
        // below.
        if (clickDate == null) {
            clickDate = new CustomDate();
        }

        // Moves the click to the current year and month while keeping its day of the month.
        clickDate = new CustomDate(DateUtil.getYear(), DateUtil.getMonth(), clickDate.day);

        keepTodayRow = isRestoreClick;

        // True selects today and, through keepTodayRow, pins dateRow to today's row; false selects
        // the rebuilt date. Either way the grid is then rebuilt and redrawn.
        if (isRestoreClick) {
            setClickDate(today);
        } else {
            setClickDate(clickDate);
        }

        refresh();
    }

    /*****
     * 刷新控件
     */
    public void refresh() {
        refreshDays();
        invalidate();
    }

    /**
     * Picks the constructor's month offset from showMonth: 0, -1 or +1.
     */
    public enum MonthType {
        THIS_MONTH,
        LAST_MONTH,
        NEXT_MONTH;
    }

    /**
     * 绘制一行（一周）
     */
    class WeekRow {
        /**
         * Seven cells indexed by column; refreshDays fills every slot.
         */
        public DayCell cells[] = new DayCell[7]; // 天
        public int index;

        WeekRow(int index) {
            this.index = index;
        }

        /**
         * Draws the cells from left to right, skipping empty slots.
         */
        public void drawCells(Canvas canvas) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    cells[i].draw(canvas);
                }
            }
        }
    }

    /**
     * One grid square holding its date, state, month flag, mark and lunar label; it draws itself
     * with the outer view's shared paints and cellSize.
     */
    class DayCell {
        public boolean marked;
        public CustomDate date;
        public int col, row;
        public int monthFlag;
        public String lunarText;

        public State state;

        public DayCell(CustomDate date, State state, int col, int row) {
            this.date = date;
            this.state = state;

            // Calendar months are 0-based, hence getMonth() - 1. Each later check overwrites
            // lunarText, so the order is lunar day, month name on lunar day 1, solar term, lunar
            // festival, then solar festival, and the last one that applies wins.
            Calendar calendar = Calendar.getInstance();
            calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
            Lunar lunar = new Lunar(calendar.getTimeInMillis());

            lunarText = lunar.getLunarDayString();

            if (lunar.getLunarDay() == 1) {
                lunarText = lunar.getLunarMonthString() + "月";
            }

            String jieRi = lunar.getTermString();
            if (!"".equals(jieRi)) {
                lunarText = jieRi;
            }

            if (lunar.isLFestival()) {
                lunarText = lunar.getLFestivalName();
            }

            if (lunar.isSFestival()) {
                lunarText = lunar.getSFestivalName();
            }


            this.col = col;
            this.row = row;
        }

        public void draw(Canvas canvas) {
            // Vertical centre for the circles: row + 0.55 cells in month mode, and half a cell in
            // week mode, where one row fills the view.
            float offset = (float) ((row + 0.55) * cellSize);
            if (weekState) {
                offset = (float) (cellSize * 0.5);
            }

            // The switch only sets paint colours and draws circles; the text and the mark below
            // are drawn for every state.
            switch (state) {
                case NEXT_MONTH_DAY:
                    if (weekState) {
                        datePaint.setColor(getResources().getColor(R.color.color_month));
                        lunarPaint.setColor(getResources().getColor(R.color.color_month));
                    } else {
                        datePaint.setColor(getResources().getColor(R.color.color_other));
                        lunarPaint.setColor(getResources().getColor(R.color.color_other));
                    }
                    break;
                case PAST_MONTH_DAY:
                    if (weekState) {
                        datePaint.setColor(getResources().getColor(R.color.color_month));
                        lunarPaint.setColor(getResources().getColor(R.color.color_month));
                    } else {
                        datePaint.setColor(getResources().getColor(R.color.color_other));
                        lunarPaint.setColor(getResources().getColor(R.color.color_other));
                    }
                    break;
                case CURRENT_MONTH_DAY:
                    datePaint.setColor(getResources().getColor(R.color.color_month));
                    lunarPaint.setColor(getResources().getColor(R.color.color_month));
                    break;
                case TODAY:
                    // Today shows a filled circle with schedule-coloured text while firstIn holds
                    // with a selection and a click date; otherwise it shows a 2-pixel white ring
                    // with white text.
                    if (firstIn && selectedRow != -1 && selectedCol != -1 && clickDate != null) {
                        circlePaint.setStyle(Style.FILL);
                        datePaint.setColor(getResources().getColor(R.color.app_color_schedule));
                        lunarPaint.setColor(getResources().getColor(R.color.app_color_schedule));
                    } else {
                        circlePaint.setStyle(Style.STROKE);
                        circlePaint.setStrokeWidth(2);
                        datePaint.setColor(getResources().getColor(R.color.color_white));
                        lunarPaint.setColor(getResources().getColor(R.color.color_white));
                    }

                    circlePaint.setColor(getResources().getColor(R.color.color_white));
                    canvas.drawCircle((float) (cellSize * (col + 0.5)), offset, (float) (cellSize / 2.5), circlePaint);
                    todayDrawn = true;
                    break;
                case UNREACH_DAY:
                    datePaint.setColor(getResources().getColor(R.color.color_month));
                    lunarPaint.setColor(getResources().getColor(R.color.color_month));
                    break;
                case CLICK_DAY:
                    circlePaint.setColor(Color.WHITE);
                    circlePaint.setStyle(Style.FILL);

                    // A clicked cell gets a filled circle unless selectionCleared is set; in month
                    // mode this happens only for current-month cells, and other cells get
                    // color_other text.
                    if (!selectionCleared) {
                        if (weekState) {
                            datePaint.setColor(getResources().getColor(R.color.app_color_schedule));
                            lunarPaint.setColor(getResources().getColor(R.color.app_color_schedule));
                            canvas.drawCircle((float) (cellSize * (col + 0.5)), offset, (float) (cellSize / 2.5), circlePaint);
                        } else if (monthFlag == CURRENT_MONTH_FLAG) {
                            datePaint.setColor(getResources().getColor(R.color.app_color_schedule));
                            lunarPaint.setColor(getResources().getColor(R.color.app_color_schedule));
                            canvas.drawCircle((float) (cellSize * (col + 0.5)), offset, (float) (cellSize / 2.5), circlePaint);
                        } else {
                            datePaint.setColor(getResources().getColor(R.color.color_other));
                            lunarPaint.setColor(getResources().getColor(R.color.color_other));
                        }
                    }

                    // When the clicked cell is today, a white ring is drawn after the fill, so
                    // today keeps its outline.
                    if (isToday(date)) {
                        circlePaint.setStyle(Style.STROKE);
                        circlePaint.setStrokeWidth(2);

                        if (!selectionCleared) {
                            datePaint.setColor(getResources().getColor(R.color.app_color_schedule));
                            lunarPaint.setColor(getResources().getColor(R.color.app_color_schedule));
                        } else {
                            datePaint.setColor(getResources().getColor(R.color.color_white));
                            lunarPaint.setColor(getResources().getColor(R.color.color_white));
                        }

                        todayDrawn = true;

                        circlePaint.setColor(getResources().getColor(R.color.color_white));
                        canvas.drawCircle((float) (cellSize * (col + 0.5)), offset, (float) (cellSize / 2.5), circlePaint);
                    }

                    break;
            }

            // Day numbers are always two digits, so 5 is drawn as 05.
            String content = "";
            if (date.day < 10) {
                content = "0" + date.day;
            } else {
                content = date.day + "";
            }

            // The digit baseline is at row + 0.7 cells and the lunar baseline at row + 0.81, each
            // raised by half the width of the first digit. Week mode centres the digits and places
            // the lunar text half the digits' width lower.
            float top = (float) ((row + 0.7) * cellSize - datePaint.measureText(content, 0, 1) / 2);
            float topLunar = (float) ((row + 0.81) * cellSize - lunarPaint.measureText(content, 0, 1) / 2);

            if (weekState) {
                top = (float) (cellSize / 2);
                topLunar = cellSize / 2 + datePaint.measureText(content) / 2;
            }

            canvas.drawText(content, (float) ((col + 0.5) * cellSize - datePaint.measureText(content) / 2), top, datePaint);

            // The lunar text starts further left as it gets longer: 0.55 cells for fewer than
            // three characters, 0.46 for three, 0.38 for four and 0.3 beyond that, each minus half
            // the digits' width.
            float left = (float) ((col + 0.55) * cellSize - datePaint.measureText(content) / 2);

            if (lunarText.length() == 3) {// 此处表示有节日
                left = (float) ((col + 0.46) * cellSize - datePaint.measureText(content) / 2);
            } else if (lunarText.length() == 4) {// 此处表示有节日
                left = (float) ((col + 0.38) * cellSize - datePaint.measureText(content) / 2);
            } else if (lunarText.length() > 4) {
                left = (float) ((col + 0.3) * cellSize - datePaint.measureText(content) / 2);
            }

            canvas.drawText(lunarText, left, topLunar, lunarPaint);

            // 绘制标记的点
            if (marked) {
                // The dot sits near the cell bottom, at 0.9 of the row in month mode and 0.85 of a
                // cell in week mode, with a radius of cellSize / 16.
                top = (float) ((row + 0.9) * cellSize - markPaint.measureText(content, 0, 1) / 2);

                if (weekState) {
                    top = (float) (0.85 * cellSize - markPaint.measureText(content, 0, 1) / 2);
                }

                // On a clicked cell with showClickMark, the dot is schedule-coloured unless the
                // selection was cleared, and color_other for neighbour months in month mode.
                // Today's dot follows firstIn; other dots are white, or color_other for neighbour
                // months in month mode.
                if (state == State.CLICK_DAY && showClickMark) {
                    if (weekState) {
                        if (!selectionCleared) {
                            markPaint.setColor(getResources().getColor(R.color.app_color_schedule));
                        } else {
                            markPaint.setColor(getResources().getColor(R.color.color_white));
                        }
                    } else if (monthFlag == CURRENT_MONTH_FLAG) {
                        if (!selectionCleared) {
                            markPaint.setColor(getResources().getColor(R.color.app_color_schedule));
                        } else {
                            markPaint.setColor(getResources().getColor(R.color.color_white));
                        }
                    } else {
                        markPaint.setColor(getResources().getColor(R.color.color_other));
                    }
                } else if (state == State.TODAY) {
                    if (firstIn) {
                        markPaint.setColor(getResources().getColor(R.color.app_color_schedule));
                    } else {
                        markPaint.setColor(getResources().getColor(R.color.color_white));
                    }
                } else {
                    if (weekState) {
                        markPaint.setColor(getResources().getColor(R.color.color_white));
                    } else if (monthFlag == CURRENT_MONTH_FLAG) {
                        markPaint.setColor(getResources().getColor(R.color.color_white));
                    } else {
                        markPaint.setColor(getResources().getColor(R.color.color_other));
                    }
                }

                canvas.drawCircle((float) (cellSize * (col + 0.5)), top, cellSize / 16, markPaint);
            }
        }
    }

    /**
     * Drawing style of a cell. CLICK_DAY is laid over the others and later reverted through
     * monthFlag or a today check.
     */
    enum State {
        TODAY,
        CURRENT_MONTH_DAY,
        PAST_MONTH_DAY,
        NEXT_MONTH_DAY,
        UNREACH_DAY,
        CLICK_DAY;
    }

    /**
     * 用于回调的接口
     */
    public interface OnDateChangeListener {
        /**
         * Called with the new weekState only when expandWeek or collapseWeek actually changes it.
         */
        public void onWeekStateChanged(boolean state);

        /**
         * 点击日期回调
         */
        public void onDateClick(CustomDate clickedDate);
    }
}
