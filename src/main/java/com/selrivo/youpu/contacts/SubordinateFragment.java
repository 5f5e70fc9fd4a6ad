/*
 * Shows a paged list of user entries fetched by ContactsManager.requestSubordinateList for the id
 * in the arguments and the space id from setSpaceId. It builds on BaseContactsFragment's
 * pull-to-refresh list and empty view. onCreate starts the first request, and pull gestures reset
 * or advance mPage before requesting again. The shared callback replaces the adapter's data for
 * page 1, appends it for later pages, and rolls mPage back when a request fails. Tapping a row
 * opens that user's profile.
 */
package com.selrivo.youpu.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.adapter.SubordinateAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.vo.SubordinateRespBean;
import com.selrivo.youpu.contacts.vo.SubordinateRespBean.UserBean;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

import java.util.List;

/**
 * 下属
 */
public class SubordinateFragment extends BaseContactsFragment {

    /**
     * Argument key for the id sent with every request; absent arguments leave it 0.
     */
    public static final String EXTRA_ID = "id";

    /**
     * 1-based page of the latest request: reset to 1 on pull-down, incremented on pull-up, and
     * decremented again if that page fails.
     */
    private int mPage = 1;
    private SubordinateAdapter mAdapter;

    private int mId;
    /**
     * Sent as the first parameter of every request. It must be set through setSpaceId before
     * onCreate, since onCreate fires the first request; otherwise 0 is sent.
     */
    private int mSpaceId;

    public void setSpaceId(int spaceId) {
        mSpaceId = spaceId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mId = bundle.getInt(EXTRA_ID);
        }
        // The adapter is created here rather than in onCreateView, so the first request's results
        // have somewhere to land even before the list view exists.
        mAdapter = new SubordinateAdapter(getActivity());
        requestMembers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // listView is provided by the superclass's onCreateView, so the adapter can only be
        // attached after that call.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        listView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mPage = 1;
        requestMembers();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullUpToRefresh(refreshView);
        // Incremented before requesting, and handleResult undoes it on failure. For example, with
        // pages 1 and 2 loaded and page 3 failing, mPage drops from 3 back to 2, so the next
        // pull-up retries page 3.
        mPage++;
        requestMembers();
    }

    protected void requestMembers() {
        if (mAdapter.getData() != null && mAdapter.getData().size() != 0) {
            UserBean lastBean = mAdapter.getItem(mAdapter.getCount() - 1);
        }

        showProgressDialog();
        // Asks for page mPage with 30 entries per page.
        ContactsManager.getInstance().requestSubordinateList(mSpaceId, mId, mPage, 30,
                new ResultCallback() {

                    @Override
                    public void onResult(int status, Object result) {
                        handleResult(status, (SubordinateRespBean) result);
                    }

                    public void handleResult(int status, SubordinateRespBean respBean) {
                        dismissProgressDialog();
                        // Results that arrive after the host activity is gone are dropped without
                        // touching views, but the dialog has already been dismissed above.
                        if (!isActivityExist()) {
                            return;
                        }
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        // On failure, only a page above 1 is rolled back; page 1 stays 1 and the
                        // adapter keeps its old data.
                        if (!ResultUtil.checkStatusAndResponse(getActivity(), status, respBean)) {
                            if (mPage > 1) {
                                mPage--;
                            }
                            return;
                        }
                        List<UserBean> retList = respBean.getData();
                        // Later pages append without touching the empty view, so an empty later
                        // page changes nothing visible.
                        if (mPage > 1) {// 追加数据
                            mAdapter.addData(retList);
                        } else {
                            // Page 1 replaces all data. The list stays visible in both branches
                            // and only the empty view toggles, showing the no-subordinate tip when
                            // nothing came back.
                            mAdapter.setData(retList);
                            if (retList != null && retList.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                if (mEmptyView != null) {
                                    mEmptyView.setVisibility(View.GONE);
                                }
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                if (mEmptyView != null) {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    mEmptyView
                                            .setTipText(getString(R.string.contacts_no_subordinate));
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through the parent's adapter, so the position is resolved the way the list
        // view counts rows.
        UserBean person = (UserBean) parent.getAdapter().getItem(position);
        if (person == null) {
            ToastUtil.showShortToast(getActivity(), R.string.invalid_data);
            return;
        }

        // The bean's string id is parsed to an int, with 0 given as the fallback value.
        UserInfoActivity.start(getContext(), StringUtil.parseInt(person.getId(), 0));
    }
}
