/*
 * Asks for a six-digit SMS code during bank card binding. initView reads the BankInfo and bind
 * tag, shows the masked phone number, starts a RetryCountDown one second later, and enables
 * confirm only for exactly six characters. A resend click calls the presenter's bindBankCard and a
 * confirm click calls bindCardVerify, each with a progress indicator. The presenter answers
 * through startCountdown, toSetPayPwd or the two error methods, and each of these hides the
 * progress first; the handler and countdown are shared by the methods that start and stop the
 * timer.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.PhoneCaptchaContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.PhoneCaptchaPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.PhoneMaskUtils;
import com.ralnebex.redpacketui.utils.RetryCountDown;

public class PhoneCaptchaFragment extends BaseFragment2 implements View.OnClickListener, PhoneCaptchaContract.View {

  /**
   * Created with the fragment, so it posts to the looper of the thread that builds the fragment.
   */
  private Handler handler = new Handler();
  private RetryCountDown countdown;
  private EditText edCaptcha;
  private BankInfo bankInfo;
  private Button btnSure;

  /**
   * 5 remains only when there are no arguments; arguments without the key give 0.
   */
  private int bindFromTag = 5;

  public static PhoneCaptchaFragment newInstance(BankInfo bandCardInfo, int tag) {
    PhoneCaptchaFragment contentFragment = new PhoneCaptchaFragment();
    Bundle args = new Bundle();
    args.putParcelable("bank_card_info", bandCardInfo);
    args.putInt("bind_from_tag", tag);
    contentFragment.setArguments(args);
    return contentFragment;
  }

  @Override
  protected View findContentView(View rootView) {
    return rootView.findViewById(R.id.target_layout);
  }

  /**
   * Returns a new presenter on every call, and getPresenter goes through here too.
   */
  public PhoneCaptchaContract.Presenter<PhoneCaptchaContract.View> createPresenter() {
    return new PhoneCaptchaPresenter();
  }

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {
    if (getArguments() != null) {
      bankInfo = getArguments().getParcelable("bank_card_info");
      bindFromTag = getArguments().getInt("bind_from_tag");
    }
    TextView tvCaptcha = (TextView) rootView.findViewById(R.id.tv_captcha_name);
    edCaptcha = (EditText) rootView.findViewById(R.id.ed_input_captcha);
    TextView tvCountdown = (TextView) rootView.findViewById(R.id.tv_resend_captcha);
    btnSure = (Button) rootView.findViewById(R.id.btn_captcha_confirm);
    countdown = new RetryCountDown(context, tvCountdown, getString(R.string.str_resend));
    handler.postDelayed(countdown, 1000);
    // bankInfo from the arguments must be present, because its phone number is read right away.
    tvCaptcha.setText(String.format(getString(R.string.captcha_send_phone), PhoneMaskUtils.maskPhone(bankInfo.phoneNo)));
    btnSure.setOnClickListener(this);
    tvCountdown.setOnClickListener(this);
    rootView.findViewById(R.id.tv_not_receive_msg).setOnClickListener(this);
    btnSure.setEnabled(false);
    edCaptcha.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Exactly six characters enables confirm, so both 5 and 7 characters disable it.
        if (s.toString().length() == 6) {
          btnSure.setEnabled(true);
        } else {
          btnSure.setEnabled(false);
        }
      }
    });
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.rp_fragment_phone_captcha;
  }

  @Override
  public IBasePresenter getPresenter() {
    return createPresenter();
  }

  @Override
  public void startCountdown(String billRef) {
    hideProgress();
    // The new billRef is kept in bankInfo so that the next bindCardVerify sends it.
    bankInfo.billRef = billRef;
    applyTitle(context.getString(R.string.str_send_sms_code));
    if (null != countdown) {
      // Cancelling and removing before posting again makes a resend restart the countdown rather
      // than run a second one.
      countdown.cancelTimer();
      handler.removeCallbacks(countdown);
      handler.postDelayed(countdown, 1000);
    }
  }

  @Override
  public void onBindCardError(String status, String message) {
    hideProgress();
    PayTipsDialog dialog = PayTipsDialog.newInstance(1010, message);
    if (getActivity() != null) {
      dialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
    }
  }

  @Override
  public void toSetPayPwd(String realName) {
    hideProgress();
    // The countdown is stopped before the screen is left or replaced.
    resetCaptchaState();
    ((PhoneCaptchaContract.Presenter) presenter).updateSetting();
    // Tags 7, 2 and 6 just finish; 5 finishes with RESULT_OK and the original intent; any other
    // tag expects an RPBankCardActivity host and adds the password fragment to it.
    if (bindFromTag == 7 || bindFromTag == 2) {
      getActivity().finish();
    } else if (bindFromTag == 6) {
      getActivity().finish();
    } else if (bindFromTag == 5) {
      getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
      getActivity().finish();
    } else {
      ((RPBankCardActivity) getActivity()).applyTitle(context.getString(R.string.title_set_pay_pwd));
      ((RPBankCardActivity) getActivity()).setBindState(1);
      getFragmentManager().beginTransaction()
              .add(R.id.bc_fragment_container, SetPayPasswordFragment.newInstance(realName), "set_pay_password")
              .commit();
    }
  }

  @Override
  public void onCardVerifyError(String status, String message) {
    hideProgress();
    // Both error paths reuse PayTipsDialog status 1010, which shows the server message with a
    // single acknowledge button.
    PayTipsDialog dialog = PayTipsDialog.newInstance(1010, message);
    if (getActivity() != null) {
      dialog.show(fragmentManagerOf(getActivity()), "tipsDialog");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (null != countdown) {
      // Stops the timer once the fragment leaves its activity.
      countdown.cancelTimer();
    }
  }

  @Override
  public void onClick(View v) {
    // The checks are separate ifs, but each view id matches only one of them.
    if (v.getId() == R.id.tv_not_receive_msg) {
      PayTipsDialog dialog = PayTipsDialog.newInstance(1001, getString(R.string.msg_no_receive_captcha_hint));
      if (getActivity() != null) {
        dialog.show(fragmentManagerOf(getActivity()), "HintMessageDialog");
      }
    }
    if (v.getId() == R.id.tv_resend_captcha) {
      ((PhoneCaptchaContract.Presenter) presenter).bindBankCard(bankInfo);
      showProgress();
    }
    if (v.getId() == R.id.btn_captcha_confirm) {
      // Confirm is enabled only at six characters, so the code sent is the six characters as
      // typed.
      bankInfo.smsCode = edCaptcha.getText().toString();
      ((PhoneCaptchaContract.Presenter) presenter).bindCardVerify(bankInfo);
      showProgress();
    }
  }

  /**
   * Stops the resend countdown once the card is verified.
   */
  private void resetCaptchaState() {
    if (null != countdown) {
      countdown.cancelTimer();
      // Removing the callbacks as well keeps a pending first post from restarting the timer.
      handler.removeCallbacks(countdown);
    }
  }
}
