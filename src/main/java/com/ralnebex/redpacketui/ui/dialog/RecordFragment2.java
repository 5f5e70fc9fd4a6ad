/*
 * Shows a paged list of red-packet records in a RecyclerView and loads more pages as the user
 * scrolls to the end. The first request goes out from onViewCreated3, and its result arrives in
 * refreshListData, which sets the header, the first rows and pageCount. Later pages arrive in
 * addMoreListData. The scroll listener, addMoreListData and onLoadError share page, offset and the
 * loading flag. While loading is true a placeholder row sits at the end of the adapter, and both
 * callbacks remove it before clearing the flag.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RPRecordContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPRecordPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.RecordAdapter;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.PageUtils;

import java.util.ArrayList;

public class RecordFragment2 extends BaseFragment2<RPRecordContract.Presenter<RPRecordContract.View>> implements RPRecordContract.View {
    private String userName;
    private String userAvatar;
    /**
     * page counts from 1, and pageCount stays 0 until refreshListData runs, so the page <
     * pageCount check in the scroll listener blocks paging before the first result arrives.
     */
    private int page = 1;
    private int offset = 0;
    private int pageSize = 12;
    private int pageCount = 0;
    /**
     * True from the moment a more-rows request is sent until addMoreListData or onLoadError
     * handles it; while true, the adapter's last row is the placeholder.
     */
    private boolean loading;
    private LinearLayoutManager layoutManager;
    private RecordAdapter adapter;

    /**
     * The argument keys must match the ones onCreate reads. onCreate runs before onViewCreated3 in
     * the fragment lifecycle, so the adapter is built with these values.
     */
    public static RecordFragment2 newInstance(String userName, String userAvatar) {
        RecordFragment2 fragment = new RecordFragment2();
        Bundle args = new Bundle();
        args.putString("user_name", userName);
        args.putString("user_avatar", userAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_record_fragment;
    }

    @Override
    protected View findTargetView(View view) {
        return view.findViewById(R.id.target_layout);
    }

    public RPRecordContract.Presenter<RPRecordContract.View> newPresenter() {
        return new RPRecordPresenter(306);
    }

    @Override
    public IBasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onViewCreated3(View view, Bundle savedInstanceState) {
        RecyclerView recordList = (RecyclerView) view.findViewById(R.id.record_list);
        recordList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        adapter = new RecordAdapter(context, userName, userAvatar);
        recordList.setLayoutManager(layoutManager);
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only when no request is pending, the last adapter row is visible and the
                // scroll is mostly vertical: dx 3, dy 5 gives 25 > 9 and passes, while dx 5, dy 3
                // does not.
                if (!loading && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && dy * dy > dx * dx) {
                    // With pageCount 3, a scroll on page 1 moves to page 2 and offset 12;
                    // onLoadError undoes both steps if this request fails.
                    if (page < pageCount) {
                        page = page + 1;
                        offset = offset + 12;
                        // placeholder row shown while the next page loads
                        RedPacketInfo redPacketInfo = new RedPacketInfo();
                        redPacketInfo.itemType = 2;
                        adapter.addItem(redPacketInfo);
                        loading = true;
                        presenter.getRecordList(336, offset, pageSize);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recordList.setAdapter(adapter);
        presenter.getRecordList(326, offset, pageSize);
        showProgress();
    }

    @Override
    public void addMoreListData(ArrayList<RedPacketInfo> list, PageInfo pageInfo) {
        pageSize = pageInfo.length;
        offset = pageInfo.offset;
        // When loading is true, the last row is the placeholder added by the scroll listener, so
        // it is removed before the new rows are appended after the real ones.
        if (!loading) {
            adapter.addAll(list);
        } else {
            adapter.removeItem(adapter.getItemCount() - 1);
            adapter.addAll(list);
        }
        loading = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString("user_name");
            userAvatar = getArguments().getString("user_avatar");
        }
    }

    @Override
    public void onLoadError(String loadType, String msg) {
        hideProgress();
        if (loading) {
            adapter.removeItem(adapter.getItemCount() - 1);
            page = page - 1;
            offset = offset - 12;
        }
        loading = false;
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).hideProgress();
        }
        // Only a failure of the first load, sent with 326 from onViewCreated3, gets a retry
        // button; a failed more-rows load is rolled back above and only shows the toast. The retry
        // reuses the current offset and pageSize.
        if (loadType.equals(String.valueOf(326))) {
            showRetryButton(true, "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((RPRecordActivity) getActivity()).showProgress();
                    presenter.getRecordList(326, offset, pageSize);
                }
            });
        }
        showToast(msg);
    }

    @Override
    public void refreshListData(ArrayList<RedPacketInfo> list, RedPacketInfo summaryInfo, PageInfo pageInfo) {
        hideProgress();
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).hideProgress();
        }
        adapter.setHeader(summaryInfo);
        adapter.addAll(list);
        pageSize = pageInfo.length;
        offset = pageInfo.offset;
        // pageSize and offset take the server's values; pageCount comes from PageUtils using the
        // summary's total count, and the scroll listener compares page against it.
        pageCount = PageUtils.getInstance().getPageCount(summaryInfo.totalCount);
    }
}
