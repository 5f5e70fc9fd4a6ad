package com.ralnebex.redpacketui.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.support.v4.app.FragmentActivity;

import com.ralnebex.redpacketsdk.RPSendPacketCallback;
import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.OpenPacketContract;
import com.ralnebex.redpacketsdk.presenter.impl.OpenPacketPresenter;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPDetailActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferActivity;
import com.ralnebex.redpacketui.ui.dialog.RandomDetailDialog;
import com.ralnebex.redpacketui.ui.dialog.RandomPacketDialog;

/**
 * Starts the red packet screens: send (random packet dialog for a single chat, the packet form for
 * a group, the transfer screen), open (the open dialog, or the details when there is nothing left
 * to take) and the change (wallet) screen.
 */
public class RPRedPacketUtil {
    private static RPRedPacketUtil instance;
    private OpenPacketPresenter openPacketPresenter;
    private ToneGenerator toneGenerator;

    public interface RPOpenPacketCallback {
        void onSuccess(RedPacketInfo redPacketInfo);

        void showLoading();

        void hideLoading();

        void onError(String code, String message);
    }

    public static synchronized RPRedPacketUtil getInstance() {
        if (instance == null) {
            instance = new RPRedPacketUtil();
        }
        return instance;
    }

    /**
     * chatType 1 single chat, 2 group, 4 transfer. The callback hears of the sent packet.
     */
    public void startRedPacket(FragmentActivity activity, int chatType, RedPacketInfo redPacketInfo,
                               RPSendPacketCallback callback) {
        RedPacket.getInstance().setRPSendPacketCallback(callback);
        if (chatType == 1) {
            RandomPacketDialog.newInstance(redPacketInfo).show(activity.getSupportFragmentManager(), "RandomPacketDialog");
        } else if (chatType == 4) {
            Intent intent = new Intent(activity, RPTransferActivity.class);
            intent.putExtra("red_packet_info", redPacketInfo);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, RPRedPacketActivity.class);
            intent.putExtra("red_packet_info", redPacketInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * Loads the packet; one still to be taken opens the open dialog, otherwise its details show.
     */
    public void openRedPacket(final RedPacketInfo redPacketInfo, final FragmentActivity activity,
                              final RPOpenPacketCallback callback) {
        detachView();
        callback.showLoading();
        openPacketPresenter = new OpenPacketPresenter(OpenPacketPresenter.STATUS_EVENT_TAG_NOT_AD);
        openPacketPresenter.attach(new OpenPacketContract.View() {
            @Override
            public void openPacketSuccess(RedPacketInfo packetInfo, boolean isShowStaticsPage) {
                callback.hideLoading();
                if (isShowStaticsPage) {
                    RandomDetailDialog dialog = RandomDetailDialog.newInstance(packetInfo);
                    dialog.setOpenPacketCallback(callback);
                    dialog.show(activity.getSupportFragmentManager(), "RandomDetailDialog");
                } else {
                    Intent intent = new Intent(activity, RPDetailActivity.class);
                    intent.putExtra("red_packet_info", packetInfo);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                callback.hideLoading();
                callback.onError(errorCode, message);
            }

            @Override
            public void onPacketExpired(String message) {
                callback.hideLoading();
                callback.onError("3011", message);
            }
        });
        final OpenPacketPresenter presenter = openPacketPresenter;
        // The detail request needs the member's red packet token: get it first (kept once fetched).
        RedPacket.getInstance().initRPToken(new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
                presenter.openRedPacket(redPacketInfo.redPacketId);
            }

            @Override
            public void onSettingSuccess() {
            }

            @Override
            public void onError(String code, String message) {
                callback.hideLoading();
                callback.onError(code, message);
            }
        });
    }

    /**
     * Called when the chat goes away: a pending open reports nothing more.
     */
    public void detachView() {
        if (openPacketPresenter != null) {
            openPacketPresenter.detach(true);
            openPacketPresenter = null;
        }
    }

    /**
     * A short tone when a packet is taken.
     */
    public void playSound(Context context) {
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void startChangeActivity(Context context) {
        Intent intent = new Intent(context, RPChangeActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
