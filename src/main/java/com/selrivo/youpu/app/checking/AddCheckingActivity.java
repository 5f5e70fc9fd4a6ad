/*
 * Form for patching the attendance of a single day. It reads the tapped SignUser from the intent
 * and shows its date with the weekday name and its gap text. The user can add up to ten interval
 * views. On submit, each view's start, end, reason and free-text reason become an
 * AddCheckinIntervalBean, sent with the date and a trimmed gap in a RequestUpdateDayPatch. When
 * the response has flag 0, it shows the message, posts a SignRefreshDataEvent so the absence list
 * reloads, and finishes.
 */
package com.selrivo.youpu.app.checking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.AddCheckinIntervalBean;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.SignRefreshDataEvent;
import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.custom.view.AddCheckingIntervalView;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestUpdateDayPatch;
import com.selrivo.youpu.app.checking.http.response.ResponseUpdateDayPatch;
import com.selrivo.youpu.app.checking.util.CheckinUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.email.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_addchecking)
public class AddCheckingActivity extends CheckingBaseActivity {

	@ViewInject(R.id.ll_inverval)
	private LinearLayout intervalContainer;

	@ViewInject(R.id.tv_date)
	private TextView dateText;

	@ViewInject(R.id.tv_time)
	private TextView timeText;

	private SignUser signUser;
	private TaskCallback<ResponseUpdateDayPatch> patchCallback = new TaskCallback<ResponseUpdateDayPatch>() {

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(final ResponseUpdateDayPatch response) {
			dismissProgressDialog();

			// For a null or not-OK response, the only effect is that the dialog is dismissed. No
			// message is shown and the form stays open.
			if (response != null && response.isResponseOK()) {
				if (response.flag == 0) {
					ToastUtils.showShort(AddCheckingActivity.this,
							response.getMsg());
					SignRefreshDataEvent taskEvent = new SignRefreshDataEvent();
					taskEvent.isRefresh = true;
					// AbsenceCheckingListActivity receives this in onEventMainThread and requests
					// its list again.
					EventBus.getDefault().post(taskEvent);
					finish();
				} else {
					ToastUtils.showShort(AddCheckingActivity.this,
							response.getResMessage());
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initTitleBar();
		loadSignUser();
	}

	private void loadSignUser() {
		Intent intent = getIntent();
		// The extra holds a serialized copy of the row tapped in the absence list, under the key
		// that screen used.
		signUser = (SignUser) intent.getSerializableExtra("SIGN_USER");
		showSignUser();
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		setTitle2("补考勤");
	}

	private void showSignUser() {
		dateText.setText(formatDate(signUser.getDate()));
		timeText.setText(signUser.getGap());
	}

	@Event(value = { R.id.tv_submit, R.id.rl_addInterval }, type = View.OnClickListener.class)
	private void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.rl_addInterval: {
			// Counts every child of the container, so ten children of any kind block further adds.
			int count = intervalContainer.getChildCount();
			if (count < 10) {
				AddCheckingIntervalView intervalView = new AddCheckingIntervalView(
						this);
				intervalContainer.addView(intervalView);
				// Receives the count from before the add, which is the new view's index when the
				// container holds only interval views.
				intervalView.setIntervalName(count);
				intervalView.removeButton.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.showLong(this, "最多添加10个区间!");
			}
			break;
		}
		case R.id.tv_submit:
			List<AddCheckinIntervalBean> list = new ArrayList<AddCheckinIntervalBean>();
			// Every child is cast to AddCheckingIntervalView, so the container must hold nothing
			// else.
			for (int i = 0; i < intervalContainer.getChildCount(); i++) {
				AddCheckingIntervalView intervalView = (AddCheckingIntervalView) intervalContainer
						.getChildAt(i);
				String startTime = intervalView.getStartTime();
				String endTime = intervalView.getEndTime();
				String reason = intervalView.getReason();
				String otherReason = intervalView.getEditContent();
				AddCheckinIntervalBean bean = new AddCheckinIntervalBean(
						startTime, endTime, reason, otherReason);
				list.add(bean);
			}
			// Also sent when no interval was added, in which case the list is empty.
			submitPatch(list);
			break;
		}
	}

	/**
	 * 请求补签
	 */
	public void submitPatch(List<AddCheckinIntervalBean> intervals) {
		showProgressDialog("");
		RequestUpdateDayPatch request = new RequestUpdateDayPatch();
		request.setUid(CheckinUserInfo.getUid());
		request.setRandom("");
		request.setVersion(Util.getVersionName(this));
		request.setDate(signUser.getDate());
		
		String time = "";
		String gapTime = signUser.getGap();
		// A null or empty gap is sent unchanged, and any other gap is trimmed by extractTimeRange.
		if (!StringUtils.isNullOrEmpty(signUser.getGap())) {
			time = extractTimeRange(signUser.getGap());
		}else{
			time = gapTime;
		}

		request.setGap(time);
		request.setIntervals(intervals);
		ApiClient.getInstance().requestUpdateDayPatch(request, patchCallback);
	}

	private String extractTimeRange(String date) {
		String newDate = "";
		try {
			// Keeps the 13 characters at indexes 3 to 15. A string shorter than 16 characters
			// throws here, and the empty string is returned.
			newDate = date.substring(3, 16);
		} catch (Exception e) {

		}
		return newDate;
	}

	/**
	 * Parses as yyyy-MM-dd and formats the date again, then appends CheckinUtil's name for the
	 * weekday that the default-locale "E" pattern gives. If parsing fails, it returns an empty
	 * string.
	 */
	private String formatDate(String str) {
		String date = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = sdf.parse(str);
			date = sdf.format(d);
			sdf.applyPattern("E");
			date += " " + CheckinUtil.getWeekdayName(sdf.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
