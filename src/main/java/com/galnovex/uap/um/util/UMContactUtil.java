/*
 * Saves an employee record as a new device contact through the Contacts provider, and formats
 * phone numbers with hyphens. saveContactInfo inserts an empty raw contact to get an ID. It then
 * inserts one Data row per non-null field, each tied to that ID by RAW_CONTACT_ID and tagged with
 * a MIME type. On success it runs the script named by the "callback" argument and shows a toast.
 * On any failure it runs the "error" script, showing a permission toast first when the failure is
 * a SecurityException.
 */
package com.galnovex.uap.um.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.galnovex.uap.um.base.UMEventArgs;

/* 保存联系人工具类
 * 
 */

public class UMContactUtil {

	public static void saveContactInfo(Context context, UMEmployee emp,
			UMEventArgs args) {
		try {
			ContentValues values = new ContentValues();
			// The raw contact holds no details itself. This insert exists only so the provider
			// allocates the ID that every Data row below refers to.
			values.put(ContactsContract.RawContacts.STARRED, 0);
			Uri rawContactUri = context.getContentResolver().insert(
					ContactsContract.RawContacts.CONTENT_URI, values);
			// A denied WRITE_CONTACTS permission makes the provider throw SecurityException. An ID
			// of 0 is turned into the same exception below, so both cases reach the permission
			// branch.
			long rawContactId = ContentUris.parseId(rawContactUri);
			// 如果contact id 失败就放弃保存
			if (rawContactId == 0)
				throw new SecurityException();

			/* 添加名字 */
			if (null != emp.getEmployeeName()) {
				// The same ContentValues object is reused for every row, so clearing it stops
				// columns from the previous row leaking into this one.
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								emp.getEmployeeName());
				Uri dataUri = context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}
			/* 添加部门，工号，职位 */
			if (null != emp.getJobName() || null != emp.getOrgName()
					|| null != emp.getUserName()) {
				// This row is written when any one of the three fields is present. Any that are
				// null are stored as null columns. The user name goes into the LABEL column.
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
				values.put(
						ContactsContract.CommonDataKinds.Organization.LABEL,
						emp.getUserName());
				values.put(
						ContactsContract.CommonDataKinds.Organization.TITLE,
						emp.getJobName());
				values.put(ContactsContract.CommonDataKinds.Organization.COMPANY,
						emp.getOrgName());
				values.put(
						ContactsContract.CommonDataKinds.Organization.TYPE,
						ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
				Uri dataUri = context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			/* 添加邮箱 */
			if (null != emp.getOfficeEmail()) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Email.DATA,
						emp.getOfficeEmail());
				values.put(ContactsContract.CommonDataKinds.Email.TYPE,
						ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				Uri dataUri = context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			/* 添加电话 */

			if (null != emp.getMobile()) {
				// Numbers separated by "/" each become their own row of type work mobile. For
				// example, "138/139" gives two rows, while a single number is stored as an
				// ordinary mobile.
				if (emp.getMobile().contains("/")) {
					String[] phones = emp.getMobile().split("/");
					for (String phone : phones) {
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID,
								rawContactId);
						values.put(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
										phone);
						values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
						Uri dataUri = context.getContentResolver().insert(
								ContactsContract.Data.CONTENT_URI, values);
					}
				} else {
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID,
							rawContactId);
					values.put(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
							emp.getMobile());
					values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
					Uri dataUri = context.getContentResolver().insert(
							ContactsContract.Data.CONTENT_URI, values);
				}
			}

			/* 添加公司电话 */

			if (null != emp.getOfficeTel()) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
						emp.getOfficeTel());
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				Uri dataUri = context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}
			/* 添加传真 */
			if (null != emp.getFax()) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
						emp.getFax());
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
				Uri dataUri = context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}

			/* 添加地址 */
			if (null != emp.getAddress()) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
								emp.getAddress());
				// The postcode is stored together with the address, even when the postcode is
				// null.
				values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
								emp.getPostCode());
				values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
								ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
				Uri dataUri = context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}
			/* 执行回调函数 */
			String callback = args.getString("callback");
			if (callback != null) {
				args.getUMActivity().run(callback);
			}
			Toast.makeText(context, "已保存联系人", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// The SecurityException branch covers both a denied permission and the zero-ID case
			// thrown above.
			if (e instanceof SecurityException) {
				Toast.makeText(context, "没有写联系人的权限，请先配置相应权限",
						Toast.LENGTH_SHORT).show();

			} else {
				e.printStackTrace();
				try {
					// The rethrown exception is caught straight away, so it only prints a second
					// stack trace and does not reach the caller.
					throw e;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			/* 执行回调函数 */
			String errorCallback = args.getString("error");
			if (errorCallback != null) {
				args.getUMActivity().run(errorCallback);
			}
		}
	}

	/**
	 * Splits the digits with hyphens, with different groupings depending on whether the number
	 * starts with "1". With a leading "1", the groups are 1, 3, 3 and the rest: "13812345678"
	 * becomes "1-381-234-5678". Otherwise the groups are 3, 3 and the rest: "0101234567" becomes
	 * "010-123-4567". Strings too short for the next group stay whole, and an empty string returns
	 * "".
	 */
	public static String formatPhoneNumber(String phone) {
		String targetString = "";
		if (phone.startsWith("1")) {
			if (1 == phone.length()) {
				targetString = phone;
			} else if (phone.length() > 1 && phone.length() < 5) {
				targetString = phone.substring(0, 1) + "-"
						+ phone.substring(1, phone.length());

			} else if (phone.length() >= 5 && phone.length() < 8) {
				targetString = phone.substring(0, 1) + "-"
						+ phone.substring(1, 4) + "-"
						+ phone.substring(4, phone.length());

			} else if (phone.length() >= 8) {
				targetString = phone.substring(0, 1) + "-"
						+ phone.substring(1, 4) + "-" + phone.substring(4, 7)
						+ "-" + phone.substring(7, phone.length());
			}
		} else {
			if (phone.length() <= 3) {
				targetString = phone;
			} else if (phone.length() > 3 && phone.length() < 7) {
				targetString = phone.substring(0, 3) + "-"
						+ phone.substring(3, phone.length());
			} else if (phone.length() >= 7) {
				targetString = phone.substring(0, 3) + "-"
						+ phone.substring(3, 6) + "-"
						+ phone.substring(6, phone.length());
			}
		}
		return targetString;
	}

}
