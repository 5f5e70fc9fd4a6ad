package com.selrivo.youpu.app.schedule.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.chaoke.base.esn.vo.CustomDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Time grid of the schedule's day view: hour rows with labels on the left and one column per
 * visible day of the week that holds the chosen day. Events come from the MonthChangeListener and
 * are drawn from their start to their end time; a tap on one reports it, a long press on an empty
 * spot reports the time under the finger.
 */
public class WeekView extends View {

    public interface EventClickListener {
        void onEventClick(ScheduleDateInfo event, RectF eventRect);
    }

    public interface EventLongPressListener {
        /** Does nothing unless the listener overrides it. */
        default void onEventLongPress(ScheduleDateInfo event, RectF eventRect) {
        }
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }

    public interface EmptyViewCreatedListener {
        /** Called after a long press on an empty spot was reported; does nothing by default. */
        default void onEmptyViewCreated(Calendar time) {
        }
    }

    public interface MonthChangeListener {
        List<ScheduleDateInfo> getEventsForMonth(int newYear, int newMonth);
    }

    private EventClickListener eventClickListener;
    private EventLongPressListener eventLongPressListener;
    private EmptyViewLongPressListener emptyViewLongPressListener;
    private EmptyViewCreatedListener emptyViewCreatedListener;
    private MonthChangeListener monthChangeListener;
    private DateLabelProvider dateTimeInterpreter;

    private int numberOfVisibleDays = 7;
    private int columnGap;
    private int textSize;
    private int eventTextSize;
    private final int hourHeight;
    private final int labelWidth;

    private Calendar clickDay = Calendar.getInstance();
    private final List<ScheduleDateInfo> events = new ArrayList<ScheduleDateInfo>();
    private final List<RectF> eventRects = new ArrayList<RectF>();
    private boolean eventsLoaded;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        hourHeight = (int) (50 * density);
        labelWidth = (int) (48 * density);
        textSize = (int) (12 * density);
        eventTextSize = (int) (10 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int index = eventAt(e.getX(), e.getY());
                if (index >= 0 && eventClickListener != null) {
                    eventClickListener.onEventClick(events.get(index), eventRects.get(index));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = eventAt(e.getX(), e.getY());
                if (index >= 0) {
                    if (eventLongPressListener != null) {
                        eventLongPressListener.onEventLongPress(events.get(index), eventRects.get(index));
                    }
                } else if (emptyViewLongPressListener != null) {
                    Calendar time = timeAt(e.getX(), e.getY());
                    if (time != null) {
                        emptyViewLongPressListener.onEmptyViewLongPress(time);
                        if (emptyViewCreatedListener != null) {
                            emptyViewCreatedListener.onEmptyViewCreated(time);
                        }
                    }
                }
            }
        });
    }

    public void setOnEventClickListener(EventClickListener listener) {
        this.eventClickListener = listener;
    }

    public void setEventLongPressListener(EventLongPressListener listener) {
        this.eventLongPressListener = listener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener listener) {
        this.emptyViewLongPressListener = listener;
    }

    public void setmEmptyViewCreatedListener(EmptyViewCreatedListener listener) {
        this.emptyViewCreatedListener = listener;
    }

    public void setMonthChangeListener(MonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setDateTimeInterpreter(DateLabelProvider interpreter) {
        this.dateTimeInterpreter = interpreter;
        invalidate();
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        this.numberOfVisibleDays = Math.max(1, numberOfVisibleDays);
    }

    public void setColumnGap(int columnGap) {
        this.columnGap = columnGap;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setEventTextSize(int eventTextSize) {
        this.eventTextSize = eventTextSize;
    }

    /** Shows the given day (month is 1-based) and reloads its events on the next draw. */
    public void setToday(CustomDate date) {
        Calendar day = Calendar.getInstance();
        day.set(date.getYear(), date.getMonth() - 1, date.getDay(), 0, 0, 0);
        setClickDay(day);
        notifyDatasetChanged();
    }

    public void setClickDay(Calendar day) {
        this.clickDay = (Calendar) day.clone();
        invalidate();
    }

    /** Drops the events held, so the next draw asks the MonthChangeListener again. */
    public void notifyDatasetChanged() {
        eventsLoaded = false;
        invalidate();
    }

    public List<ScheduleDateInfo> getEvents() {
        loadEvents();
        return events;
    }

    private void loadEvents() {
        if (eventsLoaded) {
            return;
        }
        events.clear();
        if (monthChangeListener != null) {
            List<ScheduleDateInfo> list = monthChangeListener.getEventsForMonth(clickDay.get(Calendar.YEAR),
                    clickDay.get(Calendar.MONTH) + 1);
            if (list != null) {
                events.addAll(list);
            }
        }
        eventsLoaded = true;
    }

    /** First day of the shown week: the chosen day when one day is shown, else its week's Sunday. */
    private Calendar firstVisibleDay() {
        Calendar first = (Calendar) clickDay.clone();
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        if (numberOfVisibleDays > 1) {
            first.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
        }
        return first;
    }

    private float columnWidth() {
        return (float) (getWidth() - labelWidth) / numberOfVisibleDays;
    }

    private void layoutEvents() {
        loadEvents();
        eventRects.clear();
        long first = firstVisibleDay().getTimeInMillis();
        float colWidth = columnWidth();
        for (ScheduleDateInfo event : events) {
            Calendar start = event.getStartTime();
            Calendar end = event.getEndTime();
            int dayIndex = (int) ((start.getTimeInMillis() - first) / (24L * 3600 * 1000));
            if (start.getTimeInMillis() < first || dayIndex >= numberOfVisibleDays) {
                eventRects.add(new RectF());
                continue;
            }
            float left = labelWidth + dayIndex * colWidth + columnGap / 2f;
            float top = minutesOf(start) * hourHeight / 60f;
            float bottom = Math.max(top, minutesOf(end) * hourHeight / 60f);
            eventRects.add(new RectF(left, top, left + colWidth - columnGap, bottom));
        }
    }

    private static int minutesOf(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    private int eventAt(float x, float y) {
        layoutEvents();
        for (int i = eventRects.size() - 1; i >= 0; i--) {
            RectF rect = eventRects.get(i);
            if (rect.height() > 0 && rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private Calendar timeAt(float x, float y) {
        if (x < labelWidth || y < 0 || y >= 24 * hourHeight) {
            return null;
        }
        Calendar time = firstVisibleDay();
        time.add(Calendar.DAY_OF_MONTH, Math.min(numberOfVisibleDays - 1, (int) ((x - labelWidth) / columnWidth())));
        int minutes = (int) (y * 60 / hourHeight);
        time.set(Calendar.HOUR_OF_DAY, minutes / 60);
        time.set(Calendar.MINUTE, minutes % 60);
        return time;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 24 * hourHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(textSize);
        for (int hour = 0; hour < 24; hour++) {
            float y = hour * hourHeight;
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(labelWidth, y, getWidth(), y, paint);
            paint.setColor(Color.DKGRAY);
            String label = dateTimeInterpreter != null ? dateTimeInterpreter.labelFor(hour) : String.valueOf(hour);
            canvas.drawText(label, 4, y + textSize, paint);
        }
        layoutEvents();
        paint.setTextSize(eventTextSize);
        for (int i = 0; i < events.size(); i++) {
            RectF rect = eventRects.get(i);
            if (rect.height() <= 0) {
                continue;
            }
            ScheduleDateInfo event = events.get(i);
            paint.setColor(event.getColumn());
            canvas.drawRect(rect, paint);
            paint.setColor(event.getRow());
            if (event.getSummary() != null) {
                canvas.drawText(event.getSummary(), rect.left + 4, rect.top + eventTextSize, paint);
            }
        }
    }
}
