/*
 * Lets the user pick a reminder time for timed or all-day schedules, stored as an index into
 * REMIND_TEXTS or ALL_DAY_REMIND_TEXTS. Opened with is_show_all false, one list is shown and a tap
 * returns the tapped index as "remind_position" and finishes. Opened with true, a radio group
 * switches between both lists, taps only move the tick, and the right nav button saves both
 * indexes as the current user's defaults. Saved defaults fall back to 5 for timed and 6 for
 * all-day schedules.
 */
package com.selrivo.youpu.app.schedule2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.Arrays;
import java.util.List;

/**
 * 日程提醒设置
 */
public class ScheduleRemindActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private boolean showAll;
    private boolean allDay;
    private ListView listView;

    /**
     * Index-aligned with REMIND_MINUTES: each has ten entries, and index 5, "提前1小时", pairs with 60
     * minutes.
     */
    public static final String[] REMIND_TEXTS = new String[]{"不提醒", "事情发生时", "提前5分钟", "提前15分钟", "提前30分钟", "提前1小时", "提前2小时",
            "提前1天", "提前2天", "提前1周",};

    // 提醒提前的分钟数
    public static final Integer[] REMIND_MINUTES = new Integer[]{0, 1, 5, 15, 30, 60, 120, 1440, 2880, 10080};

    /**
     * Seven entries with their own indexes, not aligned with REMIND_MINUTES.
     */
    public static final String[] ALL_DAY_REMIND_TEXTS = new String[]{"不提醒", "当天8点", "当天9点", "当天10点", "提前一天8点", "提前一天9点",
            "提前一天10点",};

    /**
     * Key prefixes: the id of the user logged in at the time is appended where a key is read or
     * saved, so each account keeps its own settings.
     */
    public static final String KEY_DEFAULT_ALL_DAY_REMIND = "default_remind_all_day_time";
    public static final String KEY_DEFAULT_REMIND = "default_remind_time";

    // shared_perference中的key
    public static final String KEY_REMIND_POSITION = "remind_position_";
    /**
     * KEY_REMIND_POSITION also names the intent extra that carries the schedule's current index
     * for whichever list allDay chooses.
     */
    public static final String KEY_REMIND_POSITION_ALL_DAY = "remind_position_all_day_";

    private List<String> items;
    private RemindAdapter adapter;

    /**
     * Per-user saved choices, labelled as default in the list; unset keys give 5 and 6.
     */
    private int defaultRemindPosition;
    private int defaultAllDayPosition;
    // 选中的提醒
    private int remindPosition;
    private int allDayPosition;
    /**
     * 0 for the timed list and 1 for the all-day list; it changes only through the radio group.
     */
    int tabIndex;

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.activity_schedule_remind);

        listView = (ListView) findViewById(R.id.remind_listView);
        NavBar navbar = (NavBar) findViewById(R.id.nav_bar);
        navbar.setOnClickListener(clickListener);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg_remind);
        rg.setOnCheckedChangeListener(this);

        showAll = getIntent().getBooleanExtra("is_show_all", false);
        allDay = getIntent().getBooleanExtra("is_all_day", false);
        defaultRemindPosition = SharedPreferencesUtil.getInt(this, KEY_REMIND_POSITION + UserInfoManager.getInstance().getMuserId(), 5);
        defaultAllDayPosition = SharedPreferencesUtil.getInt(this, KEY_REMIND_POSITION_ALL_DAY + UserInfoManager.getInstance().getMuserId(), 6);
        // The intent extra only overrides the list being edited; the other list starts from its
        // saved default.
        if (allDay) {
            remindPosition = defaultRemindPosition;
            allDayPosition = getIntent().getIntExtra(KEY_REMIND_POSITION, defaultAllDayPosition);
        } else {
            remindPosition = getIntent().getIntExtra(KEY_REMIND_POSITION, defaultRemindPosition);
            allDayPosition = defaultAllDayPosition;
        }
        if (showAll) {
            navbar.setRightMode(NavBar.RightMode.TEXT);
            rg.setVisibility(View.VISIBLE);
        } else {
            navbar.setRightMode(NavBar.RightMode.DISABLED);
            rg.setVisibility(View.GONE);
        }

        if (allDay) {
            items = Arrays.asList(ALL_DAY_REMIND_TEXTS);
        } else {
            items = Arrays.asList(REMIND_TEXTS);
        }

        adapter = new RemindAdapter(this, items, R.layout.item_schedule_type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Checking this button calls onCheckedChanged, which sets tabIndex to 1 and reloads the
        // all-day texts, so tab, list and tick agree.
        if (allDay) {
            ((RadioButton) findViewById(R.id.rb_all_day)).setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_remind:
                tabIndex = 0;
                items = Arrays.asList(REMIND_TEXTS);
                break;
            case R.id.rb_all_day:
                tabIndex = 1;
                items = Arrays.asList(ALL_DAY_REMIND_TEXTS);
                break;
        }
        adapter.setData(items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showAll) {
            if (tabIndex == 0) {
                remindPosition = position;
            } else {
                allDayPosition = position;
            }
            adapter.notifyDataSetChanged();
        } else {
            Intent data = new Intent();
            // Only the index is returned; the caller maps it through the arrays.
            data.putExtra("remind_position", position);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class RemindAdapter extends CommonAdapter {

        private RemindAdapter(Context context, List<String> datas, int resId) {
            super(context, datas, resId);
        }

        @Override
        public void convert(ViewHolder helper, Object item, int position) {
            bindItem(helper, (String) item, position);
        }

        public void bindItem(ViewHolder helper, String item, int position) {
            ImageView imageView = (ImageView) helper.getView(R.id.iv_select);
            helper.setText(R.id.tv_content, item);
            helper.getView(R.id.iv_type).setVisibility(View.GONE);
            // With tabs shown, rows compare against the positions of the checked tab; otherwise
            // allDay decides.
            boolean isDefault = ((showAll ? tabIndex == 1 : allDay) ? defaultAllDayPosition : defaultRemindPosition) == position;
            if (isDefault) {
                helper.getView(R.id.tv_default).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_default).setVisibility(View.GONE);
            }
            boolean isSelected = ((showAll ? tabIndex == 1 : allDay) ? allDayPosition : remindPosition) == position;
            if (isSelected) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
        }
    }

    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    // Both indexes are written under keys suffixed with the user id, so they
                    // become the defaults next time; the left button leaves without saving.
                    SharedPreferencesUtil.saveInt(ScheduleRemindActivity.this, KEY_REMIND_POSITION + UserInfoManager.getInstance().getMuserId(), remindPosition);
                    SharedPreferencesUtil.saveInt(ScheduleRemindActivity.this, KEY_REMIND_POSITION_ALL_DAY + UserInfoManager.getInstance().getMuserId(), allDayPosition);
                    finish();
                    break;
            }
        }
    };

}
