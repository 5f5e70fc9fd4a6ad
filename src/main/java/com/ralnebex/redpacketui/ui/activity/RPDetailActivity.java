/*
 * Shows the details of one red packet passed in the intent as red_packet_info. Advertisement
 * packets get an AdvertisementFragment straight away. Other packets are requested through
 * PacketDetailPresenter. The presenter answers through the RPDetailContract.View methods below,
 * which end loading and either add a group or single detail fragment or show the error as a toast.
 * The presenter is detached in onDestroy.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RPDetailContract;
import com.ralnebex.redpacketsdk.presenter.impl.PacketDetailPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.dialog.AdvertisementFragment;
import com.ralnebex.redpacketui.ui.dialog.GroupPacketDetailFragment;
import com.ralnebex.redpacketui.ui.dialog.SinglePacketDetailFragment;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

import java.util.ArrayList;

public class RPDetailActivity extends RPBaseActivity implements RPDetailContract.View {
    /**
     * The default instance is replaced in readExtras by the packet from the intent.
     */
    private RedPacketInfo packetInfo = new RedPacketInfo();

    PacketDetailPresenter presenter;


    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_red_packet_detail;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        packetInfo = getIntent().getParcelableExtra("red_packet_info");
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.detail_fragment_container);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        RPTitleBar mTitleBar = (RPTitleBar) findViewById(R.id.title_bar);
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            mTitleBar.setSubTitleVisibility(View.GONE);
        } else {
            String content = String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName());
            mTitleBar.setSubTitle(content);
        }
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The advertisement type needs no network request; its fragment is built from the intent
        // data alone.
        if (packetInfo.redPacketType.equals("advertisement")) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.detail_fragment_container, AdvertisementFragment.newInstance(packetInfo))
                    .commitAllowingStateLoss();
        } else {
            presenter = new PacketDetailPresenter();
            // The request is issued before attach(this); the view methods below are the
            // presenter's way of returning its result.
            presenter.getPacketDetail(packetInfo.redPacketId, "", 0, 12);
            presenter.attach(this);
            // Loading stays shown until showDetailError, showGroupPacketDetail or
            // showSinglePacketDetail calls hideLoading.
            showLoading();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The presenter is detached and the reference dropped, so it no longer holds this
            // activity as its view.
            presenter.detach(true);
            presenter = null;
        }
    }

    @Override
    public void showDetailError(String redPacketType, String msg) {
        hideLoading();
        showToastMsg(msg);
    }

    @Override
    public void showGroupPacketDetail(RedPacketInfo packetInfo, ArrayList<RedPacketInfo> detailList, PageInfo pageInfo) {
        hideLoading();
        // commitAllowingStateLoss is used because the result can arrive after the activity saved
        // its state, when a plain commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.detail_fragment_container, GroupPacketDetailFragment.newInstance(packetInfo, detailList, pageInfo))
                .commitAllowingStateLoss();
    }

    @Override
    public void showSinglePacketDetail(RedPacketInfo packetInfo) {
        hideLoading();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.detail_fragment_container, SinglePacketDetailFragment.newInstance(packetInfo))
                .commitAllowingStateLoss();
    }
}
