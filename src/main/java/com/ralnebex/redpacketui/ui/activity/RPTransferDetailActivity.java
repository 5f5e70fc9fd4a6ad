/*
 * Shows the details of one transfer from the RedPacketInfo in the "red_packet_info" extra. The
 * message direction picks the prefix before the amount, the result message and whether the money
 * row is shown. The amount and the time are filled in when present. For received transfers, a
 * change link opens RPChangeActivity. The subtitle and token handling match the transfer screen:
 * the subtitle is drawn at once and again on settings success, and the presenter is detached on
 * destroy.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * 转账详情
 */
public class RPTransferDetailActivity extends RPBaseActivity {
  @Override protected int getLayoutId() {
    return R.layout.rp_activity_transfer_detail;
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
    // There is no null check; every branch below reads fields of this object, so the extra must be
    // present.
    RedPacketInfo redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
    LinearLayout llTransferDetailMoney = findViewById(R.id.ll_transfer_detail_money);
    TextView tvTransferDetailAdd = findViewById(R.id.tv_transfer_detail_add);
    TextView tvTransferDetailMoney = findViewById(R.id.tv_transfer_detail_money);
    TextView tvTransferDetailChange = findViewById(R.id.tv_transfer_detail_change);
    TextView tvTransferDetailTime = findViewById(R.id.tv_transfer_detail_time);
    TextView tvTransferDetail = findViewById(R.id.tv_transfer_detail);

    // Only "SEND" and "RECEIVE" set the prefix and message. An empty direction just hides the
    // money row. Any other value leaves the prefix, the message and the row as the layout defines
    // them.
    if (!TextUtils.isEmpty(redPacketInfo.messageDirect)) {
      // For a sent transfer the money row is hidden. With a receiver name the prefix is "￥" and
      // the message names the receiver; otherwise the prefix is "-" and the message is the generic
      // success text.
      if (redPacketInfo.messageDirect.equals("SEND")) {
        llTransferDetailMoney.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(redPacketInfo.receiverNickname)) {
          tvTransferDetailAdd.setText("￥");
          tvTransferDetail.setText(
              String.format(getString(R.string.transfer_success_send), redPacketInfo.receiverNickname));
        } else {
          tvTransferDetailAdd.setText("-");
          tvTransferDetail.setText(getString(R.string.transfer_success));
        }
      } else if (redPacketInfo.messageDirect.equals("RECEIVE")) {
        llTransferDetailMoney.setVisibility(View.VISIBLE);
        // The named message needs both nicknames, though only the sender's is shown in it. If
        // either is empty, the prefix is "+" and the message is the generic one.
        if (!TextUtils.isEmpty(redPacketInfo.senderNickname) && !TextUtils.isEmpty(
            redPacketInfo.receiverNickname)) {
          tvTransferDetailAdd.setText("￥");
          tvTransferDetail.setText(String.format(getString(R.string.transfer_success_receive),
              redPacketInfo.senderNickname));
        } else {
          tvTransferDetailAdd.setText("+");
          tvTransferDetail.setText(getString(R.string.transfer_success));
        }
        // Only the receive branch attaches this listener, so the change link does nothing for any
        // other direction.
        tvTransferDetailChange.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent intent = new Intent(RPTransferDetailActivity.this, RPChangeActivity.class);
            startActivity(intent);
          }
        });
      }
    } else {
      llTransferDetailMoney.setVisibility(View.GONE);
    }
    // An empty amount keeps the text defined in the layout.
    if (!TextUtils.isEmpty(redPacketInfo.redPacketAmount)) {
      tvTransferDetailMoney.setText(redPacketInfo.redPacketAmount);
    }
    if (!TextUtils.isEmpty(redPacketInfo.transferTime)) {
      // The string "0" counts as having no time and hides the line. Any other non-empty value, for
      // example "12:30", goes into the transfer_time template as is.
      if (redPacketInfo.transferTime.equals("0")) {
        tvTransferDetailTime.setVisibility(View.GONE);
      } else {
        tvTransferDetailTime.setVisibility(View.VISIBLE);
        tvTransferDetailTime.setText(
            String.format(getString(R.string.transfer_time), redPacketInfo.transferTime));
      }
    } else {
      tvTransferDetailTime.setVisibility(View.GONE);
    }

    final RPTitleBar titleBar = findViewById(R.id.title_bar_transfer_detail);
    titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    updateSubTitle(titleBar);

    // Token initialization is started only so the subtitle can be redrawn after the settings step;
    // a token result or error is ignored here.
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

  @Override protected void onDestroy() {
    super.onDestroy();
    // Detaches the token presenter that this screen's setup request used.
    RedPacket.getInstance().detachTokenPresenter();
  }

  /**
   * Same rule as the transfer screen: hidden without a stored owner name, and explicitly made
   * visible again once one exists.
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
