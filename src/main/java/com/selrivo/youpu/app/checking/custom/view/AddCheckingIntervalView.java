/*
 * Builds one editable make-up attendance interval card: a title, a row of reason buttons in a
 * FlowLayout, a free-text explanation, and start and end times picked from a bottom popup
 * TimePicker. The constructor inflates the layout, wires the popup, then fills the reason row; the
 * tag of the tapped button reaches reason through onChildSelected. Picking a time takes two steps:
 * tapping a date row opens the popup and sets pickTarget, TimeChangedHandler rewrites pickedTime
 * as the wheels move, and ok copies pickedTime into the row that pickTarget names. Removing a card
 * renumbers the sibling cards, which must all be of this type.
 */
package com.selrivo.youpu.app.checking.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AddCheckingIntervalView extends LinearLayout implements View.OnClickListener, FlowLayout.OnChildSelectListener {

    public TextView titleView;
    public ImageView removeButton;
    private Context context;

    private String[] typeNames;
    private String[] typeIds;


    /**
     * Indexed by zero-based position, so only positions 0 to 9 have a numeral.
     */
    private String[] chineseNumerals = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private RelativeLayout topBar;
    private EditText explainEdit;
    private FlowLayout typeLayout;
    /**
     * Reason tag used until a button is tapped; onChildSelected overwrites it.
     */
    private String reason = "02";
    private TextView startTimeView;
    private TextView endTimeView;
    private View startDateView;
    private View endDateView;
    private PopupWindow timePopup;
    private TimePicker timePicker;
    private TextView cancelView;
    private TextView okView;
    /**
     * Last time the picker reported, as HH:mm. It stays null until a wheel moves, and in that case
     * ok leaves both time rows unchanged.
     */
    private String pickedTime;
    /**
     * 1:选择开始时间  2：选择结束时间
     */
    private int pickTarget = 1;

    public AddCheckingIntervalView(Context context) {
        this(context, null);
    }

    public AddCheckingIntervalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        // initViews must run first, because initTypeButtons adds to typeLayout, which initViews
        // assigns.
        initTypeButtons();
    }

    private void initTypeButtons() {
        typeNames = getResources().getStringArray(R.array.add_checking_type);
        typeIds = getResources().getStringArray(R.array.add_checking_type_id);
        // Shows only the first eight reasons. Both arrays need at least eight entries, and typeIds
        // must be at least as long as typeNames.
        for (int i = 0; i < 8; i++) {
            addTypeButton(typeNames[i], typeIds[i]);
        }
        // Setting a listener on this button replaces the one FlowLayout.addView installed, so
        // tapping it never selects it as a reason. Instead it removes itself and appends entries 8
        // onward: with 12 names it adds indices 8 to 11.
        Button moreButton = addTypeButton("•••", "•••");
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                typeLayout.removeView(moreButton);
                for (int i = 8; i < typeNames.length; i++) {
                    addTypeButton(typeNames[i], typeIds[i]);
                }
            }
        });

        // Shows the third button as chosen at start, disabled with white text the way FlowLayout
        // styles a tapped button. This only changes the look and does not call onChildSelected, so
        // reason keeps its default.
        TextView childAt = (TextView) typeLayout.getChildAt(2);
        if (childAt != null) {
            childAt.setEnabled(false);
            childAt.setTextColor(Color.WHITE);
        }
    }

    public Button addTypeButton(String name, String tag) {
        // Each button is 30 dp tall with a 7 dp margin on every side; FlowLayout counts these
        // margins when it wraps rows.
        FlowLayout.MarginLayoutParams params = new FlowLayout.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dip2px(context, 30));
        int margin = Util.dip2px(getContext(), 7);
        params.setMargins(margin, margin, margin, margin);

        Button button = new Button(context);
        // The tag is what FlowLayout compares to find the chosen button and what it passes on as
        // the reason.
        button.setTag(tag);
        button.setLayoutParams(params);
        button.setTextSize(12);
        button.setBackgroundResource(R.drawable.selector_add_checking_tag);
        button.setTextColor(Color.parseColor("#B7C0C7"));
        button.setText(name);
        typeLayout.addView(button);
        return button;
    }

    /**
     * position is zero-based: 0 gives 区间一.
     */
    public void setIntervalName(int position) {
        titleView.setText("补考勤区间" + chineseNumerals[position]);
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added, so the layout root becomes a child of
        // this LinearLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.view_addchecking_interval, this, false);
        addView(root);
        explainEdit = (EditText) root.findViewById(R.id.et_explain);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        topBar = (RelativeLayout) root.findViewById(R.id.rl_topBar);
        removeButton = (ImageView) root.findViewById(R.id.iv_remove);
        typeLayout = (FlowLayout) root.findViewById(R.id.fl_checkingType);
        startDateView = root.findViewById(R.id.i_startDate);
        endDateView = root.findViewById(R.id.i_endDate);
        // Both date rows contain views with the same ids, so tv_right and tv_left are looked up
        // inside each row rather than from root.
        startTimeView = (TextView) startDateView.findViewById(R.id.tv_right);
        endTimeView = (TextView) endDateView.findViewById(R.id.tv_right);

        TextView tvStartLeft = (TextView) startDateView.findViewById(R.id.tv_left);
        TextView tvEndLeft = (TextView) endDateView.findViewById(R.id.tv_left);
        tvStartLeft.setText("开始时间");
        tvEndLeft.setText("结束时间");
        // These defaults are what getStartTime and getEndTime return until the user confirms a
        // pick.
        startTimeView.setText("08:30");
        endTimeView.setText("17:00");
        removeButton.setOnClickListener(this);

        endDateView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        typeLayout.setOnChirldSelectListener(this);
        initPopup();
    }

    public void setTopBarVisible(boolean visible) {
        int val = visible ? VISIBLE : GONE;
        topBar.setVisibility(val);
    }

    public String getStartTime() {
        return startTimeView.getText().toString();
    }

    public String getEndTime() {
        return endTimeView.getText().toString();
    }

    public String getEditContent() {
        return explainEdit.getText().toString();
    }

    /**
     * Showing dims the activity window to 0.4 alpha. Every dismissal, including this one, goes
     * through the onDismiss listener, which restores alpha to 1.
     */
    private void toggleTimePicker() {
        if (timePopup.isShowing()) {
            timePopup.dismiss();
        } else {
            // The parent supplies the window token for showAtLocation, so this view must be
            // attached to a parent first.
            View parentView = (View) getParent();
            timePopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            setWindowBackground(0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                if (!StringUtils.isNullOrEmpty(pickedTime)) {
                    if (pickTarget == 1) {
                        startTimeView.setText(pickedTime);
                    } else if (pickTarget == 2) {
                        endTimeView.setText(pickedTime);
                    }
                }
                // Closes the popup after ok whether or not a time was copied.
                toggleTimePicker();
                break;
            case R.id.tv_cancel:
                toggleTimePicker();
                break;
            case R.id.iv_remove:
                // After this view is removed, each remaining child is retitled by its new index:
                // removing the second of three makes the old third read 区间二. Every child of the
                // parent must be an AddCheckingIntervalView, or the cast fails.
                ViewGroup parent = (ViewGroup) getParent();
                parent.removeView(this);
                int childCount = parent.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        AddCheckingIntervalView view = (AddCheckingIntervalView) parent.getChildAt(i);
                        view.titleView.setText("补考勤区间" + chineseNumerals[i]);
                    }
                }
                break;
            case R.id.i_startDate:
                // pickTarget is read only when ok is tapped later, so setting it after the toggle
                // still takes effect.
                toggleTimePicker();
                pickTarget = 1;
                break;
            case R.id.i_endDate:
                toggleTimePicker();
                pickTarget = 2;
                break;

        }
    }


    private void initPopup() {
        Drawable drawable = getResources().getDrawable(R.color.windowBackground);
        View root = LayoutInflater.from(context).inflate(R.layout.checking_timepicker_popupwindow, null);
        timePopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        timePopup.setAnimationStyle(R.style.resetWallpaperWindow);
        timePopup.setBackgroundDrawable(drawable);
        // Focusable plus outside-touchable lets the back key and outside taps close the popup, and
        // those closes also restore alpha through onDismiss.
        timePopup.setFocusable(true);
        timePopup.setOutsideTouchable(true);

        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBackground(1f);
            }
        });

        cancelView = (TextView) root.findViewById(R.id.tv_cancel);
        okView = (TextView) root.findViewById(R.id.tv_ok);
        timePicker = (TimePicker) root.findViewById(R.id.timePicker);

        // Limits the minute wheel to two entries, so the listener receives index 0 or 1 as the
        // minute.
        initMinutePicker(timePicker, new String[]{"00", "30"});

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        TimeChangedHandler handler = new TimeChangedHandler();
        timePicker.setOnTimeChangedListener(handler);
        timePicker.setIs24HourView(true);
    }

    private void setWindowBackground(float alpha) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Called by FlowLayout with the tag of the tapped button.
     */
    @Override
    public void onChildSelected(String name, String tag) {
        reason = tag;
    }

    public String getReason() {
        return reason;
    }


    private void initMinutePicker(ViewGroup parent, String[] values) {
        List<NumberPicker> pickers = findNumberPickers(parent);
        if (null != pickers) {
            for (NumberPicker picker : pickers) {
                // Picks the minute wheel by looking for "id/minute" in the picker's toString text;
                // the SDK check guards the range and displayed-value calls.
                if (picker.toString().contains("id/minute") && Build.VERSION.SDK_INT >= 11) {
                    picker.setMinValue(0);
                    picker.setMaxValue(values.length - 1);
                    picker.setDisplayedValues(values);
                }
            }
        }
    }

    /**
     * Depth-first search for NumberPickers. When a nested LinearLayout yields a non-empty list,
     * that list is returned at once, so pickers collected earlier at this level and later siblings
     * are left out.
     */
    private List<NumberPicker> findNumberPickers(ViewGroup view) {
        List<NumberPicker> list = new ArrayList<>();
        if (null != view) {
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if (child instanceof NumberPicker) {
                    list.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0)
                        return result;
                }
            }
        }
        return list;
    }


    class TimeChangedHandler implements TimePicker.OnTimeChangedListener {
        @Override
        public void onTimeChanged(TimePicker view, int hour,
                                  int minute) {
            MLog.i("tag", "h:" + hour + " m:" + minute);

            // Pads to two digits: 9 becomes "09", while 14 stays "14".
            String h = hour > 9 ? (hour + "") : ("0" + hour);
            // 分钟选择器只显示 00 / 30，索引乘以 30 得到实际分钟
            int hal = minute * 30;
            // Index 1 gives 30 and index 0 gives 0, which pads to "00"; hour 8 with index 1 yields
            // "08:30".
            String m = hal > 9 ? (hal + "") : ("0" + hal);

            pickedTime = h + ":" + m;
        }
    }


}
