package com.selrivo.youpu.app.checking;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.ApproveAdapter;
import com.selrivo.youpu.app.checking.bean.AddDetailInfo;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestGetAbsenceDetails;
import com.selrivo.youpu.app.checking.http.response.ResponseGetAbsenceDetails;
import com.selrivo.youpu.app.checking.util.CheckinUtil;
import com.galnovex.email.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 补考勤详情: the request of one passind (my own with TYPE 3, or a member's from the approval
 * list with "RESULT_USER_AT_ENTITY"), with the applicant and the approver.
 */
@ContentView(R.layout.activity_addchecking_detail)
public class AddCheckingDetailActivity extends CheckingBaseActivity {

	@ViewInject(R.id.tv_date)
	private TextView dateText;

	@ViewInject(R.id.tv_time)
	private TextView gapText;

	@ViewInject(R.id.tv_reason)
	private TextView reasonText;

	@ViewInject(R.id.tv_cause)
	private TextView causeText;

	@ViewInject(R.id.lv_list)
	private ListView approveList;

	private ApproveAdapter adapter;

	private TaskCallback<ResponseGetAbsenceDetails> detailCallback = new TaskCallback<ResponseGetAbsenceDetails>() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(ResponseGetAbsenceDetails response) {
			dismissProgressDialog();
			if (response == null) {
				return;
			}
			if (response.isResponseOK() && response.flag == 0 && response.getInfo() != null) {
				showDetail(response.getInfo());
			} else {
				ToastUtils.showShort(AddCheckingDetailActivity.this, response.getResMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initTitleBar();
		setTitle2("补考勤详情");
		adapter = new ApproveAdapter(this);
		approveList.setAdapter(adapter);
		loadDetail();
	}

	private void loadDetail() {
		Intent intent = getIntent();
		RequestGetAbsenceDetails request = new RequestGetAbsenceDetails();
		request.setUid(CheckinUserInfo.getUid());
		SignUser signUser = (SignUser) intent.getSerializableExtra("RESULT_USER_AT_ENTITY");
		if (signUser != null) {
			request.setRocalid(signUser.getRocalid());
			request.setPassind(signUser.getPassind());
		} else {
			request.setRocalid(CheckinUserInfo.getUid());
			request.setPassind(intent.getStringExtra("PASSIND"));
		}
		showProgressDialog("");
		ApiClient.getInstance().requestAbsenceDetails(request, detailCallback);
	}

	private void showDetail(AddDetailInfo info) {
		dateText.setText(info.getDate());
		gapText.setText(info.getGap());
		reasonText.setText(CheckinUtil.getCheckTypeName(info.getReason()));
		causeText.setText(info.getCause());
		List<AddDetailInfo.ListItem> items = new ArrayList<AddDetailInfo.ListItem>();
		if (info.getApplyInfo() != null) {
			items.add(info.getApplyInfo());
		}
		if (info.getApproveInfo() != null) {
			items.add(info.getApproveInfo());
		}
		adapter.setItems(items);
	}
}
