/*
 * Label tab of the contacts groups screen. It loads labels page by page through
 * ContactsManager.requestQzTagsList, using a search string and a maxId cursor, and fills a
 * LabelGroupAdapter. A maxId of 0 requests the first page, whose results replace the list; for any
 * other value the results are appended. Searching, clearing the search, pulling down and a
 * RESULT_OK return all reset maxId to 0, while pulling up keeps it so the next page loads.
 * mRefreshing blocks a second pull request while one is pending, and it is cleared when a response
 * arrives.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.adapter.LabelGroupAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.chaoke.base.esn.vo.LabelData;
import com.galnovex.chaoke.base.esn.vo.Labels;

import java.util.List;

public class ContactsGLabelFragment extends ContactsGroupFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>  {
    public static final String EXTRA_MODE = "mode";
    public static final int MODE_BROWSE = 0;

    private List<LabelData> tags;
    private int mPage = 1;
    /**
     * The cursor taken from the last response's max_id; 0 asks for the first page.
     */
    private int maxId;
    private LabelGroupAdapter mLabelAdapter;
    /**
     * Set by the pull handlers and cleared in handleResult.
     */
    private boolean mRefreshing;

    public static ContactsGLabelFragment newInstance() {
        return new ContactsGLabelFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLabelAdapter = new LabelGroupAdapter(getActivity());
    }

    /**
     * Cached so that later onCreateView calls reuse the layout inflated the first time.
     */
    private View rootView;

    /**
     * 搜索标签
     */
    public void requestLabels(String searchStr) {
        mLabelAdapter.setSearchStr(searchStr);
        // A non-empty term is stored and shown in the search box, and the empty view switches to
        // the no-results tip that names the term. An empty term shows the default tip and leaves
        // mSearchStr unchanged.
        if (!TextUtils.isEmpty(searchStr)) {
            mSearchStr = searchStr;
            searchView.setText(mSearchStr);
            mEmptyView.setTipImage(R.drawable.none_label);
            mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content, searchStr)));
        }
        else {
            mEmptyView.setTipTextId(R.string.label_none_tip);
        }
        ContactsManager.getInstance().requestQzTagsList(searchStr, String.valueOf(maxId),
                new RequestCallback() {

                    @Override
                    public void onStart() {
                        showProgressDialog();
                    }

                    @Override
                    public void onResult(int code, Object o) {
                        BaseObjResBean<Labels> bean = (BaseObjResBean<Labels>) o;
                        handleResult(code, bean);
                    }

                    private void handleResult(int code, BaseObjResBean<Labels> bean) {
                        mRefreshing = false;
                        dismissProgressDialog();

                        // The refresh flag and progress dialog are reset first. A response that
                        // arrives after the activity is gone is then dropped.
                        if (!isActivityExist()) {
                            return;
                        }

                        boolean errorHandled = ResultUtil.checkStatusAndResponse(
                                getActivity(), code, bean);

                        // When the status check returns false, the list is left unchanged and only
                        // the refresh animation stops.
                        if (!errorHandled) {
                            refreshLv.onRefreshComplete();
                            return;
                        }

                        tags = bean.getData().getTag_list();

                        if (!TextUtils.isEmpty(mSearchStr)) {
                            searchView.setVisibility(View.VISIBLE);
                        }
                        // An empty result on the first page clears the list and shows the empty
                        // view. On a later page nothing changes, so pulling up past the end keeps
                        // the items already shown.
                        if (tags == null || tags.size() == 0) {
                            if (maxId == 0) {
                                if (TextUtils.isEmpty(mSearchStr)) {
                                    searchView.setVisibility(View.GONE);
                                }
                                mLabelAdapter.setLabelList(null);
                                mEmptyView.setVisibility(View.VISIBLE);
                            }

                        }
                        else {
                            searchView.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                            if (maxId == 0) {
                                mLabelAdapter.setLabelList(tags);
                            }
                            else {
                                mLabelAdapter.addLabelList(tags);
                            }
                        }

                        refreshLv.onRefreshComplete();

                        // The cursor is updated last, from the response. Example: if the first
                        // page returns max_id 20, the next pull-up sends "20".
                        maxId = bean.getData().getMax_id();
                    }

                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }

        // 双向滑动
        refreshLv.setMode(PullToRefreshBase.Mode.BOTH);

        refreshLv.setAdapter(mLabelAdapter);
        refreshLv.setOnRefreshListener(this);

        // A load starts automatically only when no search term is held.
        if (TextUtils.isEmpty(mSearchStr)) {
            requestLabels(mSearchStr);
        }

        return rootView;
    }

    @Override
    public void searchBtnClicked(String text) {
        maxId = 0;
        requestLabels(text);
    }

    @Override
    public void searchTextChanged(String text) {
        if (TextUtils.isEmpty(text)) {
            maxId = 0;
            requestLabels("");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            maxId = 0;
            requestLabels(etSearch.getText().toString());
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!mRefreshing) {
            mRefreshing = true;
            // Pull-down reloads the first page instead of appending the next one.
            maxId = 0;
            requestLabels(etSearch.getText().toString());
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!mRefreshing) {
            mRefreshing = true;
            // maxId is not reset here, so the request continues from the cursor left by the
            // previous response.
            requestLabels(etSearch.getText().toString());
        }
    }

}
