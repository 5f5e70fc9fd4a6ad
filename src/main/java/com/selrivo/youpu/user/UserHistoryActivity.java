/*
 * Shows a person's work or education history as a timeline list, chosen by the "history_type"
 * extra (0 for career, 1 for education). init inflates the layout. initView then wires one adapter
 * to the list, and initData reads the extras, sets the title and fills that adapter. The rows come
 * from the "data_list" JSON extra when it is present. Otherwise they are fetched for "member_id"
 * through UserInfoApiManager and handed to the same adapter. The inner adapter draws each row as a
 * timeline node with a year.month range.
 */
package com.selrivo.youpu.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Education;
import com.galnovex.chaoke.base.esn.vo.Resume;
import com.galnovex.chaoke.base.esn.vo.UserCareerList;
import com.galnovex.chaoke.base.esn.vo.UserEducationList;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 个人工作背景，教育经历页
 **/
public class UserHistoryActivity extends MFragmentActivity2 {
    private NavBar navBar;
    private ListView listView;
    private UserHistoryAdapter adapter;

    /**
     * Both values are read once in initData and fall back to 0 when the extras are missing, so a
     * missing type means career.
     */
    private int memberId, historyType;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_history);

        // initView must run first, because updateTitle and both loaders use navBar and adapter.
        initView();
        initData();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.nav_bar);
        listView = (ListView) findViewById(R.id.lv_user_history);

        adapter = new UserHistoryAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initData() {
        memberId = getIntent().getIntExtra("member_id", 0);
        historyType = getIntent().getIntExtra("history_type", 0);

        updateTitle();
        loadHistoryData();
    }

    private void updateTitle() {
        // Any historyType other than 0 or 1 leaves the title as the layout set it.
        switch (historyType) {
            case 0:
                navBar.setTitle(R.string.contacts_career_bg);
                break;
            case 1:
                navBar.setTitle(R.string.contacts_edu_bg);
                break;
        }
    }

    private void loadHistoryData() {
        String dataList = getIntent().getStringExtra("data_list");
        // A null or empty extra falls through to the network request, so a caller can pass either
        // a prepared JSON list or only the member id.
        if (!TextUtils.isEmpty(dataList)) {
            switch (historyType) {
                case 0:
                    // The TypeToken keeps the generic element type at runtime, so Gson builds
                    // Resume objects rather than untyped maps. A type other than 0 or 1 loads
                    // nothing here.
                    List<Resume> resumeList = (List<Resume>) GsonUtils.toObject(dataList, new TypeToken<List<Resume>>() {}.getType());
                    adapter.setData(resumeList);
                    break;
                case 1:
                    List<Education> educationList = (List<Education>) GsonUtils.toObject(dataList, new TypeToken<List<Education>>() {}.getType());
                    adapter.setData(educationList);
                    break;
            }
        } else {
            requestHistory();
        }
    }

    /**
     * Each branch shows a progress dialog in onStart and dismisses it first thing in onResult, so
     * the dialog closes on every result, successful or not.
     */
    private void requestHistory() {
        switch (historyType) {
            case 0:
                UserInfoApiManager.getHisCareerList(memberId, new RequestCallback<UserCareerList>() {
                    @Override
                    public void onStart() {
                        showProgressDialog(UserHistoryActivity.this.context.getResources().getString(R.string.load_data));
                    }

                    @Override
                    public void onResult(int statusCode, UserCareerList result) {
                        dismissProgressDialog();
                        // The adapter is filled only when ResultUtil accepts the status, the
                        // body's error code is 0 and the data list is non-null. In every other
                        // case the list keeps its current contents.
                        if (ResultUtil.checkStatusAndResponse(UserHistoryActivity.this, statusCode, result)) {
                            if (result != null && result.getErrorCode() == 0) {
                                List<Resume> data = result.getData();
                                if (data != null) {
                                    adapter.setData(data);
                                }
                            }
                        }
                    }
                });
                break;
            case 1:
                UserInfoApiManager.getHisEducationList(memberId, new RequestCallback<UserEducationList>() {
                    @Override
                    public void onStart() {
                        showProgressDialog(UserHistoryActivity.this.context.getResources().getString(R.string.load_data));
                    }

                    @Override
                    public void onResult(int statusCode, UserEducationList result) {
                        dismissProgressDialog();
                        if (ResultUtil.checkStatusAndResponse(UserHistoryActivity.this, statusCode, result)) {
                            if (result != null && result.getErrorCode() == 0) {
                                List<Education> data = result.getData();
                                if (data != null) {
                                    adapter.setData(data);
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Holds Resume and Education items in one list and chooses which fields to show by checking
     * each item's runtime type.
     */
    private class UserHistoryAdapter extends CommonAdapter {
        /**
         * One formatter is shared by all rows and prints a four-digit year, a dot and a two-digit
         * month.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM", Locale.CHINA);


        public UserHistoryAdapter(Context context) {
            super(context, R.layout.item_user_history);
        }

        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            // Timeline ends: the first row hides the connector above its dot and gets the blue
            // dot. The last row hides the connector below and the divider. In a one-row list all
            // three are hidden.
            holder.setVisibility(R.id.line_top, position == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.setImageResource(R.id.iv_dot, position == 0 ? R.drawable.circle_blue : R.drawable.circle_gray_12);
            holder.setVisibility(R.id.line_bottom, position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            holder.setVisibility(R.id.divider, position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

            if (item instanceof Education) {
                Education education = (Education) item;
                StringBuilder sb = new StringBuilder();
                // Stored times are multiplied by 1000L to turn seconds into the milliseconds
                // SimpleDateFormat expects, in long arithmetic so the product cannot overflow int.
                // For example, 1500000000 becomes 1500000000000. An end time equal to -1000000000
                // prints the literal "今" instead of a date.
                sb.append(dateFormat.format(education.getSt() * 1000L))
                        .append("-")
                        .append(education.getEt() == -1000000000 ? "今" : dateFormat.format(education.getEt() * 1000L));
                holder.setText(R.id.tv_time, sb.toString());

                holder.setText(R.id.tv_title, education.getSchool());
                holder.setText(R.id.tv_sub_text, education.getSpecialty());
            } else if (item instanceof Resume) {
                Resume resume = (Resume) item;
                holder.setText(R.id.tv_title, resume.getCompanyName());
                holder.setText(R.id.tv_sub_text, resume.getDuty());

                StringBuilder sb = new StringBuilder();
                // Same range rule as the education branch, except that the title and subtitle are
                // set before the time.
                sb.append(dateFormat.format(resume.getSt() * 1000L))
                        .append("-")
                        .append(resume.getEt() == -1000000000 ? "今" : dateFormat.format(resume.getEt() * 1000L));
                holder.setText(R.id.tv_time, sb.toString());
            }
        }
    }
}
