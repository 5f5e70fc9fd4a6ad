/*
 * Lists the user's sign records page by page in a pull-to-refresh list, optionally filtered to a
 * date picked in a dialog. loadRecords builds each request from two pieces of shared state: key,
 * the paging cursor taken from the last reply, and selectedDate. When key is empty, onPostExecute
 * treats the reply as a fresh first page: it replaces the list and toggles the empty view. When
 * key is set, the reply is appended. Pull-down and date selection clear key before loading, while
 * pull-up keeps it.
 */
package com.selrivo.youpu.app.sign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.Signer;
import com.selrivo.youpu.vo.SignerRecord;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.dialog.TimeDialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MySignRecordActivity extends MFragmentActivity2 implements
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView listView;
    private SignRecordAdapter adapter;
    private View timeAxisView;
    private TimeDialogAdapter timeDialog;
    /**
     * Milliseconds of the picked date, where 0 means no date filter. Once set, it stays in effect
     * for every later refresh.
     */
    private long selectedDate;
    private EmptyView emptyView;

    /**
     * Paging cursor. It is empty for a first-page request and is replaced from each successful
     * reply.
     */
    private String key = "";

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.app_sign_my_record);

        listView = (PullToRefreshListView) findViewById(R.id.list);
        timeAxisView = findViewById(R.id.v_time_axis);
        emptyView = (EmptyView) findViewById(R.id.empty);
        adapter = new SignRecordAdapter(this, R.layout.app_sign_item_record);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);

        loadRecords();
    }

    private void loadRecords() {
        Map<String, String> params = new HashMap<String, String>();
        // Page size is 20. The date is sent in seconds, so a pick of 1500000000000 ms is sent as
        // 1500000000.
        params.put("count", String.valueOf(20));
        params.put("key", key);
        if (selectedDate != 0) {
            params.put("date", String.valueOf(selectedDate / 1000));
        }
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SIGN,
                ESNConstants.RequestInterface.INVOKE_SIGN_GET_RECORD,
                params, MySignRecordActivity.this);
    }

    private class SignRecordAdapter extends CommonAdapter<Signer> {

        public SignRecordAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, Signer t, int position) {
            bindItem(holder, t, position);
        }

        public void bindItem(ViewHolder holder, Signer t, int position) {
            // Reads the item by position from the adapter data rather than from the t argument.
            // sign_time is a seconds string scaled to milliseconds, so "1500000000" becomes
            // 1500000000000; a null or non-numeric value makes parseLong throw.
            Signer signer = getData().get(position);
            long time = Long.parseLong(signer.getSign_time()) * 1000;
            String week = DateUtil.getWeekDay(time);
            String date = DateUtil.getDateFormat2(time);
            String formatTime = DateUtil.getTimeFormat5(time);
            holder.setText(R.id.tv_date, week + " " + date);
            holder.setText(R.id.tv_time, formatTime);
            holder.setText(R.id.tv_address, signer.getSign_address());
        }
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            switch (view.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    // The dialog is created on first use and then reused. It is given this same
                    // listener, so its cancel and ok buttons come back through this switch, which
                    // is why those cases use timeDialog without a null check.
                    if (timeDialog == null) {
                        timeDialog = new TimeDialogAdapter(MySignRecordActivity.this, clickListener, 2016);
                    }
                    timeDialog.showDialog();
                    break;
                case R.id.tv_time_cancel:
                    timeDialog.dismissDialog();
                    break;
                case R.id.tv_time_ok:
                    timeDialog.dismissDialog();
                    int year = timeDialog.getCurrentYear();
                    int month = timeDialog.getCurrentMonth();
                    int day = timeDialog.getCurrentDay();

                    // Only year, month and day are set, so the resulting instant keeps the current
                    // time of day.
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    selectedDate = calendar.getTimeInMillis();
                    // Clearing key makes the filtered reply replace the list instead of being
                    // appended to it.
                    key = "";
                    loadRecords();
                    break;
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        key = "";
        loadRecords();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRecords();
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri, String result) {
        // Ends the refresh indicator before parsing, so it stops even when the reply is an error
        // or parsing throws.
        if (listView != null) {
            listView.onRefreshComplete();
        }
        try {
            switch (ri) {
                case INVOKE_SIGN_GET_RECORD:
                    Jmodel<SignerRecord> jmodel = GsonUtils.getJmodel(result, SignerRecord.class);
                    if ("0".equals(jmodel.getError_code())) {
                        SignerRecord signerRecord = jmodel.getData();
                        List<Signer> signer = signerRecord.getList();
                        if (TextUtils.isEmpty(key)) {
                            adapter.setData(signer);
                            if (signer == null || signer.size() == 0) {
                                // INVISIBLE rather than GONE keeps the time axis's space in the
                                // layout while the empty view shows.
                                timeAxisView.setVisibility(View.INVISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                timeAxisView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            adapter.addData(signer);
                        }
                        // The returned key becomes the cursor for the next pull-up. If it is
                        // empty, that pull-up is sent as a first-page request and its result
                        // replaces the list.
                        key = signerRecord.getKey();
                    } else {
                        HttpResultUtil.showErrorByTipLevel(MySignRecordActivity.this, jmodel);
                    }
                    break;
            }
        } catch (Exception e) {
            // Parse or binding failures, such as a missing data object, end here with the generic
            // error toast.
            ToastUtil.showToast(MySignRecordActivity.this, getString(R.string.interface_error));
        }
    }

}
