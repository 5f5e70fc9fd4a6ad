/*
 * Lets the user tick several absence days and send them together for a batch attendance patch. It
 * takes the shared absence list from AbsenceCheckingListActivity, clears the static field, and
 * shows the records with checkboxes through SignUserAdapter in mode 2. A select-all toggle, row
 * taps and the adapter's count listener change the checked state and the button label. Submitting
 * joins the checked dates into one string and starts BatchAddCheckinActivity for a result, and
 * this screen closes on RESULT_OK.
 */
package com.selrivo.youpu.app.checking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.SignUserAdapter;
import com.selrivo.youpu.app.checking.bean.SignUser;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 补考勤列表
 * 
 */
@ContentView(R.layout.activity_addcheckin_list)
public class AddCheckinListActivity extends CheckingBaseActivity implements AdapterView.OnItemClickListener,
        SignUserAdapter.OnCheckedCountListener {
    @ViewInject(R.id.ll_list)
    private ListView     listView;
    @ViewInject(R.id.btn_add_checking)
    private Button       btn_add;
    private SignUserAdapter    adapter;
    /**
     * Holds whatever the static field contained at creation, which can be null, and passes it to
     * the adapter unchanged.
     */
    public List<SignUser>      users;
    /**
     * Never reassigned, so the same value 0 is used both to start the batch screen and to match
     * its result.
     */
    private static int         requestCode = 0;
    /**
     * Tracks only the select-all toggle. Row taps do not change it, so the next toggle may not
     * match what is on screen.
     */
    private boolean            allSelect   = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initTitleBar();
        initList();
    }

    private void initList() {
        // The list is read and then cleared, so each opening consumes one hand-off.
        users = AbsenceCheckingListActivity.absenceUsers;
        AbsenceCheckingListActivity.absenceUsers = null;
        adapter = new SignUserAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.setData(users, 2);
        // The listener is attached after setData, so it does not fire for the initial data.
        adapter.setOnCheckedCountListener(this);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle2("补考勤列表");
    }

    @Event(value = { R.id.cb_all_select, R.id.btn_add_checking }, type = View.OnClickListener.class)
    private void onButtonClick(View v) {
        switch (v.getId()) {
        case R.id.cb_all_select:
            if (!allSelect) {
                adapter.selectAll();
                allSelect = true;
            } else {
                adapter.deselectAll();
                allSelect = false;
            }

            break;
        case R.id.btn_add_checking:
            List<SignUser> selectedList = adapter.getCheckedUsers();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < selectedList.size(); i++) {
                String date = selectedList.get(i).getDate();
                // Keeps the text after the first '-', so "a-b-c" becomes "b-c". If there is no
                // '-', indexOf returns -1 and the whole string is kept.
                sb.append(date.substring(date.indexOf("-") + 1));
                // Commas go only between entries. With nothing checked the string is empty, and
                // the batch screen is still started.
                if (i < selectedList.size() - 1) {
                    sb.append(",");
                }
            }
            Intent intent = new Intent(this, BatchAddCheckinActivity.class);
            intent.putExtra("DATE", sb.toString());
            startActivityForResult(intent, requestCode);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedCountChanged(int count) {
        if (count > 0) {
            btn_add.setText("补考勤(" + count + ")");
        } else {
            btn_add.setText("补考勤");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<Integer, Boolean> state = adapter.getCheckedStates();
        // Flips the stored flag for this row and redraws, so tapping a row works like tapping its
        // checkbox.
        if (state.get(position)) {
            state.put(position, false);
        } else {
            state.put(position, true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        // Only RESULT_OK from the batch screen closes this list. Any other result leaves the user
        // here.
        if (request == requestCode && resultCode == RESULT_OK)
            finish();
    }

}
