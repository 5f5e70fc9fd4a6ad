/*
 * Shows a payment hint dialog whose title, message and buttons are picked by an integer status
 * code, sometimes filled in with amounts from a PayInfo. One of the two factories stores the
 * status and either a PayInfo or a ready message in the arguments. onCreate reads them back,
 * onCreateView inflates the layout, and onViewCreated hands the view to bindViews, which switches
 * on the status. A confirm click dismisses the dialog and then, again by status, opens a card or
 * change activity or calls the OnTipsClickListener.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PayTipsDialog extends DialogFragment implements View.OnClickListener {

  private Context context;
  private PayInfo payInfo;
  /**
   * Stays -1 when there are no arguments, and becomes 0 when arguments lack the key; either way
   * bindViews takes its default branch.
   */
  private int payStatus = -1;
  private OnTipsClickListener listener;
  /**
   * Comes from the arguments, but bindViews overwrites it for statuses 1003, 1004, 1005 and 1006.
   */
  private String message;

  /**
   * Used for statuses that build their text from amounts; message stays null, so the other
   * statuses show an empty message.
   */
  public static PayTipsDialog newInstance(int payStatus, PayInfo payInfo) {
    PayTipsDialog f = new PayTipsDialog();
    Bundle args = new Bundle();
    args.putParcelable("pay_info", payInfo);
    args.putInt("pay_status", payStatus);
    f.setArguments(args);
    return f;
  }

  /**
   * payInfo stays null here, so statuses 1003, 1004 and 1005 must not use this factory, since
   * bindViews reads payInfo fields for them.
   */
  public static PayTipsDialog newInstance(int payStatus, String message) {
    PayTipsDialog f = new PayTipsDialog();
    Bundle args = new Bundle();
    args.putString("message", message);
    args.putInt("pay_status", payStatus);
    f.setArguments(args);
    return f;
  }

  private String formatAmount(double amount) {
    // The pattern always gives two decimals and at least one integer digit, so 0.5 becomes "0.50";
    // FLOOR rounds toward negative infinity, so -1.234 becomes "-1.24".
    DecimalFormat formatter = new DecimalFormat("###########0.00");
    //for example, amount is 12.345, round value is 12.34, not 12.35
    formatter.setRoundingMode(RoundingMode.FLOOR);
    return formatter.format(amount);
  }

  /**
   * setToDefaults sets a font scale of 1 among other defaults, so text is laid out at default size
   * whatever the user's settings are; the update acts on the Resources object the fragment
   * returns.
   */
  private void resetConfiguration() {
    Resources resources = super.getResources();
    Configuration configuration = new Configuration();
    configuration.setToDefaults();
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
  }

  private void bindViews(View view) {
    View divider = view.findViewById(R.id.dialog_hint_divider);
    TextView btnDone = (TextView) view.findViewById(R.id.btn_ok);
    btnDone.setOnClickListener(this);
    TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
    btnCancel.setOnClickListener(this);
    TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
    TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
    // The title and message are applied only after the switch, so cases that replace either one
    // take effect; cases with a single button hide the cancel button and the divider together.
    String title = context.getString(R.string.hint_title);

    switch (payStatus) {
      case 1008: {
        btnCancel.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        btnDone.setText(R.string.btn_know);
        break;
      }
      case 1009: {
        btnCancel.setText(R.string.btn_cancel);
        btnDone.setText(R.string.str_forget_pay_pwd);
        break;
      }
      case 1010: {
        btnCancel.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        btnDone.setText(R.string.btn_know);
        break;
      }
      // Keeps the inflated layout as it is, with both buttons and the title.
      case 1000: {
        break;
      }
      case 1001: {
        // With the title hidden, the message is pushed down by 38dp instead; at density 2.0 that
        // gives 76 px, truncated to int.
        tvTitle.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvMsg.getLayoutParams();
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
        tvMsg.setLayoutParams(params);
        btnCancel.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        btnDone.setText(R.string.btn_know);
        break;
      }
      case 1002: {
        tvTitle.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvMsg.getLayoutParams();
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
        tvMsg.setLayoutParams(params);
        btnDone.setText(R.string.ad_share);
        break;
      }
      case 1004: {
        //零钱超过上限
        if (payInfo.remain == 0) {
          message = context.getString(R.string.change_limit_zero_msg);
        } else {
          message = String.format(context.getString(R.string.change_limit_msg), formatAmount(payInfo.remain));
        }
        break;
      }
      case 1005: {
        //单笔超过上限
        if (payInfo.isRecharge) {
          message = String.format(context.getString(R.string.recharge_single_limit_msg), payInfo.singleRemain + "");
        } else {
          if (payInfo.isTransfer) {
            message = String.format(context.getString(R.string.single_limit_msg), payInfo.transferRemain + "");
          } else {
            message = String.format(context.getString(R.string.single_limit_msg), payInfo.singleRemain + "");
          }
        }
        btnCancel.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        btnDone.setText(R.string.btn_know);
        break;
      }
      case 1006: {
        message = context.getString(R.string.single_out_msg);
        btnCancel.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        btnDone.setText(R.string.btn_know);
        break;
      }
      case 1003: {
        //京东超限
        message = String.format(context.getString(R.string.jd_limit_msg), formatAmount(payInfo.maxJdAvailable));
        break;
      }
      case 1007: {
        // Only the title changes; the message from the arguments and the confirm text from the
        // layout stay.
        title = context.getString(R.string.sms_error_title);
        btnCancel.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        break;
      }
      case 1012: {
        // Shows the cancel button explicitly; the divider keeps its inflated visibility.
        btnCancel.setVisibility(View.VISIBLE);
        btnDone.setText(R.string.str_upload);
        break;
      }
      case 1015: {
        divider.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        break;
      }
      default: {
        // Any status not listed above, including -1 and 0, gets a single acknowledge button.
        btnCancel.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        btnDone.setText(R.string.btn_know);
        break;
      }
    }
    tvTitle.setText(title);
    tvMsg.setText(message);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Both overloads store the host so that bindViews has a context whichever one the framework
    // calls.
    this.context = activity;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Done here because the dialog window exists by now; the transparent background leaves only
    // the layout's own background visible.
    if (getDialog() != null && getDialog().getWindow() != null) {
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    if (dialog.getWindow() != null) {
      // A window feature must be requested before content is set, which is why it is done while
      // the dialog is still being created.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Runs before inflation so the layout is measured with the default configuration.
    resetConfiguration();
    return inflater.inflate(R.layout.rp_pay_tips_dialog, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      payInfo = getArguments().getParcelable("pay_info");
      payStatus = getArguments().getInt("pay_status");
      message = getArguments().getString("message");
    }

    // Only status 1004 takes its listener from the target fragment; other statuses depend on
    // setListener, and a target that doesn't implement the interface fails here with a rethrown
    // ClassCastException.
    if (payStatus == 1004 && getTargetFragment() != null) {
      try {
        listener = (OnTipsClickListener) getTargetFragment();
      } catch (ClassCastException e) {
        throw new ClassCastException("Calling Fragment must implement OnRetryClickListener");
      }
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // reset Fragment's private mChildFragmentManager through reflection
    try {
      Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
      childFragmentManager.setAccessible(true);
      childFragmentManager.set(this, null);

    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void setListener(OnTipsClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    // The dialog is dismissed before any follow-up; on cancel only status 1004 notifies the
    // listener.
    if (v.getId() == R.id.btn_cancel) {
      dismiss();
      if (payStatus == 1004) {
        listener.onCancel();
      }
    } else if (v.getId() == R.id.btn_ok) {
      dismiss();
      switch (payStatus) {
        case 1009: {
          // Statuses 1009, 1015 and 1003 open RPBankCardActivity with bind_from_tag 4, 6 and 7,
          // and 1012 opens RPChangeActivity.
          Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
          intent.putExtra("bind_from_tag", 4);
          startActivity(intent);
          break;
        }
        case 1012: {
          Intent intent = new Intent(getActivity(), RPChangeActivity.class);
          intent.putExtra("extra_from_type", "from_send_packet");
          startActivity(intent);
          break;
        }
        case 1015: {
          Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
          intent.putExtra("bind_from_tag", 6);
          startActivity(intent);
          break;
        }
        case 1004: {
          // Calls the listener directly, so for 1004 one must already be set through onCreate or
          // setListener.
          listener.onConfirm();
          break;
        }
        case 1000:
        case 1002: {
          // For these statuses the listener is optional, so the null check lets the dialog simply
          // close.
          if (listener != null) {
            listener.onConfirm();
          }
          break;
        }
        // Has no break and falls into default, which does nothing more.
        case 1003:
          Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
          intent.putExtra("bind_from_tag", 7);
          startActivity(intent);
        default:
          break;
      }
    }
  }

  /**
   * onCancel is called only for a status 1004 cancel; onConfirm for 1004, 1000 and 1002 confirms.
   */
  public interface OnTipsClickListener {
    void onCancel();

    void onConfirm();
  }
}
