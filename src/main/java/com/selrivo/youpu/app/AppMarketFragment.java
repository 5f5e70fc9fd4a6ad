/*
 * Shows a vertical list of app groups fetched from the market endpoint. onCreateView inflates the
 * layout only once and reuses it. Each call still builds a new adapter and fires a new request.
 * The JSON reply is parsed on the UI thread with Gson into AppMarketModel groups, which replace
 * the adapter's items. Tapping a group's "more" control opens AppMarketClssifyActivity with that
 * group's type. Tapping an app opens its button URL in WebBrowserActivity.
 */
package com.selrivo.youpu.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.AppMarketAdapter;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.view.SupportRecyclerView;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.model.AppMarketModel;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMarketFragment extends BaseStatFragment {
    private View rootView;
    private SupportRecyclerView recyclerView;
    private AppMarketAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field, so later calls reuse it instead of inflating
        // again.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_app_market, container, false);
        }

        // This must run before initListeners, because the listeners are set on the adapter created
        // here.
        initRecyclerView();
        initListeners();

        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = (SupportRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each call replaces the adapter, so any items set on an earlier adapter are dropped until
        // the new request answers.
        adapter = new AppMarketAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The request starts before the click listeners are set. The reply is posted back with
     * runOnUiThread, so it cannot be handled until this UI-thread call has returned.
     */
    private void initListeners() {
        // 获取接口数据
        loadMarketApps();

        adapter.setMoreClickListener(new AppMarketAdapter.MoreClickListener() {
            @Override
            public void onMoreClick(View v, AppMarketModel model) {
                // The classify screen receives the group's type id and display name as the extras
                // "typeId" and "typeName".
                Intent intent = new Intent(getContext(), AppMarketClssifyActivity.class);
                intent.putExtra("typeId", model.getType());
                intent.putExtra("typeName", model.getTypeName());
                startActivity(intent);
            }
        });
        adapter.setAppClickListener(new AppMarketAdapter.AppModelClickListener() {
            @Override
            public void onAppClick(AdapterView<?> parent, View view, int position, long id, AppMarketModel.AppModel model) {
                // A null app model is ignored, so the tap does nothing.
                if (model != null) {
                    openWebPage(model.getBtnName(), model.getBtnUrl());
                }
            }
        });
    }

    // 加载市场内容
    private void loadMarketApps() {
        // The request sends no query parameters, and the URL constant also serves as the request
        // tag.
        HashMap<String, String> map = new HashMap<>();
        HttpManager.doGetAsync(new HttpParam(UrlConsts.GET_INDEX_SUITE_MARKET, map, UrlConsts.GET_INDEX_SUITE_MARKET),
                new IHttpCallback() {
                    @Override
                    public void onSuccess(final String response, Object tag) {
                        // getActivity() is null once the fragment is detached, and a reply that
                        // arrives then is dropped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // optInt returns 0 when "error_code" is absent, so a reply
                                        // without that key counts as success. For example,
                                        // {"data":[...]} is accepted.
                                        if (object.optInt("error_code") == 0) {
                                            JSONArray array = object.optJSONArray("data");
                                            // A missing or empty "data" array leaves the adapter's
                                            // current items unchanged.
                                            if (array != null && array.length() > 0) {
                                                // The anonymous TypeToken subclass keeps the generic
                                                // List<AppMarketModel> type so that Gson can build
                                                // typed elements.
                                                Type type = new TypeToken<List<AppMarketModel>>() {
                                                }.getType();
                                                List<AppMarketModel> list = new Gson().fromJson(array.toString(), type);
                                                adapter.setItems(list);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Malformed JSON is only logged, and the list keeps
                                        // whatever it showed before.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    // Network errors are ignored, and no message is shown to the user.
                    @Override
                    public void onError(HttpException arg0, Object tag) {
                    }
                });
    }

    /**
     * The page title and address reach WebBrowserActivity as the extras "nav_title" and "url".
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(getContext(), WebBrowserActivity.class);
        intent.putExtra("nav_title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

}
