/*
 * One screen both creates (TYPE 1) and renames (TYPE 2, the default) an email contact, and the
 * "TYPE" extra picks the mode in onCreate. In rename mode the address is locked and the fields are
 * filled in; saving rebuilds the nickname, logo letters and sort letters, writes them to the
 * database on a background thread and returns the updated contact as the activity result. In
 * create mode an address is required, an existing contact with that address is reported as a
 * duplicate, and otherwise a new contact owned by the current mail account is saved. Both save
 * paths post EventUpdateDB so list screens reload.
 */
package com.galnovex.email;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.email.bean.EventUpdateDB;
import com.galnovex.email.bean.MailApp;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.email.db.EmailContact;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.utils.EmailContactUtil;
import com.galnovex.email.utils.EmailTools;
import com.galnovex.email.utils.StringUtils;
import com.galnovex.email.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class EmailContactEditActivity extends SecondTitleActivity implements OnClickListener {
	private EmailContact emailContact;
	private EditText et_item1, et_item2;
	/**
	 * Static, so every instance shares it; each onCreate overwrites it from the intent before any
	 * click can read it.
	 */
	private static int TYPE = 2;// 1:新建 2:修改
	private TextViewPlus back;
	private TextView mRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_contact_edit);
		TYPE = getIntent().getIntExtra("TYPE", 2);
		initView();
		if (TYPE == 1) {
			initEdit();
		} else {
			emailContact = (EmailContact) getIntent().getSerializableExtra("CONTACT");
			if (emailContact != null) {
				bindView();
			}
		}
	}

	private void initEdit() {
		setTitle("添加联系人");
		et_item1.setEnabled(true);
		et_item1.setFocusable(true);
		et_item1.requestFocus();
		EmailTools.showSoftInput(this);
		et_item1.setHint("请输入邮箱(必填)");
		et_item2.setHint("请输入昵称(非必填)");
		// In create mode this activity handles both the back and save taps.
		setOnClickListenerForView(new View[] { back, mRight }, this);
	}

	@Override
	protected void initView() {
		super.initView();
		TextView title = (TextView) findViewById(R.id.title);
		et_item1 = (EditText) findViewById(R.id.et_item1);
		et_item2 = (EditText) findViewById(R.id.et_item2);
		back = (TextViewPlus) findViewById(R.id.back);
		title.setText("编辑联系人");
		mRight = (TextView) findViewById(R.id.right);
		mRight.setTextColor(Util.getMColor(getResources(), R.color.album_text_enable));
		mRight.setVisibility(View.VISIBLE);
		mRight.setText(getResources().getString(R.string.email_save));
		mRight.setOnClickListener(this);
	}

	private void bindView() {
		// The address is the contact's lookup key here and cannot change; only the nickname is
		// edited.
		et_item1.setEnabled(false);
		et_item1.setFocusable(false);
		et_item2.requestFocus();
		String nickName = emailContact.getNickName();
		if (!StringUtils.isNullOrEmpty(nickName)) {
			et_item2.setText(nickName);
		}
		String email = emailContact.getEmail();
		if (!StringUtils.isNullOrEmpty(email)) {
			et_item1.setText(email);
		}
		EmailTools.showSoftInput(this);
	}

	private void showNotEmailDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(getResources().getString(R.string.mail_prompt)).setMessage("请输入邮箱。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		customBuilder.create().show();
	}

	/**
	 * Trims whitespace, so an input of only spaces counts as empty in the required-address check.
	 */
	private String getTextFromEditText(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * The update and the change event run off the main thread; onClick sets the result and
	 * finishes without waiting, so the detail screen updates from the returned object, not from
	 * the database.
	 */
	private void upDB() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MailDBHelper.getInstance().updateContact(emailContact);
				EventBus.getDefault().post(new EventUpdateDB(true));
			}
		}).start();

	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.right) {
			if (TYPE == 2) {
				String nickName = et_item2.getText().toString().trim();
				// An empty nickname is allowed; the logo and sort letters are derived from
				// whatever is entered.
				emailContact.setNickName(nickName);
				emailContact.setLogo(EmailContactUtil.getLogoLettersFromNiCkName(nickName));
				emailContact.setSortLetters(EmailContactUtil.getSortLettersFromNiCkName(nickName));
				upDB();
				Intent data = new Intent(this, EmailContactDetailActivity.class);
				data.putExtra("CONTACT", emailContact);
				setResult(RESULT_OK, data);
				finish();
			} else if (TYPE == 1) {
				String nickName = getTextFromEditText(et_item2);
				String email = getTextFromEditText(et_item1);
				if (StringUtils.isNullOrEmpty(email)) {
					showNotEmailDialog();
					return;
				} else {
					// Looking the contact up by address first prevents duplicates: if a match
					// exists, a toast appears and the screen stays open.
					emailContact = MailDBHelper.getInstance().getEmailContactByEmail(email);
					if (emailContact == null) {
						emailContact = EmailContactUtil.createEmailContact(nickName, email);
						// Relies on MailApp.info already being set by a previous login, because
						// the new contact is tied to that account's address.
						emailContact.setEmailUserName(MailApp.info.getFromAddress());
						MailDBHelper.getInstance().saveContact(emailContact);
						EventBus.getDefault().post(new EventUpdateDB(true));
						finish();
					} else {
						ToastUtils.showLong(this, "该联系人已存在！");
					}
				}
			}
		}
	}
}
