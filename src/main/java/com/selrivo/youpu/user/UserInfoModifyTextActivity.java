/*
 * Lets the user edit one profile text field, chosen by the integer "model" extra, and saves it to
 * the server. init picks between a general text box and a phone box, then sets the hint, title and
 * a per-field TextWatcher. The shared clickListener handles back, clear and save. Saving checks
 * the text for each field, puts it under a field-specific key and calls the edit-member API with
 * the entered text carried in the task message. onPostExecute hands that text back as the "data"
 * extra with RESULT_OK when the error code is "0".
 */
package com.selrivo.youpu.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息修改页面
 * 用于用户修改名称、公司、部门等信息
 */
public class UserInfoModifyTextActivity extends MFragmentActivity2 implements View.OnFocusChangeListener {
	private View clearButton;
	private EditText phoneEdit, inputEdit;
	private TextView countIndicator;
	/**
	 * Read from the "model" extra and defaulting to 1 (name); the branches below map 2 to
	 * nickname, 3 to company, 4 to department, 5 to intro, 6 to work phone, 7 to work email and 8
	 * to work address.
	 */
	private int modifyType; // 判断修改哪个字段

	@Override
	protected void init(Bundle savedInstanceState) {
		String info = getIntent().getStringExtra("info");
		modifyType = getIntent().getIntExtra("model", 1);
		setContentView(R.layout.user_info_modify_name);
		NavBar bar = findViewById(R.id.nav_bar);
		bar.setRightText(true, getResources().getColor(R.color.color_fa4f52));
		inputEdit = findViewById(R.id.et);
		phoneEdit = findViewById(R.id.et_phone);
		inputEdit.setOnFocusChangeListener(this);
		phoneEdit.setOnFocusChangeListener(this);
		clearButton = findViewById(R.id.iv_delete1);
		clearButton.setOnClickListener(clickListener);
		// Type 6 shows phoneEdit and hides inputEdit, and the save and clear handlers test the
		// same value, so they always read or clear the box that is on screen.
		if (modifyType == 6) {
			if (!TextUtils.isEmpty(info))
				phoneEdit.setText(info);
			inputEdit.setVisibility(View.GONE);
			phoneEdit.setVisibility(View.VISIBLE);
		} else {
			if (!TextUtils.isEmpty(info))
				inputEdit.setText(info);
			phoneEdit.setVisibility(View.GONE);
			inputEdit.setVisibility(View.VISIBLE);
		}
		countIndicator = findViewById(R.id.tv_indicator);
		if (!TextUtils.isEmpty(info))
			inputEdit.setText(info);
		if (modifyType == 1) {// 姓名
			findViewById(R.id.tv_alert).setVisibility(View.VISIBLE);
			inputEdit.setHint(getString(R.string.please_input_name));
			inputEdit.addTextChangedListener(new TextWatcher() {
				// limited is set in onTextChanged before afterTextChanged reads it in the same
				// edit, so it always holds the result of Util.nameLimit for the latest change.
				private int selectionStart, selectionEnd;
				String limited;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String text = inputEdit.getText().toString();
					limited = Util.nameLimit(s.toString());
					// Setting the text here runs this watcher again; on that pass the text equals
					// limited, so the rewrite stops after one round and the caret moves to the
					// end.
					if (!text.equals(limited)) {
						inputEdit.setText(limited);
						if (limited.length() > 20) {
							ToastUtil.showToast(context, getString(R.string.input_twenty_most));
						}
						;
						// 新字符串的长度
						inputEdit.setSelection(limited.length());
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					selectionStart = inputEdit.getSelectionStart();
					selectionEnd = inputEdit.getSelectionEnd();
					// Past 20 characters the character before the caret is removed, so a keystroke
					// that would make 21 is undone, and the counter then shows the kept length,
					// for example "20/20".
					if (limited.length() > 20) {
						if (limited.length() > 20) {
							ToastUtil.showToast(context, getString(R.string.input_twenty_most));
						}
						;
						s.delete(selectionStart - 1, selectionEnd);
					}
					countIndicator.setText(s.length() + "/20");
					if (StringUtil.isNotEmptyOrNull(inputEdit.getText().toString())) {
						clearButton.setVisibility(View.VISIBLE);
					} else {
						clearButton.setVisibility(View.GONE);
					}
				}
			});
		} else if (modifyType == 2) {// 昵称
			findViewById(R.id.tv_alert).setVisibility(View.VISIBLE);
			inputEdit.setHint(getString(R.string.please_input_nickname));
			// The LengthFilter stops typing at 20 characters, so the 50-character check in
			// inputTextWatcher does not trigger for nicknames.
			inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
			inputEdit.addTextChangedListener(inputTextWatcher);
			findViewById(R.id.tv_alert).setVisibility(View.GONE);
		} else if (modifyType == 6) { // 办公电话
			bar.setTitle(getString(R.string.user_tel));
			phoneEdit.setHint(getString(R.string.please_input_work_phone));
			phoneEdit.addTextChangedListener(phoneTextWatcher);
			findViewById(R.id.tv_alert).setVisibility(View.GONE);
		} else if (modifyType == 7) { // 办公邮箱
			bar.setTitle(getString(R.string.user_work_email));
			inputEdit.setHint(getString(R.string.please_input_work_email));
			inputEdit.addTextChangedListener(inputTextWatcher);
			findViewById(R.id.tv_alert).setVisibility(View.GONE);
		} else if (modifyType == 8) { // 办公地址
			bar.setTitle(getString(R.string.user_work_pos));
			inputEdit.setHint(getString(R.string.please_input_work_pos));
			inputEdit.addTextChangedListener(inputTextWatcher);
			findViewById(R.id.tv_alert).setVisibility(View.GONE);
		} else if (modifyType == 3) { // 公司
			bar.setTitle(getString(R.string.user_company));
			inputEdit.setHint(getString(R.string.please_input_company));
			countIndicator.setVisibility(View.VISIBLE);
			// The counter is seeded from the initial text because that text was set before the
			// watcher was added, so the watcher did not count it; for example, "Acme" shows
			// "4/20".
			if (!TextUtils.isEmpty(info))
				countIndicator.setText(info.length() + "/20");
			inputEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					countIndicator.setText(s.length() + "/20");
				}
			});
		} else if (modifyType == 4) { // 部门
			bar.setTitle(getString(R.string.user_dp));
			inputEdit.setHint(getString(R.string.please_input_work_db));
			countIndicator.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(info))
				countIndicator.setText(info.length() + "/20");
			// setMaxEms limits the box width in ems, not the number of characters; the
			// 20-character limit is checked when saving.
			inputEdit.setMaxEms(20);
			inputEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					countIndicator.setText(s.length() + "/20");
				}
			});
		} else if (modifyType == 5) { // 简介
			bar.setTitle(getString(R.string.resume));
		}
		bar.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
	}

	/**
	 * Handles the nav bar's back and save buttons and the clear button through onValidClick.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
				case R.id.nav_left_bt:
				case R.id.nav_left_tv:
					onBackPressed();
					break;
				case R.id.nav_right_tv:
					String upInput;

					// Only phone input is left untrimmed, so for the other types text made only of
					// spaces counts as empty and is rejected.
					if (modifyType == 6) {
						upInput = phoneEdit.getText().toString();
					} else {
						upInput = inputEdit.getText().toString().trim();
					}
					if (TextUtils.isEmpty(upInput)) {
						ToastUtil.showToast(UserInfoModifyTextActivity.this, getString(R.string.input_not_null));
						return;
					}
					Map<String, String> params = new HashMap<>();
					switch (modifyType) {
						case 1:// 姓名
							// The length is checked after trimming: "  Zhang San  " becomes 9
							// characters and passes, while 21 characters are rejected.
							if (upInput.length() > 20) {
								ToastUtil.showToast(UserInfoModifyTextActivity.this, getString(R.string.input_twenty_most));
								return;
							}
							params.put("name", upInput);
							break;
						case 2:
							params.put("nickname", upInput);
							break;
						case 3:
							if (upInput.length() > 20) {
								ToastUtil.showToast(UserInfoModifyTextActivity.this, getString(R.string.input_twenty_most));
								return;
							}
							params.put("company", upInput);
							break;
						case 4:
							if (upInput.length() > 20) {
								ToastUtil.showToast(UserInfoModifyTextActivity.this, getString(R.string.input_twenty_most));
								return;
							}
							params.put("duty", upInput);
							break;
						case 5:
							params.put("desc", upInput);
							break;
						case 6:
							params.put("phone", upInput);
							break;
						case 7:
							if (!Util.isValidEmail(upInput)) {
								ToastUtil.showToast(context, getString(R.string.input_error));
								return;
							}
							params.put("work_email", upInput);
							break;
						case 8:
							params.put("office_desk", upInput);
							break;
					}

					// upInput travels in the TaskMessage's obj so onPostExecute can return exactly
					// what was sent; this activity is passed as the listener for the result.
					MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, upInput), ESNConstants.InvokeRequestCategory.USER,
							ESNConstants.RequestInterface.INVOKE_EDIT_CROSS_MEMBER, params, UserInfoModifyTextActivity.this);
					break;
				case R.id.iv_delete1:
					// Clears whichever box is visible for this type and hides the clear button
					// with it.
					if (modifyType == 6) {
						phoneEdit.setText("");
					} else {
						inputEdit.setText("");
					}
					clearButton.setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * The error code is compared as the string "0"; on any other code the server's error
	 * description is shown and the page stays open.
	 */
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri, String result) {
		super.onPostExecute(msg, ri, result);
		Jmodel jmodel = GsonUtils.getJmodel(result, null);
		if (jmodel.getError_code().equals("0")) {
			ToastUtil.showToast(this, getString(R.string.save_success));
			Intent intent = new Intent();
			intent.putExtra("data", (String) msg.obj);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			ToastUtil.showToast(this, jmodel.getError_description());
		}
	}

	/**
	 * Used for nickname, work email and work address. beforeTextChanged keeps the text as temp,
	 * and afterTextChanged checks it against 50.
	 */
	TextWatcher inputTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart, selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = inputEdit.getSelectionStart();
			selectionEnd = inputEdit.getSelectionEnd();
			// Over 50 characters, the character before the caret is removed, the text is written
			// back and the caret is returned to its earlier start position.
			if (temp.length() > 50) {
				ToastUtil.showToast(context, getString(R.string.input_fifty_most));
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				inputEdit.setText(s);
				inputEdit.setSelection(tempSelection);
			}

			if (StringUtil.isNotEmptyOrNull(inputEdit.getText().toString())) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Does the same as inputTextWatcher, but for phoneEdit, which is used only by type 6.
	 */
	TextWatcher phoneTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart, selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = phoneEdit.getSelectionStart();
			selectionEnd = phoneEdit.getSelectionEnd();
			if (temp.length() > 50) {
				ToastUtil.showToast(context, getString(R.string.input_fifty_most));
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				phoneEdit.setText(s);
				phoneEdit.setSelection(tempSelection);
			}

			if (StringUtil.isNotEmptyOrNull(phoneEdit.getText().toString())) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
		}
	};


	/**
	 * When a box gains focus, the clear button appears if that box has text; losing focus does not
	 * hide the button.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch (v.getId()) {
				case R.id.et:
					if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
						clearButton.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.et_phone:
					if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
						clearButton.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	}
}
