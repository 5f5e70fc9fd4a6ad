/*
 * Shows the signed-in user's absence records for the current attendance period and is the entry
 * point for patching them. On create it registers with EventBus, sets up the title bar and list
 * adapter, shows a locally computed date range, then requests the absence list. The response
 * callback fills the adapter, replaces the date text with the server's month, and stores the
 * records whose step is outside 1 to 3 in the static absenceUsers list. AddCheckinListActivity
 * takes that list and then clears it. A SignRefreshDataEvent reloads the data, and onDestroy posts
 * one and clears the shared list.
 */
package com.selrivo.youpu.app.checking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.SignUserAdapter;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.SignRefreshDataEvent;
import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestGetMyAbsenceList;
import com.selrivo.youpu.app.checking.http.response.ResponseGetMyAbsenceList;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.email.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 缺勤列表
 * 
 */
@ContentView(R.layout.activity_absence_checkin_list)
public class AbsenceCheckingListActivity extends CheckingBaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.tv_date)
    private TextViewPlus dateText;
    @ViewInject(R.id.tv_addCheckin)
    private TextView mAddCheckin;
    @ViewInject(R.id.lv_list)
    private ListView  listView;
    @ViewInject(R.id.ll_data)
    private LinearLayout emptyView;
    private SignUserAdapter           adapter;
    private List<SignUser>            users;
    /**
     * Static hand-off to AddCheckinListActivity, which reads it and then sets it to null. Null
     * means it has not been computed yet or has already been taken.
     */
    public static List<SignUser>      absenceUsers;
	private TaskCallback<ResponseGetMyAbsenceList> requestCallback = new TaskCallback<ResponseGetMyAbsenceList>() {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(final ResponseGetMyAbsenceList response) {
			dismissProgressDialog();
			// The progress dialog is dismissed whatever the flag is. Only flag 0 refreshes the
			// month, list and button; any other flag or a null result leaves the screen as it was.
			if (response != null && response.flag == 0) {

				// The server's month replaces the range that showDateRange wrote during onCreate.
				String d= response.getMonth();
				dateText.setText(d);
				users = response.getAbsenceList();
				if (users != null && users.size() > 0) {
					// The second argument is 1 here and 2 in AddCheckinListActivity, so the same
					// adapter serves both screens.
					adapter.setData(users, 1);
					// Filtering again on every successful load keeps the shared list in step with
					// the latest response.
					absenceUsers = filterMissing(users);
					if (absenceUsers.size() > 0) {
						mAddCheckin.setVisibility(View.VISIBLE);
					} else {
						mAddCheckin.setVisibility(View.GONE);
					}

				} else {
					// An empty list rather than null clears the adapter so the list's empty view
					// appears.
					adapter.setData(new ArrayList<SignUser>(), 1);
					absenceUsers = null;
					mAddCheckin.setVisibility(View.GONE);
				}
			}

		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initTitleBar and initData, because both use the injected
        // views.
        x.view().inject(this);
        // When getUserInfoManager returns null, nothing is registered, set up or loaded, and no
        // adapter is created.
        if (getUserInfoManager() != null) {
        	EventBus.getDefault().register(this);
            initTitleBar();
            initData();
        }
    }

    private void initData() {
        // Resetting users before the request means the add button sees an empty list until the new
        // response arrives.
        users = new ArrayList<SignUser>();
        requestAbsenceList();
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle2("缺勤列表");
        showDateRange();
        // The adapter is created here, so initTitleBar must run before the first response reaches
        // the callback.
        adapter = new SignUserAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
    }

    /**
     * Builds a period from the 26th of one month to the 25th of the next, moving ahead after the
     * 25th. For example, on day 28 of month 12, mon becomes 13 and wraps to 1, and prevMon is 12.
     * On day 10 of month 3, the range runs from month 2 to month 3.
     */
    private void showDateRange() {
        Date curDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat();
        df.applyPattern("MM");
        String month = df.format(curDate);
        df.applyPattern("dd");
        String day = df.format(curDate);

        int mon = Integer.parseInt(month);
        int d = Integer.parseInt(day);
        if (d > 25) {
            mon += 1;
        }
        // wrap around the year boundary
        if (mon > 12) {
            mon = 1;
        }
        int prevMon = mon == 1 ? 12 : mon - 1;
        String date = prevMon + "月26日" + "-" + mon + "月25日";
        dateText.setText(date);
    }

    /**
     * Keeps only users whose step is not 1, 2 or 3, so a step of 0 or 4 is kept. It returns a new
     * list and leaves the input unchanged.
     */
    private List<SignUser> filterMissing(List<SignUser> users) {
        List<SignUser> newUsers = new ArrayList<SignUser>();
        for (SignUser user : users) {
            int step = user.getStep();
            if (step != 1 && step != 2
            		&& step != 3) {
                newUsers.add(user);
            }
        }
        return newUsers;
    }

    @Event(value = { R.id.tv_addCheckin }, type = View.OnClickListener.class)
    private void onButtonClick(View v) {
        switch (v.getId()) {
        case R.id.tv_addCheckin:

            // Rebuilds the shared list from the loaded users if another screen has cleared it, and
            // ignores taps until a response with a non-empty list has loaded.
            if (absenceUsers == null) {
                if (users == null || users.size() <= 0) {
                    return;
                }
                absenceUsers = filterMissing(users);
            }
            // Reached with a non-null shared list but an empty users list while a reload is
            // pending, and then only a toast is shown.
            if (users == null || users.size() <= 0) {
                ToastUtils.showShort(this, "没有缺勤纪录！");
            } else if (absenceUsers.size() > 0) {
                // AddCheckinListActivity reads absenceUsers in its onCreate, so the list must be
                // non-null and non-empty at this point.
                startActivity(new Intent(this, AddCheckinListActivity.class));
            } else {
                ToastUtils.showShort(this, "没有缺勤纪录！");
            }
            break;
        default:
            break;
        }
    }
    /**
     * 请求考勤缺勤列表
     */
	public void requestAbsenceList() {
		// The dialog is dismissed in requestCallback once the response arrives.
		showProgressDialog("");
		RequestGetMyAbsenceList request = new RequestGetMyAbsenceList();
		request.setUid(CheckinUserInfo.getUid());
		request.setRandom("");
		request.setVersion(Util.getVersionName(this));

		ApiClient.getInstance().requestMyAbsenceList(request, requestCallback);
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The position indexes the adapter's list, which is what is on screen, not the users
        // field.
        SignUser user = adapter.getUsers().get(position);
        // Records with isRecord equal to "1" open the detail screen, and any other value opens the
        // single-day patch form.
        if (user.getIsRecord().equals("1")) {
            intent.setClass(this, CheckingDetailActivity.class);
        } else {
            intent.setClass(this, AddCheckingActivity.class);
        }
        // AddCheckingActivity reads this extra back with getSerializableExtra under the same key.
        intent.putExtra("SIGN_USER", user);
        startActivity(intent);
    }
	/**
	 * EventBus calls this on the main thread. AddCheckingActivity posts the event after a
	 * successful patch, and onDestroy here posts it too.
	 */
	public void onEventMainThread(SignRefreshDataEvent event) {
		if (event.isRefresh) {
			initData();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
		// Unregisters this screen, then tells the other subscribers to reload.
    	EventBus.getDefault().unregister(this);
		SignRefreshDataEvent taskEvent = new SignRefreshDataEvent();
		taskEvent.isRefresh = true;
		EventBus.getDefault().post(taskEvent);
        // Clearing the shared list stops a later AddCheckinListActivity from picking up stale
        // records.
        absenceUsers = null;
    }
}
