/*
 * Lazily creates one shared ContactsLocalManager with double-checked locking; the volatile field
 * lets callers skip the lock once it is set.
 */
package com.selrivo.youpu.contacts.manager;

public class ContactsLocalHelper {

    private static volatile ContactsLocalManager sInstance;

    public static ContactsLocalManager getInstance() {
        if (sInstance != null)
            return sInstance;
        synchronized (ContactsLocalManager.class) {
            if (sInstance == null)
                sInstance = ContactsLocalManager.newInstance();
            return sInstance;
        }
    }

}
