/*
 * Shows a paged list of red-packet records for one user, with a header, in a RecyclerView fed by
 * RPRecordPresenter. initViews requests the first page with type 326, and refreshListData installs
 * the header, items and page count. Scrolling to the bottom appends a loading footer and requests
 * the next page with type 336, which addMoreListData replaces with the new items. onLoadError
 * removes that footer and rolls back page and offset. The host activity must be an
 * RPRecordActivity, because its progress view is toggled through a cast.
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

public class RecordFragment extends BaseFragment2 implements RPRecordContract.View {

  private String userName;
  private String userAvatar;
  /**
   * One-based page number compared against pageCount; it rises only when a next-page request is
   * sent.
   */
  private int page = 1;
  /**
   * Moves forward 12 per next-page request, and server pageInfo overwrites it on each result.
   */
  private int offset = 0;
  private int length = 12;
  private RecordAdapter adapter;
  /**
   * Zero until the first page arrives, so no next-page load can start before then.
   */
  private int pageCount = 0;

  private LinearLayoutManager layoutManager;
  /**
   * True while a footer item is shown and a next-page request is pending; it blocks further loads
   * and tells the result handlers to remove the footer.
   */
  private boolean loadingMore;

  public RecordFragment() {
  }

  public static RecordFragment newInstance(String userName, String userAvatar) {
    RecordFragment fragment = new RecordFragment();
    Bundle args = new Bundle();
    args.putString("user_name", userName);
    args.putString("user_avatar", userAvatar);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void initViews(View contentView, Bundle savedInstanceState) {
    RecyclerView listRecycler = (RecyclerView) contentView.findViewById(R.id.record_list);
    listRecycler.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(context);
    adapter = new RecordAdapter(context, userName, userAvatar);
    listRecycler.setLayoutManager(layoutManager);
    listRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Loads only when the last item is visible and the scroll is mainly vertical (dy² > dx²):
        // dx=3 and dy=10 give 100 > 9.
        if (!loadingMore && layoutManager.findLastVisibleItemPosition()
          == adapter.getItemCount() - 1 && (dy * dy > dx * dx)) {
          // With pageCount 3, page goes 1→2→3 and then loading stops.
          if (page < pageCount) {
            page++;
            offset = offset + 12;
            // at end of list, show loading view
            RedPacketInfo redPacketInfo = new RedPacketInfo();
            // itemType 2 marks the loading footer row that the result handlers later remove.
            redPacketInfo.itemType = 2;
            adapter.addItem(redPacketInfo);
            loadingMore = true;
            ((RPRecordContract.Presenter) presenter).getRecordList(336, offset, length);
          }
        }
      }
    });
    listRecycler.setAdapter(adapter);
    ((RPRecordContract.Presenter) presenter).getRecordList(326, offset, length);
    showLoading();
  }

  @Override
  protected View findTargetLayout(View contentView) {
    return contentView.findViewById(R.id.target_layout);
  }

  @Override
  public void onLoadError(String requestType, String errorMsg) {
    hideLoading();
    // Removing the footer and undoing page and offset lets the next scroll retry the same page.
    if (loadingMore) {
      adapter.removeItem(adapter.getItemCount() - 1);
      page -= 1;
      offset -= 12;
    }
    loadingMore = false;
    if (getActivity() != null) {
      // Clear loading view
      ((RPRecordActivity) getActivity()).hideProgress();
    }
    // Only a failed first-page load shows the error view; its retry re-sends type 326 with the
    // current offset.
    if (requestType.equals(String.valueOf(326))) {
      showErrorView(true, "", new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RPRecordActivity) getActivity()).showProgress();
          ((RPRecordContract.Presenter) presenter).getRecordList(326, offset, length);
        }
      });
    }
    showToastMsg(errorMsg);
  }

  @Override
  public void refreshListData(ArrayList<RedPacketInfo> packetInfos, RedPacketInfo headerInfo,
      PageInfo pageInfo) {
    hideLoading();
    if (getActivity() != null) {
      // Clear loading view
      ((RPRecordActivity) getActivity()).hideProgress();
    }
    adapter.setHeader(headerInfo);
    adapter.addAll(packetInfos);
    length = pageInfo.length;
    offset = pageInfo.offset;
    // The page count comes from the header's total count, which limits next-page loads.
    pageCount = PageUtils.getInstance().getPageCount(headerInfo.totalCount);
  }

  @Override
  public void addMoreListData(ArrayList<RedPacketInfo> packetInfos, PageInfo pageInfo) {
    length = pageInfo.length;
    offset = pageInfo.offset;
    // Remove loading view
    if (!loadingMore) {
      // Has no loading view
      adapter.addAll(packetInfos);
    } else {
      // Has loading view
      adapter.removeItem(adapter.getItemCount() - 1);
      adapter.addAll(packetInfos);
    }
    loadingMore = false;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.rp_record_fragment;
  }

  public RPRecordContract.Presenter<RPRecordContract.View> createPresenter() {
    return new RPRecordPresenter(
      316);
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
  public IBasePresenter getPresenter() {
    // Each call builds a new RPRecordPresenter.
    return createPresenter();
  }
}
