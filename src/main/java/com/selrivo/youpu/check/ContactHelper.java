/*
 * Opens the system contact-insert screen prefilled from a ContactUser. Mobile numbers, home phones
 * and home emails become rows in the DATA extra, which takes any number of entries, while work
 * phones, work landlines and work emails go into the single-value SECONDARY and TERTIARY slots.
 * Name and company are always set, and dataRow builds each DATA row.
 */
package com.selrivo.youpu.check;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.galnovex.chaoke.base.esn.vo.ContactUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动通讯录助手
 */
public class ContactHelper {
    /**
     * 主动添加用户到通讯录
     *
     * @param activity
     * @param contactUser
     */
    public static void insertContact(Activity activity, ContactUser contactUser) {
        // Each setType call replaces the type set before it, and Android's setType also clears the
        // URI given above, so the intent goes out with only the raw_contact type.
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri
                .parse("content://com.android.contacts"), "contacts"));
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        // Rows gathered here end up in the DATA extra; a null or empty list for any category
        // simply adds no rows.
        ArrayList<ContentValues> data = new ArrayList<>();
        List<String> mobiles = contactUser.getMobiles();

        // Each mobile number becomes its own phone row typed TYPE_MOBILE, so three mobiles give
        // three rows.
        if (mobiles != null && mobiles.size() > 0) {
            for (String mobile : mobiles) {
                data.add(dataRow(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, mobile,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
            }
        }
        List<String> workPhones = contactUser.getWorkPhones();
        if (workPhones != null && workPhones.size() > 0) {
            for (String workPhone : workPhones) {

                // SECONDARY_PHONE holds one value and putExtra replaces it on every pass, so with
                // several work phones only the last one reaches the insert screen, typed work
                // mobile.
                intent.putExtra(
                        ContactsContract.Intents.Insert.SECONDARY_PHONE,
                        workPhone);
                intent.putExtra(
                        ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);

            }
        }
        List<String> workTels = contactUser.getWorkTels();
        if (workTels != null && workTels.size() > 0) {
            for (String workTel : workTels) {
                // Same single-slot rule as above: only the last work landline is kept, in the
                // TERTIARY_PHONE slot typed TYPE_WORK.
                intent.putExtra(
                        ContactsContract.Intents.Insert.TERTIARY_PHONE,
                        workTel);
                intent.putExtra(
                        ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK);


            }
        }

        List<String> homeTels = contactUser.getHomeTels();
        if (homeTels != null && homeTels.size() > 0) {
            for (String homeTel : homeTels) {
                data.add(dataRow(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, homeTel,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME));
            }
        }

        List<String> homeEmails = contactUser.getHomeEmails();
        if (homeEmails != null && homeEmails.size() > 0) {
            for (String homeEmail : homeEmails) {
                data.add(dataRow(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Email.ADDRESS, homeEmail,
                        ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_HOME));
            }
        }

        List<String> workEmails = contactUser.getWorkEmails();
        if (workEmails != null && workEmails.size() > 0) {
            for (String workEmail : workEmails) {
                // Only the last work email survives in SECONDARY_EMAIL, for the same reason as the
                // work phones.
                intent.putExtra(
                        ContactsContract.Intents.Insert.SECONDARY_EMAIL,
                        workEmail);
                intent.putExtra(
                        ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            }
        }
        // Name and company are put even when null, so the screen always receives both keys.
        intent.putExtra(ContactsContract.Intents.Insert.NAME,
                contactUser.getName());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY,
                contactUser.getCompany());
        // The DATA extra is attached only when at least one row exists.
        if (!data.isEmpty()) {
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }
        // The call opens the system insert screen; this method itself writes nothing to the
        // contacts provider.
        activity.startActivity(intent);
    }

    /**
     * Builds one DATA row: the MIME type says what kind of entry it is, and valueKey and typeKey
     * hold the number or address and its label type.
     */
    private static ContentValues dataRow(String mimeType, String valueKey, String value,
                                         String typeKey, int type) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        row.put(valueKey, value);
        row.put(typeKey, type);
        return row;
    }
}
