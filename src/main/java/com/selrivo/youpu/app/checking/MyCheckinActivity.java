/*
 * Shows the user's attendance screen: a calendar of clock-in data for a recent date window and,
 * under it, the attendance record of one selected day. onCreate builds the views, sets
 * selectedDate to today, sends the clock request that fills the calendar, then requests that day's
 * attendance; each request shows the progress dialog and its callback dismisses it. Tapping a
 * calendar cell changes selectedDate and reloads only that day's attendance. attendanceBean keeps
 * the last successful day result, which the add button needs before it can open the add screen. A
 * SignRefreshDataEvent with isRefresh set reloads the calendar data only.
 */
package com.selrivo.youpu.app.checking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.AttendanceAdapter;
import com.selrivo.youpu.app.checking.bean.CheckBean;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.MyAttendanceBean;
import com.selrivo.youpu.app.checking.bean.SignBean;
import com.selrivo.youpu.app.checking.bean.SignRankBean;
import com.selrivo.youpu.app.checking.bean.SignRefreshDataEvent;
import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestGetClock;
import com.selrivo.youpu.app.checking.http.request.RequestGetMyAttendance;
import com.selrivo.youpu.app.checking.http.response.ResponseGetClock;
import com.selrivo.youpu.app.checking.http.response.ResponseGetMyAttendance;
import com.selrivo.youpu.app.checking.widget.CalenderView;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.util.common.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

/**
 * 我的考勤主界面
 */
public class MyCheckinActivity extends CheckingBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    private ListView recordList;

    private TextView addButton;

    private CalenderView calendarView;

    private TextView dateText, timeText, dateDesText;

    private SignRankBean rankBean;

    /**
     * Day passed to loadAttendance: the first ten characters of the formatted current time at
     * start, later whatever date the tapped calendar cell reports.
     */
    private String selectedDate;

    private int curSize = 0;

    private int requestSize = 100;

    private int pageOffset = 0;

    private ArrayList<SignBean> signList = new ArrayList<>();

    private AttendanceAdapter adapter;

    /**
     * Null until an attendance response with flag 0 arrives; a later failed response leaves it
     * unchanged but hides the add button.
     */
    private MyAttendanceBean attendanceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_checkin);
        // Needed for onEventMainThread to receive refresh events; paired with the unregister in
        // onDestroy so the bus does not keep this activity after it is destroyed.
        EventBus.getDefault().register(this);
        // Order matters: views must exist before the request callbacks touch calendarView, and
        // initData must set selectedDate before loadAttendance reads it, or a null day would be
        // sent.
        initViews();
        initData();
        loadAttendance(selectedDate);
    }

    /**
     * 初始化控件
     */
    private void initViews()
    {
        initTitleBar();
        setTitle2("我的考勤");
        // The right title view opens the absence list; onClick handles it under the R.id.right
        // case.
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("缺勤列表");
        rightView.setTextColor(getResources().getColor(R.color.checking_green));
        rightView.setOnClickListener(this);

        recordList = (ListView)findViewById(R.id.lv_checkin_record);
        addButton = (TextView)findViewById(R.id.btn_add_checking);
        calendarView = (CalenderView)findViewById(R.id.cv_calender);
        // The title is always the current year and month, whatever day is selected later.
        calendarView.setTitle(DateUtil.getCurrentYearMonth());
        calendarView.setCellClickListener(cellClickListener);
        dateText = (TextView)findViewById(R.id.tv_date);
        timeText = (TextView)findViewById(R.id.tv_time);
        dateDesText = (TextView)findViewById(R.id.tv_date_des);

        recordList.setOnItemClickListener(this);
        addButton.setOnClickListener(this);

        adapter = new AttendanceAdapter(this);
        recordList.setAdapter(adapter);
        recordList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // A finger-driven scroll of the record list collapses the calendar grid if it is
                // open; a cell click opens it again.
                if(scrollState
                        == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        && calendarView.isGridShown())
                    calendarView.setShowGridView(false);
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount)
            {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        rankBean = new SignRankBean();
        curSize = 0;
        selectedDate = DateUtil.getDateFormat2(new Date().getTime());
        // Keeps only the first ten characters of the formatted timestamp as the day key; substring
        // throws if that string is shorter than ten characters.
        selectedDate = selectedDate.substring(0, 10);
        rankBean.setCurSize(curSize);
        rankBean.setRequestSize(requestSize);
        rankBean.setUid(CheckinUserInfo.getUid());
        // The clock request is therefore sent before the attendance request issued in onCreate.
        loadClockData();
    }

    /**
     * 请求打卡数据
     */
    private void loadClockData()
    {
        showProgressDialog("");
        RequestGetClock request = new RequestGetClock();
        request.setUid(CheckinUserInfo.getUid());
        request.setVersion(Util.getVersionName(MyCheckinActivity.this));
        // Asks for up to 1000 records from DateUtil.getFirstDayOfLastTwoMonth up to now; the end
        // date keeps the full formatted timestamp, unlike selectedDate.
        request.setMaxSize(1000);
        request.setCursize(0);
        request.setBegindate(DateUtil.getFirstDayOfLastTwoMonth());
        request.setEnddate(DateUtil.getDateFormat2(new Date().getTime()));
        ApiClient.getInstance().requestClock(request, clockCallback);
    }

    private TaskCallback<ResponseGetClock> clockCallback = new TaskCallback<ResponseGetClock>()
    {
        @Override
        public void onPreExecute()
        {

        }

        @Override
        public void onPostExecute(ResponseGetClock result)
        {
            // A null result means no usable response; the dialog is dismissed before returning so
            // it does not stay open.
            if(result == null)
            {
                dismissProgressDialog();
                ToastUtil.showShort(MyCheckinActivity.this, "获取信息失败");
                return;
            }
            dismissProgressDialog();
            // Two checks: isResponseOK covers the transport, then flag 0 means the server accepted
            // the call; any other flag shows the server's own message.
            if(result.isResponseOK())
            {
                if(result.flag == 0)
                {
                    calendarView.setDateInfo(result);
                }
                else
                {
                    Toast.makeText(MyCheckinActivity.this,
                                   result.getResMessage(),
                                   Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(MyCheckinActivity.this, "网络出错，请重试", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    private CalenderView.CellClickListener cellClickListener = new CalenderView.CellClickListener()
    {
        @Override
        public void onCellClick(CheckBean checkBean)
        {
            // The cell's date replaces selectedDate, so later reloads and the add screen follow
            // the tapped day.
            selectedDate = checkBean.getCurrentDate();
            calendarView.setShowGridView(true);
            loadAttendance(selectedDate);
        }
    };

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_add_checking:
                // Stays null until an attendance response with flag 0 has arrived, so the add
                // screen cannot open without a day's data.
                if(null == attendanceBean)
                {
                    ToastUtil.showShort(this, "获取信息失败");
                    return;
                }
                Intent intent = new Intent(MyCheckinActivity.this,
                                           AddCheckingActivity.class);
                // Carries the loaded day and its time bucket to AddCheckingActivity under the key
                // "SIGN_USER"; putExtra with an object compiles only if SignUser is Serializable
                // or Parcelable.
                SignUser user = new SignUser();
                user.setDate(attendanceBean.getToday());
                user.setGap(attendanceBean.getTimeBucket());
                intent.putExtra("SIGN_USER", user);
                startActivity(intent);
                break;
            case R.id.right:
                startActivity(new Intent(MyCheckinActivity.this,
                                         AbsenceCheckingListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 加载用户考勤信息
     *
     * @param day
     */
    private void loadAttendance(String day)
    {
        Log.d("checking", "get myattendance day:" + day);
        showProgressDialog("");
        RequestGetMyAttendance request = new RequestGetMyAttendance();
        request.setUid(CheckinUserInfo.getUid());
        request.setVersion(Util.getVersionName(this));
        request.setDay(day);
        // Each call sends a new request; an earlier request still in flight can answer later, and
        // whichever response arrives last sets attendanceBean and the display.
        ApiClient.getInstance().requestMyAttendance(request, attendanceCallback);
    }

    private TaskCallback<ResponseGetMyAttendance> attendanceCallback
            = new TaskCallback<ResponseGetMyAttendance>()
    {

        @Override
        public void onPreExecute()
        {

        }

        @Override
        public void onPostExecute(ResponseGetMyAttendance result)
        {
            if(result == null)
            {
                dismissProgressDialog();
                ToastUtil.showShort(MyCheckinActivity.this, "获取信息失败");
                return;
            }
            dismissProgressDialog();
            // Only flag is checked here, not isResponseOK as in the clock callback; a nonzero flag
            // shows the server message and hides the add button.
            if(result.flag == 0)
            {
                attendanceBean = result.getMyAttendanceBean();
                showAttendance(attendanceBean);
            }
            else
            {
                Toast.makeText(MyCheckinActivity.this,
                               result.getResMessage(),
                               Toast.LENGTH_SHORT).show();
                addButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 显示考勤信息
     *
     * @param attendance
     */
    private void showAttendance(MyAttendanceBean attendance)
    {
        // Comparing from the literal side means a null type falls to the else branch: type "1"
        // shows the add button in red, any other value hides it in black.
        if("1".equals(attendance.getType()))
        {
            addButton.setVisibility(View.VISIBLE);
            setStatusColor(1);
        }
        else
        {
            addButton.setVisibility(View.GONE);
            setStatusColor(2);
        }
        String timeBucket = attendance.getTimeBucket();
        // Strips the "(移)" and "(卡)" markers from the time bucket; a null or empty bucket shows
        // "无打卡记录" instead.
        if(!StringUtils.isNullOrEmpty(timeBucket))
            timeBucket = timeBucket.replace("(移)", "").replace("(卡)", "");
        else
            timeBucket = "无打卡记录";
        dateText.setText(attendance.getToday());
        timeText.setText(timeBucket);
        // onItemClick reads rows back through adapter.getRecords, so list positions map onto this
        // same sign list.
        adapter.setRecords(attendance.getSignList());
    }

    private void setStatusColor(int type)
    {
        // Only 2 selects black; showAttendance passes 1 or 2, and any value other than 2 gives
        // red.
        if(type == 2)
        {
            dateText.setTextColor(getResources().getColor(R.color.black_3));
            dateDesText.setTextColor(getResources().getColor(R.color.black_3));
            timeText.setTextColor(getResources().getColor(R.color.black_3));
        }
        else
        {
            dateText.setTextColor(getResources().getColor(R.color.checkin_red));
            dateDesText.setTextColor(getResources().getColor(R.color.checkin_red));
            timeText.setTextColor(getResources().getColor(R.color.checkin_red));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MyAttendanceBean.SignData signBean = adapter.getRecords().get(
                position);
        // dataType 2 opens AddCheckingDetailActivity with TYPE 3 and the record's passind; other
        // records open the field detail only when their type is "1", otherwise the tap does
        // nothing.
        if(signBean.getDataType() == 2)
        {
            Intent intent = new Intent(MyCheckinActivity.this,
                                       AddCheckingDetailActivity.class);
            intent.putExtra("TYPE", 3);
            intent.putExtra("PASSIND", signBean.getPassind());
            startActivity(intent);
        }
        else
        {
            if(signBean.getType().equals("1"))
            {
                Intent intent = new Intent(MyCheckinActivity.this,
                                           OutCheckingDetailActivity.class);
                intent.putExtra("actid", signBean.getID());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(MyCheckinActivity.this);
    }

    /**
     * EventBus calls methods with this name on the main thread, so the calendar views can be
     * updated directly; the selected day's attendance is not reloaded.
     */
    public void onEventMainThread(SignRefreshDataEvent event)
    {
        if(event.isRefresh)
        {
            loadClockData();
        }
    }
}
