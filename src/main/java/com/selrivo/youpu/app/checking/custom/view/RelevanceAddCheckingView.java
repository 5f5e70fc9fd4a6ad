/*
 * A form view for entering a make-up check-in: selectable type tags, today's date, and start and
 * end times picked in a bottom popup. Type tags go into a flow layout in two batches, the first
 * eight at once and the rest when the trailing more tag is tapped; the selected tag's id becomes
 * the reason. Tapping the start or end row records which text view is the target and opens the
 * popup. OK copies the last picked time into that target; while the popup is open, the host
 * Activity window is dimmed. A toggle shows or hides an extra section and forwards its state to
 * the registered CheckingListener.
 */
package com.selrivo.youpu.app.checking.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 补签自定义view
 */
public class RelevanceAddCheckingView extends LinearLayout implements View.OnClickListener, FlowLayout.OnChildSelectListener, ToggleButton.ToggleListener {

    //补签类型
    private FlowLayout typeFlowLayout;
    //补签日期
    private TextView dateView;
    //更多布局
    private LinearLayout moreLayout;
    private TextView startDateView;
    private TextView endDateView;
    /**
     * The text view that OK in the popup writes to. Only the start and end row clicks set it, just
     * before the popup opens.
     */
    private TextView targetView;
    private Context context;
    private PopupWindow popup;
    private TextView cancelView;
    private TextView okView;
    private TimePicker timePicker;
    /**
     * Last time reported by the picker, already formatted. It stays null until the picker changes
     * once, and it keeps its value across popup openings.
     */
    private String selectedTime;
    private CheckingListener listener;
    /**
     * Id of the selected type tag, taken from the tag's view tag in onChildSelected. It keeps this
     * initial value until a selection arrives.
     */
    private String reason = "07";
    /**
     * Display names and ids are paired by index; both come from array resources and must have the
     * same length.
     */
    private String[] types;
    private String[] typeIds;

    public RelevanceAddCheckingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // initViews must run first: it finds typeFlowLayout and creates the popup, and
        // initTypeTags adds buttons to that layout.
        initViews(context);
        initTypeTags();
    }

    public RelevanceAddCheckingView(Context context) {
        this(context, null);
    }

    private void initTypeTags() {
        types = getResources().getStringArray(R.array.add_checking_type);
        typeIds = getResources().getStringArray(R.array.add_checking_type_id);
        //默认显示前8个TAG
        for (int i = 0; i < 8; i++) {
            // Indexes 0 to 7 are read unconditionally, so both arrays need at least eight entries
            // or an ArrayIndexOutOfBoundsException is thrown.
            addTypeTag(types[i], typeIds[i]);
        }
        //显示"更多" 的TAG
        final Button moreTagButton = addTypeTag("...", "...");
        // The more tag is added last, so it sits after the first eight tags. It carries "..." as
        // both its text and its tag value.
        moreTagButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //移除"更多" 按钮
                typeFlowLayout.removeView(moreTagButton);
                // Removing the more tag first lets the remaining types append in its place, at the
                // end of the flow layout. The button is gone afterwards, so this runs at most once
                // per view.
                for (int i = 8; i < types.length; i++) {
                    addTypeTag(types[i], typeIds[i]);
                }
            }
        });
        /*******************************************
         *设置初始选中类型
         * *********************************************/
        TextView defaultView = (TextView) typeFlowLayout.getChildAt(0);
        // Marks the first tag as the initial choice: the disabled state plus white text
        // distinguish it from the grey unselected tags. This does not change reason.
        if (defaultView != null) {
            defaultView.setEnabled(false);
            defaultView.setTextColor(Color.WHITE);
        }
    }


    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, so the root's layout params come from this LinearLayout;
        // addView then attaches it once.
        View view = inflater.inflate(R.layout.view_relevance_addchecking, this, false);
        addView(view);
        //初始化点击按钮
        ToggleButton toggleButton = view.findViewById(R.id.toggleButton);
        toggleButton.setOnToggleChanged(this);
        //补签类型
        typeFlowLayout = view.findViewById(R.id.fl_checkingType);
        typeFlowLayout.setOnChirldSelectListener(this);
        /*******************************************
         *日期选择
         * *********************************************/
        View dateItem = view.findViewById(R.id.i_date);
        // The date row shows today's date as text only; it has no click listener, so it cannot be
        // changed here.
        TextView dateLabelView = dateItem.findViewById(R.id.tv_left);
        dateView = dateItem.findViewById(R.id.tv_right);
        dateLabelView.setText("日期");
        setCurrentDateForTextView(dateView);
        /*******************************************
         *开始时间
         * *********************************************/
        View startDateItem = view.findViewById(R.id.i_startDate);
        startDateItem.setOnClickListener(this);
        TextView startDateLabelView = startDateItem.findViewById(R.id.tv_left);
        startDateView = startDateItem.findViewById(R.id.tv_right);
        startDateLabelView.setText("开始时间");
        /*******************************************
         *结束时间
         * *********************************************/
        View endDateItem = view.findViewById(R.id.i_endDate);
        endDateItem.setOnClickListener(this);
        TextView endDateLabelView = endDateItem.findViewById(R.id.tv_left);
        endDateView = endDateItem.findViewById(R.id.tv_right);
        endDateLabelView.setText("结束时间");
        /*******************************************
         *按钮
         * *********************************************/
        moreLayout = view.findViewById(R.id.ll_more);
        // Default times use HH:mm, while times picked in the popup come back as HH : MM with
        // spaces, as built in TimeChangeListener.
        setStartDate("08:30");
        setEndDate("17:00");
        initPopupWindow();
    }

    public void setStartDate(String time) {
        startDateView.setText(time);
    }

    public void setEndDate(String time) {
        endDateView.setText(time);
    }

    public String getStartDate() {
        return startDateView.getText().toString();
    }

    public String getReason() {
        return reason;
    }

    public String getEndDate() {
        return endDateView.getText().toString();
    }

    /**
     * 填写当前日期
     *
     * @param textView
     */
    private void setCurrentDateForTextView(TextView textView) {
        String time = getCurrentDate();
        textView.setText(time);
    }

    private String getCurrentDate() {
        // Uses the default locale. E adds the weekday name, so the text looks like 2024年03月05日
        // followed by the weekday.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 E");
        Date date = new Date();
        return format.format(date);
    }

    /**
     * 动态添加自定义TAG
     *
     * @param text
     * @return
     */
    public Button addTypeTag(String text, String reason) {
        // Height is 30 dp and each side gets a 7 dp margin, both converted to pixels for this
        // context's density.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, Util.dip2px(context, 30));
        int marginV = Util.dip2px(getContext(), 7);
        params.setMargins(marginV, marginV, marginV, marginV);
        Button button = new Button(context);
        // The id stored as the tag is what onChildSelected later receives as the tag and stores in
        // reason.
        button.setTag(reason);
        button.setLayoutParams(params);
        button.setTextSize(12);
        button.setBackgroundResource(R.drawable.selector_add_checking_tag);
        button.setTextColor(Color.parseColor("#979797"));
        button.setText(text);
        typeFlowLayout.addView(button);
        return button;
    }

    @Override
    public void onChildSelected(String content, String tag) {
        this.reason = tag;
    }

    @Override
    public void onToggleChanged(boolean isShowMore) {
        // The CheckingListener is told after the section's visibility has already changed.
        if (isShowMore) {
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onToggleChanged(isShowMore);
        }
    }

    public String getDate() {
        return dateView.getText().toString();
    }

    public void setOnRelevanceAddCheckingListener(CheckingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Serves as the click handler for the start and end rows in this view and for the cancel
        // and OK texts inside the popup.
        switch (v.getId()) {
            case R.id.i_startDate:
                targetView = startDateView;
                toggleWindow();
                break;
            case R.id.i_endDate:
                targetView = endDateView;
                toggleWindow();
                break;
            case R.id.tv_cancel:
                // The popup is showing when cancel or OK can be tapped, so toggleWindow closes it
                // here.
                toggleWindow();
                break;
            case R.id.tv_ok:
                // With no time picked yet, OK closes the popup and leaves the target's text as it
                // was.
                if (!StringUtils.isNullOrEmpty(selectedTime)) {
                    targetView.setText(selectedTime);
                }
                toggleWindow();
                break;
            default:
                break;
        }
    }

    private void toggleWindow() {
        // A single method both opens and closes the popup. Opening dims the window to 40 percent
        // alpha, and the dismiss listener restores full alpha on every close.
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // The popup is anchored through the parent's window and placed at the bottom, full
            // width. This requires the view to be attached to a parent.
            View contentView = (View) getParent();
            popup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
            setWindowBackground(0.4f);
        }
    }

    private void initPopupWindow() {
        // A background drawable, together with focusable and outside-touchable, lets a tap outside
        // or the back key close the popup. That close still runs the dismiss listener, which
        // undims the window.
        Drawable drawable = getResources().getDrawable(R.color.windowBackground);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popupView = layoutInflater.inflate(R.layout.checking_timepicker_popupwindow, null);
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.resetWallpaperWindow);
        popup.setBackgroundDrawable(drawable);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBackground(1.0f);
            }
        });
        cancelView = popupView.findViewById(R.id.tv_cancel);
        okView = popupView.findViewById(R.id.tv_ok);
        timePicker = popupView.findViewById(R.id.timePicker);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        TimeChangeListener timeChangeListener = new TimeChangeListener();
        timePicker.setOnTimeChangedListener(timeChangeListener);
        // 24-hour mode keeps the hour passed to onTimeChanged in the 0 to 23 range used by the
        // formatter.
        timePicker.setIs24HourView(true);
    }

    private void setWindowBackground(float alpha) {
        // Casts the context to Activity, so this view must be created with an Activity context or
        // the cast throws.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    class TimeChangeListener implements TimePicker.OnTimeChangedListener {

        @Override
        public void onTimeChanged(TimePicker view, int hour, int minute) {
            MLog.i("tag", "h:" + hour + " m:" + minute);
            // Pads single digits to two characters, for example hour 8 and minute 5 give 08 : 05,
            // and 14 and 30 give 14 : 30.
            String hourStr = hour > 9 ? hour + "" : "0" + hour;
            String minuteStr = minute > 9 ? minute + "" : "0" + minute;
            selectedTime = hourStr + " : " + minuteStr;
        }
    }

    public interface CheckingListener {
        void onToggleChanged(boolean isShowMore);
    }

}
