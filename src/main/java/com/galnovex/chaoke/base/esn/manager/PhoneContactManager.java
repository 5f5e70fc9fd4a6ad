package com.galnovex.chaoke.base.esn.manager;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.vo.ContactUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's address book (needs the READ_CONTACTS permission).
 */
public class PhoneContactManager {

    private static final PhoneContactManager INSTANCE = new PhoneContactManager();

    public static PhoneContactManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every contact with its name, company, phone numbers (mobile, work, home) and e-mail
     * addresses (work, home).
     */
    public List<ContactUser> getAllContacts() {
        ContentResolver resolver = ESNBaseApplication.getContext().getContentResolver();
        Map<String, ContactUser> users = new LinkedHashMap<String, ContactUser>();
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                        ContactsContract.Data.DATA1, ContactsContract.Data.DATA2},
                null, null, ContactsContract.Data.CONTACT_ID);
        if (cursor == null) {
            return new ArrayList<ContactUser>();
        }
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String mime = cursor.getString(1);
                String value = cursor.getString(2);
                int type = cursor.getInt(3);
                ContactUser user = users.get(id);
                if (user == null) {
                    user = new ContactUser();
                    user.setMobiles(new ArrayList<String>());
                    user.setWorkPhones(new ArrayList<String>());
                    user.setWorkTels(new ArrayList<String>());
                    user.setHomeTels(new ArrayList<String>());
                    user.setHomeEmails(new ArrayList<String>());
                    user.setWorkEmails(new ArrayList<String>());
                    users.put(id, user);
                }
                if (value == null) {
                    continue;
                }
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    user.setName(value);
                } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    user.setCompany(value);
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        user.getMobiles().add(value);
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE) {
                        user.getWorkPhones().add(value);
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                        user.getWorkTels().add(value);
                    } else {
                        user.getHomeTels().add(value);
                    }
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    if (type == ContactsContract.CommonDataKinds.Email.TYPE_WORK) {
                        user.getWorkEmails().add(value);
                    } else {
                        user.getHomeEmails().add(value);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<ContactUser>(users.values());
    }
}
