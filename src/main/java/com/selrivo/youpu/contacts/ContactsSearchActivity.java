/*
 * Hosts a ContactsSearchFragment in fl_search and gives it a new ContactsSelectDatas whose model
 * is the intent's "mode" extra, or 0 when that extra is absent.
 */
package com.selrivo.youpu.contacts;

import android.os.Bundle;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;

public class ContactsSearchActivity extends MFragmentActivity2 {

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contacts_search);

        int mode = getIntent().getIntExtra("mode", 0);

        ContactsSelectDatas contactsSelectDatas = new ContactsSelectDatas();
        contactsSelectDatas.setModel(mode);

        ContactsSearchFragment searchFragment = ContactsSearchFragment.newInstance();
        searchFragment.setSelectDatas(contactsSelectDatas);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_search, searchFragment).commit();
    }

}
