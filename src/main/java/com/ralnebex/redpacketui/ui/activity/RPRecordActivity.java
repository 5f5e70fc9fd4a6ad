/*
 * Shows the user's red packet records, with a container that holds one record fragment at a time.
 * On a fresh start it adds the received-records fragment, RecordFragment. The title bar's right
 * text opens a popup that swaps in RecordFragment2 for sent records or RecordFragment for received
 * ones, and changes the title to match. The current user's nickname and avatar URL are fetched
 * once, synchronously, and passed to every fragment it creates. Public methods let other code show
 * or hide the page's progress bar.
 */
package com.ralnebex.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.dialog.RecordFragment;
import com.ralnebex.redpacketui.ui.dialog.RecordFragment2;
import com.ralnebex.redpacketui.ui.base.RPBaseActivity;
import com.ralnebex.redpacketui.widget.ChooseRecordPopup;
import com.ralnebex.redpacketui.widget.RPTitleBar;

/**
 * 红包记录页面
 */
public class RPRecordActivity extends RPBaseActivity {
  /**
   * Created on the first tap of the right text and then reused, so later taps only show it again.
   */
  private ChooseRecordPopup typePopup;
  /**
   * Screen Y of the title bar's bottom edge. It is measured only when the popup is created, so
   * later taps reuse the first value.
   */
  private int popupOffsetY;
  private ProgressBar progressBar;

  @Override protected int getLayoutId() {
    return R.layout.rp_activity_record;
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
    // Called synchronously during setup. The nickname and avatar URL are kept as finals so the
    // popup listener can hand the same values to whichever fragment it builds.
    RedPacketInfo redPacketInfo =
        RedPacket.getInstance().getRPInitRedPacketCallback().initCurrentUserSync();
    final String currentNickname = redPacketInfo.currentNickname;
    final String currentAvatarUrl = redPacketInfo.currentAvatarUrl;

    final RPTitleBar titleBar = findViewById(R.id.title_bar);
    // 7dp in pixels, e.g. 21 px at density 3.0. It serves as both the inset from the right edge
    // and the extra gap below the title bar.
    int startMargin = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
        context.getResources().getDisplayMetrics()));
    progressBar = findViewById(R.id.progressBar);
    // The owner name fills the subtitle_content template. This screen sets the subtitle only once
    // and never makes it visible explicitly.
    if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
      titleBar.setSubTitleVisibility(View.GONE);
    } else {
      titleBar.setSubTitle(String.format(getString(R.string.subtitle_content),
          RPPreferenceManager.getInstance().getOwnerName()));
    }
    // The right text area replaces the image and acts as the record-type switch.
    titleBar.setRightImageLayoutVisibility(View.GONE);
    titleBar.setRightTextLayoutVisibility(View.VISIBLE);
    titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    titleBar.setRightTextLayoutClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (null == typePopup) {
          typePopup = new ChooseRecordPopup(context, new View.OnClickListener() {
            @Override public void onClick(View v) {
              // replace rather than add keeps a single record fragment in the container, whichever
              // choice is tapped.
              if (v.getId() == R.id.tv_choose_send) {
                titleBar.setTitle(context.getString(R.string.money_send_text));
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.record_fragment_container,
                        RecordFragment2.newInstance(currentNickname, currentAvatarUrl))
                    .commit();
              } else if (v.getId() == R.id.tv_choose_received) {
                titleBar.setTitle(context.getString(R.string.money_received_text));
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.record_fragment_container,
                        RecordFragment.newInstance(currentNickname, currentAvatarUrl))
                    .commit();
              }
              // Runs after any click the popup forwards, including one whose id matches neither
              // choice.
              typePopup.dismiss();
            }
          });
          // getLocationOnScreen fills [x, y]. A title bar at y=72 with height 144 gives an offset
          // of 216, and the popup's top lands at 237 with the 21 px margin.
          int[] location = new int[2];
          titleBar.getLocationOnScreen(location);
          popupOffsetY = location[1] + titleBar.getHeight();
        }
        // With RIGHT gravity, the x offset counts inward from the right edge of the screen.
        typePopup.showAtLocation(titleBar, Gravity.TOP | Gravity.RIGHT, startMargin,
            popupOffsetY + startMargin);
      }
    });

    // After recreation the fragment manager restores the existing fragment itself; adding another
    // here would put a second one in the container.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.record_fragment_container,
              RecordFragment.newInstance(currentNickname, currentAvatarUrl))
          .commit();
    }
  }

  /**
   * Acts only when the bar is VISIBLE, so calling it repeatedly is harmless and an INVISIBLE bar
   * is left alone.
   */
  public void hideProgress() {
    if (progressBar.getVisibility() == View.VISIBLE) {
      progressBar.setVisibility(View.GONE);
    }
  }

  public void showProgress() {
    // Acts only from GONE, so a bar that is INVISIBLE stays hidden.
    if (progressBar.getVisibility() == View.GONE) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }
}
