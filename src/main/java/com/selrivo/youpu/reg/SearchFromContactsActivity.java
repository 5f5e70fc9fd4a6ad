package com.selrivo.youpu.reg;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.CompanyInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the company to join through the phone's contacts: tapping a contact lists the companies
 * found for the contact's phone number (the same company search as JoinCompanyActivity), and
 * tapping a company opens its details with the caller's typeFrom.
 */
public class SearchFromContactsActivity extends MFragmentActivity implements AdapterView.OnItemClickListener,
        MAsyncTask.OnTaskListener {

    private ListView listView;
    private final List<String> contactNames = new ArrayList<String>();
    private final List<String> contactPhones = new ArrayList<String>();
    /** Non-null while the companies of one contact are shown. */
    private List<CompanyInfo> companies;

    private final AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.nav_left_bt) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_company_info);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(R.string.search_from_contacts);
        navBar.setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.lv_select);
        listView.setOnItemClickListener(this);
        loadContacts();
        showContacts();
    }

    private void loadContacts() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.showToast(this, getString(R.string.search_from_contacts_no_permission));
            return;
        }
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                contactNames.add(cursor.getString(0));
                contactPhones.add(cursor.getString(1).replaceAll("[^0-9+]", ""));
            }
        } finally {
            cursor.close();
        }
    }

    private void showContacts() {
        companies = null;
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < contactNames.size(); i++) {
            rows.add(contactNames.get(i) + "  " + contactPhones.get(i));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_company_info, R.id.tv_name, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (companies == null) {
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            valuePairs.add(new BasicNameValuePair("page", "1"));
            valuePairs.add(new BasicNameValuePair("count", "20"));
            valuePairs.add(new BasicNameValuePair("keyword", contactPhones.get(position)));
            MAsyncTask.doPost(ESNConstants.RequestInterface.ACTION_REQEST_COMPANY_LIST,
                    ESNConstants.URL_INVOKE + "NLUser/requestCompanyList", this, valuePairs);
        } else {
            Intent intent = new Intent(this, CompanyDetailActivity.class);
            intent.putExtra("company_id", companies.get(position).getCompanyId());
            intent.putExtra("typeFrom", getIntent().getStringExtra("typeFrom"));
            startActivity(intent);
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method) {
        showProgressDialog("");
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface method, String response) {
        dismissProgressDialog();
        Jmodel jmodel = GsonUtils.getJmodel(response, new TypeToken<List<CompanyInfo>>() {
        }.getType());
        List<CompanyInfo> found = "0".equals(jmodel.getError_code()) ? (List<CompanyInfo>) jmodel.getData() : null;
        if (found == null || found.isEmpty()) {
            ToastUtil.showToast(this, R.string.no_company_list);
            return;
        }
        companies = found;
        List<String> rows = new ArrayList<String>();
        for (CompanyInfo company : companies) {
            rows.add(company.getCompanyName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_company_info, R.id.tv_name, rows));
    }

    @Override
    public void onBackPressed() {
        if (companies != null) {
            showContacts();
        } else {
            super.onBackPressed();
        }
    }
}
