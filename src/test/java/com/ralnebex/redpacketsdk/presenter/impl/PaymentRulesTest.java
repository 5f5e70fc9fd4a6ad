package com.ralnebex.redpacketsdk.presenter.impl;

import static org.junit.Assert.assertEquals;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.InvokeNativePayContract;
import com.ralnebex.redpacketsdk.contract.OpenPacketContract;
import com.ralnebex.redpacketsdk.contract.PwdPayContract;
import com.selrivo.youpu.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The rules the pay and open flows rest on: which pay dialog a wallet leads to, how send errors
 * map to dialogs, and when an opened packet shows the open dialog. Results are fed to the
 * presenters as their request models deliver them.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        System.setProperty("redpacket.server", "http://127.0.0.1:9");
        // The app's start-up initialises the SDK (RedPacketInitializer) on a pool thread.
        AppSession.waitFor(() -> RedPacket.getInstance().getRPInitRedPacketCallback() != null);
    }

    private InvokeNativePayPresenter payPresenter() {
        InvokeNativePayPresenter presenter = new InvokeNativePayPresenter();
        presenter.attach(new InvokeNativePayContract.View() {
            @Override
            public void showPayInfoError(String errorCode, String message) {
                calls.add("error");
            }

            @Override
            public void showPayTipDialog(int which, PayInfo payInfo) {
                calls.add("tip " + which);
            }

            @Override
            public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
                calls.add("noPwd " + payInfo.payType + " prompt=" + payInfo.isShowNoPwdPrompt);
            }

            @Override
            public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
                calls.add("pwd " + payInfo.payType);
            }

            @Override
            public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int requestCode) {
                calls.add("addCard " + requestCode);
            }
        });
        return presenter;
    }

    private PayInfo wallet(double balance, double singleRemain) {
        PayInfo payInfo = new PayInfo();
        payInfo.balance = balance;
        payInfo.singleRemain = singleRemain;
        return payInfo;
    }

    @Test
    public void walletChoosesThePayDialog() {
        InvokeNativePayPresenter presenter = payPresenter();
        presenter.getPayInfo("50", true);
        presenter.onPayInfoSuccess(wallet(100, 30));
        assertEquals("tip 1005", calls.get(0));

        PayInfo noPwd = wallet(100, 200);
        noPwd.remain = 20;
        presenter.getPayInfo("50", true);
        presenter.onPayInfoSuccess(noPwd);
        assertEquals("noPwd 0 prompt=true", calls.get(1));

        PayInfo withPwd = wallet(100, 200);
        withPwd.hasPwd = true;
        presenter.getPayInfo("50", true);
        presenter.onPayInfoSuccess(withPwd);
        assertEquals("pwd 0", calls.get(2));

        PayInfo aliPay = wallet(0, 200);
        aliPay.isAliPaySupported = true;
        aliPay.aliPayRemain = "100";
        presenter.getPayInfo("50", false);
        presenter.onPayInfoSuccess(aliPay);
        assertEquals("noPwd 3 prompt=false", calls.get(3));

        PayInfo nothing = wallet(20, 200);
        presenter.getPayInfo("50", true);
        presenter.onPayInfoSuccess(nothing);
        assertEquals("addCard 1", calls.get(4));
    }

    @Test
    public void payModeListWithoutAnAvailableEntryLeadsToTheAddCardDialog() {
        InvokeNativePayPresenter presenter = payPresenter();
        PayInfo aliPayOnly = wallet(0, 200);
        aliPayOnly.isAliPaySupported = true;
        aliPayOnly.aliPayRemain = "100";
        aliPayOnly.payModeList = new ArrayList<>(Arrays.asList("WxPay"));
        presenter.getPayInfo("50", false);
        presenter.onPayInfoSuccess(aliPayOnly);
        assertEquals("[addCard -1]", calls.toString());
    }

    @Test
    public void sendErrorsMapToTheirDialogs() {
        PwdPayPresenter presenter = new PwdPayPresenter();
        presenter.attach(new PwdPayContract.View() {
            @Override
            public void verifyPaySuccess(String serverOrderNum) {
            }

            @Override
            public void verifyPayError(String errorCode, String message) {
            }

            @Override
            public void applyPaySuccess(BankInfo info) {
            }

            @Override
            public void applyPayError(String errorCode, String message) {
            }

            @Override
            public void sendPacketError(int errorCode, String message) {
                calls.add("error " + errorCode);
            }

            @Override
            public void sendTransferError(int errorCode, String message) {
            }

            @Override
            public void showPayPwdErrorDialog(int remainCount, String message) {
                calls.add("pwd " + remainCount);
            }

            @Override
            public void showDeviceSmsDialog(String title, String tip) {
            }

            @Override
            public void sendPacketToChat(String packetId) {
            }

            @Override
            public void sendTransferToChat(String transferId) {
            }
        });
        presenter.onSendPacketError("3003", "wrong password");
        presenter.onSendPacketError("3005", "locked");
        presenter.onSendPacketError("1021", "no balance");
        presenter.onSendPacketError("500", "failed");
        presenter.onSendPacketError("", "ignored");
        assertEquals("[pwd 1008, pwd 1009, error 1012, error 1011]", calls.toString());
    }

    private OpenPacketPresenter openPresenter() {
        OpenPacketPresenter presenter = new OpenPacketPresenter(OpenPacketPresenter.STATUS_EVENT_TAG_NOT_AD);
        presenter.attach(new OpenPacketContract.View() {
            @Override
            public void openPacketSuccess(RedPacketInfo redPacketInfo, boolean isShowStaticsPage) {
                calls.add((isShowStaticsPage ? "open " : "details ") + redPacketInfo.messageDirect);
            }

            @Override
            public void onError(String errorCode, String message) {
                calls.add("error " + errorCode);
            }

            @Override
            public void onPacketExpired(String message) {
                calls.add("expired");
            }
        });
        return presenter;
    }

    private HashMap<String, Object> detail(String senderId, String type, String myAmount) {
        RedPacketInfo head = new RedPacketInfo();
        head.senderId = senderId;
        head.redPacketType = type;
        head.myAmount = myAmount;
        HashMap<String, Object> data = new HashMap<>();
        data.put("head", head);
        return data;
    }

    @Test
    public void openedPacketShowsTheOpenDialogOnlyWhileThereIsAShareToTake() {
        OpenPacketPresenter presenter = openPresenter();
        presenter.onPacketDetailSuccess(detail("7", "rand", ""));
        presenter.onPacketDetailSuccess(detail("7", "rand", "2.00"));
        presenter.onPacketDetailSuccess(detail("7", "const", ""));
        presenter.onPacketDetailSuccess(detail(RedPacket.getInstance().getRPInitRedPacketCallback().initCurrentUserSync().currentUserId, "avg", ""));
        presenter.onError("3011", "expired");
        presenter.onError("500", "failed");
        assertEquals("[open RECEIVE, details RECEIVE, details RECEIVE, details SEND, expired, error 500]", calls.toString());
    }
}
