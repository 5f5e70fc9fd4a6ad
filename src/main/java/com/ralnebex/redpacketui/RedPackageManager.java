/*
 * Builds RedPacketInfo objects from the current user's profile and the caller's arguments, then
 * hands them to the red packet UI to send, open or transfer. Sending and opening go through
 * RPRedPacketUtil with callbacks. A transfer instead starts RPTransferActivity for a result and
 * keeps the caller's listener in a field until setChangeResult delivers the amount and time.
 * getDeviceId repeats the lookup order of AppInfoHelper.initDeviceId but returns the id without
 * storing it.
 */
package com.ralnebex.redpacketui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.ralnebex.redpacketsdk.RPSendPacketCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferActivity;
import com.ralnebex.redpacketui.utils.RPRedPacketUtil;

import java.util.UUID;

public class RedPackageManager {
    private static RedPackageManager incetance = null;

    private RedPackageManager() {
    }

    /**
     * 生成红包关键字段
     * 发送红包
     * 发红包入口
     * 发红包结果
     */
    public void sendRedPackage(Fragment fragment, ChatType chatType,
                               String userID, String account, String avatarUrl, int size, RPSendPacketCallback rpSendPacketCallback) {
        Intent intent = new Intent(fragment.getActivity(), RPRedPacketActivity.class);
        RedPacketInfo redPacketInfo = new RedPacketInfo();
        redPacketInfo.senderAvatarUrl = UserInfoManager.getInstance().getAvatar();
        redPacketInfo.senderNickname = UserInfoManager.getInstance().getUserName();
        // Type codes are single 1, transfer 4, and anything else, including group, 2. Single and
        // transfer fill the receiver fields; group fills groupId and takes the member count from
        // size, which the other types ignore.
        if (ChatType.CHATTYPE_SINGLE == chatType) {
            redPacketInfo.receiverId = userID;
            redPacketInfo.chatType = 1;
            redPacketInfo.receiverNickname = account;
            redPacketInfo.receiverAvatarUrl = avatarUrl;
        } else if (ChatType.CHATTYPE_TRANSFER == chatType) {
            redPacketInfo.receiverId = userID;
            redPacketInfo.chatType = 4;
            redPacketInfo.receiverNickname = account;
            redPacketInfo.receiverAvatarUrl = avatarUrl;
        } else {
            redPacketInfo.groupId = userID;
            redPacketInfo.groupMemberCount = size;
            redPacketInfo.chatType = 2;
        }
        intent.putExtra("red_packet_info", redPacketInfo);

        RPRedPacketUtil.getInstance().startRedPacket(fragment.getActivity(), redPacketInfo.chatType, redPacketInfo, rpSendPacketCallback);
    }

    /**
     * 打开红包
     * 生成红包关键字段
     * 打开红包入口
     * 打开红包结果  Callback
     */
    public void openRedPackage(final MFragmentActivity activity, ChatType chatType,
                               String redId, boolean isSelfPackage, final IOpenRedPackeageResult iOpenRedPackeageResult) {
        // Returns silently, with no callback, when the activity is null, finishing or destroyed.
        // isDestroyed exists only from API 17, so older versions check finishing only.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
            return;
        }
        RedPacketInfo rpInfo = new RedPacketInfo();
        rpInfo.redPacketId = redId;
        rpInfo.receiverAvatarUrl = UserInfoManager.getInstance().getAvatar();
        rpInfo.receiverNickname = UserInfoManager.getInstance().getUserName();

        if (isSelfPackage) {
            rpInfo.messageDirect = "SEND";
        } else {
            rpInfo.messageDirect = "RECEIVE";
        }
        // Unlike sendRedPackage, this method has no separate code for transfer: both group and
        // transfer map to 2.
        if (ChatType.CHATTYPE_SINGLE == chatType) {
            rpInfo.chatType = 1;
        } else {
            rpInfo.chatType = 2;
        }
        TokenData tokenData = new TokenData();
        tokenData.appUserId = UserInfoManager.getInstance().getMuserId() + "";

        RPRedPacketUtil.getInstance().openRedPacket(rpInfo, activity, new RPRedPacketUtil.RPOpenPacketCallback() {
            @Override
            public void onSuccess(RedPacketInfo redPacketInfo) {
                // Forwards senderId, senderNickname and myAmount as the three openResult
                // arguments, in that order.
                iOpenRedPackeageResult.openResult(redPacketInfo.senderId, redPacketInfo.senderNickname, redPacketInfo.myAmount);
            }

            @Override
            public void showLoading() {
                // The activity may finish between the open call and these callbacks, so each
                // dialog call checks it again.
                if (activity != null && !activity.isFinishing()) {
                    activity.showProgressDialog("");
                }
            }

            @Override
            public void hideLoading() {
                if (activity != null && !activity.isFinishing()) {
                    activity.dismissProgressDialog();
                }
            }

            @Override
            public void onError(String code, String message) {
                // A failure only shows a short toast; iOpenRedPackeageResult is not called.
                ToastUtil.showShortToast(activity, message);
            }
        });
    }

    /**
     * Holds only the listener from the latest change call, which setChangeResult then reports to
     * once before dropping it.
     */
    private IRedPackageChangeResult redPackageChangeResult;

    /**
     * 转帐
     * 生成转帐所需的字段
     * 转帐入口
     * 转帐结果
     */
    public void change(String userID, String account, String avatarUrl, Fragment fragment, int requestCode, IRedPackageChangeResult redPackageChangeResult) {
        // Overwrites any earlier listener, so only the latest one is reported by setChangeResult.
        this.redPackageChangeResult = redPackageChangeResult;
        RedPacketInfo info = new RedPacketInfo();
        TokenData tokenData = new TokenData();
        setRedPacketInfo(userID, account, avatarUrl, info, tokenData);

        Intent intent = new Intent(fragment.getActivity(), RPTransferActivity.class);
        intent.putExtra("red_packet_info", info);
        // Fragment.startActivityForResult delivers the result to this fragment's onActivityResult
        // under requestCode. That Intent must then be passed to setChangeResult for the listener
        // to fire.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Fills info as a one-to-one packet (chatType 1), with the current user as sender and the
     * arguments as receiver.
     */
    private void setRedPacketInfo(String userID, String account, String avatarUrl, RedPacketInfo info, TokenData tokenData) {
        info.chatType = 1;
        info.senderAvatarUrl = UserInfoManager.getInstance().getAvatar();
        info.senderNickname = UserInfoManager.getInstance().getUserName();
        info.receiverId = userID;
        info.receiverNickname = account;
        info.receiverAvatarUrl = avatarUrl;
        tokenData.appUserId = UserInfoManager.getInstance().getMuserId() + "";
    }

    /**
     * Receives the amount and time strings read from the result Intent; either may be null if its
     * extra is missing.
     */
    public interface IRedPackageChangeResult {
        void onSuccess(String amount, String time);
    }

    public enum ChatType {
        CHATTYPE_SINGLE,
        CHATTYPE_GROUP,
        CHATTYPE_TRANSFER,
    }

    /**
     * A null Intent is ignored and leaves the listener pending. The field is cleared before the
     * call, so each listener fires at most once. A listener set by change from inside onSuccess is
     * therefore not wiped out.
     */
    public void setChangeResult(Intent intent) {
        if (null == intent) {
            return;
        }
        if (redPackageChangeResult != null) {
            String amount = intent.getStringExtra("money_transfer_amount");
            String allTime = intent.getStringExtra("money_transfer_time");
            IRedPackageChangeResult result = redPackageChangeResult;
            redPackageChangeResult = null;
            result.onSuccess(amount, allTime);
        }
    }

    /**
     * Lazily creates the single instance under the class lock on first use.
     */
    public static RedPackageManager getIncetance() {
        if (incetance == null) {
            synchronized (RedPackageManager.class) {
                if (incetance == null) {
                    incetance = new RedPackageManager();
                }
            }
        }
        return incetance;
    }

    public void openChange(Context context) {
        RPRedPacketUtil.getInstance().startChangeActivity(context);
    }

    /**
     * Returns the stored id when one exists. Otherwise it derives an id the same way initDeviceId
     * does but never stores it, so the random fallback gives a different id on each call.
     */
    public String getDeviceId(Context mContext) {
        String deviceId = RPPreferenceManager.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(
                    mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            try {
                // A null ANDROID_ID throws on getBytes and lands in the catch, which returns a
                // random UUID.
                if (!"9774d56d682e549c".equals(androidId)) {
                    deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"))
                            .toString();
                } else {
                    String telephonyId = ((TelephonyManager) mContext
                            .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    deviceId = telephonyId != null ? UUID.nameUUIDFromBytes(
                            telephonyId.getBytes("utf8"))
                            .toString() : UUID.randomUUID().toString();
                }
            } catch (Exception e) {
                deviceId = UUID.randomUUID().toString();
            }
            return deviceId;
        } else {
            return deviceId;
        }
    }
}
