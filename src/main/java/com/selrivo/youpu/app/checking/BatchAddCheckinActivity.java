package com.selrivo.youpu.app.checking;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.SignRefreshDataEvent;
import com.selrivo.youpu.app.checking.custom.view.AddCheckingIntervalView;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestUpdateAdsense;
import com.selrivo.youpu.app.checking.http.response.ResponseUpdateAdsense;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.email.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 批量补考勤: one interval, reason and cause applied to every date of the "DATE" extra
 * (comma-separated "MM-dd"); a successful patch returns RESULT_OK.
 */
@ContentView(R.layout.activity_batch_addcheckin)
public class BatchAddCheckinActivity extends CheckingBaseActivity {

	@ViewInject(R.id.tv_addCheckingDate)
	private TextView dateText;

	@ViewInject(R.id.v_interval)
	private AddCheckingIntervalView intervalView;

	private String dates;

	private TaskCallback<ResponseUpdateAdsense> patchCallback = new TaskCallback<ResponseUpdateAdsense>() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(ResponseUpdateAdsense response) {
			dismissProgressDialog();
			if (response == null) {
				return;
			}
			if (response.isResponseOK() && response.flag == 0) {
				ToastUtils.showShort(BatchAddCheckinActivity.this, response.getMsg());
				SignRefreshDataEvent event = new SignRefreshDataEvent();
				event.isRefresh = true;
				EventBus.getDefault().post(event);
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtils.showShort(BatchAddCheckinActivity.this, response.getResMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initTitleBar();
		setTitle2("补考勤");
		dates = getIntent().getStringExtra("DATE");
		dateText.setText(dates);
		intervalView.setIntervalName(0);
	}

	@Event(value = R.id.tv_submit, type = View.OnClickListener.class)
	private void onSubmitClick(View v) {
		showProgressDialog("");
		RequestUpdateAdsense request = new RequestUpdateAdsense();
		request.setUid(CheckinUserInfo.getUid());
		request.setVersion(Util.getVersionName(this));
		request.setDataStr(dates);
		request.setsTime(intervalView.getStartTime());
		request.seteTime(intervalView.getEndTime());
		request.setReason(intervalView.getReason());
		request.setCause(intervalView.getEditContent());
		ApiClient.getInstance().requestUpdateAdsense(request, patchCallback);
	}
}
