package com.galnovex.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galnovex.email.bean.MailApp;
import com.galnovex.email.bean.MailAttachmentModel;
import com.galnovex.email.custom.MailAttachmentlistView;
import com.galnovex.email.custom.TagInputLayout;
import com.galnovex.email.db.EmailContact;
import com.galnovex.email.db.EmailTable;
import com.galnovex.email.service.SendEmailService;
import com.galnovex.email.utils.StringUtils;
import com.galnovex.email.utils.ToastUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 写邮件. TYPE: 1 new, 2 draft, 3 and 6 reply, 4 reply all, 5 forward, 7 to CONTACT. The mail
 * goes out through SendEmailService.
 */
public class NewEmailActivity extends SecondTitleActivity implements View.OnClickListener {
	private static final int REQUEST_CONTACT = 1;

	private TagInputLayout tagTo;
	private TagInputLayout tagCc;
	private EditText etSubject;
	private EditText etContent;
	private String messageId;
	private MailAttachmentlistView ll_attachment_list;// 附件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_email);
		initView();
		setTitle(getString(R.string.mail_write));
		setRightBtn(getString(R.string.mail_send), this);
		tagTo = (TagInputLayout) findViewById(R.id.tag_to);
		tagCc = (TagInputLayout) findViewById(R.id.tag_cc);
		etSubject = (EditText) findViewById(R.id.et_subject);
		etContent = (EditText) findViewById(R.id.et_content);
		ll_attachment_list = (MailAttachmentlistView) findViewById(R.id.ll_attachment_list);
		ll_attachment_list.setChileType(2);
		findViewById(R.id.iv_add_contact).setOnClickListener(this);
		fillFromIntent(getIntent());
	}

	private void fillFromIntent(Intent intent) {
		int type = intent.getIntExtra("TYPE", 1);
		EmailContact contact = (EmailContact) intent.getSerializableExtra("CONTACT");
		if (contact != null) {
			tagTo.addTag(contact.getNickName(), contact.getEmail());
		}
		EmailTable table = (EmailTable) intent.getSerializableExtra("EMAIL_TABLE");
		if (table == null) {
			return;
		}
		String subject = table.getSubject() == null ? "" : table.getSubject();
		switch (type) {
		case 2:
			messageId = table.getMessageId();
			addTags(tagTo, table.getToUser(), table.getToAddress());
			addTags(tagCc, table.getCopyUser(), table.getCopyAddress());
			etSubject.setText(subject);
			etContent.setText(table.getContent());
			addAttachments(table.getAttachMent());
			break;
		case 3:
		case 6:
			addTags(tagTo, table.getFromUser(), table.getFromAddress());
			etSubject.setText(getString(R.string.mail_reply_prefix) + subject);
			break;
		case 4:
			addTags(tagTo, table.getFromUser(), table.getFromAddress());
			addTags(tagTo, table.getToUser(), table.getToAddress());
			addTags(tagCc, table.getCopyUser(), table.getCopyAddress());
			etSubject.setText(getString(R.string.mail_reply_prefix) + subject);
			break;
		case 5:
			etSubject.setText(getString(R.string.mail_forward_prefix) + subject);
			etContent.setText(table.getContent());
			addAttachments(table.getAttachMent());
			break;
		default:
			break;
		}
	}

	/** Adds one tag per comma-separated address, leaving out the own mailbox. */
	private void addTags(TagInputLayout layout, String users, String addresses) {
		if (StringUtils.isNullOrEmpty(addresses)) {
			return;
		}
		String[] names = users == null ? new String[0] : users.split(",");
		String[] mails = addresses.split(",");
		String own = MailApp.info == null ? null : MailApp.info.getFromAddress();
		for (int i = 0; i < mails.length; i++) {
			String mail = mails[i].trim();
			if (mail.length() == 0 || mail.equalsIgnoreCase(own)
					|| Arrays.asList(layout.getTagEmailArray()).contains(mail)) {
				continue;
			}
			String name = i < names.length && !StringUtils.isNullOrEmpty(names[i]) ? names[i] : mail;
			layout.addTag(name, mail);
		}
	}

	private void addAttachments(String paths) {
		if (!StringUtils.isNullOrEmpty(paths)) {
			for (String path : paths.split(",")) {
				File f = new File(path);
				ll_attachment_list.addAttachment(new MailAttachmentModel(path, f.getName(), f.length() / 1024));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_add_contact) {
			Intent intent = new Intent(this, MailSelectContactActivity.class);
			intent.putExtra("TYPE", 2);
			startActivityForResult(intent, REQUEST_CONTACT);
		} else {
			send();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK
				&& MailSelectContactActivity.selectDatas != null) {
			for (EmailContact contact : MailSelectContactActivity.selectDatas) {
				addTags(tagTo, contact.getNickName(), contact.getEmail());
			}
			MailSelectContactActivity.selectDatas = null;
		}
	}

	private void send() {
		String[] to = tagTo.getTagEmailArray();
		if (to.length == 0) {
			ToastUtils.showShort(this, getString(R.string.mail_no_receiver));
			return;
		}
		String content = etContent.getText().toString();
		Intent intent = new Intent(this, SendEmailService.class);
		intent.putStringArrayListExtra("ATTACHMENT_PATHS", ll_attachment_list.getAllAttachmentPath());
		intent.putExtra("TO", to);
		intent.putExtra("CC", tagCc.getTagEmailArray());
		intent.putExtra("SUBJECT", etSubject.getText().toString());
		intent.putExtra("CONTENT", content);
		intent.putExtra("SUMMARY", content.length() > 50 ? content.substring(0, 50) : content);
		if (!TextUtils.isEmpty(messageId)) {
			intent.putExtra("MESSAGE_ID", messageId);
		}
		startService(intent);
		finish();
	}
}
