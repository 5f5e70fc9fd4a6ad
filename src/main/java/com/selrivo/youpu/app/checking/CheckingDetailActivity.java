/*
 * Shows one day's attendance details for the date carried in the "SIGN_USER" extra. It requests
 * the details for the current uid and that date, then fills the date, weekday, punch-gap text and
 * a list of profile entries. Tapping an entry opens AddCheckingDetailActivity, and an OK result
 * from there closes this screen. The submit button appears only when the day's status is "1" and
 * opens AddCheckingActivity with the day's date and gap. A SignRefreshDataEvent with isRefresh set
 * reloads the details, which is why the activity stays on the EventBus from onCreate to onDestroy.
 */
package com.selrivo.youpu.app.checking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.ProfileAdapter;
import com.selrivo.youpu.app.checking.bean.CheckinDetaiBean;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.SignRefreshDataEvent;
import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestGetAttendanceDetails;
import com.selrivo.youpu.app.checking.http.response.ResponseGetAttendanceDetails;
import com.selrivo.youpu.app.checking.util.CheckinUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_checking_detail)
public class CheckingDetailActivity extends CheckingBaseActivity implements AdapterView.OnItemClickListener
{

    @ViewInject(R.id.tv_week)
    private TextView weekText;
    @ViewInject(R.id.tv_checking_time)
    private TextView checkingTimeText;
    @ViewInject(R.id.tvp_date)
    private TextViewPlus dateText;
    @ViewInject(R.id.lv_list)
    private ListView listView;
    @ViewInject(R.id.tv_submit)
    private TextView submitText;

    private ProfileAdapter adapter;
    private SignUser signUser;
    private CheckinDetaiBean detailBean;
    /**
     * Static and never reassigned, so every startActivityForResult here and every check in
     * onActivityResult use 0.
     */
    private static int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // xUtils injection must come before initData, which uses listView, and before the @Event
        // click handler can be bound.
        x.view().inject(this);
        // Registered before the first load, so a refresh event posted while the screen is alive
        // triggers loadDetail again.
        EventBus.getDefault().register(this);
        initTitleBar();
        initData();
    }

    private TaskCallback<ResponseGetAttendanceDetails> detailCallback = new TaskCallback<ResponseGetAttendanceDetails>() {
        @Override
        public void onPreExecute()
        {

        }

        @Override
        public void onPostExecute(ResponseGetAttendanceDetails response)
        {
            dismissProgressDialog();
            // flag 0 is the only case that rebinds. Other flags just close the dialog and keep the
            // previous content, as does a null result.
            if (response != null && response.flag == 0)
            {
                // Saved in a field because onButtonClick later copies its date and gap into a new
                // SignUser.
                detailBean = response.getDetaiBean();
                if (detailBean != null)
                {
                    bindDetail(detailBean);
                }
            }
        }
    };

    private void bindDetail(CheckinDetaiBean bean)
    {
        dateText.setText(bean.getDate());
        weekText.setText(formatWeekday(bean.getDate()));

        String gap = bean.getGap();
        if (StringUtil.isEmptyOrNull(gap))
        {
            // A null or empty gap shows a fixed no-punch-record text instead of a blank field.
            gap = "无打卡记录";
        }
        checkingTimeText.setText(gap);
        adapter.setProfiles(bean.getProfiles());

        // Status "1" is the only value that shows the submit button and its divider line; any
        // other value hides both.
        if (bean.getStatus().equals("1"))
        {
            submitText.setVisibility(View.VISIBLE);
            findViewById(R.id.v_line_submit).setVisibility(View.VISIBLE);
        }
        else
        {
            submitText.setVisibility(View.GONE);
            findViewById(R.id.v_line_submit).setVisibility(View.GONE);
        }
    }

    private void initData()
    {
        // loadDetail reads the date from this extra, so the launching intent must supply it.
        signUser = (SignUser)getIntent().getSerializableExtra("SIGN_USER");
        adapter = new ProfileAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadDetail();
    }

    @Override
    public void initTitleBar()
    {
        super.initTitleBar();
        setTitle2("考勤详情");
    }

    @Event(value = { R.id.tv_submit }, type = View.OnClickListener.class)
    private void onButtonClick(View view)
    {
        switch (view.getId())
        {
        case R.id.tv_submit:
            Intent intent = new Intent(this, AddCheckingActivity.class);
            SignUser user = new SignUser();
            // Only the date and the gap are passed on; the new SignUser carries nothing else from
            // the details.
            user.setDate(detailBean.getDate());
            user.setGap(detailBean.getGap());
            intent.putExtra("SIGN_USER", user);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    public void loadDetail()
    {
        showProgressDialog("");
        RequestGetAttendanceDetails requestGetAttendance = new RequestGetAttendanceDetails();
        requestGetAttendance.setUid(CheckinUserInfo.getUid());
        requestGetAttendance.setDate(signUser.getDate());
        requestGetAttendance.setVersion(Util.getVersionName(this));
        ApiClient.getInstance().requestAttendanceDetails(requestGetAttendance, detailCallback);
    }

    private String formatWeekday(String date)
    {
        String weekday = "";
        try
        {
            // Expects a dash-separated year-month-day string. The "E" pattern gives the short
            // weekday name in the default locale, and CheckinUtil.getWeekdayName turns that into
            // the shown text. If parsing fails, the stack trace is printed and the method returns
            // an empty string, so the weekday label stays blank.
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            weekday = new SimpleDateFormat("E").format(d);

            weekday = CheckinUtil.getWeekdayName(weekday);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return weekday;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, AddCheckingDetailActivity.class);
        // position indexes the adapter's profile list directly. This works because this screen
        // adds no header or footer to the list, so list positions and list indexes match.
        intent.putExtra("PASSIND", adapter.getProfiles().get(position).getPassind());
        intent.putExtra("TYPE", 3);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode2, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode2, resultCode, data);

        // Any other result, including a cancel, leaves this screen open.
        if (requestCode == requestCode2 && resultCode == Activity.RESULT_OK)
        {
            finish();
        }
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so loadDetail and its
     * progress dialog run on the UI thread.
     */
    public void onEventMainThread(SignRefreshDataEvent event)
    {
        if (event.isRefresh)
        {
            loadDetail();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This matches the register call in onCreate. Without it, the bus would keep referring to
        // the finished activity and keep delivering refresh events to it.
        EventBus.getDefault().unregister(this);
    }

}
