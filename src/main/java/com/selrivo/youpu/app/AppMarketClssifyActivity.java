/*
 * Lists the apps of one type, whose typeId and typeName come from the intent, a page at a time,
 * and opens a tapped app's btnUrl in WebBrowserActivity. requestAppList sends currentPage,
 * pageSize and typeId in a GET request, and parseAppListResponse decodes data.list with Gson and
 * records totalPage. Pull-to-refresh, bottom scrolling and the parser share currentPage,
 * refreshRequested and loading. A refresh sets the page back to 1 and switches to replacing the
 * items, while a bottom scroll switches to appending and moves to the next page. loading stops a
 * second bottom-scroll request from being sent until the previous response has been parsed.
 */
package com.selrivo.youpu.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.AppSortRightAdapter;
import com.selrivo.youpu.app.adapter.RecyclerListAdapter;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.view.DividerItemDecoration;
import com.selrivo.youpu.view.SupportRecyclerView;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.AppCenterData;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMarketClssifyActivity extends MFragmentActivity implements View.OnClickListener,
        RecyclerListAdapter.OnItemClickListener, SupportRecyclerView.OnScrollBottomListener {

    private NavBar navBar;
    private SupportRecyclerView recyclerView;
    private AppSortRightAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The page number is 1-based and is sent as the currentPage parameter.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Updated from each successful response, and onScrollBottom compares currentPage against it.
     */
    private int totalPage = 1;
    private String typeName;
    private int typeId;
    /**
     * Chooses between replacing and appending the parsed list; only pull-to-refresh sets it to
     * true, and onScrollBottom clears it.
     */
    private boolean refreshRequested = false;
    /**
     * True while a list request has been sent and its response has not been parsed yet.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_app_recommend);
        // initViews has to run first, because loadIntentAndList uses navBar, recyclerView and
        // refreshLayout.
        initViews();
        loadIntentAndList();
    }

    private void loadIntentAndList() {
        Intent intent = getIntent();
        // A missing typeId defaults to 0 and is sent as "0".
        typeId = intent.getIntExtra("typeId", 0);
        typeName = intent.getStringExtra("typeName");
        navBar.setTitle(typeName);
        navBar.setOnClickListener(this);

        adapter = new AppSortRightAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // The first load leaves refreshRequested false, so the parser appends to the empty
        // adapter.
        requestAppList();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh does not check loading, so it can send a request while a page request is
                // still pending.
                refreshRequested = true;
                currentPage = 1;
                requestAppList();
            }
        });
    }

    private void requestAppList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken()));
        params.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId())); // 企账号id
        params.put("currentPage", "" + currentPage);
        params.put("pageSize", "" + pageSize);
        params.put("typeId", "" + typeId);

        NewRequestModel model = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.APP,
                ESNConstants.RequestInterface.APP_MARKET, params, 2);
        // Set before the request is sent so that onScrollBottom ignores scrolls until the parser
        // clears it.
        loading = true;
        MAsyncTask.doGet(model, null, new MAsyncTask.NewOnTaskListener() {

            @Override
            public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface action) {
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface action, Object obj) {
                // The result is cast to String before it is parsed.
                parseAppListResponse(msg, action, (String) obj);
            }
        });
    }

    private void initViews() {
        recyclerView = (SupportRecyclerView) findViewById(R.id.rv_list);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        recyclerView.setOnScrollBottomClick(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1,
                R.drawable.list_divider));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_bt:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The item is read from the adapter's current list at the clicked position, and a null
        // entry does nothing.
        AppCenterData data = (AppCenterData) adapter.getItems().get(position);
        if (data != null) {
            openWebPage(data.getName(), data.getBtnUrl());
        }
    }

    private void openWebPage(String title, String url) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("nav_title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void parseAppListResponse(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface action, String obj) {
        // Cleared before any parsing, so a response that fails to parse still allows the next
        // bottom scroll.
        loading = false;
        // Stops the spinner whether it came from a pull or from onScrollBottom.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (action == ESNConstants.RequestInterface.APP_MARKET) {
            try {
                JSONObject resultObj = new JSONObject(obj);
                // A missing data_error_code reads as 0, which leaves the list and totalPage
                // unchanged.
                if (resultObj != null && resultObj.optInt("data_error_code", 0) == 200) {
                    JSONObject dataObj = resultObj.optJSONObject("data");
                    if (dataObj != null) {
                        // 总页数
                        totalPage = dataObj.optInt("totalPage", 1);
                        // A missing or empty list leaves the adapter as it was, even after a
                        // refresh, so an empty refreshed page keeps the old items.
                        JSONArray itemsArray = dataObj.optJSONArray("list");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            Gson gson = new Gson();
                            List<AppCenterData> list = gson.fromJson(itemsArray.toString(),
                                    new TypeToken<List<AppCenterData>>() {
                                    }.getType());
                            // After a pull the list replaces page 1; after a bottom scroll, for
                            // example to page 2, its items are appended to those of page 1.
                            if (refreshRequested) {
                                adapter.setItems(list);
                            } else {
                                adapter.addItems(list);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON is only logged; the list stays as it was while currentPage keeps
                // any increment.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollBottom() {
        // A scroll while a request is pending is dropped rather than queued.
        if (loading) {
            return;
        }
        // Cleared so that the next parsed page is appended instead of replacing the list.
        refreshRequested = false;
        // Paging stops once currentPage reaches totalPage. With totalPage 3, two bottom scrolls load
        // pages 2 and 3, and the third shows the toast.
        if (currentPage >= totalPage) {
            ToastUtil.showShortToast(this, "已经到达底部");
        } else {
            // The spinner shows during the page load, and parseAppListResponse turns it off.
            refreshLayout.setRefreshing(true);
            currentPage++;
            requestAppList();
        }

    }

}
