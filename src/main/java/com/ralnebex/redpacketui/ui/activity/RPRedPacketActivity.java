package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.RPCallback;
import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.RefreshTokenListener;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.ui.dialog.ChatPacketFragment;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * The send-packet screen ("red_packet_info" extra): the packet form of a single or group chat.
 * It gets the red packet token and settings first, and again when the form finds the token gone.
 */
public class RPRedPacketActivity extends RPBaseActivity implements RefreshTokenListener {
    private RedPacketInfo redPacketInfo;
    private RPTitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.rp_activity_red_packet;
    }

    @Override
    protected void readExtras(Bundle savedInstanceState) {
        redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.money_fragment_container);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(redPacketInfo.chatType == 2 ? R.string.title_send_group_money : R.string.send_money_title));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        updateSubTitle();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.money_fragment_container, ChatPacketFragment.newInstance(redPacketInfo), "send_packet")
                    .commit();
        }
        refreshToken(null);
    }

    private void updateSubTitle() {
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
            titleBar.setSubTitleVisibility(View.GONE);
        } else {
            titleBar.setSubTitleVisibility(View.VISIBLE);
            titleBar.setSubTitle(String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName()));
        }
    }

    /**
     * callback may be null when only the settings are to be refreshed.
     */
    @Override
    public void refreshToken(final RPCallback callback) {
        RedPacket.getInstance().initRPToken(new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onSettingSuccess() {
                updateSubTitle();
                ChatPacketFragment fragment = (ChatPacketFragment) getSupportFragmentManager().findFragmentByTag("send_packet");
                if (fragment != null) {
                    fragment.loadLimits();
                }
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                } else {
                    showToast(message);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RedPacket.getInstance().detachTokenPresenter();
    }
}
