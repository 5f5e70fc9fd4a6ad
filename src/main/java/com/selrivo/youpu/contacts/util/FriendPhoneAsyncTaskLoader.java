/*
 * Builds a map from mobile numbers to contact display names by reading the device contacts
 * provider on the loader's background thread. The constructor picks the display-name column and
 * the two projections, and loadInBackground uses them in a two-level query. The outer query
 * selects contacts that have a non-empty name and a phone number, optionally only those updated
 * after a timestamp read from shared preferences. For each contact, a second query reads its phone
 * rows by contact id, and numbers that pass Util.isMobileNum after cleanup are put into the map.
 */
package com.selrivo.youpu.contacts.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.Util;

import java.util.HashMap;

public class FriendPhoneAsyncTaskLoader extends MAsyncTaskLoader<HashMap<String, String>> {//HashMap<String, String>,key是手机号，value是名字

    /**
     * Columns requested from the contacts table; only the id and the display name are read back.
     */
    private final String[] CONTACTS_SUMMARY_PROJECTION;
    /**
     * Columns requested from the phone table per contact; the number column supplies the map keys.
     */
    private final String[] CONTACTS_PHONE_PROJECTION;
    private final String DISPLAY_NAME_COLUMN;

    public static final int LIMIT_CONTACTS_ONCE = 200;
    /**
     * Set from the constructor's type flag; when true, the contact filter also requires a
     * last-updated timestamp newer than the stored preference value.
     */
    private boolean mIsSearchByTimestamp;

    public FriendPhoneAsyncTaskLoader(Context context, boolean type) {
        super(context);
        // The version check picks which display-name constant to use, and the same constant is
        // used in the projection, the filter and the sort order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DISPLAY_NAME_COLUMN = android.provider.ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME;
        } else {
            DISPLAY_NAME_COLUMN = ContactsContract.Contacts.DISPLAY_NAME;
        }
        CONTACTS_SUMMARY_PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                DISPLAY_NAME_COLUMN,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP,
        };
        CONTACTS_PHONE_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
        mIsSearchByTimestamp = type;
    }

    @SuppressLint("NewApi")
    @Override
    public HashMap<String, String> loadInBackground() {

        Cursor cursor = null;
        Cursor phoneCursor = null;
        final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
        HashMap<String, String> map = new HashMap<String, String>();
        String condition = "";
        //检查是否要通过时间戳过滤通讯录更新
        if (mIsSearchByTimestamp) {
            // When no value is stored, the default is the current time, so only contacts updated
            // after this moment would pass the filter.
            long time = SharedPreferencesUtil.getLong(getContext(), ESNConstants.PrefsConfig.PREFS_KEY_IS_SEARCH_CONTACTS_BY_TIMESTAMP,
                    System.currentTimeMillis());
            // The timestamp is concatenated into the selection as a literal number rather than
            // bound as a selection argument.
            condition = "((" + DISPLAY_NAME_COLUMN + " NOTNULL) AND (" + DISPLAY_NAME_COLUMN + " != '' ) "
                    + "AND (" + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1)" + " AND (" + ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + ">" + String.valueOf(time) + "))";
        } else {
            condition = "((" + DISPLAY_NAME_COLUMN + " NOTNULL) AND (" + DISPLAY_NAME_COLUMN + " != '' ) "
                    + "AND (" + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1))";
        }
        try {
            // Rows come sorted by display name with localized collation; if the query returns
            // null, an empty map is returned.
            cursor = getContext().getContentResolver().query(contactsUri, CONTACTS_SUMMARY_PROJECTION, condition, null,
                    DISPLAY_NAME_COLUMN + " COLLATE LOCALIZED ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));

                    try {
                        // One phone query runs per contact, with the contact id bound to the
                        // single placeholder.
                        phoneCursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                CONTACTS_PHONE_PROJECTION, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{String.valueOf(id)}, null);
                        String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME_COLUMN));
                        if (phoneCursor != null) {
                            while (phoneCursor.moveToNext()) {
                                long phoneId = phoneCursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                                // Spaces and hyphens are removed first, then every "+86" is
                                // removed, so "+86 138-0013-8000" becomes "+8613800138000" and
                                // then "13800138000".
                                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[ -]", "").replace("+86", "");
                                if (Util.isMobileNum(phoneNumber)) {
                                    // When several contacts share a number, each later put
                                    // overwrites the name, so the contact that sorts last by name
                                    // wins.
                                    map.put(phoneNumber, name);
                                }
                            }
                        }
                    } finally {
                        // Closing in this inner finally frees each contact's phone cursor before
                        // the next contact is queried, even if reading a row throws.
                        if (phoneCursor != null) {
                            phoneCursor.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the scan, and the map is still returned with the entries gathered
            // before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }
}
