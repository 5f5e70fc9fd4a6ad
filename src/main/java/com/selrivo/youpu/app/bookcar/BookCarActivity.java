/*
 * Collects a car booking: department and passenger come back from the contact picker, the
 * destination from BookCarDestinationActivity, and the start time from three wheels shown in place
 * of the form. The text views hold the form's state; select_car checks them in order and opens
 * BookCarSelectActivity, and when a car comes back onActivityResult copies every field plus the
 * car into BookCarOrderActivity. selectCarLayout and timeSelectLayout are toggled so one is hidden
 * while the other is shown.
 */
package com.selrivo.youpu.app.bookcar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.BookCar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class BookCarActivity extends MFragmentActivity2 {

    /**
     * Request codes matched in onActivityResult; they must stay distinct.
     */
    private final int DEPT_REQUEST = 1;
    private final int USER_REQUEST = 2;
    private final int ADDRESS_REQUEST = 4;
    private final int CAR_REQUEST = 6;

    private TextView unitView;
    private TextView userNameView;
    private TextView startAddressView;
    private TextView endAddressView;
    private TextView timeView;

    private LinearLayout selectCarLayout;
    private LinearLayout timeSelectLayout;

    private EditText phoneEdit;

    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_tv:
                case R.id.nav_left_bt:
                    BookCarActivity.this.onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    Intent intent = new Intent(BookCarActivity.this, BookCarOrderListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.vehicle_units_rt:
                    Intent deptIntent = new Intent(BookCarActivity.this, ContactsSelectActivity.class);
                    // The action picks the selector mode; the department result is read from the
                    // name extra, the person result from result_name.
                    deptIntent.setAction("intent.action.dept");
                    deptIntent.putExtra("nav_title", "选择部门");
                    deptIntent.putExtra("nav_bg", Util.getMColor(getResources(), R.color.app_book_car_bg));
                    startActivityForResult(deptIntent, DEPT_REQUEST);
                    break;
                case R.id.vehicle_user_rt:
                    Intent userIntent = new Intent(BookCarActivity.this, ContactsSelectActivity.class);
                    userIntent.setAction("intent.action.all");
                    userIntent.putExtra("nav_bg", Util.getMColor(getResources(), R.color.app_book_car_bg));
                    startActivityForResult(userIntent, USER_REQUEST);

                    break;
                case R.id.end_address_rt:
                    Intent address = new Intent(BookCarActivity.this, BookCarDestinationActivity.class);
                    startActivityForResult(address, ADDRESS_REQUEST);
                    break;
                case R.id.time_rt:
                    // Opening the picker hides the form; cancel restores it without touching
                    // timeView.
                    selectCarLayout.setVisibility(View.GONE);
                    timeSelectLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.cancel:
                    selectCarLayout.setVisibility(View.VISIBLE);
                    timeSelectLayout.setVisibility(View.GONE);
                    break;
                case R.id.complete:
                    // Indices map straight to values because both numeric adapters start at 0 and
                    // day index i means i days after now: index 2, hour 14, minute 5 gives the day
                    // after tomorrow at 14:05, shown as yyyy/MM/dd HH:mm. The calendar is taken at
                    // click time, not when the wheels were built.
                    int dayOffset = dayWheel.getCurrentItem();
                    int hour = hourWheel.getCurrentItem();
                    int min = minuteWheel.getCurrentItem();
                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, min);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                    timeView.setText(format.format(calendar.getTime()));
                    selectCarLayout.setVisibility(View.VISIBLE);
                    timeSelectLayout.setVisibility(View.GONE);
                    break;
                case R.id.select_car:
                    // Checks run in form order and stop at the first empty field with its own
                    // toast; the phone must also pass Util.isMobileNum before a car can be chosen.
                    if (TextUtils.isEmpty(unitView.getText().toString())) {
                        ToastUtil.showToast(BookCarActivity.this, "用车单位不能为空!");
                        return;
                    } else if (TextUtils.isEmpty(userNameView.getText().toString())) {
                        ToastUtil.showToast(BookCarActivity.this, "请输入用车人!");
                        return;
                    } else if (TextUtils.isEmpty(startAddressView.getText().toString())) {
                        ToastUtil.showToast(BookCarActivity.this, "请输入起始地点!");
                        return;
                    } else if (TextUtils.isEmpty(endAddressView.getText().toString())) {
                        ToastUtil.showToast(BookCarActivity.this, "请输入终止地点!");
                        return;
                    } else if (TextUtils.isEmpty(timeView.getText().toString())) {
                        ToastUtil.showToast(BookCarActivity.this, "请输入开始时间!");
                        return;
                    } else {
                        String phone = phoneEdit.getText().toString();
                        if (TextUtils.isEmpty(phone) || !Util.isMobileNum(phone)) {
                            ToastUtil.showToast(BookCarActivity.this, "联系电话为空或格式错误!");
                            return;
                        }

                        Intent selectCar = new Intent(BookCarActivity.this, BookCarSelectActivity.class);
                        // The chosen car returns under CAR_REQUEST, where the booking continues.
                        startActivityForResult(selectCar, CAR_REQUEST);
                    }

                    break;
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_bookcar);
        // Every view is looked up before initWheels, which reads the three wheel fields.
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        findViewById(R.id.vehicle_units_rt).setOnClickListener(clickListener);
        unitView = (TextView) findViewById(R.id.vehicle_units);
        findViewById(R.id.vehicle_user_rt).setOnClickListener(clickListener);
        userNameView = (TextView) findViewById(R.id.vehicle_user_name);
        findViewById(R.id.start_address_rt).setOnClickListener(clickListener);
        startAddressView = (TextView) findViewById(R.id.start_address);
        findViewById(R.id.end_address_rt).setOnClickListener(clickListener);
        endAddressView = (TextView) findViewById(R.id.end_address);
        findViewById(R.id.time_rt).setOnClickListener(clickListener);
        timeView = (TextView) findViewById(R.id.time);
        selectCarLayout = (LinearLayout) findViewById(R.id.select_car_lt);
        timeSelectLayout = (LinearLayout) findViewById(R.id.time_select_lt);
        phoneEdit = (EditText) findViewById(R.id.phone);
        findViewById(R.id.cancel).setOnClickListener(clickListener);

        findViewById(R.id.complete).setOnClickListener(clickListener);
        dayWheel = (WheelView) findViewById(R.id.day);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.mins);
        initWheels();
        findViewById(R.id.select_car).setOnClickListener(clickListener);
    }

    /**
     * Positions the picker on the current time: day item 0 is today and the hour and minute wheels
     * start at the current hour and minute. Minutes wrap from 59 to 00 while hours stop at 0 and
     * 23, and %02d shows minute 5 as 05.
     */
    private void initWheels() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        DayWheelAdapter dayAdapter = new DayWheelAdapter(this, calendar);
        dayWheel.setViewAdapter(dayAdapter);
        hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23);
        hourAdapter.setItemResource(R.layout.app_bookcar_wheel_text_item);
        hourAdapter.setItemTextResource(R.id.text);
        hourWheel.setViewAdapter(hourAdapter);
        NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        minAdapter.setItemResource(R.layout.app_bookcar_wheel_text_item);
        minAdapter.setItemTextResource(R.id.text);
        minuteWheel.setViewAdapter(minAdapter);
        minuteWheel.setCyclic(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result code other than RESULT_CANCELED is handled, each case reading the extra its
        // screen returns.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case DEPT_REQUEST:
                    unitView.setText(intent.getStringExtra("name"));
                    break;
                case USER_REQUEST:
                    userNameView.setText(intent.getStringExtra("result_name"));
                    break;
                case ADDRESS_REQUEST:
                    String address = intent.getStringExtra("destination");
                    // An empty destination leaves the previous end address in place.
                    if (!TextUtils.isEmpty(address))
                        endAddressView.setText(address);
                    break;
                case CAR_REQUEST:
                    // The form is read again now, so the order screen gets the values as they
                    // stand when the car returns; BookCarOrderActivity reads start_address,
                    // end_address, time and car from these extras.
                    BookCar car = (BookCar) intent.getSerializableExtra("car");
                    String unit = unitView.getText().toString();
                    String user = userNameView.getText().toString();
                    String start = startAddressView.getText().toString();
                    String end = endAddressView.getText().toString();
                    String time = timeView.getText().toString();
                    String contact = phoneEdit.getText().toString();
                    Intent bookCar = new Intent(this, BookCarOrderActivity.class);
                    bookCar.putExtra("dept", unit);
                    bookCar.putExtra("user", user);
                    bookCar.putExtra("start_address", start);
                    bookCar.putExtra("end_address", end);
                    bookCar.putExtra("time", time);
                    bookCar.putExtra("phone", contact);
                    bookCar.putExtra("car", car);
                    startActivity(bookCar);
                    break;
            }
        }
    }

    /**
     * Lists today and the following days, each item drawn from a copy of baseDate moved forward by
     * its index.
     */
    private class DayWheelAdapter extends AbstractWheelTextAdapter {
        // Number of days after today to be shown
        private final int maxDays = 20;

        Calendar baseDate;

        protected DayWheelAdapter(Context context, Calendar baseDate) {
            super(context, R.layout.app_bookcar_wheel_time_day, NO_RESOURCE);
            this.baseDate = baseDate;
            setItemTextResource(R.id.time2_monthday);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Cloning keeps baseDate fixed; adding to it directly would shift every later item.
            Calendar calendar = (Calendar) baseDate.clone();
            calendar.add(Calendar.DAY_OF_YEAR, index);

            View view = super.getItem(index, cachedView, parent);

            TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
            // Item 0 reads 今天 with a blank weekday and its own color; other indices show the
            // locale's short weekday and month-day, so index 1 shows tomorrow.
            if (index == 0) {
                weekday.setText("");
            } else {
                SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
                weekday.setText(format.format(calendar.getTime()));
            }

            TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
            if (index == 0) {
                monthday.setText("今天");
                monthday.setTextColor(0xFF0000F0);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("MMM d", Locale.getDefault());
                monthday.setText(format.format(calendar.getTime()));
                monthday.setTextColor(0xFF111111);
            }

            return view;
        }

        @Override
        public int getItemsCount() {
            // maxDays plus today gives 21 items, indices 0 to 20.
            return maxDays + 1;
        }

        @Override
        protected CharSequence getItemText(int arg0) {
            // getItem sets both texts itself, so the base text stays empty.
            return "";
        }
    }
}
