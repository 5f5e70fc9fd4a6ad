/*
 * Builds and draws a six-row, seven-column month grid as an Android View. Each day cell shows a
 * day number, a lunar, solar-term or festival label, an optional note dot and a 休/班 marker, and
 * the grid can shrink to a single week row. buildDays fills weekRows from showDate and the
 * selection fields (selectedRow/selectedCol, clickDate, currentRow), and markDateInfo adds marks
 * from dateInfoMap. onDraw paints all six rows, or only currentRow in week mode. onTouchEvent
 * turns taps into handleCellClick and vertical drags into expandWeek/collapseWeek, which report
 * through CalendarListener. Callers change data with setDateInfo, setShowDate, setClickDate or
 * initToday, and refreshCalendar rebuilds the grid and redraws it.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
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
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 日期对应View
 */
public class NewCalendarCard extends View {
    /**
     * Picks which month the constructor shows relative to its current argument: that month, the
     * one before it, or the one after it.
     */
    public enum MonthType {
        THIS_MONTH, LAST_MONTH, NEXT_MONTH
    }

    // 初始标志
    private boolean isFirstIn = true;
    // 标志位是否是今天
    private boolean selectToday;

    /**
     * 数据
     **/

    // 当前选中日期
    private CustomDate clickDate;
    // 上个月 / 本月 / 下个月
    private MonthType monthType;
    // 画笔
    private Paint textPaint;
    /**
     * Used for the today and clicked-day circles; each drawCell call rewrites its style and color,
     * so no setting carries over from one cell to the next unless a state leaves it alone.
     */
    private Paint circlePaint;
    private Paint restPaint;
    private Paint lunarPaint;
    private Paint dotPaint;

    /**
     * Set by buildDays from the date of cell (0,0) and cell (5,6), so together with endTimeStamp
     * it spans the whole 42-cell grid, including the neighbouring months' days; read through
     * getmStartTime/getmEndTime.
     */
    private long startTimeStamp;
    private long endTimeStamp;
    // 跳往指定某天
    private int targetDay;
    /**
     * Keys are zero-padded year-month-day strings built in markDateInfo; a value's "day" field set
     * to 1 turns on the note dot and its "holiday" field becomes DayCell.holidayType.
     */
    private HashMap<String, JSONObject> dateInfoMap;

    /**
     * Guards onDraw against running again while a draw is already in progress; it is cleared when
     * the draw ends.
     */
    private boolean drawing;

    // 手势判别值
    private float downX;
    /**
     * Both down coordinates are kept until ACTION_UP, where they serve for the slop test and also
     * pick the tapped cell.
     */
    private float downY;
    // 偏移量
    private int touchSlop;
    // 手势是否已经处理
    private boolean gestureHandled;
    private boolean todayDrawn;

    // 今天所在的行
    private int todayRow = -1;
    private int todayCol = -1;
    private int todayDayNum;
    // 点击日期所在的行
    private int clickRow = -1;
    // 当前选中行 day 行索引 默认-1
    private int currentRow = -1;
    // 是否允许上下滑动展开/收起
    private boolean verticalScrollEnabled = true;


    // 是否为周模式
    private boolean weekMode;
    // 周行切换正在展开周模式
    private boolean weekSwitching;
    // 点击时重置的刷新标记
    private boolean clickPending;
    // Context
    private Context context;

    /**
     * In the THIS_MONTH constructor this is the same object as showDate. buildDays replaces it
     * with a new object whenever it meets today's cell. isToday compares against it field by
     * field, while setClickDate compares cell dates to it by reference.
     */
    private CustomDate todayDate;

    /**
     * Index of the last row holding a day of the shown month. For example, a 31-day month with
     * firstDayWeek 5 fills positions 5 to 35, so its last row is 35 / 7 = 5.
     */
    private int lastRow;
    // 选中日期所在行
    private int selectedRow = -1;
    // 选中日期所在列
    private int selectedCol = -1;

    /**
     * 事件监听器
     **/

    private CalendarListener listener;

    // 视图初始变量标志
    private boolean sizeInitialized;
    // 记录当前展示的月份
    private CustomDate showDate;
    // 一个月中所有周行
    private WeekRow[] weekRows = new WeekRow[6];

    // 当前周行对象
    private WeekRow currentWeek;
    // 上次点击的DayCell
    private DayCell lastClickedCell;
    // 视图宽度
    private int viewWidth;
    private int viewHeight;
    // 每个日期为矩形 此值为矩形宽度
    private int cellSize;

    // 月份day类型标记 上/当前以及下个月
    private static int PAST_MONTH_TYPE = -1;
    /**
     * Values stored in DayCell.cellType. Cells created without setting cellType keep the int
     * default 0, which equals CURRENT_MONTH_TYPE.
     */
    private static int CURRENT_MONTH_TYPE = 0;
    private static int NEXT_MONTH_TYPE = 1;


    /**
     * Static, so every card shares one value; each initView call rewrites it with 15dp converted
     * to pixels.
     */
    private static float slideThreshold;

    /**
     * Only THIS_MONTH sets todayDate before the grid is built. The other two types use month
     * current∓1 with today's day of the month, and they get a todayDate only if buildDays finds
     * today in their grid.
     */
    public NewCalendarCard(Context context, CalendarListener listener,
                           int current, MonthType monthType) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.monthType = monthType;

        if (monthType == MonthType.THIS_MONTH) {
            this.showDate = new CustomDate(DateUtil.getYear(), current,
                    DateUtil.getCurrentMonthDay());
            this.todayDate = showDate;
        } else if (monthType == MonthType.LAST_MONTH) {
            this.showDate = new CustomDate(DateUtil.getYear(), current - 1,
                    DateUtil.getCurrentMonthDay());
        } else {
            this.showDate = new CustomDate(DateUtil.getYear(), current + 1,
                    DateUtil.getCurrentMonthDay());
        }

        // Builds the paints and then the grid, so every cell exists as soon as the constructor
        // returns.
        initView(context);
    }


    public CustomDate getClickDate() {
        return clickDate;
    }

    public CustomDate getToday() {
        return todayDate;
    }

    /**
     * Besides setting the flag, moves the selection back to today's recorded cell. isFirstIn is
     * what makes drawCell fill today's circle.
     */
    public void setFirstIn(boolean isFirstIn){
        this.isFirstIn = isFirstIn;
        clickDate = todayDate;
        selectedRow = todayRow;
        selectedCol = todayCol;
    }


    // 设置可展开 可收起
    public void setVerticalScroll(boolean verticalScroll) {
        this.verticalScrollEnabled = verticalScroll;
    }

    /**
     * Returns the row after currentRow. Past lastRow it returns a row index in the next month's
     * grid instead: if the shown month's last day has weekday value 6, that week is complete and
     * the answer is 0. Otherwise the shared week is row 0 of the next grid, so the answer is 1.
     */
    public int getNextRow() {
        int nextRow = currentRow+1;
        if (nextRow > lastRow) {
            CustomDate tempDate = getShowDate();
            int nextMonthFirstDayWeek = DateUtil.getWeekDay(tempDate.getYear(), tempDate.getMonth(), DateUtil.getMonthDays(tempDate.getYear(), tempDate.getMonth()));
            nextRow = nextMonthFirstDayWeek == 6 ?0 : 1;
        }
        return nextRow;
    }

    // 判断是否是最后一行
    public boolean isLastRow() {
        // True when currentRow is the last row that holds a day of the shown month.
        return currentRow + 1 > lastRow;
    }

    public boolean isFirstRow() {
        // True only while currentRow is 0 or -1.
        return currentRow - 1 < 0;
    }

    public int getTodayRow() {
        return this.todayRow;
    }

    public int getTodayCol() {
        return this.todayCol;
    }

    /**
     * Returns the row before currentRow. When that would be negative, it counts the previous
     * month's days with weekday value 6. A count of 5 gives row 4. A count of 4 gives row 4 if
     * that month's last day is itself weekday 6, and row 3 otherwise. Any other count returns -1.
     */
    public int getLastRow() {
        int lastRow = currentRow - 1;
        if (lastRow < 0) {
            CustomDate lastCustmonth = getShowDate().addMonth(-1);
            int count = 0;
            int year = lastCustmonth.getYear();
            int month = lastCustmonth.getMonth();
            int length = DateUtil.getMonthDays(year, month);
            for (int i = 1; i <= length; i++) {
                int weekDay = DateUtil.getWeekDay(year, month, i);
                if (weekDay == 6) {
                    count++;
                }
            }
            if (count == 5) {
                lastRow = 4;
            } else if (count == 4) {
                int lastMonthLastDayWeek = DateUtil.getWeekDay(year, month, DateUtil.getMonthDays(year, month));
                lastRow = lastMonthLastDayWeek == 6 ? 4 : 3;
            }
        }
        return lastRow;
    }


    /**
     * 清除已经选择的日期
     */
    public void clearSelection() {
        // Puts the selected cell back to TODAY or CURRENT_MONTH_DAY, chosen by isToday, before
        // forgetting the selection; with nothing selected only the fields are reset.
        if (this.selectedCol != -1 && this.selectedRow != -1) {
            DayCell dayCell = this.weekRows[this.selectedRow].cells[this.selectedCol];
            if(isToday(dayCell.date)) {
                dayCell.state = State.TODAY;
            }else {
                dayCell.state = State.CURRENT_MONTH_DAY;
            }
        }

        this.clickDate = null;

        this.selectedCol = selectedRow = -1;
    }

    public CustomDate getShowDate() {
        return showDate;
    }

    /**
     * Rebuilds the cells but doesn't invalidate, so the caller must still redraw, for example
     * through refreshCalendar.
     */
    public void setShowDate(CustomDate showDate) {
        this.showDate = showDate;
        buildDays();
    }

    /**
     * 设置周月状态
     */
    public void setWeekState(boolean weekMode) {
        // Only flips the flag; unlike expandWeek and collapseWeek it neither redraws nor calls the
        // listener.
        this.weekMode = weekMode;
    }

    public boolean getWeekState() {
        return this.weekMode;
    }

    /**
     * 展开周
     */
    public void expandWeek() {
        // Shows the selected row, or today's row when nothing is selected. In a card without
        // today, todayRow stays -1, and onDraw then draws nothing in week mode.
        if (!this.weekMode) {
            if (this.selectedRow != -1) {
                this.currentRow = this.selectedRow;
            } else {
                // 默认展开当前周
                this.currentRow = this.todayRow;
            }
            weekSwitching = true;
            this.weekMode = true;

            invalidate();

            // The listener is dereferenced without a check, so the constructor needs a non-null
            // listener before any mode change.
            listener.onWeekStateChange(this.weekMode);// 修改标志位
        }
    }

    public boolean isWeekMode() {
        return this.weekMode;
    }

    public void collapseWeek() {
        // Moves currentRow to today's row even when the card is already in month mode and nothing
        // else changes.
        this.currentRow = this.todayRow;
        if (this.weekMode) {
            weekSwitching = false;
            this.weekMode = false;
            invalidate();
            listener.onWeekStateChange(this.weekMode);
        }
    }

    private void initView(Context context) {
        this.context = context;
        slideThreshold = Util.dip2px(this.context, 15.0F);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lunarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(getResources().getColor(R.color.app_color_new_schedule));

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(getResources().getColor(R.color.app_color_new_schedule));

        restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        restPaint.setColor(getResources().getColor(R.color.color_ccc));

        // Platform distance below which a finger movement still counts as a tap in onTouchEvent.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        buildDays();
    }

    /**
     * 今天所在位置
     */
    public void setTodayPosition(int todayRow, int todayCol) {
        // Only stores the position; buildDays overwrites it on the first build that finds today,
        // while currentRow is still -1.
        this.todayRow = todayRow;
        this.todayCol = todayCol;
    }


    /**
     * The map is always stored, but the grid is rebuilt only for a non-empty map, so passing null
     * or an empty map leaves the current marks in place until the next buildDays.
     */
    public void setDateInfo(HashMap<String, JSONObject> mjsonDatas) {
        this.dateInfoMap = mjsonDatas;
        if (mjsonDatas == null || mjsonDatas.size() == 0) {
            return;
        }
        this.refreshCalendar();
    }

    /**
     * Cell (i,j) has position i + j*7, and positions firstDayWeek up to firstDayWeek +
     * currentMonthDays - 1 hold the shown month. For example, with firstDayWeek 3 and 30 days:
     * positions 0-2 get the previous month's days lastMonthDays-2 to lastMonthDays, positions 3-32
     * get days 1-30, and positions 33-41 get the next month's days 1-9.
     */
    private void buildDays() {
        // 当前月份中天
        int day = DateUtil.getCurrentMonthDay();
        //上个月天数
        int lastMonthDays = DateUtil.getMonthDays(showDate.year,
                showDate.month - 1);
        // 当前月份天数
        int currentMonthDays = DateUtil.getMonthDays(showDate.year,
                showDate.month);
        // 当前月份第一天周几
        int firstDayWeek = DateUtil.getWeekDayFromDate(showDate.year,
                showDate.month);
        // 判断是否是当前月
        boolean isCurrentMonth = false;
        if (DateUtil.isCurrentMonth(showDate)) {
            isCurrentMonth = true;
        }

        // Incremented only in cells of the shown month, so inside that branch it equals the cell's
        // day number.
        int DaysOfMonth = 0;

        // Every call replaces all six rows with new objects. lastClickedCell keeps pointing at an
        // old cell unless the clickDate == null step below reassigns it.
        for (int j = 0; j < 6; j++) {
            weekRows[j] = new WeekRow(j);
            for (int i = 0; i < 7; i++) {
                int position = i + j * 7; // 单元格位置
                // 确保日期在合理范围 本月区域
                if (position >= firstDayWeek
                        && position < firstDayWeek + currentMonthDays) {
                    DaysOfMonth++;
                    weekRows[j].cells[i] = new DayCell(CustomDate.modifiDayForObject(showDate, DaysOfMonth), State.CURRENT_MONTH_DAY, i, j);
                    weekRows[j].cells[i].cellType = CURRENT_MONTH_TYPE;
                    // 确定今天的行索引
                    if (DaysOfMonth == day && isCurrentMonth) {
                        // 确定第一次构造View的行索引
                        if (this.currentRow == -1) {
                            // Runs only on the first build that meets today, while currentRow is
                            // still -1: it records today's cell and selects it.
                            currentRow = j;
                            this.todayRow = j;
                            this.todayCol = i;
                            this.todayDayNum = DaysOfMonth;
                            selectedRow = j;
                            selectedCol = i;
                        }
                        if (isCurrentMonth) {
                            // Replaces the cell with a TODAY cell and makes todayDate a new
                            // object. The new cell keeps cellType 0, which is CURRENT_MONTH_TYPE.
                            todayDate = CustomDate.modifiDayForObject(showDate, DaysOfMonth);
                            weekRows[j].cells[i] = new DayCell(todayDate, State.TODAY, i, j);
                        }
                    }
                    // 把指定天所在行设为当前行
                    if (targetDay != 0 && DaysOfMonth == targetDay) {
                        todayDayNum = targetDay;
                        currentRow = j;
                    }
                    // Set by initToday; keeps the visible week on today's row whatever row was
                    // current before.
                    if (selectToday) {
                        currentRow = this.todayRow;
                    }
                    // 不可操作的日期
                    if (isCurrentMonth && DaysOfMonth > day) {
                        // Days later than today in the current month become UNREACH_DAY cells.
                        // Their cellType stays 0, so a month-mode tap still reaches them.
                        weekRows[j].cells[i] = new DayCell(CustomDate.modifiDayForObject(showDate, DaysOfMonth),
                                State.UNREACH_DAY, i, j);
                    }
                    // Overwritten by each cell of the shown month, so after the loop it holds the
                    // row of the month's last day.
                    lastRow = j;
                } else if (position < firstDayWeek) {
                    // 前一个月
                    weekRows[j].cells[i] = new DayCell(new CustomDate(showDate.year,
                            showDate.month - 1, lastMonthDays
                            - (firstDayWeek - position - 1)),
                            State.PAST_MONTH_DAY, i, j);
                    weekRows[j].cells[i].cellType = PAST_MONTH_TYPE;
                } else if (position >= firstDayWeek + currentMonthDays) {
                    // 下一个月
                    weekRows[j].cells[i] = new DayCell(new CustomDate(showDate.year,
                            showDate.month + 1, position - firstDayWeek
                            - currentMonthDays + 1), State.NEXT_MONTH_DAY, i, j);
                    weekRows[j].cells[i].cellType = NEXT_MONTH_TYPE;
                }

                // 单独判断每个格子点击日期是否在这个范围 周模式。
                if (weekMode && (j == selectedRow && i == selectedCol)) {
                    // In week mode the selected position is marked regardless of which month its
                    // cell belongs to, as long as it matches clickDate or nothing is clicked.
                    DayCell dayCell = weekRows[selectedRow].cells[selectedCol];
                    if ((clickDate != null && isSameDay(clickDate, dayCell.date)) || clickDate == null) {
                        dayCell.state = State.CLICK_DAY;
                    }
                }

                // 更新选中状态并标记日期信息
                if (position >= firstDayWeek
                        && position < firstDayWeek + currentMonthDays) {
                    // In month mode the same marking applies only to cells of the shown month, so
                    // a selection that lands on a neighbouring month's day is not highlighted.
                    if (j == selectedRow && i == selectedCol) {
                        DayCell dayCell = weekRows[selectedRow].cells[selectedCol];
                        if (!weekMode && ((clickDate != null && isSameDay(clickDate, dayCell.date)) || clickDate == null)) {
                            dayCell.state = State.CLICK_DAY;
                        }
                    }
                    // All three branches mark the cell, so every one of the 42 cells is looked up
                    // in dateInfoMap after its state is settled.
                    markDateInfo(i, j);
                } else if (position < firstDayWeek) {
                    markDateInfo(i, j);
                } else if (position >= firstDayWeek + currentMonthDays) {
                    markDateInfo(i, j);
                }

            }
            // Reassigned after every row. Only the assignment after the last row is certain to
            // point at a row built in this call, because currentRow can name a later row.
            if (currentRow != -1) {
                currentWeek = weekRows[currentRow];
            }
        }
        if (clickDate == null) {
            if (selectedCol != -1 && selectedRow != -1) {
                // With a selected position but no clicked date, clickDate becomes the showDate
                // object itself and lastClickedCell the selected cell, so the next tap can restore
                // that cell's state.
                clickDate = showDate;
                lastClickedCell = weekRows[selectedRow].cells[selectedCol];
            }
        }

        // Cell (0,0) may belong to the previous month, so the range can start before the shown
        // month's first day.
        CustomDate firstDate = weekRows[0].cells[0].date;
        startTimeStamp = DateUtil.getDateStamp(firstDate.getYear(), firstDate.getMonth(), firstDate.getDay());

        CustomDate lastDate = weekRows[5].cells[6].date;
        endTimeStamp = DateUtil.getTimeStamp(lastDate.getYear(), lastDate.getMonth() - 1, lastDate.getDay(), 2, 59);
    }


    /**
     * 是否为同一天
     */
    private boolean isSameDay(CustomDate clickDate, CustomDate dateOfDate) {
        // Compares year, month and day only, ignoring every other field of CustomDate.
        return clickDate.getYear() == dateOfDate.getYear()
                && clickDate.getMonth() == dateOfDate.getMonth()
                && clickDate.getDay() == dateOfDate.getDay();
    }

    /**
     * 标记相应的日期
     *
     * @param col
     * @param row
     */
    public void markDateInfo(int col, int row) {
        // Exceptions are caught and printed, leaving the cell unchanged. The map is keyed like
        // "Y-03-05" for month 3, day 5 of year Y, because months and days below 10 get a leading
        // zero.
        try {
            if (dateInfoMap == null || dateInfoMap.size() == 0) {
                return;
            }

            DayCell d = weekRows[row].cells[col];
            String day = d.date.getDay() + "";
            if (d.date.getDay() < 10) {
                day = "0" + d.date.getDay();
            }
            String month = d.date.getMonth() + "";
            if (d.date.getMonth() < 10) {
                month = "0" + d.date.getMonth();
            }
            String key = d.date.getYear() + "-" + month + "-" + day;

            JSONObject value = dateInfoMap.get(key);
            if (value != null) {
                // optInt returns 0 for a missing field: a missing "day" leaves hasDot unchanged,
                // while a missing "holiday" sets holidayType to 0.
                if (value.optInt("day") == 1) {
                    d.hasDot = true;
                }
                d.holidayType = value.optInt("holiday");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public long getmStartTime() {
        return startTimeStamp;
    }

    public long getmEndTime() {
        return endTimeStamp;
    }

    public void setDateRow(int currentRow) {
        this.currentRow = currentRow;
    }

    public int getDateRow() {
        return currentRow;
    }

    /***
     * 一周
     */
    class WeekRow {
        /**
         * Indexed by column 0-6; index holds this row's position in weekRows.
         */
        public DayCell[] cells = new DayCell[7];

        public int index;

        WeekRow(int i) {
            index = i;
        }

        /**
         * Null entries are skipped; buildDays fills all seven columns, so nulls appear only before
         * the first build.
         */
        public void drawCells(Canvas canvas) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    cells[i].drawCell(canvas);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text sizes are recomputed on every draw from cellSize. For example, a cellSize of 144
        // gives day text 40, lunar text about 23.6 and rest text 144/7 = 20 by integer division.
        if (!drawing) {
            MLog.e(NewCalendarCard.class.getSimpleName(), "onDraw---" + showDate.getYear() + "-" + showDate.getMonth() + "-" + showDate.getDay());
            MLog.e(NewCalendarCard.class.getSimpleName(), textPaint.getTextSize() + "");
            todayDrawn = false;
            drawing = true;
            textPaint.setTextSize((float) (cellSize / 3.6));
            lunarPaint.setTextSize((float) (cellSize / 6.1));
            restPaint.setTextSize(cellSize/7);
            // In week mode only currentWeek is drawn, and drawCell places its cells at the height
            // of row 0 whatever their real row is.
            if (weekMode) {
                if (currentRow != -1) {
                    currentWeek = weekRows[currentRow];
                    currentWeek.drawCells(canvas);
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

        //控制日期宽度，月视图是从上到下挤压变形，周视图是从左到右拉伸
        cellSize = viewWidth / 7;
        if (this.weekMode) {
            cellSize = Math.min(viewHeight, viewWidth / 7);
        } else {
            cellSize = Math.min(viewHeight / 6, viewWidth / 7);
        }


        if (!sizeInitialized) {
            sizeInitialized = true;
        }
        textPaint.setTextSize((float) (cellSize / 3.6));
        lunarPaint.setTextSize((float) (cellSize / 6.1));
        restPaint.setTextSize(cellSize/7);
        MLog.e(NewCalendarCard.class.getSimpleName(), textPaint.getTextSize() + "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction is not masked, so secondary-pointer events fall through to default and are
        // ignored.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                gestureHandled = false;
                break;
            case MotionEvent.ACTION_UP: {
                float disX = event.getX() - downX;
                float disY = event.getY() - downY;
                // A tap picks its cell from the down point. For example, with a cellSize of 120, a
                // down point at (250, 130) gives column 2 and row 1.
                if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop) {
                    // 无拖拽，执行点击
                    int col = (int) (downX / cellSize);
                    int row = (int) (downY / cellSize);
                    handleCellClick(col, row);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float disX = event.getX() - downX;
                float disY = event.getY() - downY;
                // Moves that are more horizontal than vertical do nothing here. gestureHandled
                // allows only one expand or collapse per gesture: a downward drag collapses to
                // month mode and an upward drag expands to week mode.
                if (!gestureHandled && Math.abs(disX) > Math.abs(disY)) {
                    // 水平手势不处理展开/收起
                } else if (!gestureHandled && verticalScrollEnabled && Math.abs(disY) > slideThreshold) {
                    // 一次手势只处理一次
                    this.todayDrawn = false;
                    gestureHandled = true;
                    if (disY > 0) {
                        collapseWeek();
                    } else {
                        expandWeek();
                    }
                }
            }
            break;
            default:
                break;
        }
        // Returns true for every event, so this view keeps the whole touch stream once a down
        // event reaches it.
        return true;
    }

    private void handleCellClick(int col, int row) {
        // Only the upper bounds are checked; in week mode the row value plays no further part.
        if (col >= 7 || row >= 6) return;

        if (this.weekMode) { // 周模式
            clickPending = false;
            selectToday = false;
            if (this.currentWeek != null) {
                if (lastClickedCell != null) {
                    // The previous clicked cell goes back to TODAY when it matches a freshly
                    // constructed CustomDate, and to CURRENT_MONTH_DAY otherwise.
                    if (isSameDay(new CustomDate(), lastClickedCell.date)) {
                        lastClickedCell.state = State.TODAY;
                    } else {
                        lastClickedCell.state = State.CURRENT_MONTH_DAY;
                    }
                }
                lastClickedCell = currentWeek.cells[col];
                this.selectedRow = this.currentRow;
                this.selectedCol = col;
                // showDate and clickDate become the cell's own date object, so setting week below
                // also changes that cell's date.
                this.showDate = this.clickDate = this.currentWeek.cells[col].date;
                // 记录选中列
                this.clickDate.week = col;
                // The listener is called before the cell gets CLICK_DAY and before the redraw. A
                // listener that calls refreshCalendar therefore rebuilds the grid with the new
                // clickDate and selection already in place.
                listener.onDateClick(clickDate);
                this.weekRows[this.currentRow].cells[col].state = State.CLICK_DAY;
                isFirstIn = false;
                invalidate();
            }
        } else {
            // 只响应本月日期
            if (this.weekRows[row] == null || this.weekRows[row].cells[col].cellType != CURRENT_MONTH_TYPE)
                return;
            clickPending = false;
            selectToday = false;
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
            this.showDate = this.clickDate = this.weekRows[row].cells[col].date;
            // 设置选中哪一周
            this.clickDate.week = col;
            // 点击的是哪一行
            this.clickRow = row;
            listener.onDateClick(clickDate);
            lastClickedCell.state = State.CLICK_DAY;
            isFirstIn = false;
            invalidate();
        }
    }

    /**
     * 单元格
     */

    class DayCell {
        // 日期
        public CustomDate date;
        // 状态
        public State state;
        /**
         * 0 工作日
         * 1 休息日
         * 2 补班日期
         */
        public int holidayType = 0;
        // 是否有记事
        public boolean hasDot;
        // 每个日期从上到下
        public int row;
        // 每个日期从左到右
        public int column;
        // 显示文本
        public String lunarText;
        // 是否是节假日
        public boolean isFestival = false;
        // 本月 上个月和下个月标记
        public int cellType;

        /**
         * The label is overwritten in order of priority: lunar day, then month name plus 月 on
         * lunar day 1, then solar term, then lunar festival, then Gregorian festival. The last
         * match wins, and any of the last three sets isFestival. Calendar months start at 0, hence
         * the minus 1.
         */
        public DayCell(CustomDate date, State state, int i, int j) {
            this.date = date;
            this.state = state;
            Calendar calendar = Calendar.getInstance();
            calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
            Lunar lunar = new Lunar(calendar.getTimeInMillis());
            //获取农历或者节气
            lunarText = lunar.getLunarDayString();
            if (lunar.getLunarDay() == 1) {
                lunarText = lunar.getLunarMonthString() + "月";
            }
            String term = lunar.getTermString();
            if (!"".equals(term)) {
                isFestival = true;
                lunarText = term;
            }
            // 显示农历节日
            if (lunar.isLFestival()) {
                isFestival = true;
                lunarText = lunar.getLFestivalName();
            }
            // 显示公历节日
            if (lunar.isSFestival()) {
                isFestival = true;
                lunarText = lunar.getSFestivalName();
            }
            this.column = i;
            this.row = j;
        }

        public void drawCell(Canvas canvas) {
            // Circle centre height: for example, cellSize 120 and row 2 give 120 * 2.55 = 306. In
            // week mode the row is ignored and the centre sits at 0.55 of the cell.
            float positionY = (float) (cellSize * (row + 0.55));
            if (weekMode) {
                positionY = (float) (cellSize * 0.55);
            }
            // The paints are shared by all cells, so each branch sets the colors for the text
            // drawn below. Only TODAY and CLICK_DAY draw a circle here.
            switch (state) {
                case TODAY: // 今天
                    // Today is filled only while isFirstIn holds and a selection and clickDate
                    // exist; otherwise its circle color is transparent and only the text colors
                    // mark it.
                    if ((isFirstIn
                            && selectedRow != -1
                            && selectedCol != -1
                            && clickDate != null)) {
                        circlePaint.setStyle(Paint.Style.FILL);
                        textPaint.setColor(getResources().getColor(R.color.color_white));
                        lunarPaint.setColor(getResources().getColor(R.color.color_white));
                        circlePaint.setColor(getResources().getColor(R.color.app_color_new_schedule));
                    } else {
                        textPaint.setColor(getResources().getColor(R.color.app_color_new_schedule));
                        lunarPaint.setColor(getResources().getColor(R.color.schedule_red_eb));
                        circlePaint.setColor(getResources().getColor(R.color.transparent));
                    }
                    canvas.drawCircle((float) (cellSize * (column + 0.55)), positionY, (float) (cellSize / 2.6), circlePaint);
                    todayDrawn = true;
                    break;
                // 当前月
                case CURRENT_MONTH_DAY:
                    textPaint.setColor(getResources().getColor(R.color.app_color_main_time));
                    if (!isFestival) {
                        lunarPaint.setColor(getResources().getColor(R.color.schedule_999));
                    } else {
                        lunarPaint.setColor(getResources().getColor(R.color.schedule_red_eb));
                    }

                    break;
                // 上个月或下个月
                case PAST_MONTH_DAY:
                case NEXT_MONTH_DAY:
                    if (weekMode) {
                        textPaint.setColor(getResources().getColor(R.color.app_color_main_time));
                        if (!isFestival) {
                            lunarPaint.setColor(getResources().getColor(R.color.schedule_999));
                        } else {
                            lunarPaint.setColor(getResources().getColor(R.color.schedule_red_eb));
                        }
                    } else {
                        textPaint.setColor(getResources().getColor(R.color.schedule_999));
                        if (!isFestival) {
                            lunarPaint.setColor(getResources().getColor(R.color.app_color_next_month_time));
                        } else {
                            lunarPaint.setAlpha(128);
                            lunarPaint.setColor(getResources().getColor(R.color.schedule_red_eb));
                        }
                    }
                    break;
                // 不可操作
                case UNREACH_DAY:
                    textPaint.setColor(getResources().getColor(R.color.app_color_main_time));
                    if (!isFestival) {
                        lunarPaint.setColor(getResources().getColor(R.color.schedule_999));
                    } else {
                        lunarPaint.setAlpha(128);
                        lunarPaint.setColor(getResources().getColor(R.color.schedule_red_eb));
                    }
                    break;
                // 选中状态
                case CLICK_DAY:
                    // A clicked day gets a 1px outline with radius cellSize/2.5. In month mode the
                    // outline appears only on a cell of the shown month.
                    circlePaint.setStyle(Paint.Style.STROKE);
                    circlePaint.setStrokeWidth(1);
                    circlePaint.setColor(getResources().getColor(R.color.app_color_new_schedule));
                    if (!isFestival) {
                        lunarPaint.setColor(getResources().getColor(R.color.schedule_999));
                    } else {
                        lunarPaint.setColor(getResources().getColor(R.color.schedule_red_eb));
                    }
                    if (!clickPending) {
                        if (weekMode) {
                            textPaint.setColor(getResources().getColor(R.color.app_color_main_time));
                            canvas.drawCircle((float) (cellSize * (column + 0.5)),
                                    positionY, (float) (cellSize / 2.5), circlePaint);
                        } else {
                            if (cellType == CURRENT_MONTH_TYPE) {// 判断此状态下本月状态
                                textPaint.setColor(getResources().getColor(R.color.app_color_main_time));
                                canvas.drawCircle((float) (cellSize * (column + 0.5)),
                                        positionY, (float) (cellSize / 2.5), circlePaint);
                            } else {// 如果已经选中其他月份日期则不显示
                                textPaint.setColor(getResources().getColor(R.color.schedule_999));
                            }
                        }// 非周模式
                    }

                    // 选中的是今天
                    if (isToday(date)) {
                        circlePaint.setStyle(Paint.Style.FILL);
                        if (!clickPending) {
                            textPaint.setColor(getResources().getColor(R.color.color_white));
                            lunarPaint.setColor(getResources().getColor(R.color.color_white));
                        } else {
                            textPaint.setColor(getResources().getColor(R.color.app_color_main_time));
                        }

                        todayDrawn = true;
                        circlePaint.setColor(getResources().getColor(R.color.app_color_new_schedule));
                        canvas.drawCircle((float) (cellSize * (column + 0.5)), positionY, (float) (cellSize / 2.5), circlePaint);
                    }
                    break;
                default:
                    break;
            }

            // 绘制日期
            String dateText = "";
            // The zero-padded form is used only to measure the week-mode lunar height; the drawn
            // number is dayText, without padding.
            if (date.day < 10) {
                dateText = "0" + date.day;
            } else {
                dateText = date.day + "";
            }
            String dayText = date.day + "";

            // Half the width of the first digit stands in for half the text height. For example,
            // with cellSize 100 the number's baseline lies near 64 minus that half width inside
            // row 0.
            float dateY = (float) ((row + 0.64) * cellSize - textPaint.measureText(dayText, 0, 1) / 2);
            float lunarY = (float) ((row + 0.81) * cellSize - lunarPaint.measureText(dayText, 0, 1) / 2);
            if (weekMode) {
                dateY = cellSize / 2 + 10;
                lunarY = cellSize / 2 + textPaint.measureText(dateText) / 2 + 15;
            }
            canvas.drawText(dayText,
                    (float) ((column + 0.5) * cellSize - textPaint.measureText(dayText) / 2),
                    dateY, textPaint);

            //画农历
            double offset;
            // The label's start offset within the cell depends on its length, so that labels of 3,
            // 4 or more characters stay near the centre; "3·15" has its own value.
            if ("3·15".equals(lunarText)) {
                offset = 0.41;
            } else if (lunarText.length() == 3) {
                offset = 0.35;
            } else if (lunarText.length() == 4) {
                offset = 0.26;
            } else if (lunarText.length() > 4) {
                offset = 0.19;
            } else {
                offset = 0.42;
            }
            float width = (float) ((offset + column) * cellSize - textPaint.measureText(dayText, 0, 1) / 2);

            canvas.drawText(lunarText, width, lunarY, lunarPaint);

            // 是否有记事标记
            if (hasDot) {
                // The dot sits at 0.26 of the cell height in month mode, and at a fixed height
                // with a 15px shift in week mode.
                float DotY = (float) ((row + 0.26) * cellSize - dotPaint.measureText(dayText, 0, 1) / 2);
                if (weekMode) {
                    DotY = (float) (cellSize * 0.17 - dotPaint.measureText(dayText, 0, 1) / 2) + 15;
                }
                // Inside this branch the state is CLICK_DAY, so the inner clickPending test is
                // false. The dot is then transparent, except on a month-mode cell of another
                // month, which gets the faded color.
                if (state == State.CLICK_DAY) {
                    if (weekMode) {
                        if (clickPending && state != State.CLICK_DAY) {
                            dotPaint.setColor(getResources().getColor(R.color.schedule_999));
                        } else {
                            dotPaint.setColor(getResources().getColor(R.color.transparent));
                        }
                    } else {
                        if (cellType == CURRENT_MONTH_TYPE) {
                            if (clickPending && state != State.CLICK_DAY) {
                                dotPaint.setColor(getResources().getColor(R.color.schedule_999));
                            } else {
                                dotPaint.setColor(getResources().getColor(R.color.transparent));
                            }
                        } else {
                            dotPaint.setColor(getResources().getColor(R.color.app_color_next_month_time));
                        }
                    }
                } else if (state == State.TODAY) {
                    if (isFirstIn) {
                        dotPaint.setColor(getResources().getColor(R.color.transparent));
                    } else {
                        dotPaint.setColor(getResources().getColor(R.color.schedule_999));
                    }
                } else {
                    if (weekMode) {
                        dotPaint.setColor(getResources().getColor(R.color.schedule_999));
                    } else {
                        if (cellType == CURRENT_MONTH_TYPE) {
                            dotPaint.setColor(getResources().getColor(R.color.schedule_999));
                        } else {
                            dotPaint.setColor(getResources().getColor(R.color.schedule_999));
                        }
                    }
                }
                // The radius cellSize/22 uses integer division; for example, a cellSize of 120
                // gives 5.
                canvas.drawCircle((float) (cellSize * (column + 0.51)), DotY, cellSize / 22, dotPaint);
            }
            //日历休 班
            float restWidth;
            // holidayType 1 shows 休 and 2 shows 班; every other value returns before drawing. The
            // marker sits 15px above the number's baseline.
            float restHeight  = dateY - 15;
            String hint = null;
            if (holidayType == 1) {
                hint = "休";
            } else if (holidayType == 2) {
                hint = "班";
            }
            if (TextUtils.isEmpty(hint) || TextUtils.isEmpty(dayText)) {
                return;
            }
            double ball = 0.66;
            // Two-digit days push the marker further right, to 0.75 of the cell instead of 0.66.
            if(dayText.length() == 2){
                ball = 0.75;
            }
            restWidth = (float) ((ball + column) * cellSize - restPaint.measureText(hint) / 2);
            canvas.drawText(hint, restWidth, restHeight, restPaint);

        }
    }


    /**
     * Returns false while todayDate is null; that happens only in a LAST_MONTH or NEXT_MONTH card
     * whose grid has never met today's date.
     */
    public boolean isToday(CustomDate date) {
        return todayDate != null
                && todayDate.getYear() == date.getYear()
                && todayDate.getMonth() == date.getMonth()
                && todayDate.getDay() == date.getDay();
    }


    /**
     * 事件回调接口
     */
    public interface CalendarListener {
        // 日期点击事件
        public void onDateClick(CustomDate clickDate);

        // 周月模式状态改变事件
        public void onWeekStateChange(boolean weekMode);
    }

    /**
     * 日期状态
     */
    enum State {
        TODAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, UNREACH_DAY,
        CLICK_DAY
    }

    /**
     * 初始化今天并设置选中日期
     **/
    public void initToday(boolean selectToday) {
        // If no date has been clicked yet, starts from a new CustomDate before moving it to the
        // current month.
        if (clickDate == null) {
            clickDate = new CustomDate();
        }
        // Keeps the current click day, cut to the month's length, but moves it to the current year
        // and month. clickDate may be showDate itself, which then moves to this month too.
        clickDate.month = DateUtil.getMonth();
        clickDate.year = DateUtil.getYear();
        clickDate.day = Math.min(clickDate.day, DateUtil.getMonthDays(clickDate.year, clickDate.month));
        // The flag is read by buildDays during the refreshCalendar below, and it pins currentRow
        // to todayRow.
        this.selectToday = selectToday;
        todayDate = new CustomDate(DateUtil.getYear(),
                DateUtil.getMonth(), DateUtil.getCurrentMonthDay());
        if (selectToday) {
            // setClickDate mostly prepares selectedRow/selectedCol, because refreshCalendar then
            // rebuilds every cell and reapplies the selection from those fields.
            setClickDate(todayDate);
        } else {
            setClickDate(clickDate);
        }
        refreshCalendar();
    }

    /**
     * Each date occurs at most once among the 42 consecutive grid days, so at most one cell
     * matches. That match may be a neighbouring month's day. Its dot is cleared, and for today the
     * recorded today position replaces the found one.
     */
    public void setClickDate(CustomDate date) {
        clickDate = date;
        for (int i = 0; i < weekRows.length; i++) {
            for (int j = 0; j < weekRows[i].cells.length; j++) {
                DayCell d = weekRows[i].cells[j];
                if (d.state == State.CLICK_DAY && !isSameDay(d.date, date)) {
                    // Compares object identity, not the date fields, so an equal but separate
                    // CustomDate falls to CURRENT_MONTH_DAY.
                    if (d.date == todayDate) {
                        d.state = State.TODAY;
                    } else {
                        d.state = State.CURRENT_MONTH_DAY;
                    }
                } else if (isSameDay(d.date, date)) {
                    d.state = State.CLICK_DAY;
                    d.hasDot = false;
                    selectedRow = i;
                    selectedCol = j;
                }
            }
        }
        if (isToday(date)) {
            selectedRow = this.todayRow;
            selectedCol = this.todayCol;
        }
    }

    public void setIsFirstIn(Boolean isFirstIn) {
        this.isFirstIn = isFirstIn;
    }

    /**
     * Rebuilds every cell from the current fields and then requests a redraw; the other public
     * setters that change data rely on this pair.
     */
    public void refreshCalendar() {
        buildDays();
        invalidate();
    }
}
