/*
 * Edits one career entry: without a "resume" extra it creates a new entry, otherwise it loads the
 * given one into the fields and shows the delete button. Start and end dates come from one shared
 * TimeDialogAdapter, whose tag records which field is being set. Saving validates the fields,
 * converts millisecond times to the seconds the server takes, and calls the edit API; deleting
 * calls the delete API. onPostExecute returns the saved entry (type 1) or the deleted id (type 2)
 * with RESULT_OK and finishes.
 */
package com.selrivo.youpu.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.dialog.TimeDialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Resume;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserInfoModifyProAddActivity extends MFragmentActivity2{

	/**
	 * Times are held in milliseconds; Long.MIN_VALUE means not yet picked, and -1000000000 is an
	 * end that the save step treats as the current time.
	 */
	private long startTime = Long.MIN_VALUE, endTime = Long.MIN_VALUE;
	private Resume resume;
	private TextView startTimeView, endTimeView;
	private EditText companyEdit, dutyEdit;
	private TimeDialogAdapter timeDialog;
	
	/**
	 * 1:create mode, 2:update mode
	 */
	private int editMode;
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.user_info_modify_porsession_add);
		companyEdit = (EditText) findViewById(R.id.company);
		dutyEdit = (EditText) findViewById(R.id.duty);
		
		
		startTimeView = (TextView) findViewById(R.id.time_start);
		startTimeView.setOnClickListener(clickListener);
		
		endTimeView = (TextView) findViewById(R.id.time_end);
		endTimeView.setOnClickListener(clickListener);
		
		Button delBtn = (Button) findViewById(R.id.bt_delete_pro);
		delBtn.setOnClickListener(clickListener);
		
		((NavBar)findViewById(R.id.nav_bar)).setOnClickListener(clickListener);
		((NavBar)findViewById(R.id.nav_bar)).setRightText(true, getResources().getColor(R.color.color_fa4f52));
		
		resume = (Resume) getIntent().getSerializableExtra("resume");
		
		if (resume == null) {
			editMode = 1;
		}else {
			editMode = 2;
			startTime = resume.getSt() * 1000;
			// The -1000000000 value is copied without scaling so the checks in the save branch
			// still recognise it.
			endTime = resume.getEt() == -1000000000 ? -1000000000 : resume.getEt() * 1000;
			delBtn.setVisibility(View.VISIBLE);
			fillFromResume();
		}
	}
	
	private void fillFromResume() {
		companyEdit.setText(resume.getCompanyName());
		dutyEdit.setText(resume.getDuty());
		
		// Stored seconds are multiplied by 1000 because SimpleDateFormat takes milliseconds.
		startTimeView.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(resume.getSt() * 1000));
		endTimeView.setText(resume.getEt() == -1000000000? "至今" : new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(resume.getEt() * 1000));
		
	}
	
	
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		
		@Override
		public void onValidClick(View v) {
			
			switch (v.getId()) {
			case R.id.time_start:
				// The dialog is built on first use and then reused for both fields.
				if (timeDialog == null) {
					timeDialog = new TimeDialogAdapter(UserInfoModifyProAddActivity.this, this);
				}
				timeDialog.showDialog();
				// The OK branch reads this tag to decide whether to overwrite the start or the end
				// time.
				timeDialog.setTag(1);
				break;
			case R.id.time_end:
				if (timeDialog == null) {
					timeDialog = new TimeDialogAdapter(UserInfoModifyProAddActivity.this, this);
				}
				timeDialog.showDialog();
				timeDialog.setTag(2);
				break;
			case R.id.nav_left_tv:
			case R.id.nav_left_bt:
				onBackPressed();
				break;
			case R.id.tv_time_cancel:
				timeDialog.dismissDialog();
				break;
			case R.id.tv_time_ok:
				timeDialog.dismissDialog();
				int cYear = timeDialog.getCurrentYear();
				int cMonth = timeDialog.getCurrentMonth();
				int cDay = timeDialog.getCurrentDay();
				Calendar calendar = Calendar.getInstance(Locale.CHINA);
				calendar.set(Calendar.YEAR, cYear);
				// The month from the dialog goes straight into Calendar.MONTH, which counts from
				// 0, so the dialog must supply a 0-based month.
				calendar.set(Calendar.MONTH, cMonth);
				calendar.set(Calendar.DAY_OF_MONTH, cDay);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				if (timeDialog.getTag() == 1) {
					startTime = calendar.getTimeInMillis();
					startTimeView.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(startTime));
				} else {
					endTime = calendar.getTimeInMillis();
					endTimeView.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(endTime));
				}
				break;
			case R.id.nav_right_tv:
				String company = companyEdit.getText().toString();
				if (TextUtils.isEmpty(company)) {
					ToastUtil.showToast(UserInfoModifyProAddActivity.this, "公司名称不能为空!");
					return;
				}
				String duty = dutyEdit.getText().toString();
				if (TextUtils.isEmpty(duty)) {
					ToastUtil.showToast(UserInfoModifyProAddActivity.this, "职务不能为空!");
					return;
				}
				long tempEnd = endTime;
				//默认为至今 当前毫秒数
				if (endTime == -1000000000) {
					tempEnd = System.currentTimeMillis();
				}
				// A time still at Long.MIN_VALUE was never picked; in edit mode both times come
				// from the loaded entry.
				if (startTime == Long.MIN_VALUE || tempEnd == Long.MIN_VALUE) {
					ToastUtil.showToast(UserInfoModifyProAddActivity.this, "起始时间和终止时间不能为空!");
					return;
				}
				if (startTime > tempEnd) {
					ToastUtil.showToast(UserInfoModifyProAddActivity.this, "起始时间不能大于终止时间!");
					return;
				}
				//如果选择时间大于当前时间,直接设置为 -1000000000
				long tempEndTime = endTime;
				if (tempEndTime != -1000000000) {
					Calendar now = Calendar.getInstance(Locale.CHINA);
					now.setTimeInMillis(System.currentTimeMillis());
					now.set(Calendar.MINUTE, 0);
					now.set(Calendar.SECOND, 0);
					now.set(Calendar.MILLISECOND, 0);
					long currentTime = now.getTimeInMillis();
					// An end earlier than the current hour is sent in seconds (60000 ms becomes
					// 60); any later end is replaced by -1000000000.
					tempEndTime = currentTime > tempEndTime ? endTime / 1000 : -1000000000;
				}
				// In edit mode the loaded entry is updated in place and keeps its id; a new entry
				// gets its id from the server reply.
				if (editMode == 1) {
					resume = new Resume();
				}
				resume.setCompanyName(company);
				resume.setDuty(duty);
				resume.setSt(startTime / 1000);
				resume.setEt(tempEndTime);
				Map<String, String> params = new HashMap<String, String>();
				// Create and update use the same API, and only an update carries the id.
				if (editMode != 1) {
					params.put("id", String.valueOf(resume.getId()));
				}
				params.put("company_name", company);
				params.put("duty", duty);
				params.put("st", String.valueOf(startTime / 1000));
				params.put("end_time", String.valueOf(tempEndTime));
				// The local entry travels in the TaskMessage so onPostExecute can return it
				// without reading the fields again.
				MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, resume),
						ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_EDIT_MEMBER_RESUME, params, UserInfoModifyProAddActivity.this);
				break;
			case R.id.bt_delete_pro:
				// The button is shown only in edit mode, and this check stops a create-mode click
				// from using a null entry.
				if (resume != null) {
					Map<String, String> delParams = new HashMap<String,String>();
					delParams.put("ids", String.valueOf(resume.getId()));
					MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_DEL_MEMBER_PRO, delParams, UserInfoModifyProAddActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface reqCode,
			String json) {
		super.onPostExecute(msg, reqCode, json);
		switch (reqCode) {
		case INVOKE_USER_EDIT_MEMBER_RESUME: {
			Jmodel<Resume> jModel = GsonUtils.getJmodel(json, Resume.class);
			if (jModel.getError_code().equals("0")) {
				// Uses the entry sent with the request; in create mode it copies in the
				// server-assigned id so the list can match it on later edits.
				Resume resume = (Resume) msg.obj;
				Resume temp = jModel.getData();
				if (editMode == 1) {
					resume.setId(temp.getId());
				}
				Intent intent = new Intent();
				// Type 1 tells the list to add this entry, or replace the one with the same id.
				intent.putExtra("type", 1);
				intent.putExtra("data", resume);
				setResult(RESULT_OK, intent);
				finish();
				ToastUtil.showToast(this, getString(R.string.save_success));
			} else {
				batchError(jModel);
			}
			break;
		}
		case INVOKE_USER_DEL_MEMBER_PRO: {
			Jmodel<Object> jmodel_del = GsonUtils.getJmodel(json, Object.class);
			if ("0".equals(jmodel_del.getError_code())) {
				Intent intent = new Intent();
				intent.putExtra("type", 2);
				// Type 2 carries only the id, and the list removes each entry with that id.
				intent.putExtra("data", resume.getId());
				setResult(RESULT_OK, intent);
				finish();
				ToastUtil.showToast(this, getString(R.string.delete_success));
			} else {
				batchError(jmodel_del);
			}
			break;
		}
		default:
			break;
		}
	}
}
