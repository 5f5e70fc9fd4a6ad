/*
 * Shows one EmailContact passed in the "CONTACT" extra as an initials badge, a nickname and an
 * address. The edit action opens EmailContactEditActivity for result with request code 1, then
 * refreshes the name and badge from the contact it returns. The write action opens
 * NewEmailActivity with TYPE 7. Delete removes the contact through MailDBHelper and posts
 * EventUpdateDB so listeners reload before the screen closes.
 */
package com.galnovex.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.email.bean.EventUpdateDB;
import com.galnovex.chaoke.base.esn.view.CharacterView;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.email.db.EmailContact;
import com.galnovex.email.db.MailDBHelper;
import com.galnovex.email.utils.StringUtils;
import com.galnovex.email.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class EmailContactDetailActivity extends SecondTitleActivity implements OnClickListener {
	private EmailContact emailContact;
	private TextView tv_userName, tv_userEmail;
	private CharacterView logo_text;
	private TextViewPlus back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_contact_detail);
		// Read before initView and initData run; if the extra is missing, initData shows nothing.
		emailContact = (EmailContact) getIntent().getSerializableExtra("CONTACT");
		initView();
		initData();
	}

	@Override
	protected void initView() {
		super.initView();
		logo_text = (CharacterView) findViewById(R.id.logo_text);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userEmail = (TextView) findViewById(R.id.tv_userEmail);
		back = (TextViewPlus) findViewById(R.id.back);
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		TextView tv_item1 = (TextView) findViewById(R.id.tv_item1);
		Button btn_delect = (Button) findViewById(R.id.btn_delect);
		setOnClickListenerForView(new View[]{btn_delect, back, tv_right, tv_item1}, this);
	}

	private void initData() {
		if (emailContact != null) {
			// A stored color of 0 means none was set, so the blue resource is used; any other
			// value is passed to Util.getMColor as a color resource id.
			int logoColor = emailContact.getLogoColor() == 0 ? R.color.blue : emailContact.getLogoColor();
			String logoText = StringUtils.isNullOrEmpty(emailContact.getLogo()) ? "" : emailContact.getLogo();
			String nickName = StringUtils.isNullOrEmpty(emailContact.getNickName()) ? "" : emailContact.getNickName();
			String email = StringUtils.isNullOrEmpty(emailContact.getEmail()) ? "" : emailContact.getEmail();
			bindView(logoColor, logoText, nickName, email);
		}
	}

	private void bindView(int logoColor, String logoText, String nickName, String email) {
		back.setDrawable(0, R.drawable.icon_email_white_arrow);
		logo_text.setBackgroundColor(Util.getMColor(getResources(), logoColor));
		logo_text.setTitleText(logoText);
		tv_userName.setText(nickName);
		tv_userEmail.setText(email);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the edit screen (request 1) that were saved with RESULT_OK and carry
		// data are applied.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			emailContact = (EmailContact) data.getSerializableExtra("CONTACT");
			// Only the name and badge are refreshed, because the edit screen keeps the address
			// read-only.
			tv_userName.setText(emailContact.getNickName());
			logo_text.setTitleText(emailContact.getLogo());
		}

	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.tv_right) {
			Intent intent = new Intent(this, EmailContactEditActivity.class);
			intent.putExtra("CONTACT", emailContact);
			startActivityForResult(intent, 1);
		} else if (id == R.id.tv_item1) {
			Intent intent = new Intent(this, NewEmailActivity.class);
			intent.putExtra("CONTACT", emailContact);
			intent.putExtra("TYPE", 7);
			startActivity(intent);
		} else if (id == R.id.btn_delect) {
			MailDBHelper.getInstance().deleteContact(emailContact);
			ToastUtils.showShort(this, "已删除联系人!");
			// Tells list screens that the database changed so they reload without the deleted
			// contact.
			EventBus.getDefault().post(new EventUpdateDB(true));
			finish();
		}
	}
}
