/*
 * Loads one page of device contacts as UserData entries, searching either by phone number or by
 * name. If the search key parses as a long, phone rows whose normalized number contains the key
 * are paged with LIMIT, and each mobile match is looked up in the contacts table by id. Otherwise,
 * contacts are paged by name filter (or all named contacts with phones when the key is empty) and
 * matched against one phone cursor sorted by contact id, which is rewound for each contact. Any
 * query failure posts message 1 to ActivityHandler, which shows an alert on the activity if it
 * still exists. The offset comes from the constructor and the page size from setPage, so setPage
 * must be called before loading starts for it to apply.
 */
package com.selrivo.youpu.contacts.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.reg.sortlistview.CharacterParser2;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.task.MAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhoneAsyncTaskLoader extends MAsyncTaskLoader<List<UserData>> {

    private final String[] CONTACTS_SUMMARY_PROJECTION;
    private final String[] CONTACTS_PHONE_PROJECTION;
    private final String DISPLAY_NAME_COLUMN;

    /**
     * Raw search text; whether it parses as a long decides the number search or the name search.
     */
    private String mSearchKey;
    /**
     * Row offset written into the LIMIT clause of whichever query does the paging.
     */
    private long mOffset;
    /**
     * Rows per page for both LIMIT clauses; the default of 20 is used unless setPage changes it.
     */
    private int pageCount = 20;
    private Handler handler;

    public PhoneAsyncTaskLoader(Activity activity, String searchKey, long offset) {
        super(activity);
        mSearchKey = searchKey;
        // ActivityHandler uses Handler's no-argument constructor, so it binds to the Looper of the
        // thread running this constructor, and messages from the background load are delivered
        // there.
        this.handler = new ActivityHandler(activity);
        mOffset = offset;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DISPLAY_NAME_COLUMN = android.provider.ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME;
        } else {
            DISPLAY_NAME_COLUMN = ContactsContract.Contacts.DISPLAY_NAME;
        }

        CONTACTS_SUMMARY_PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
                DISPLAY_NAME_COLUMN,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
        };
        // CONTACT_ID is included so each phone row can be joined back to its contact in both
        // search branches.
        CONTACTS_PHONE_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        };
    }

    public long getOffset() {
        return mOffset;
    }

    @SuppressLint("NewApi")
    @Override
    public List<UserData> loadInBackground() {

        Cursor cursor = null;
        Cursor phoneCursor = null;
        final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
        String condition = "";
        // This condition is used only by the name search. With a key, its single placeholder is
        // bound later to the key wrapped in % wildcards.
        if (TextUtils.isEmpty(mSearchKey)) {
            condition = "(("+DISPLAY_NAME_COLUMN + " NOTNULL) AND (" + DISPLAY_NAME_COLUMN + " != '' ) "
                    + "AND (" + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1))" ;
        } else {
            condition = "((" + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1)" + " AND (" + DISPLAY_NAME_COLUMN + " LIKE ?))" ;
        }
        List<UserData> contacts = new ArrayList<UserData>();;
        String sortOrder = DISPLAY_NAME_COLUMN+" COLLATE LOCALIZED ASC";
        try{
            // Long.parseLong also throws for a null or empty key, so an empty search always goes
            // to the name branch below.
            long id = Long.parseLong(mSearchKey);//如果能转换，说明搜索的号码
            try {
                // With mOffset 40 and pageCount 20, the sort order ends in "ASC LIMIT 40,20",
                // returning matching phone rows 41 to 60. The paging counts phone rows, including
                // those later dropped as non-mobile.
                phoneCursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        CONTACTS_PHONE_PROJECTION,ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER+" like ?",
                        new String[]{"%" + mSearchKey+"%"},
                        CONTACTS_PHONE_PROJECTION[0] + " ASC LIMIT " + mOffset + "," + pageCount);
                if(null != phoneCursor){
                    while (phoneCursor.moveToNext()) {
                        long contactId = phoneCursor.getLong(phoneCursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                        // Rows without a normalized number are skipped, because this branch does
                        // not fall back to the raw number column.
                        if(TextUtils.isEmpty(phoneNumber)){
                            continue;
                        }
                        phoneNumber = phoneNumber.replaceAll("[ -]", "").replace("+86", "");
                        if (Util.isMobileNum(phoneNumber)) {
                            // The contact cursor is reused for each matching phone row, so the
                            // previous one is closed before the next lookup.
                            if (cursor != null) {
                                cursor.close();
                            }
                            // Looks up the single contact that owns this phone row by id;
                            // sortOrder has no effect on a one-row result.
                            cursor = getContext().getContentResolver().query(contactsUri, CONTACTS_SUMMARY_PROJECTION,
                                    ContactsContract.Contacts._ID + " = ?", new String[]{contactId + ""},
                                    sortOrder);
                            if(null != cursor){
                                while (cursor.moveToNext()) {
                                    long com_id = cursor.getLong(cursor.getColumnIndex(
                                            ContactsContract.Contacts._ID));
                                    String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME_COLUMN));
                                    // Contacts whose display name equals this fixed string are
                                    // left out of the results.
                                    if("\u561f\u561f".equals(name)){
                                        continue;
                                    }
                                    String sortKey = cursor.getString(cursor.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                                    if(!TextUtils.isEmpty(sortKey)){
                                        // The sort key is converted with CharacterParser2.toPinyin
                                        // and then lowercased; a null or empty sort key is passed
                                        // on unchanged.
                                        CharacterParser2 cp2 =	new CharacterParser2();
                                        sortKey = cp2.toPinyin(sortKey).toLowerCase();
                                    }

                                    Uri newUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, com_id);
                                    // In this branch the entry id is the contact id cast to int,
                                    // and the only URI element is the contact's content URI.
                                    UserData userData = UserData.newInstance((int) contactId,0, name,
                                            new String[]{newUri.toString()}, sortKey, 0, phoneNumber, 0, null,
                                            null, null, null, null, "0");
                                    userData.setMemberType(1);
                                    contacts.add(userData);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Message 1 triggers the alert dialog; contacts collected before the failure are
                // still returned.
                handler.sendEmptyMessage(1);
                e.printStackTrace();
            } finally {
                if(null != phoneCursor){
                    phoneCursor.close();
                    phoneCursor = null;
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }catch(NumberFormatException e){//不是号码
            try{
                // Here paging applies to contacts rather than phone rows: offset 0 with page 20
                // yields the first 20 contacts by localized name. The selection argument is bound
                // only when the key is non-empty, matching whether the condition contains a
                // placeholder.
                cursor = getContext().getContentResolver().query(contactsUri, CONTACTS_SUMMARY_PROJECTION, condition,
                        TextUtils.isEmpty(mSearchKey) ? null : new String[]{"%" + mSearchKey + "%"},
                        sortOrder+" LIMIT " + mOffset + "," + pageCount);
                if (null != cursor) {
                    try{
                        // A single query over every phone row, ordered by contact id so that each
                        // contact's rows are adjacent; it is scanned once per contact and rewound
                        // afterwards.
                        phoneCursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                CONTACTS_PHONE_PROJECTION,null,null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" asc");
                        while (cursor.moveToNext()) {
                            long com_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME_COLUMN));
                            if("\u561f\u561f".equals(name)){
                                continue;
                            }
                            String sortKey = cursor.getString(cursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                            if(!TextUtils.isEmpty(sortKey)){
                                CharacterParser2 cp2 =	new CharacterParser2();
                                sortKey = cp2.toPinyin(sortKey).toLowerCase();
                            }
                            if(null != phoneCursor){
                                // -1 means no row for this contact has been seen yet. A mobile
                                // match sets it to 0, and the increment below turns that into 1.
                                // Each later row adds one, so at 9 the scan stops eight rows after
                                // the last mobile match. Matched rows that are empty or non-mobile
                                // reset it to 0 and skip the increment.
                                int phoneCount = -1;
                                while (phoneCursor.moveToNext()) {
                                    long _id = phoneCursor.getLong(phoneCursor.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                    if(_id == com_id ){
                                        long phoneId = phoneCursor.getLong(cursor.getColumnIndex(
                                                ContactsContract.Contacts._ID));
                                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                                        // Falls back to the raw number when the normalized one is
                                        // empty; a row with neither is skipped.
                                        if(TextUtils.isEmpty(phoneNumber)){
                                            phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            if(TextUtils.isEmpty(phoneNumber)){
                                                phoneCount = 0;
                                                continue;
                                            }
                                        }
                                        phoneNumber = phoneNumber.replaceAll("[ -]", "").replace("+86", "");
                                        if (Util.isMobileNum(phoneNumber)) {
                                            Uri newUri = ContentUris.withAppendedId(
                                                    ContactsContract.Contacts.CONTENT_URI, com_id);
                                            // Unlike the number branch, this entry's id is read
                                            // from the phone cursor rather than being the contact
                                            // id.
                                            UserData userData = UserData.newInstance((int) phoneId,0, name,
                                                    new String[]{newUri.toString()}, sortKey, 0, phoneNumber, 0, null,
                                                    null, null, null, null, "0");
                                            userData.setMemberType(1);
                                            contacts.add(userData);
                                            phoneCount = 0;
                                        }else{
                                            phoneCount = 0;
                                            continue;
                                        }
                                    }
                                    if(phoneCount !=-1){
                                        phoneCount++;
                                    }
                                    if(phoneCount>=9){
                                        break;
                                    }

                                }
                                // Rewinds to before the first row so the next contact's scan
                                // starts from the beginning.
                                phoneCursor.moveToPosition(-1);
                            }
                        }
                    } catch (Exception nfe) {
                        handler.sendEmptyMessage(1);
                        nfe.printStackTrace();
                    } finally {
                        // The cursors are nulled after closing so the outer finally does not close
                        // them a second time.
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                        if (null != phoneCursor) {
                            phoneCursor.close();
                            phoneCursor = null;
                        }
                    }
                }
            }catch(Exception r){
                handler.sendEmptyMessage(1);
                r.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                if (null != phoneCursor) {
                    phoneCursor.close();
                    phoneCursor = null;
                }
            }
        }

        if(TextUtils.isEmpty(mSearchKey)){
            // The cache receives a shallow copy, so later changes to the returned list do not
            // alter the cached list, though the UserData objects are shared.
            DataCache.getInstance().setUserList(new ArrayList<UserData>(contacts));//搜索关键字为空时缓存联系人列表
        }
        return contacts;
    }


    /**
     * Holds the activity only weakly, so queued messages do not keep it alive; the dialog is shown
     * only for message 1 and only while the activity is still reachable.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<Activity> activityRef;
        public ActivityHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity context = activityRef.get();
            if (msg.what == 1 && context != null) {
                DialogUtil.showDialog(
                        context,
                        "",
                        context.getString(R.string.write_contact_alert),
                        null, true);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Despite the name, the argument is the page size used in both LIMIT clauses, not a page
     * index.
     */
    public void setPage(int page){
        this.pageCount = page;
    }

    public int getPageCount(){
        return pageCount;
    }
}
