/*
 * Builds a red packet for a chat or a contact, pays for it, and then sends it. Text watchers on
 * the count and amount fields update three validity flags, the button colour and the total shown
 * at the bottom. Send fetches the pay tools, and the wallet state then decides between the
 * password popup, phone binding and setting a wallet password. A six-digit password (or choosing
 * WeChat) creates the packet, then fetches pay parameters, then pays by WeChat or by a signed
 * wallet request. The chat target, packet id and payment id are kept in SharedPreferences, and all
 * popups share one static PopupWindow.
 */
package com.selrivo.youpu.app.redpacket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selrivo.youpu.R;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.selrivo.youpu.user.wallet.WalletPwdActivity;
import com.selrivo.youpu.user.wallet.WalletSMSActivity;
import com.selrivo.youpu.view.PwdEditText;
import com.selrivo.youpu.vo.PayInfo;
import com.selrivo.youpu.vo.PayType;
import com.selrivo.youpu.vo.SimpleRedPacketInfo;
import com.selrivo.youpu.vo.WalletInfo;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.listener.AntiDialogFastClickListener;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 准备发红包界面
 */
public class PrepareRedPacketActivity extends MFragmentActivity2 {
    private NavBar navBar;
    private RelativeLayout totalLayout;// 拼手气红包布局
    private RelativeLayout singleLayout;// 普通红包布局
    private RelativeLayout countLayout;// 红包个数布局
    private TextView changeNotify;// 类型转变提示文字
    private TextView notifyView;// 提示
    private TextView finalMoneyView;// 下方要发送的红包金额
    private EditText messageInput;// 祝福语
    private EditText singleMoneyInput;// 单个红包金额
    private EditText totalMoneyInput;// 总金额
    private EditText countInput;// 总个数
    private Button sendButton;// 包按钮

    /**
     * Created while the activity is constructed, with no app id; registerApp is called just before
     * each sendReq in onPayInfoReceived.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Set in init from the intent and changed by toggleRedPacketType. It picks which amount field
     * is shown and whether style 2 with total_amount or style 1 with per_amount is sent.
     */
    private int redPacketType = 2;// 红包类型(1:普通,2:拼手气,3:包红包)
    /**
     * The three flags are recomputed by the text watchers. Send is allowed when (single or total)
     * and count are valid, or when the type is 3 and single is valid.
     */
    private Boolean countValid = false;// 个数是否有效(红包个数1-100)
    private Boolean singleValid = false;// 单个金额是否有效(单个金额1-200)
    private Boolean totalValid = false;// 总金额是否有效(总金额1-5000)
    /**
     * Decides the pay_type sent for pay parameters and which branch onPayInfoReceived takes.
     */
    private int payType = 3;// 支付类型(1:微信,3:钱包)
    /**
     * Shared request map, replaced with a new map by each method that builds a request.
     */
    private Map<String, String> params;
    private RelativeLayout paySuccessLayout;// 支付成功之后的弹框
    private ImageView cancelSendIcon;// 取消发送
    /**
     * Static, so the static showPopup can assign it and dismissPopup can close it. Each showPopup
     * replaces the reference, so an open popup must be dismissed first or it can no longer be
     * closed from here.
     */
    private static PopupWindow popupWindow;
    /**
     * Filled by onRedPacketCreated; payWithSign sends nothing while it is empty.
     */
    private String paymentId;// 支付参数
    private WalletInfo walletInfo;// 钱包信息
    /**
     * Captured when the sixth keypad digit is entered, and sent as pay_word in the wallet payment.
     */
    private String payWord;// pwd
    /**
     * Assigned only in showPayPwdPopup, so the delete key and the keypad digits work only once
     * that popup has been shown.
     */
    private PwdEditText pwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.activity_red_packet_send_detail);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        Intent intent = getIntent();
        // Both extras default to -1 when absent, and -1 is the "no chat target" value checked
        // later.
        int fid = intent.getIntExtra("chatterId", -1);
        int ftype = intent.getIntExtra("chatterType", -1);
        redPacketType = intent.getIntExtra("redPacket_type", 2);
        // ftype 0 forces type 3 and ftype 1 or 2 forces type 2. Any other ftype keeps the
        // redPacket_type extra, so ftype -1 with redPacket_type 1 opens a normal packet.
        if (ftype == 0) {// 包红包
            redPacketType = 3;
        } else if (ftype == 1 || ftype == 2) {
            redPacketType = 2;// 默认拼手气
        }
        /**
         * 信息保存
         */
        SharedPreferencesUtil.saveInt(this, "red_packet_ftype", ftype);
        SharedPreferencesUtil.saveInt(this, "red_packet_fid", fid);
        SharedPreferencesUtil.saveBoolean(this, "has_pay_success", false);
        totalLayout = (RelativeLayout) findViewById(R.id.redPacket_total_layout);
        singleLayout = (RelativeLayout) findViewById(R.id.redPacket_single_layout);
        countLayout = (RelativeLayout) findViewById(R.id.redPacket_count_Layout);
        changeNotify = (TextView) findViewById(R.id.redPacket_change_notify);
        countInput = (EditText) findViewById(R.id.redPacket_count);
        singleMoneyInput = (EditText) findViewById(R.id.redPacket_money_single);
        totalMoneyInput = (EditText) findViewById(R.id.redPacket_money_total);
        notifyView = (TextView) findViewById(R.id.redPacket_notify);
        sendButton = (Button) findViewById(R.id.redPacket_send_btn);
        messageInput = (EditText) findViewById(R.id.redPacket_leave_message_content);
        finalMoneyView = (TextView) findViewById(R.id.redPacket_finalMoney);
        paySuccessLayout = (RelativeLayout) findViewById(R.id.pay_success_layout);
        cancelSendIcon = (ImageView) findViewById(R.id.pay_success_cancel_send_icon);
        ImageView sendIcon = (ImageView) findViewById(R.id.pay_success_send_icon);
        notifyView.setVisibility(View.GONE);
        // Must run after the layouts above are looked up, because it changes their visibility and
        // the nav bar title.
        updateTypeViews();
        navBar.setOnClickListener(clickListener);
        // Both onTextChanged and afterTextChanged call the handler, so it runs twice per edit.
        // Each run recomputes the state from the current text, so the second run gives the same
        // result.
        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onCountChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCountChanged(s);
            }
        });
        singleMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSingleChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onSingleChanged(s);
            }
        });
        totalMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTotalChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                onTotalChanged(s);
            }
        });
        changeNotify.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        sendIcon.setOnClickListener(clickListener);
        cancelSendIcon.setOnClickListener(clickListener);

        if (SharedPreferencesUtil.getBoolean(this, "has_pay_success", false)) {
            paySuccessLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves the nav bar, the form, the success icons and every popup view, including
     * each keypad key. It dispatches on the view id, and the default branch treats any other
     * Button as a digit key.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.pay_success_send_icon:// 发送红包
                    // A stored ftype above -1 means init received a chat target, so the packet id
                    // from onRedPacketCreated is posted to it. Otherwise the contact picker opens
                    // with request code 1, and onActivityResult handles the result.
                    if (SharedPreferencesUtil.getInt(PrepareRedPacketActivity.this, "red_packet_ftype", -1) > -1) {// 发送红包
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("ftype", "" + SharedPreferencesUtil.getInt(PrepareRedPacketActivity.this, "red_packet_ftype", -1));
                        params.put("fid", "" + SharedPreferencesUtil.getInt(PrepareRedPacketActivity.this, "red_packet_fid", -1));
                        params.put("id", "" + SharedPreferencesUtil.getInt(PrepareRedPacketActivity.this, "red_packet_id", -1));
                        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET, ESNConstants.RequestInterface.INVOKE_RED_PACKET_SEND_PACKET, params, PrepareRedPacketActivity.this);
                    } else {
                        Intent intent = new Intent(PrepareRedPacketActivity.this, ContactsSelectActivity.class);
                        intent.setAction("intent.action.red_package");
                        intent.putExtra("model",65536);
                        startActivityForResult(intent, 1);
                    }
                    // On either path the success state and payment id are reset and the success
                    // layout is hidden, so the packet can't be sent twice from it.
                    SharedPreferencesUtil.saveBoolean(PrepareRedPacketActivity.this, "has_pay_success", false);
                    SharedPreferencesUtil.saveString(context, "payment_id", "-1");
                    paySuccessLayout.setVisibility(View.GONE);
                    break;
                case R.id.pay_success_cancel_send_icon:// 用户取消发送红包
                    // Cancelling clears every stored key: packet id, payment id and chat target.
                    SharedPreferencesUtil.saveBoolean(PrepareRedPacketActivity.this, "has_pay_success", false);
                    SharedPreferencesUtil.saveInt(context, "red_packet_id", -1);
                    SharedPreferencesUtil.saveString(context, "payment_id", "-1");
                    SharedPreferencesUtil.saveInt(PrepareRedPacketActivity.this, "red_packet_ftype", -1);
                    SharedPreferencesUtil.saveInt(PrepareRedPacketActivity.this, "red_packet_fid", -1);
                    paySuccessLayout.setVisibility(View.GONE);
                    break;
                case R.id.nav_left_bt:// 左侧返回按钮
                    onBackPressed();
                    break;
                case R.id.redPacket_send_btn:// 发送
                    // Same rule as updateSendButton. For example, type 2 with total "20" and count
                    // "5" sets totalValid and countValid and fetches the pay tools. For type 3,
                    // onSingleChanged fills the hidden count with "1".
                    if ((singleValid || totalValid) && countValid || (redPacketType == 3 && singleValid)) {
                        requestPayToolList();
                    }
                    break;
                case R.id.redPacket_change_notify:// 切换红包类型
                    toggleRedPacketType();
                    break;
                case R.id.delete:// 输入密码时点删除
                    // Removes the last character; with no text the key does nothing.
                    if (!TextUtils.isEmpty(pwdInput.getText().toString())) {
                        pwdInput.setText(pwdInput.getText().toString().substring(0, pwdInput.length() - 1));
                        pwdInput.invalidate();
                    }
                    break;
                case R.id.pay_way_wx:// 微信支付
                // Both WeChat entries skip the password and create the packet right away with
                // payType 1.
                case R.id.pay_way_wxpay:
                    dismissPopup();
                    payType = 1;
                    submitRedPacket();
                    break;
                case R.id.pay_way_wallet:// 钱包支付
                    dismissPopup();
                    // Going back to the wallet fetches the pay tools again, so walletInfo is
                    // refreshed and onPayToolsReceived chooses the next screen again.
                    payType = 3;
                    requestPayToolList();
                    break;
                case R.id.pay_way_change:// 改变支付方式
                    dismissPopup();
                    // The chooser replaces the current popup. Its listeners are set only when
                    // walletInfo is non-null, so otherwise its options don't respond.
                    View v1 = showPopup(PrepareRedPacketActivity.this, v, R.layout.pay_way_choose);
                    LinearLayout wxPay = (LinearLayout) v1.findViewById(R.id.pay_way_wxpay);
                    LinearLayout walletPay = (LinearLayout) v1.findViewById(R.id.pay_way_wallet);
                    TextView walletMoney = (TextView) v1.findViewById(R.id.wallet_money);
                    if (walletInfo != null) {
                        // The remain value is divided by 100 for display, so a remain of 1234
                        // shows as 12.34. showPayPwdPopup compares it against the amount times 100
                        // in the same way.
                        walletMoney.setText(String.format(getResources().getString(R.string.my_wallet_default_money), Util.formatAmount(walletInfo.getRemain() / 100f)));
                        if (!Util.isWXInstall(PrepareRedPacketActivity.this)) {// 如果没有安装微信
                            wxPay.setVisibility(View.GONE);
                        }
                        wxPay.setOnClickListener(clickListener);
                        walletPay.setOnClickListener(clickListener);
                    }
                    break;
                case R.id.pay_back:
                    dismissPopup();
                    break;
                default:// 密码键盘
                    if (v instanceof Button) {
                        String number = ((Button) v).getText().toString();
                        if (!TextUtils.isEmpty(number)) {
                            // Each key's text is appended. When the length reaches 6, the password
                            // is captured and the packet is created, which starts the create,
                            // pay-parameters and wallet-pay chain.
                            pwdInput.setText(pwdInput.getText() + number);
                            pwdInput.invalidate();
                            if (pwdInput.getText().toString().length() == 6) {
                                // 密码输入完成，提交红包
                                payWord = pwdInput.getText().toString().trim();
                                submitRedPacket();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Inflates the layout into a focusable popup sized by Util.getMWidth and Util.getMHeight of
     * the default display. It returns the inflated root so the caller can find and wire its child
     * views.
     */
    public static View showPopup(Context context, View v, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // 获取屏幕宽度和高度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // 初始化一个popwindow
        popupWindow = new PopupWindow(view, Util.getMWidth(display), Util.getMHeight(display));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x857f7f7f));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Anchored to the parent of v at the top centre, 80 pixels down, so v must already be
        // attached to a parent.
        popupWindow.showAtLocation((View) v.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
        popupWindow.update();
        return view;
    }

    /**
     * 使用支付签名进行钱包支付
     */
    public void payWithSign(String sign) {
        if (!TextUtils.isEmpty(paymentId)) {
            params = new HashMap<String, String>();
            params.put("sign", sign);
            params.put("payment_id", paymentId);
            params.put("pay_word", payWord);
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.PAY, ESNConstants.RequestInterface.INVOKE_REMAIN_PAY, params, this);
        }
    }

    private void startBindPhone(int requestCode) {
        // The request code (2, 4 or 5) tells onActivityResult what to do after binding: show the
        // password popup, set a password, or show the frozen dialog.
        BindPhoneActivity.startForResult(this, false, "", "pay_bind", true, requestCode);
    }

    private void openWalletPwd() {
        WalletPwdActivity.launch(this, 1, null, 3);// 设置钱包支付密码
    }

    /**
     * 准备红包成功
     */
    private void onRedPacketCreated(SimpleRedPacketInfo info) {
        // The packet id is parsed as an int and stored so the send step can read it. The payment
        // id is kept in the field for payWithSign and also in preferences.
        if (info != null) {
            SharedPreferencesUtil.saveInt(this, "red_packet_id", Integer.parseInt(info.getId()));// 保存红包id
            paymentId = info.getPayment_id();// 支付单id
            SharedPreferencesUtil.saveString(this, "payment_id" , paymentId);
            params = new HashMap<String, String>();
            params.put("payment_id", paymentId);
            // pay_type repeats payType, so the parameters returned match the branch
            // onPayInfoReceived will take.
            if (payType == 1) {// 微信支付
                params.put("pay_type", "1");
            } else if (payType == 3) {// 钱包支付
                params.put("pay_type", "3");
            }
            params.put("pay_app", "1");
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.PAY, ESNConstants.RequestInterface.INVOKE_GET_PAY_PARAMS, params, this);
        }
    }

    private void onPayInfoReceived(PayInfo info) {
        if (info != null) {
            if (payType == 1) {// 微信支付
                // The request is built from the server's pay fields, with the fixed package value
                // "Sign=WXPay" that the WeChat SDK expects for app payments.
                PayReq req = new PayReq();
                req.appId = info.getAppid();
                req.nonceStr = info.getNoncestr();
                req.partnerId = info.getPartnerid();
                req.prepayId = info.getPrepayid();
                req.packageValue = "Sign=WXPay";
                req.timeStamp = info.getTimestamp();
                req.sign = info.getSign();
                wxApi.registerApp(ESNUrlConstants.WX_APP_ID);
                wxApi.sendReq(req);
            } else if (payType == 3) {// 钱包支付
                // For the wallet, the server's sign goes to payWithSign, which also needs
                // paymentId and payWord set earlier.
                payWithSign(info.getSign());
            }
        }
    }

    /**
     * 获取支付工具列表
     */
    private void requestPayToolList() {
        // No parameters are sent; the reply is passed to onPayToolsReceived, which decides what
        // the user sees next.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.PAY, ESNConstants.RequestInterface.INVOKE_GET_PAY_TOOL_LIST, null, this);
    }

    /**
     * 显示密码弹窗
     */
    private void showPayPwdPopup() {
        if (walletInfo != null) {
            // Hides the soft keyboard so it doesn't cover the popup and its keypad.
            Util.hideInputMethod(this);
            View view = showPopup(this, navBar, R.layout.pay_input_pwd);
            LinearLayout changePay = (LinearLayout) view.findViewById(R.id.pay_way_change);
            TextView payMoney = (TextView) view.findViewById(R.id.pay_pwd_money);
            TextView walletRemain = (TextView) view.findViewById(R.id.pay_wallet_remain);
            walletRemain.setText(String.format(getResources().getString(R.string.my_wallet_default_money), Util.formatAmount(walletInfo.getRemain() / 100f)));
            payMoney.setText(finalMoneyView.getText().toString());
            pwdInput = (PwdEditText) view.findViewById(R.id.pay_pwd);
            TextView walletShort = (TextView) view.findViewById(R.id.pay_wallet_money_short);// 余额不足
            ImageView walletIconShort = (ImageView) view.findViewById(R.id.pay_wallet);
            ImageView walletIcon = (ImageView) view.findViewById(R.id.pay_wallet_icon);
            LinearLayout wxPay = (LinearLayout) view.findViewById(R.id.pay_way_wx);
            // 账户余额和支付红包金额进行判断
            if (walletInfo.getRemain() < Double.parseDouble(finalMoneyView.getText().toString().replace("\uffe5", "")) * 100) {// 余额不足
                // When the balance is too low, the password field is hidden and WeChat is offered
                // if installed.
                pwdInput.setVisibility(View.GONE);
                walletShort.setVisibility(View.VISIBLE);
                walletIcon.setVisibility(View.GONE);
                if (Util.isWXInstall(this)) {
                    wxPay.setVisibility(View.VISIBLE);
                }
                walletIconShort.setImageDrawable(Util.getMDrawable(getResources(), R.drawable.icon_wallet_short));
            } else {
                pwdInput.setVisibility(View.VISIBLE);
                walletShort.setVisibility(View.GONE);
                walletIcon.setVisibility(View.VISIBLE);
                wxPay.setVisibility(View.GONE);
                // A new popup view is inflated on each call, so its ViewStub is fresh and can be
                // inflated once here.
                View paymentKeyBoard = ((ViewStub) view.findViewById(R.id.redPacket_pwd_input_number)).inflate();
                TableLayout numberPanel = (TableLayout) paymentKeyBoard.findViewById(R.id.number_panel);
                int num = numberPanel.getChildCount();
                TableRow tableRow;
                // Wires every key in every row to clickListener, so digits reach its default
                // branch and the delete key reaches R.id.delete.
                for (int i = 0; i < num; i++) {
                    tableRow = (TableRow) numberPanel.getChildAt(i);
                    for (int j = 0; j < tableRow.getChildCount(); j++) {
                        tableRow.getChildAt(j).setOnClickListener(clickListener);
                    }
                }
            }
            view.findViewById(R.id.pay_back).setOnClickListener(clickListener);
            wxPay.setOnClickListener(clickListener);
            changePay.setOnClickListener(clickListener);
        }
    }

    /**
     * 创建红包
     */
    private void submitRedPacket() {
        params = new HashMap<String, String>();
        // Type 2 sends the total, and types 1 and 3 send the per-packet amount. stripTrailingZeros
        // followed by toPlainString turns "20.50" into "20.5" and "100.00" into "100".
        if (redPacketType == 2) {// 拼手气
            params.put("style", "2");
            String total = totalMoneyInput.getText().toString().trim();
            params.put("total_amount", new BigDecimal(total).stripTrailingZeros().toPlainString());
        } else {
            params.put("style", "1");
            String per = singleMoneyInput.getText().toString();
            params.put("per_amount", new BigDecimal(per.trim()).stripTrailingZeros().toPlainString());
        }
        // Parsing and re-printing drops leading zeros, so "05" is sent as "5".
        params.put("red_nums", "" + Integer.parseInt(countInput.getText().toString().trim()));// 红包数量
        // A blank message is replaced by the default wish string.
        params.put("message", TextUtils.isEmpty(messageInput.getText().toString().trim()) ? getResources().getString(R.string.leave_message_content) : messageInput.getText().toString().trim());
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET, ESNConstants.RequestInterface.INVOKE_RED_PACKET_ADD_PACKET, params, this);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMsg, ESNConstants.RequestInterface mRequestInterface) {
        super.onPreExecute(taskMsg, mRequestInterface);
        switch (mRequestInterface) {
            // The progress dialog opened here stays up through creation and is dismissed on a
            // failed create or when the pay-parameters reply arrives.
            case INVOKE_RED_PACKET_ADD_PACKET:
                showProgressDialog("包红包中...");
                break;
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMsg, ESNConstants.RequestInterface mRequestInterface, String value) {
        super.onPostExecute(taskMsg, mRequestInterface, value);
        Jmodel jmodel = null;
        switch (mRequestInterface) {
            case INVOKE_RED_PACKET_ADD_PACKET:// 准备接口
                jmodel = GsonUtils.getJmodel(value, new TypeToken<SimpleRedPacketInfo>() {
                }.getType());
                // On success the dialog stays open, because onRedPacketCreated goes straight on to
                // fetch the pay parameters.
                if ("0".equals(jmodel.getError_code())) {
                    onRedPacketCreated((SimpleRedPacketInfo) jmodel.getData());
                } else {
                    dismissProgressDialog();
                }
                break;
            case INVOKE_GET_PAY_TOOL_LIST:
                jmodel = GsonUtils.getJmodel(value, new TypeToken<List<PayType>>() {
                }.getType());
                if ("0".equals(jmodel.getError_code())) {
                    // The list is parsed as List<PayType> and passed on as a raw ArrayList.
                    onPayToolsReceived((ArrayList) jmodel.getData());
                } else {
                    ToastUtil.showToast(this, jmodel.getError_description());
                }
                break;
            case INVOKE_GET_PAY_PARAMS:// 支付接口
                dismissProgressDialog();
                jmodel = GsonUtils.getJmodel(value, PayInfo.class);
                if ("0".equals(jmodel.getError_code())) {
                    onPayInfoReceived((PayInfo) jmodel.getData());
                }
                break;
            case INVOKE_RED_PACKET_SEND_PACKET:// 发送红包
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(value);
                    // A successful send clears the stored packet and target, then returns
                    // RESULT_OK to the caller.
                    if ("0".equals(jsonObject.optString("error_code"))) {// 发送成功
                        SharedPreferencesUtil.saveInt(this, "red_packet_id", -1);
                        SharedPreferencesUtil.saveInt(this, "red_packet_ftype", -1);
                        SharedPreferencesUtil.saveInt(this, "red_packet_fid", -1);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(this, jsonObject.optString("error_description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case INVOKE_REMAIN_PAY:// 钱包支付
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(value);
                    if ("0".equals(jsonObject1.optString("error_code"))) {// 支付成功
                        // Wallet payment succeeded: the password popup closes and the success
                        // layout appears, where the send or cancel icon continues the flow.
                        dismissPopup();
                        paySuccessLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The typed password is cleared after any failure, so the next six digits
                        // start fresh.
                        pwdInput.setText("");
                        pwdInput.invalidate();
                        if ("-12".equals(jsonObject1.optString("error_code")) || "-13".equals(jsonObject1.optString("error_code")) || "-14".equals(jsonObject1.optString("error_code"))) {
                            // Codes -12, -13 and -14 open the error dialog. Only -12 passes isExit
                            // false and gets the "try again" button; the other two get "cancel".
                            showPayError(jsonObject1.optString("error_description"), !TextUtils.equals("-12", jsonObject1.optString("error_code")));
                        } else {
                            ToastUtil.showToast(this, jsonObject1.optString("error_description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        if (jmodel != null) {
            HttpResultUtil.showErrorByTipLevel(this, jmodel);
        }
    }

    /**
     * Both choices of negative button only close the dialog. The positive button opens
     * WalletSMSActivity with request code 6, which onActivityResult has no branch for.
     */
    private void showPayError(String message, boolean isExit) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setDialogLocation(Gravity.CENTER);
        if (isExit) {
            builder.setNegativeButton(getString(R.string.cancel), null);
        } else {
            builder.setNegativeButton(getString(R.string.try_again), null);
        }
        builder.setPositiveButton(getString(R.string.forget_password), new AntiDialogFastClickListener() {
            @Override
            public void onValidClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(PrepareRedPacketActivity.this, WalletSMSActivity.class);
                startActivityForResult(intent, 6);
            }
        });
        builder.create().show();
    }

    private void onPayToolsReceived(ArrayList<PayType> types) {
        // Only the first entry with pay type 3 is used, and the loop stops after it. With no such
        // entry, or with null wallet data, nothing happens.
        if (types != null && types.size() > 0) {
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).getPayType() == 3) {// 钱包支付
                    payType = 3;
                    walletInfo = types.get(i).getData();
                    if (walletInfo == null) {
                        return;
                    }
                    // Bound accounts branch on payWordStatus: 1 shows the password popup, 0 opens
                    // password setup and 2 shows the frozen dialog. Unbound accounts bind a phone
                    // first, with request codes 2, 4 and 5 carrying the same choice. Any other
                    // status does nothing.
                    if (walletInfo.has_Bind() && walletInfo.payWordStatus() == 1) {// 已绑定且已设置支付密码
                        showPayPwdPopup();
                    } else if (walletInfo.has_Bind() && walletInfo.payWordStatus() == 0) {// 已绑定但未设置支付密码
                        openWalletPwd();
                    } else if (walletInfo.has_Bind() && walletInfo.payWordStatus() == 2) {
                        // 被冻结
                        showPayError(getString(R.string.pwd_has_freeze), true);
                    } else if (!walletInfo.has_Bind() && walletInfo.payWordStatus() == 1) {// 未绑定
                        startBindPhone(2);
                    } else if (!walletInfo.has_Bind() && walletInfo.payWordStatus() == 0) {// 未绑定，也未设置支付密码
                        startBindPhone(4);
                    } else if (!walletInfo.has_Bind() && walletInfo.payWordStatus() == 2) {// 被冻结
                        startBindPhone(5);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The valid range is 1 to 5000. Empty text is invalid with no notice, "5000.01" shows
     * total_max, and "0.5" shows single_min. A value below 1.00 is still accepted when the text
     * begins with "1.00".
     */
    private void onTotalChanged(Object s) {
        updateSendButton();
        String total = s.toString().trim();// 输入的总金额
        if (TextUtils.isEmpty(total)) {
            totalValid = false;
            notifyView.setVisibility(View.GONE);
        } else if (Util.getDouble2(total) > 5000) {// 总金额不能大于5000
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setText(getResources().getString(R.string.total_max));
            totalValid = false;
        } else if (Util.getDouble2(total) < 1.00 && !total.startsWith("1.00")) {
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setText(getResources().getString(R.string.single_min));
            totalValid = false;
        } else {
            notifyView.setVisibility(View.GONE);
            totalValid = true;
        }
        // The total is shown only when the count is also valid; otherwise the zero-yuan text is
        // shown.
        if (countValid && totalValid) {// 如果个数和金额都有效
            finalMoneyView.setText(String.format(getString(R.string.money_total), Util.formatString(total)));
        } else {
            finalMoneyView.setText(getResources().getString(R.string.zero_yuan));
        }
    }

    /**
     * The valid range is 1 to 200, with the same "1.00" prefix exception as the total.
     */
    private void onSingleChanged(Object s) {
        updateSendButton();
        String single = s.toString().trim();
        if (TextUtils.isEmpty(single)) {
            singleValid = false;
            notifyView.setVisibility(View.GONE);
        } else if (Util.getDouble2(single) > 200) {// 单个金额如果大于200
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setText(getResources().getString(R.string.single_max));
            singleValid = false;
        } else if (Util.getDouble2(single) < 1.00 && !single.startsWith("1.00")) {
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setText(getResources().getString(R.string.single_min));
            singleValid = false;
        } else {// 单个金额有效
            singleValid = true;
            notifyView.setVisibility(View.GONE);
        }
        if (singleValid && redPacketType == 3) {// 包红包
            finalMoneyView.setText(String.format(getString(R.string.money_total), Util.formatString(single)));
            // For type 3 the hidden count is set to "1", which fires onCountChanged and makes
            // countValid true, so the send rule can pass.
            countInput.setText("1");
        } else {
            if (singleValid && countValid) {
                // For other types the shown total is count times amount; for example, 5 and 2.5
                // give "12.5" before Util.formatString.
                finalMoneyView.setText(String.format(getString(R.string.money_total), Util.formatString("" + Double.parseDouble(countInput.getText().toString().trim()) * Double.parseDouble(single))));
            } else {
                finalMoneyView.setText(getResources().getString(R.string.zero_yuan));
            }
        }
    }

    /**
     * The valid range is 1 to 100 packets. Empty text clears the flag with no notice, 101 shows
     * count_max and 0 shows count_min.
     */
    private void onCountChanged(Object s) {
        updateSendButton();
        if (TextUtils.isEmpty(s.toString().trim())) {// 个数为空
            notifyView.setVisibility(View.GONE);
            countValid = false;
        } else if (Integer.parseInt(s.toString().trim()) > 100) {// 如果红包个数大于100
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setText(getResources().getString(R.string.count_max));
            countValid = false;
        } else if (Integer.parseInt(s.toString().trim()) <= 0) {
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setText(getResources().getString(R.string.count_min));
            countValid = false;
        } else {
            notifyView.setVisibility(View.GONE);
            countValid = true;
        }
        // When both amounts are valid, the per-packet product takes precedence over the entered
        // total.
        if (countValid && singleValid) {// 个数和单个金额有效
            finalMoneyView.setText(String.format(getString(R.string.money_total), Util.formatString("" + Double.parseDouble(countInput.getText().toString().trim()) * Double.parseDouble(singleMoneyInput.getText().toString().trim()))));
        } else if (countValid && totalValid) {// 个数和总金额有效
            finalMoneyView.setText(String.format(getString(R.string.money_total), Util.formatString(totalMoneyInput.getText().toString().trim())));
        } else {
            finalMoneyView.setText(getResources().getString(R.string.zero_yuan));
        }
    }

    private void updateSendButton() {
        // Pink when the send rule fails and red when it passes; it is the same condition the send
        // click checks.
        if (!((singleValid || totalValid) && countValid) && !(redPacketType == 3 && singleValid)) {
            Util.setMBackground(sendButton, getResources(), R.drawable.bg_bt_pink_radiu);
        } else {
            Util.setMBackground(sendButton, getResources(), R.drawable.bg_bt_red_radiu);
        }
    }

    /**
     * 切换红包类型
     */
    private void toggleRedPacketType() {
        // The amount is carried across to the other field, clamped to its limits. For example, a
        // single amount above 5000 becomes the five_thousand text, and one below 1 becomes "1".
        // Setting the text fires that field's watcher before the flags are forced here.
        if (redPacketType == 1) {// 普通=>拼手气
            redPacketType = 2;
            if (!TextUtils.isEmpty(singleMoneyInput.getText().toString())) {
                if (Util.getDouble2(singleMoneyInput.getText().toString()) > 5000) {
                    totalMoneyInput.setText(getString(R.string.five_thousand));
                } else if (Util.getDouble2(singleMoneyInput.getText().toString()) < 1.00) {
                    totalMoneyInput.setText("1");
                } else {
                    totalMoneyInput.setText(singleMoneyInput.getText().toString().trim());
                }
                totalValid = true;
                singleValid = false;
                finalMoneyView.setText(Util.formatString(totalMoneyInput.getText().toString().trim()));
            } else {
                finalMoneyView.setText(getResources().getString(R.string.zero_yuan));
            }
        } else if (redPacketType == 2) {// 拼手气=>普通
            redPacketType = 1;
            if (!TextUtils.isEmpty(totalMoneyInput.getText().toString())) {
                // In the other direction, a total of 300 becomes the two_hundred text, below 1
                // becomes "1", and anything else is copied as is. The flags are then set to single
                // valid and total not valid.
                if (Util.getDouble2(totalMoneyInput.getText().toString()) > 200) {
                    singleMoneyInput.setText(getString(R.string.two_hundred));
                    singleValid = true;
                    notifyView.setVisibility(View.GONE);
                } else if (Util.getDouble2(totalMoneyInput.getText().toString()) < 1.00) {
                    singleMoneyInput.setText("1");
                } else {
                    singleMoneyInput.setText(totalMoneyInput.getText().toString());
                }
                singleValid = true;
                totalValid = false;
            }
            finalMoneyView.setText(getResources().getString(R.string.zero_yuan));
        }
        // Type 3 falls through both branches, so only the views, the notice and the count are
        // reset.
        updateTypeViews();
        notifyView.setVisibility(View.GONE);
        countValid = false;
        // Clearing the count fires onCountChanged with empty text, which turns the shown total
        // back to zero yuan after each toggle.
        countInput.setText(null);
        countInput.setHint(getResources().getString(R.string.input_count));
    }

    /**
     * 更新类型视图
     */
    private void updateTypeViews() {
        // Type 3 hides the count row and the toggle text, because its count is fixed at 1.
        if (redPacketType == 2) {// 拼手气
            navBar.setTitle(getResources().getString(R.string.lucky_redpacket));
            totalLayout.setVisibility(View.VISIBLE);
            singleLayout.setVisibility(View.GONE);
            changeNotify.setText(Html.fromHtml("<font color=\"#000\">" + getString(R.string.now_is_lucky) + " </><font color=\"#ff5050\">" + getString(R.string.change_to_normal) + "</>"));
        } else if (redPacketType == 1) {// 普通
            navBar.setTitle(getResources().getString(R.string.normal_redpacket));
            singleLayout.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.GONE);
            changeNotify.setText(Html.fromHtml("<font color=\"#000\">" + getString(R.string.now_is_normal) + " </><font color=\"#ff5050\">" + getString(R.string.change_to_lucky) + "</>"));
        } else {// 包红包
            navBar.setTitle(getResources().getString(R.string.normal_redpacket));
            countLayout.setVisibility(View.GONE);
            changeNotify.setVisibility(View.GONE);
            singleLayout.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result except RESULT_CANCELED is handled. Request 3 is treated like 2, and both
        // show the password popup.
        if (resultCode != RESULT_CANCELED) {
            if ((data != null) && (requestCode == 1)) {// 成功发送红包
                // The chooser's result is passed on with RESULT_OK so the caller gets the
                // chat it was sent to.
                Intent intent = new Intent();
                intent.putExtra("result_type", data.getIntExtra("result_type", 0));
                intent.putExtra("result_id", data.getStringExtra("result_id"));
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == 4) {// 绑定后设置支付密码
                openWalletPwd();
            } else if ((requestCode == 3) || (requestCode == 2)) {// 显示密码输入
                showPayPwdPopup();
            } else if (requestCode == 5) {// 支付密码被冻结
                showPayError(getString(R.string.pwd_has_freeze), true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the success layout is visible, back acts as the cancel icon, which clears the
        // stored packet and payment, and the activity stays open.
        if (paySuccessLayout.getVisibility() == View.VISIBLE) {
            cancelSendIcon.performClick();
        } else {
            super.onBackPressed();
        }
        // The chat target is cleared on every back press, whether or not the activity finishes.
        SharedPreferencesUtil.saveInt(this, "red_packet_ftype", -1);
        SharedPreferencesUtil.saveInt(this, "red_packet_fid", -1);
    }

    @Override
    protected void onDestroy() {
        // The static reference is dropped after dismissing, so it doesn't keep a popup from this
        // destroyed activity.
        dismissPopup();
        popupWindow = null;
        super.onDestroy();
    }

    public void dismissPopup() {
        // Null-safe but does not clear the reference, so it may be called again on a popup that is
        // already closed.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
