/*
 * Form screen that creates a follow group or renames one, chosen by the mode extra. Save checks
 * the name, hides the keyboard and sends an add or edit request. onPreExecute shows a progress
 * dialog and onPostExecute closes it. On error_code 0, onPostExecute returns the saved name as the
 * "name" extra with RESULT_OK and finishes; otherwise it shows the server's error text and the
 * form stays open.
 */
package com.selrivo.youpu.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowManagerActivity extends MFragmentActivity2 implements MAsyncTask.OnTaskListener{

	public static final String EXTRA_GROUP_ID = "group_id";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_GROUP_NAME = "group_name";
	
	public static final int MODE_CREATE_GROUP = 0;
	
	public static final int MODE_MODIFY_NAME = 1;
	
	/**
	 * Replaced in init by the mode extra, which also defaults to creating a group.
	 */
	private int mMode = MODE_CREATE_GROUP;
	
	/**
	 * Set to -1 when the intent carries no group id; sent as gid only when renaming.
	 */
	private int gId;
	
	private EditText nameEt;
	
	private ImageView iv_clearContent;

	/**
	 * Checked against Util.getZH_CN_UnicodeCount of the name, not its plain length.
	 */
	private final int FOLLOW_NAME_LIMITE = 12;

	
	private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
		
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
				onBackPressed();
				break;
			case R.id.iv_clearContent:
				// The field is cleared only when it holds text.
				if (!StringUtil.isEmptyOrNull(nameEt.getText().toString())){
					nameEt.setText("");
				}
				break;
			case R.id.nav_right_tv:
				String name = nameEt.getText().toString();
				 // A name made only of spaces, such as "   ", is rejected before any request is
				 // sent.
				 if(TextUtils.isEmpty(name.trim())){
		        		ToastUtil.showToast( FollowManagerActivity.this, "分组名不能为空");
		        		return;
		        	 }
				 int count = Util.getZH_CN_UnicodeCount(name);
		        	// A count of exactly 12 is accepted, and 13 or more is rejected.
		        	if (count > FOLLOW_NAME_LIMITE) {
		        		ToastUtil.showToast( FollowManagerActivity.this, "分组名称不能超出"+FOLLOW_NAME_LIMITE+"个字符");
		        		return;
		 		}
		        	Util.hideInputMethod(FollowManagerActivity.this);
		        	// Any mode other than the two constants only hides the keyboard and sends
		        	// nothing.
		        	switch (mMode) {
					case MODE_CREATE_GROUP:
						requestCreatFollowGroup(name);
						break;
					
					case MODE_MODIFY_NAME:
						requestModifyFollowGroupName(name);
						break;
						
					default:
						break;
					}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.contacts_follow_create);
		mMode = getIntent().getIntExtra(EXTRA_MODE, 0);
		gId = getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
		String name = getIntent().getStringExtra(EXTRA_GROUP_NAME);
		NavBar nb = (NavBar) findViewById(R.id.nav_bar);
		iv_clearContent = (ImageView) findViewById(R.id.iv_clearContent);
		TextView rightTv = nb.getRightTv();
		rightTv.setTextColor(getResources().getColor(R.color.color_fa4f52));
		nb.setRightText("保存");
		nb.setOnClickListener(mAntiFastClickListener);
		iv_clearContent.setOnClickListener(mAntiFastClickListener);
		// Only rename mode changes the title; create mode keeps the layout's title.
		if (mMode == MODE_MODIFY_NAME) {
			nb.setTitle(R.string.contacts_follow_modify_name);
		}
		nameEt = (EditText) findViewById(R.id.name_et);
		nameEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Moves the caret to the end after each change, including the prefill below.
				nameEt.setSelection(nameEt.getText().length());
			}
		});
		// The field is prefilled only when the caller passed a group name.
		if (!TextUtils.isEmpty(name)) {
			nameEt.setText(name);
		}
		nameEt.requestFocus();
	}

	private void requestCreatFollowGroup(final String newname) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", newname);
		// The name travels in the task message so that onPostExecute can return it through
		// msg.obj.
		MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0,newname), InvokeRequestCategory.USER,
				RequestInterface.INVOKE_USER_ADD_FOLLOW_GROUP, params, this);
	}
	
	private void requestModifyFollowGroupName(final String newname) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", newname);
		// Renaming also sends the group id taken from the intent.
		params.put("gid", String.valueOf(gId));
		MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0,newname), InvokeRequestCategory.USER,
				RequestInterface.INVOKE_USER_EDIT_FOLLOW_GROUP, params, this);
	}
	
	@Override
	public void onPreExecute(TaskMessage msg, RequestInterface requestInterface) {
		// Requests other than add and edit show no progress dialog.
		switch (requestInterface) {
			case INVOKE_USER_ADD_FOLLOW_GROUP:
				showProgressDialog("正在创建...");
				break;

			case INVOKE_USER_EDIT_FOLLOW_GROUP:
				showProgressDialog("正在修改...");
				break;
	
		default:
			break;
		}
	}

	@Override
	public void onPostExecute(TaskMessage msg,
			RequestInterface requestInterface, String result) {
		// Closed before parsing so the dialog goes away on success and on failure.
		dismissProgressDialog();
		try {
			JSONObject object = new JSONObject(result);
			// A response without error_code is read as -1 and handled as a failure.
			int errorCode = object.optInt("error_code", -1);
			if (errorCode == 0) {
				// Any interface other than add, including edit, gets the modify toast.
				if (requestInterface == RequestInterface.INVOKE_USER_ADD_FOLLOW_GROUP){
					ToastUtil.showToast(this, "创建成功");
				}else{
					ToastUtil.showToast(this, "修改成功");
				}
				Intent intent = new Intent();
				intent.putExtra("name", msg.obj.toString());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtil.showToast(this, object.optString("error_description"));
			}
		} catch (JSONException e) {
			// On a parse failure the screen stays open and a failure message is shown.
			e.printStackTrace();
			ToastUtil.showToast(this, "保存失败");
		}
	}

}
