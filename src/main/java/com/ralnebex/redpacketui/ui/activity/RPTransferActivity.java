/*
 * Hosts the transfer form. It reads the RedPacketInfo passed in the "red_packet_info" extra and
 * adds a TransferFragment built from it. The title bar shows a subtitle with the stored owner
 * name. Setup starts token initialization and redraws the subtitle when its settings step
 * succeeds. As a RefreshTokenListener, it also runs a fresh token request on demand and forwards
 * the result to an RPCallback. The token presenter is detached in onDestroy.
 */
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
import com.ralnebex.redpacketui.ui.dialog.TransferFragment;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * 转账页面
 */
public class RPTransferActivity extends RPBaseActivity implements RefreshTokenListener {
  @Override protected int getLayoutId() {
    return R.layout.rp_activity_transfer;
  }

  @Override protected void readExtras(Bundle extras) {
  }

  @Override protected View getTargetView() {
    return null;
  }

  @Override protected boolean isSwipeBackEnabled() {
    return false;
  }

  @Override protected void initViews(Bundle savedInstanceState) {
    RedPacketInfo redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
    // A missing extra fails fast, before any fragment is added.
    if (null == redPacketInfo) {
      throw new IllegalArgumentException("RedPacketInfo can not be null");
    }

    // Only a fresh start adds the fragment; on recreation the restored one is kept, so the form is
    // not duplicated.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.transfer_fragment_container, TransferFragment.newInstance(redPacketInfo))
          .commit();
    }

    final RPTitleBar titleBar = findViewById(R.id.transfer_title_bar);
    titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    // Drawn now from whatever owner name is stored. The settings callback below draws it again
    // from the name stored at that later time.
    updateSubTitle(titleBar);

    RedPacket.getInstance().initRPToken(new RPTokenCallback() {
      @Override public void onSettingSuccess() {
        updateSubTitle(titleBar);
      }

      @Override public void onTokenSuccess() {
      }

      @Override public void onError(String errorCode, String errorMsg) {
      }
    });
  }

  /** The transfer form (a SendPacketFragment) asks its host for a new token when the stored one is gone. */
  @Override public void refreshToken(final RPCallback callback) {
    // Unlike the setup request, this one ignores settings success and forwards only the token
    // result. A null callback is allowed and simply gets nothing.
    RedPacket.getInstance().initRPToken(new RPTokenCallback() {
      @Override public void onSettingSuccess() {
      }

      @Override public void onTokenSuccess() {
        if (callback != null) {
          callback.onSuccess();
        }
      }

      @Override public void onError(String errorCode, String errorMsg) {
        if (callback != null) {
          callback.onError(errorCode, errorMsg);
        }
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Releases the presenter held by the RedPacket singleton. It covers both the setup request and
    // any refreshToken request made by this screen.
    RedPacket.getInstance().detachTokenPresenter();
  }

  /**
   * Null-safe. Setting VISIBLE explicitly lets a subtitle hidden by an earlier call reappear once
   * an owner name is stored.
   */
  private void updateSubTitle(RPTitleBar titleBar) {
    if (null != titleBar) {
      if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
        titleBar.setSubTitleVisibility(View.GONE);
      } else {
        titleBar.setSubTitleVisibility(View.VISIBLE);
        titleBar.setSubTitle(String.format(getString(R.string.subtitle_content),
            RPPreferenceManager.getInstance().getOwnerName()));
      }
    }
  }
}
