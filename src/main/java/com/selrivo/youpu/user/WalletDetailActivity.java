/*
 * Displays a paged history of CNY wallet transactions in a list that can be pulled from both ends.
 * Pulling down reloads from the start, and pulling up requests the next page based on how many
 * rows are already shown. loadPage sends the request through MAsyncTask.invokeApi. The reply is
 * parsed into WalletInfo items, and showDetails either replaces or appends adapter data.
 * WalletDetailAdapter renders each entry's amount as a signed, colored value.
 */
package com.selrivo.youpu.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.WalletInfo;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletDetailActivity extends MFragmentActivity2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private WalletDetailAdapter adapter;
    private EmptyView emptyView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wallet_detail);
        View footerView = LayoutInflater.from(context).inflate(R.layout.item_load_text, null);
        TextView textView = (TextView) footerView.findViewById(R.id.wallet_load_more_txt);
        emptyView = (EmptyView) findViewById(R.id.empty);
        textView.setOnClickListener(clickListener);
        ((NavBar) findViewById(R.id.nav_bar)).setOnClickListener(clickListener);
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.wallet_detail_listView);
        // Mode.BOTH enables both pull directions, which map to onPullDownToRefresh (reload) and
        // onPullUpToRefresh (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView1 = listView.getRefreshableView();
        adapter = new WalletDetailAdapter(this, R.layout.item_wallet_detail);
        listView1.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        loadPage(0);
    }

    private void loadPage(final int page) {
        Map<String, String> params = new HashMap<>();
        // page is the number of rows already loaded, with 20 per request: 0 gives page 1, 20 gives
        // 2, and 25 gives ceil(1.25)+1 = 3.
        int currentPage = (int) Math.ceil((page) / 20f) + 1;
        params.put("feeType", "CNY");
        params.put("page", currentPage + "");
        params.put("num", "20");
        params.put("idOrder", "DESC");
        // When rows exist, the request carries the last row's id as maxId and the first row's id
        // as minId. This also applies to pull-down reloads, because they pass page 0 without
        // clearing the adapter.
        if (adapter.getCount() > 0) {
            params.put("maxId", ((WalletInfo) adapter.getData().get(adapter.getCount() - 1)).getId() + "");
            params.put("minId", ((WalletInfo) adapter.getData().get(0)).getId() + "");
        }
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.WALLET, ESNConstants.RequestInterface.INVOKE_WALLET_CHANGE_DETAIL, params, new MAsyncTask.OnTaskListener() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
                switch (requestInterface) {
                    case INVOKE_WALLET_CHANGE_DETAIL:
                        showProgressDialog("加载中...");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String textResult) {
                // The dialog and the refresh spinner are cleared before parsing, so they stop even
                // when the reply carries an error.
                dismissProgressDialog();
                ((PullToRefreshListView) findViewById(R.id.wallet_detail_listView)).onRefreshComplete();
                Jmodel model = null;
                switch (requestInterface) {
                    case INVOKE_WALLET_CHANGE_DETAIL:
                        model = GsonUtils.getJmodel(textResult, new TypeToken<List<WalletInfo>>() {
                        }.getType());
                        // The list changes only when error_code is "0"; for any other code the
                        // current rows stay unchanged.
                        if ("0".equals(model.getError_code())) {
                            showDetails((List<WalletInfo>) model.getData(), page);
                        }
                        break;
                    default:
                        break;
                }
                // Every parsed model, successful or not, is passed to showErrorByTipLevel, which
                // decides whether to show a tip.
                if (model != null) {
                    HttpResultUtil.showErrorByTipLevel(getApplicationContext(), model);
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadPage(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The current row count becomes the offset that loadPage turns into the next page number.
        loadPage(adapter.getCount());
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            // Only the nav bar's left button does anything; it closes the screen.
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    finish();
                    break;
            }
        }
    };

    private void showDetails(final List<WalletInfo> list, final int page) {
        // The empty view shows only when the first page comes back empty; an empty later page
        // leaves it hidden.
        if (page == 0 && (list == null || list.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A Handler created here posts to the calling thread's looper, so the adapter is updated
        // after this callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Page 0 replaces all rows; any other page appends to them.
                if (page == 0) {
                    adapter.setData(list);
                } else {
                    adapter.addData(list);
                }
            }
        });
    }

    private class WalletDetailAdapter extends CommonAdapter {
        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            bindItem(holder, (WalletInfo) item, position);
        }

        public WalletDetailAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        public void bindItem(ViewHolder holder, WalletInfo item, int position) {
            holder.setText(R.id.item_wallet_detail_title, item.getBody());
            holder.setText(R.id.item_wallet_time_1, DateUtil.getDateFormat(item.getCreated()));
            holder.setText(R.id.item_wallet_time_2, DateUtil.getTimeSeconds(item.getCreated()));
            // Only types 1 and 2 set the amount text; for other types a recycled row keeps its
            // previous text.
            if (item.getType() == 1) {
                // totalFee is divided by 100 before formatting, for example 1234 becomes 12.34.
                // Type 1 is shown as a black minus amount and type 2 as a red plus amount.
                String p = "- " + Util.formatAmount(item.getTotalFee() / 100f) + getResources().getString(R.string.yuan);
                holder.setText(R.id.item_wallet_money, Html.fromHtml("<font color=\"#000\">" + p + "</>"));
            } else if(item.getType() == 2){
                String p = "+ " + Util.formatAmount(item.getTotalFee() / 100f) + getResources().getString(R.string.yuan);
                holder.setText(R.id.item_wallet_money, Html.fromHtml("<font color=\"#ff5050\">" + p + "</>"));
            }

        }
    }
}
