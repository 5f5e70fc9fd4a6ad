/*
 * Builds and sends a red packet in three stages: input, server creation with payment, then
 * delivery. The "mode" extra picks one of four input fragments, which validate the count and
 * amount and drive this activity's amount text, error text and pack button. The pack button posts
 * the fragment's parameters and the message to the server, and a success response opens the
 * payment page under request code 2. A payment result that matches the stored packet id shows a
 * dialog. Its button either picks contacts under request code 1 and sends the packet into a chat,
 * or returns the id and message to the caller. redPacketId is set from the server response, so
 * both results depend on that call having finished first.
 */
package com.selrivo.youpu.app.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.check.KeyboardHelper;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.selrivo.youpu.view.FeedContentView;
import com.selrivo.youpu.vo.RedPack;
import com.selrivo.youpu.vo.YYfax;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.message.YYRedPacketEntity;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * Nav bar, pack button and the payment-success dialog button all share one click proxy built
 * around this class, so all three arrive in onClick below; focus changes on the message field
 * arrive in onFocusChange.
 */
public class RedPacketPackActivity extends MFragmentActivity2 implements OnClickListener, OnFocusChangeListener {
    private final int firstMode = 1;
    private final int secondMode = 2;
    private int mode = 0; // 0 普通红包 1 拼手气红包 2 单个金额红包 3 改领

    /**
     * Defaults to true when the extra is absent. It decides whether the dialog button leads to
     * contact selection or ends this screen with a result for the caller.
     */
    private boolean createChat;
    /**
     * The single input fragment shown; the touch overlay, message-field focus and the pack button
     * all delegate to it.
     */
    private BaseRedPacketFragment fragment;
    private AntiFastClickListenerProxy clickListener;
    private EditText messageEdit;
    private TextView amountView;
    private TextView errorView;
    private Button packButton;

    private Dialog dialog;
    /**
     * Packet id from the server's create response; the payment result must echo it, and it is sent
     * as the packet id or returned to the caller.
     */
    private int redPacketId;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_red_packet_pack);

        mode = getIntent().getIntExtra("mode", 0);
        createChat = getIntent().getBooleanExtra("create_chat", true);
        // One proxy instance wraps this activity, and the same instance is given to every
        // clickable view here.
        clickListener = new AntiFastClickListenerProxy(this);

        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(clickListener);

        errorView = (TextView) findViewById(R.id.tv_error);
        messageEdit = (EditText) findViewById(R.id.et_red_packet_msg);
        messageEdit.setOnFocusChangeListener(this);

        amountView = (TextView) findViewById(R.id.tv_red_packet_amount);

        packButton = (Button) findViewById(R.id.bt_red_packet_pack);
        packButton.setOnClickListener(clickListener);

        // The overlay returns true, so it consumes every touch it receives and only hides the
        // fragment's keyboard; it relies on fragment having been assigned in the switch below
        // before any touch arrives.
        findViewById(R.id.touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fragment.hideKeyboard();
                return true;
            }
        });

        // Only modes 0 and 1 set a nav bar title; modes 2 and 3 keep whatever title the layout
        // gives.
        switch (mode) {
            case 0:
                fragment = new NormalRedPacketFragment();
                navBar.setTitle(R.string.app_red_packet_normal);
                break;
            case 1:
                fragment = new LuckRedPacketFragment();
                navBar.setTitle(R.string.app_red_packet_luck);
                break;
            case 2:
                fragment = new SingleRedPacketFragment();
                break;
            case 3:
                fragment = new RedPacketPackActivity.ChangeRedPacketFragment();
                break;
        }
        showFragment(fragment);
    }

    /**
     * replace swaps out anything already in the container; commit is asynchronous, so the
     * fragment's views exist only after the transaction runs.
     */
    private void showFragment(BaseRedPacketFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ft_red_packet_content, fragment);
        transaction.commit();
    }

    /**
     * Fragments pass a two-decimal string, for example "7.50" shows as "¥7.50", or an empty string
     * to show just the symbol.
     */
    public void showAmount(String amount) {
        amountView.setText("¥" + amount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_bt:
                onBackPressed();
                break;
            case R.id.bt_red_packet_pack:
                // buildParams builds a new map from the current inputs on each call and returns
                // null while a required field is empty, so nothing is sent in that case. The
                // request runs asynchronously and its reply comes back in onPostExecute.
                if (fragment.buildParams() != null) {
                    Map<String, String> param = new HashMap<>();
                    param.putAll(fragment.buildParams());
                    String mOutContent = messageEdit.getText().toString();
                    // An empty message falls back to the default message string; the same fallback
                    // is used when returning to the caller and when building the chat entity.
                    param.put("message", TextUtils.isEmpty(mOutContent) ? getString(R.string.app_red_packet_msg) : mOutContent);
                    MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET, ESNConstants.RequestInterface.INVOKE_RED_PACKET_ADD_PACKET_NEW, param, this);
                }
                break;
            case R.id.send_red_packet:
                // 支付成功的按钮点击事件
                dialog.dismiss();
                // The dialog holding this button is created only after a matching payment result,
                // so dialog is set by the time this case runs.
                if (createChat) {
                    Intent intent = new Intent(RedPacketPackActivity.this, ContactsSelectActivity.class);
                    intent.setAction("intent.action.red_package");
                    intent.putExtra("nav_title", getString(R.string.select_contact));
                    intent.putExtra("model", 1);
                    ArrayList<String> excludeIds = new ArrayList<>();
                    // The current user's info, as a string, is passed in the "extra_selected_list"
                    // extra along with "extra_selected_del" set to false.
                    excludeIds.add(UserInfoManager.getInstance().getUserInfo().toString());
                    intent.putStringArrayListExtra("extra_selected_list", excludeIds);
                    intent.putExtra("extra_selected_del", false);

                    startActivityForResult(intent, 1);
                }else{
                    // Without chat creation, the packet id and message go back to the caller as
                    // RESULT_OK and this screen closes.
                    Intent intent = new Intent();
                    intent.putExtra("id", redPacketId);
                    String mOutContent = messageEdit.getText().toString();
                    intent.putExtra("message", TextUtils.isEmpty(mOutContent) ? getString(R.string.app_red_packet_msg) : mOutContent);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        fragment.hideKeyboard();
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface request) {
        super.onPreExecute(taskMessage, request);
        // The progress dialog shown here is dismissed at the start of onPostExecute, whatever the
        // request outcome.
        showProgressDialog(R.string.loading);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface request, String result) {
        super.onPostExecute(taskMessage, request, result);
        dismissProgressDialog();
        // Only the create-packet request is handled; results of any other request are ignored
        // after the progress dialog closes.
        if (request == ESNConstants.RequestInterface.INVOKE_RED_PACKET_ADD_PACKET_NEW) {

            Jmodel<RedPack> jmodel = GsonUtils.getJmodel(result,
                    RedPack.class);
            // Error code "0" marks success; any other code shows the server's error description
            // and stays on this screen.
            if (jmodel.getError_code().equals("0")) {
                RedPack redPack = jmodel.getData();
                // Stored before the payment page opens so the payment result (request code 2) can
                // be matched against it.
                redPacketId = redPack.getId();
                YYfax yyfax = redPack.getYyfax();

                // The values are appended exactly as returned, giving a string of the form
                // "&jsondata=<data>&jsonsessiontoken=<token>".
                StringBuilder posData = new StringBuilder();
                posData.append("&")
                        .append("jsondata").append("=").append(yyfax.getJsonData()).append("&")
                        .append("jsonsessiontoken").append("=")
                        .append(yyfax.getJsonSessionToken());

                Intent intent = new Intent(this, WebBrowserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("nav_title", getString(R.string.app_red_packet_pay));
                intent.putExtra("url", yyfax.getUrl());
                intent.putExtra("requestStyle", WebBrowserActivity.REQUEST_STYLE_GET);
                intent.putExtra("postData", posData.toString());


                // Request code 2 routes the payment page's result to the payment branch of
                // onActivityResult.
                startActivityForResult(intent, 2);
            } else {
                ToastUtil.showToast(this, jmodel.getError_description());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any result other than RESULT_CANCELED is processed; in both branches a null data intent
        // does nothing.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // Fields shared by all three delivery routes are filled first; only fid
                        // and ftype differ per route.
                        final YYRedPacketEntity redPacket = new YYRedPacketEntity();
                        redPacket.setType(0);
                        redPacket.setId(String.valueOf(redPacketId));
                        redPacket.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
                        String mOutContent = messageEdit.getText().toString();
                        redPacket.setMessage(TextUtils.isEmpty(mOutContent) ? getString(R.string.app_red_packet_msg) : mOutContent);
                        redPacket.setMember_id(String.valueOf(UserInfoManager.getInstance().getMuserId()));

                        // A non-empty "data" extra holds comma-separated names, and "data2" holds
                        // one user JSON string per selected user.
                        if (!TextUtils.isEmpty(data.getStringExtra("data"))) {
                            final String[] nameArr = data.getStringExtra("data").split(",");
                            List<String> userInfos = data.getStringArrayListExtra("data2");

                            // split never returns null, but a value made only of commas, such as
                            // ",,", splits to length 0 because trailing empty strings are dropped,
                            // so nothing is sent.
                            if (nameArr == null || nameArr.length == 0) return;

                            // One name means a one-to-one chat addressed by the first user's muid
                            // with ftype "0".
                            if (nameArr.length == 1) {
                                try {
                                    // If the user JSON fails to parse, the exception is swallowed,
                                    // no message is sent and the screen stays open.
                                    UserData user = UserData.newInstance(userInfos.get(0));
                                    redPacket.setFid(String.valueOf(user.getMuid()));
                                    redPacket.setFtype("0");

                                    sendAndOpenChat(String.valueOf(user.getMuid()), "chat", redPacket);
                                } catch (JSONException e) {
                                    //ignore
                                }
                            } else {
                                // The room name stays empty unless the user is in a dealer space,
                                // where it becomes "jgroup_" plus the qz id, an underscore and a
                                // random UUID.
                                String roomName = "";
                                if(UserInfoManager.getInstance().isDealerSpace()){
                                    roomName = "jgroup_" + UserInfoManager.getInstance().getQzId() + "_" + UUID.randomUUID();
                                }

                                // Several names create a new group and invite them; on success the
                                // callback's object is cast to String and used as the group id
                                // with ftype "2".
                                YYIMChatManager.getInstance().createChatGroupAndInvite(roomName, "", Arrays.asList(nameArr), new YYIMCallBack() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        redPacket.setFid(String.valueOf((String) o));
                                        redPacket.setFtype("2");

                                        sendAndOpenChat((String) o, "groupchat", redPacket);
                                    }

                                    @Override
                                    public void onProgress(int i, String s) {
                                    }

                                    @Override
                                    public void onError(int i, final String s) {
                                        // runOnUiThread makes the error toast run on the main
                                        // thread whichever thread calls onError.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                com.galnovex.sns.im.util.common.ToastUtil.showShort(RedPacketPackActivity.this, s);
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            // Without names, only a result_type of 1 with a non-empty result_id is
                            // handled: an existing group whose id is rebuilt with the qz id and
                            // sent with ftype "1"; any other result sends nothing.
                            int type = data.getIntExtra("result_type", 0);
                            String id = data.getStringExtra("result_id");

                            if(type == 1 && !TextUtils.isEmpty(id)) {
                                id = JUMPHelper.buildImGroupIdWithQz(JUMPHelper.safeParseInt(id), getExtraQzId());

                                redPacket.setFid(id);
                                redPacket.setFtype("1");

                                sendAndOpenChat(id, "groupchat", redPacket);

                            }
                        }
                    }
                    break;
                // Missing extras default to 0, so a result without "status" counts as a failed
                // payment and one without "id" counts as a mismatch.
                case 2:
                    // 付款返回
                    if (data != null) {
                        int id = data.getIntExtra("id", 0);
                        int status = data.getIntExtra("status", 0);
                        if (status == 0) {
                            ToastUtil.showToast(this, getString(R.string.app_red_packet_pay_error));
                        } else {
                            // Both a zero id and an id different from redPacketId, for example 41
                            // returned while 57 is stored, show the payment error; 57 with a
                            // non-zero status shows the dialog.
                            if (id == 0 || id != redPacketId) {
                                ToastUtil.showToast(this, getString(R.string.app_red_packet_pay_error));
                            } else {
                                // 支付成功的弹出 动作
                                if (dialog == null) {
                                    View layout = LayoutInflater.from(this).inflate(R.layout.app_redpacket_pack_dialog, null);
                                    layout.findViewById(R.id.send_red_packet).setOnClickListener(clickListener);

                                    dialog = new Dialog(this, R.style.action_sheet);
                                    dialog.setContentView(layout);
                                    dialog.setCanceledOnTouchOutside(false);
                                    Window dialogWindow = dialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    lp.windowAnimations = R.style.action_sheet_animation;
                                    dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    dialogWindow.setGravity(Gravity.CENTER);
                                }
                                dialog.show();
                            }
                        }
                    }
                    break;

            }
        }
    }

    private void sendAndOpenChat(String fid, String type, YYRedPacketEntity redPacket){
        // type is "chat" or "groupchat"; the same fid and type open the chat screen, and finish
        // removes this screen.
        YYIMChatManager.getInstance().sendRedPacketMessage(fid, type, redPacket);
        ChatActivity.start(this, fid, type);
        finish();
    }

    /**
     * Count plus per-packet amount, sent as style "1" with the total computed; for example 3
     * packets of 2.5 give per_amount "2.50" and total_amount "7.50".
     */
    public static class NormalRedPacketFragment extends BaseRedPacketFragment {
        private EditText numInput;
        private EditText amountEachInput;

        public NormalRedPacketFragment() {
            super();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.app_red_packet_normal, container, false);

            numInput = (EditText) layout.findViewById(R.id.et_red_packet_num);
            // This fragment is text watcher, click listener and focus listener for both fields, so
            // all events reach the shared logic in the base class.
            numInput.addTextChangedListener(this);
            numInput.setOnFocusChangeListener(this);
            numInput.setOnClickListener(this);

            amountEachInput = (EditText) layout.findViewById(R.id.et_red_packet_amount_each);
            amountEachInput.addTextChangedListener(this);
            amountEachInput.setOnClickListener(this);
            amountEachInput.setOnFocusChangeListener(this);

            return layout;
        }

        @Override
        public Map<String, String> buildParams() {
            int num = getRedNum();
            double amountEach = getPerAmount();

            // -1 is the "field empty" marker from the getters, so an empty field stops the
            // request.
            if (num == -1 || amountEach == -1) return null;

            Map<String, String> param = new HashMap<>();
            param.put("style", "1");
            param.put("red_nums", String.valueOf(num));
            param.put("per_amount", String.format("%.2f", amountEach));
            param.put("total_amount", String.format("%.2f", amountEach * num));
            return param;
        }

        @Override
        protected void onInputFocused(View v) {
            switch (v.getId()) {
                case R.id.et_red_packet_num:
                    keyboard = new KeyboardHelper(getActivity(), false, false);
                    break;
                case R.id.et_red_packet_amount_each:
                    keyboard = new KeyboardHelper(getActivity(), false, true);
                    break;
            }
            keyboard.attach((EditText) v);
        }

        @Override
        protected int getRedNum() {
            // Empty text gives -1; otherwise the text is parsed as an int, and non-integer text
            // throws NumberFormatException.
            return TextUtils.isEmpty(numInput.getText().toString()) ? -1 : Integer.valueOf(numInput.getText().toString());
        }

        @Override
        protected double getPerAmount() {
            return TextUtils.isEmpty(amountEachInput.getText().toString()) ? -1 : Double.valueOf(amountEachInput.getText().toString());
        }

        @Override
        protected double getTotalAmount() {
            return -1;
        }
    }

    /**
     * Count plus total amount, sent as style "2" without per_amount; for example 5 packets
     * totalling 10 send red_nums "5" and total_amount "10.00".
     */
    public static class LuckRedPacketFragment extends BaseRedPacketFragment {
        private EditText numInput;
        private EditText amountInput;

        public LuckRedPacketFragment() {
            super();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.app_red_packet_luck, container, false);

            numInput = (EditText) layout.findViewById(R.id.et_red_packet_num);
            numInput.addTextChangedListener(this);
            numInput.setOnFocusChangeListener(this);
            numInput.setOnClickListener(this);

            amountInput = (EditText) layout.findViewById(R.id.et_red_packet_amount);
            amountInput.addTextChangedListener(this);
            amountInput.setOnFocusChangeListener(this);
            amountInput.setOnClickListener(this);

            return layout;
        }

        @Override
        public Map<String, String> buildParams() {
            int num = getRedNum();
            double amount = getTotalAmount();

            if (num == -1 || amount == -1) return null;

            Map<String, String> param = new HashMap<>();
            param.put("style", "2");
            param.put("red_nums", String.valueOf(num));
            param.put("total_amount", String.format("%.2f", amount));
            return param;
        }

        @Override
        protected void onInputFocused(View v) {
            switch (v.getId()) {
                case R.id.et_red_packet_num:
                    keyboard = new KeyboardHelper(getActivity(), false, false);
                    break;
                case R.id.et_red_packet_amount:
                    keyboard = new KeyboardHelper(getActivity(), false, true);
                    break;
            }
            keyboard.attach((EditText) v);
        }

        @Override
        protected int getRedNum() {
            return TextUtils.isEmpty(numInput.getText().toString()) ? -1 : Integer.valueOf(numInput.getText().toString());
        }

        @Override
        protected double getPerAmount() {
            // Returning -1 makes updateSummary derive the per-packet amount as total divided by
            // count for its limit checks.
            return -1;
        }

        @Override
        protected double getTotalAmount() {
            return TextUtils.isEmpty(amountInput.getText().toString()) ? -1 : Double.valueOf(amountInput.getText().toString());
        }
    }

    /**
     * A single amount sent as style "1" with red_nums fixed at "1", and per_amount and
     * total_amount both equal to that amount.
     */
    public static class SingleRedPacketFragment extends BaseRedPacketFragment {
        private EditText amountInput;

        public SingleRedPacketFragment() {
            super();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.app_red_packet_single, container, false);

            amountInput = (EditText) layout.findViewById(R.id.et_red_packet_amount);
            amountInput.addTextChangedListener(this);
            amountInput.setOnFocusChangeListener(this);
            amountInput.setOnClickListener(this);

            return layout;
        }

        @Override
        public Map<String, String> buildParams() {
            double amount = getPerAmount();

            if (amount == -1) return null;

            Map<String, String> param = new HashMap<>();
            param.put("style", "1");
            param.put("red_nums", "1");
            param.put("per_amount", String.format("%.2f", amount));
            param.put("total_amount", String.format("%.2f", amount));
            return param;
        }

        @Override
        protected void onInputFocused(View v) {
            switch (v.getId()) {
                case R.id.et_red_packet_amount:
                    keyboard = new KeyboardHelper(getActivity(), false, true);
                    break;
            }
            // Only the amount field is handled, so each focus or click builds a helper with the
            // amount flags.
            keyboard.attach((EditText) v);
        }

        @Override
        protected int getRedNum() {
            // A fixed count of 1 always passes the count check, and the displayed sum equals the
            // amount.
            return 1;
        }

        @Override
        protected double getPerAmount() {
            return TextUtils.isEmpty(amountInput.getText().toString()) ? -1 : Double.valueOf(amountInput.getText().toString());
        }

        @Override
        protected double getTotalAmount() {
            return -1;
        }
    }

    /**
     * One amount field whose meaning toggles through a link in the tip text: in the starting style
     * it is a total sent as style "2", and after one toggle it is a per-packet amount sent as
     * style "1".
     */
    public static class ChangeRedPacketFragment extends BaseRedPacketFragment {
        private EditText numInput;
        private EditText amountInput;
        private TextView totalView;
        private ImageView indicatorView;
        private TextView tipView;
        private ClickableSpan toggleSpan;

        /**
         * Starts true, where getTotalAmount reads the field and getPerAmount returns -1; false
         * swaps the two. It flips at the end of each link click.
         */
        private boolean isNormalStyle = true;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.app_red_packet_change, container, false);

            numInput = (EditText) layout.findViewById(R.id.et_red_packet_num);
            numInput.addTextChangedListener(this);
            numInput.setOnFocusChangeListener(this);
            numInput.setOnClickListener(this);

            amountInput = (EditText) layout.findViewById(R.id.et_red_packet_amount);
            amountInput.addTextChangedListener(this);
            amountInput.setOnFocusChangeListener(this);
            amountInput.setOnClickListener(this);

            totalView = (TextView) layout.findViewById(R.id.tv_red_packet_amount);

            indicatorView = (ImageView) layout.findViewById(R.id.iv_red_packet_luck_indicator);

            tipView = (TextView) layout.findViewById(R.id.tv_red_packet_dec);

            // The starting tip is the luck description, then ", ", then the clickable "normal"
            // text carrying toggleSpan.
            SpannableStringBuilder tip = new SpannableStringBuilder(getString(R.string.app_red_packet_luck_dec));
            tip.append(", ");

            final SpannableString normal = new SpannableString(getString(R.string.app_red_packet_pack_change_normal));
            final SpannableString luck = new SpannableString(getString(R.string.app_red_packet_pack_change_luck));

            // One span object is reused: each click puts it on whichever link text is shown next.
            toggleSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Clearing fires the text watchers while isNormalStyle still has its old
                    // value; once both fields are empty the summary shows 0.00 and the button is
                    // disabled.
                    numInput.getText().clear();
                    amountInput.getText().clear();

                    SpannableStringBuilder tip;
                    // Tests the state being left: leaving the starting style hides the indicator,
                    // relabels the field as a single amount and offers the luck link.
                    if (isNormalStyle) {
                        tip = new SpannableStringBuilder(getString(R.string.app_red_packet_normal_dec));
                        tip.append(", ");

                        indicatorView.setVisibility(View.GONE);

                        totalView.setText(R.string.single_money);

                        luck.setSpan(toggleSpan, 0, luck.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tip.append(luck);
                    } else {
                        tip = new SpannableStringBuilder(getString(R.string.app_red_packet_luck_dec));
                        tip.append(", ");

                        indicatorView.setVisibility(View.VISIBLE);

                        totalView.setText(R.string.total_money);

                        normal.setSpan(toggleSpan, 0, normal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tip.append(normal);
                    }
                    tipView.setText(tip);

                    // The flip comes last, so from the next edit on the getters read the field
                    // under the new style.
                    isNormalStyle = !isNormalStyle;
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link text is drawn in rgb(0, 147, 255) with no underline.
                    ds.setColor(Color.rgb(0, 147, 255));
                    ds.setUnderlineText(false);
                }
            };

            normal.setSpan(toggleSpan, 0, normal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tip.append(normal);
            tipView.setText(tip);
            // The tip view gets FeedContentView.SpanTouchListener as its touch listener; no
            // movement method is set on it here.
            tipView.setOnTouchListener(new FeedContentView.SpanTouchListener());

            return layout;
        }

        @Override
        public Map<String, String> buildParams() {
            int num = getRedNum();
            double amountEach = getPerAmount();
            double amount = getTotalAmount();

            // isNormalStyle lets only one of the two amount getters return a value, so the request
            // is blocked only when the count or the amount field is empty.
            if (num == -1 || (amountEach == -1 && amount == -1)) return null;

            Map<String, String> param = new HashMap<>();
            if (isNormalStyle) {
                param.put("style", "2");
                param.put("red_nums", String.valueOf(num));
                param.put("total_amount", String.format("%.2f", amount));

            } else {
                // Per-packet style computes the total, for example 1.5 per packet for 4 packets
                // sends total_amount "6.00".
                param.put("style", "1");
                param.put("red_nums", String.valueOf(num));
                param.put("per_amount", String.format("%.2f", amountEach));
                param.put("total_amount", String.format("%.2f", amountEach * num));
            }
            return param;
        }

        @Override
        protected void onInputFocused(View v) {
            switch (v.getId()) {
                case R.id.et_red_packet_num:
                    keyboard = new KeyboardHelper(getActivity(), false, false);
                    break;
                case R.id.et_red_packet_amount:
                    keyboard = new KeyboardHelper(getActivity(), false, true);
                    break;
            }
            keyboard.attach((EditText) v);
        }

        @Override
        protected int getRedNum() {
            return TextUtils.isEmpty(numInput.getText().toString()) ? -1 : Integer.valueOf(numInput.getText().toString());
        }

        @Override
        protected double getPerAmount() {
            // -1 in the starting style or when empty, so only the toggled style reads the field as
            // a per-packet amount.
            return (isNormalStyle || TextUtils.isEmpty(amountInput.getText().toString())) ? -1 : Double.valueOf(amountInput.getText().toString());
        }

        @Override
        protected double getTotalAmount() {
            // Mirror of getPerAmount: the field counts as a total only in the starting style and
            // when it is not empty.
            return (isNormalStyle && !TextUtils.isEmpty(amountInput.getText().toString())) ? Double.valueOf(amountInput.getText().toString()) : -1;
        }
    }

    /**
     * Shared input handling for the four fragments: subclasses report count, per-packet amount and
     * total, with -1 for "not entered" or "not used", and this class trims decimals, validates
     * limits and updates the host activity.
     */
    public static abstract class BaseRedPacketFragment extends Fragment implements TextWatcher, OnClickListener, OnFocusChangeListener {
        protected KeyboardHelper keyboard;
        /**
         * The last field whose focus changed, set on both gaining and losing focus; onTextChanged
         * writes its trimmed text into it.
         */
        protected EditText currentInput;

        abstract public Map<String, String> buildParams();

        abstract protected void onInputFocused(View v);

        abstract protected int getRedNum();

        abstract protected double getPerAmount();

        abstract protected double getTotalAmount();

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // getActivity() is null when detached, and then the instanceof check fails, so the
            // casts below run only while hosted by this activity.
            if (getActivity() instanceof RedPacketPackActivity) {
                try {
                    // new Float throws on empty or non-numeric text, which skips trimming. For
                    // "12.345" the point is at 2, the decimals "345" are cut to "34", and "12.34"
                    // is written back with the cursor at the end; that write fires the watcher
                    // again but needs no further trimming. Text starting with the point, such as
                    // ".123", has point 0 and is left as is.
                    new Float(charSequence.toString());
                    int point = charSequence.toString().indexOf(".");
                    if (point > 0) {
                        String decimal = charSequence.toString().substring(point + 1);
                        if (decimal.length() > 2) {
                            String text = charSequence.toString().substring(0, point + 1) + decimal.substring(0, 2);
                            currentInput.setText(text);
                            currentInput.setSelection(text.length());
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (getActivity() instanceof RedPacketPackActivity) {
                try {
                    // Empty text is let through so cleared fields still refresh the summary;
                    // non-numeric text falls into the catch, blanking the amount and disabling the
                    // button.
                    if (!TextUtils.isEmpty(editable.toString())) new Float(editable.toString());

                    // getRedNum's Integer.valueOf throws the same exception on a count such as
                    // "2.5", so that case also lands in the catch.
                    updateSummary(getRedNum(), getPerAmount(), getTotalAmount());
                } catch (NumberFormatException e) {
                    ((RedPacketPackActivity) getActivity()).showAmount("");
                    ((RedPacketPackActivity) getActivity()).packButton.setEnabled(false);
                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus loss hides the helper stored in keyboard, which is created when a field gains
            // focus or is clicked.
            currentInput = (EditText) v;

            if (getActivity() instanceof RedPacketPackActivity) {
                if (hasFocus) {
                    onInputFocused(v);
                } else {
                    keyboard.hide();
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A click runs the same setup as gaining focus, building and attaching a new helper
            // even when the field already has focus.
            onInputFocused(v);
        }

        public void hideKeyboard() {
            // keyboard stays null until a field has been focused or clicked.
            if (keyboard != null) {
                keyboard.hide();
            }
        }


        /**
         * Hides the error, checks limits in order (count, per-packet amount, total), shows the
         * total, and enables the pack button only for a positive count and amount with no error.
         */
        private void updateSummary(int num, double amountEach, double amount) {
            ((RedPacketPackActivity) getActivity()).errorView.setVisibility(View.GONE);

            boolean hasError = false;

            // The count must be between 1 and 100; an empty count (-1) is not checked.
            if (num != -1) {
                if (num < 1) {
                    hasError = true;
                    showError("最少需要设置一个红包");
                } else if (num > 100) {
                    hasError = true;

                    showError(getResources().getString(R.string.count_max));
                }
            }

            // With only a total, the per-packet amount is derived: 3 packets totalling 10 give
            // about 3.33 each, while a total of 0.02 over 3 packets gives about 0.0067 and fails
            // the 0.01 minimum.
            if (amountEach == -1 && amount != -1 && num != -1)
                amountEach = amount / num;

            if (amountEach != -1) {
                if (amountEach < 0.01) {
                    hasError = true;
                    // An amount of exactly 0 marks an error but shows no message; the button stays
                    // disabled either way.
                    if (amountEach > 0) {
                        showError("单个红包金额不可低于0.01元");
                    }
                } else if (amountEach > 200) {
                    hasError = true;

                    showError("单个红包金额不可超过200元");
                }
            }

            // The total typed by the user, or else a count times a per-packet amount, is checked
            // against 5000.
            double total = amount != -1 ? amount : (num != -1 && amountEach != -1 ? num * amountEach : -1);
            // For example, 30 packets of 200 each give 6000 and show the total-limit error.
            if (total > 5000) {
                hasError = true;

                showError("单个支付总额不可超过5000元");
            }

            // From here -1 values count as 0, so the shown sum and the enable test work on plain
            // numbers.
            if (num == -1) {
                num = 0;
            }
            if (amountEach == -1) {
                amountEach = 0;
            }
            // A positive typed total is shown as it is, otherwise count times per-packet amount: 3
            // × 2.5 shows "7.50". A total of 10 with the count empty shows "10.00" but leaves the
            // button disabled because the count is 0.
            double sum = amount <= 0 ? num * amountEach : amount;
            ((RedPacketPackActivity) getActivity()).showAmount(String.format("%.2f", sum));

            if (num > 0 && amountEach > 0 && !hasError) {
                ((RedPacketPackActivity) getActivity()).packButton.setEnabled(true);
            } else {
                ((RedPacketPackActivity) getActivity()).packButton.setEnabled(false);
            }
        }

        /**
         * updateSummary hides the error view before checking, so within one pass only the first
         * failing check's message is shown and later ones are dropped.
         */
        protected void showError(String error) {
            if (((RedPacketPackActivity) getActivity()).errorView.getVisibility() == View.GONE) {
                ((RedPacketPackActivity) getActivity()).errorView.setVisibility(View.VISIBLE);
                ((RedPacketPackActivity) getActivity()).errorView.setText(error);
            }
        }
    }
}
