/*
 * Shows the details of a random-amount red packet and, when a receiver opens an unclaimed one,
 * claims it through a ReceivePacketPresenter. onCreate reads the packet info from the arguments
 * set by newInstance or setPacketInfo. initViews fills in the sender, receiver, amount and
 * greeting, picks a status line from messageDirect and status, and starts receiveRedPacket for
 * status 0 on a received message. The presenter answers through the ReceivePacketContract.View
 * callbacks, which update the amount and status and pass the claimed info to the open-packet
 * callback. onResume sizes the window from screenWidth and moves the avatar block by a
 * density-based margin.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.ReceivePacketContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.ReceivePacketPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.RPRedPacketUtil;

import java.io.UnsupportedEncodingException;

/***
 * 拼手气红包详情页面
 */
public class RandomDetailDialog extends BaseDialogFragment implements View.OnClickListener,
        ReceivePacketContract.View{
    private TextView stateText; //红包状态
    private TextView amountText; //红包金额
    /**
     * Avatar block whose top margin onResume sets.
     */
    private View detailView;

    private RedPacketInfo packetInfo;
    /**
     * Receives the claimed packet or the claim error. onError calls it without a null check, so it
     * must be set before a claim can start.
     */
    private RPRedPacketUtil.RPOpenPacketCallback openPacketCallback;

    /**
     * Drops one trailing char per recursive call until the UTF-8 encoding is at most 30 bytes. For
     * example, 12 three-byte characters (36 bytes) lose 2 characters and end at 30 bytes. If
     * encoding fails, the name is returned as it stands at that point.
     */
    private String truncateName(String name) {
        try {
            if (name.getBytes("UTF-8").length > 30) {
                name = name.substring(0, name.length() - 1);
                return truncateName(name);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Uses the same argument key as setPacketInfo and onCreate.
     */
    public static RandomDetailDialog newInstance(RedPacketInfo packetInfo) {
        RandomDetailDialog fragment = new RandomDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info", packetInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View findTargetLayout(View view) {
        return view.findViewById(R.id.ll_random_detail);
    }

    public ReceivePacketContract.Presenter<ReceivePacketContract.View> createPresenter() {
        return new ReceivePacketPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        TextView receiverNameText = (TextView) view.findViewById(R.id.tv_random_detail_username);
        TextView greetingText = (TextView) view.findViewById(R.id.tv_random_detail_greeting);
        detailView = view.findViewById(R.id.layout_random_detail_avatar);
        ImageView receiverIconView = (ImageView) view.findViewById(R.id.iv_random_detail_avatar);
        amountText = (TextView) view.findViewById(R.id.tv_random_detail_amount);
        stateText = (TextView) view.findViewById(R.id.tv_random_detail_state);
        LinearLayout switchLayout = (LinearLayout) view.findViewById(R.id.ll_random_detail_switch);
        ImageView senderIconView = (ImageView) view.findViewById(R.id.iv_random_detail_from_icon);
        TextView senderNameText = (TextView) view.findViewById(R.id.tv_random_detail_from_name);
        // The status texts treat 0 as not taken, 1 as taken and -1 as all taken. Any other value
        // leaves the layout's default text.
        int status = packetInfo.status;
        view.findViewById(R.id.iv_random_detail_closed).setOnClickListener(this);
        // messageDirect must be non-null. For "RECEIVE" the sender row is shown and an unclaimed
        // packet is claimed.
        if (packetInfo.messageDirect.equals("RECEIVE")) {
            switchLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(packetInfo.senderAvatarUrl)) {//发红包者头像
                Glide.with(context)
                        .load(packetInfo.senderAvatarUrl)
                        .error(R.drawable.rp_avatar)
                        .placeholder(R.drawable.rp_avatar)
                        .transform(new AvatarTransformation(context))
                        .into(senderIconView);
            }
            // "..." is appended only when truncateName shortened the name, for example a 36-byte
            // nickname cut to 30 bytes.
            if (!TextUtils.isEmpty(packetInfo.senderNickname)) {
                String nickname = truncateName(packetInfo.senderNickname);
                if (nickname.length() < packetInfo.senderNickname.length()) {
                    nickname = nickname + "...";
                }
                senderNameText.setText(String.format(context.getString(R.string.random_from_username), nickname));
            }
            // An unclaimed packet is claimed as soon as the dialog opens, with loading shown.
            // onReceivePacketSuccess sets the status text afterwards.
            if (status == 0) {//未领取，点击抢红包
                showLoading();
                //去领取红包
                ((ReceivePacketContract.Presenter) presenter).receiveRedPacket(packetInfo.redPacketId, packetInfo.redPacketType);
            } else if (status == 1) {//已领取
                stateText.setText(R.string.random_status_taken_receive);
            } else if (status == -1) {//红包已领完
                stateText.setText(R.string.random_status_out);
            }
        } else {
            // The sender's own view hides the sender row and only reports the status.
            switchLayout.setVisibility(View.GONE);
            if (status == 0) {
                stateText.setText(R.string.random_status_no_taken);
            } else if (status == 1) {
                stateText.setText(R.string.random_status_taken);
            } else if (status == -1) {
                stateText.setText(R.string.random_status_out);
            }
        }
        if (!TextUtils.isEmpty(packetInfo.receiverNickname)) {
            String nickname = truncateName(packetInfo.receiverNickname);
            if (nickname.length() < packetInfo.receiverNickname.length()) {
                nickname = nickname + "...";
            }
            receiverNameText.setText(String.format(context.getString(R.string.random_to_username), nickname));
        }
        if (!TextUtils.isEmpty(packetInfo.receiverAvatarUrl)) {
            Glide.with(context)
                    .load(packetInfo.receiverAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context))
                    .into(receiverIconView);
        }
        // The stored amount is shown here; a successful claim replaces it with myAmount.
        if (!TextUtils.isEmpty(packetInfo.redPacketAmount)) {
            amountText.setText(String.format(getString(R.string.detail_money_sign), packetInfo.redPacketAmount));
        }
        if (!TextUtils.isEmpty(packetInfo.redPacketGreeting)) {
            greetingText.setText(packetInfo.redPacketGreeting);
        }
    }

    public void setOpenPacketCallback(RPRedPacketUtil.RPOpenPacketCallback openPacketCallback) {
        this.openPacketCallback = openPacketCallback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_random_detail_dialog;
    }

    /**
     * onCreate is the only place that reads the arguments, so this must be called before onCreate
     * runs.
     */
    public void setPacketInfo(RedPacketInfo packetInfo) {
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info", packetInfo);
        setArguments(args);
    }

    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public void onClick(View v) {
        // Notifies the SDK click listener, if one is set, before dismissing.
        if (v.getId() == R.id.iv_random_detail_closed) {
            if (RedPacket.getInstance().getRPOnClickListener() != null) {
                RedPacket.getInstance().getRPOnClickListener().onClosedButtonClick();
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("red_packet_info");
        }
    }

    @Override
    public void onError(String code, String message) {
        hideLoading();
        openPacketCallback.onError(code, message);
    }

    @Override
    public void onReceivePacketSuccess(String redPacketId, String myAmount, String message) {
        hideLoading();
        if (!TextUtils.isEmpty(myAmount)) {
            amountText.setText(String.format(getString(R.string.detail_money_sign), myAmount));
        }
        stateText.setText(R.string.random_status_taken_receive);
        RPRedPacketUtil.getInstance().playSound(context);
        if (openPacketCallback != null) {
            packetInfo.myAmount = myAmount;
            packetInfo.receiverId = packetInfo.currentUserId;
            packetInfo.receiverNickname = packetInfo.currentNickname;
            packetInfo.receiverAvatarUrl = packetInfo.currentAvatarUrl;
            openPacketCallback.onSuccess(packetInfo);
        }
    }

    @Override
    public void onRedPacketAlreadyReceived() {
        hideLoading();
        showToast(getString(R.string.red_packet_already_received));
    }

    @Override
    public void onRedPacketSnappedUp(String message) {

    }

    @Override
    public void onResume() {
        super.onResume();
        float height = getResources().getDimension(R.dimen.dialogHeight);
        float width = getResources().getDimension(R.dimen.dialogWidth);
        int devicesWidth = (int) ((float) screenWidth * 0.8f);
        int devicesHeight = (int) ((height / width) * devicesWidth);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(devicesWidth, devicesHeight);
        }
        //头像调整
        float centerXY;
        // Top-margin fraction per density bucket. 3.5 is matched exactly, and other values above
        // 3.0 use 0.05. For example, density 2.0 with height 1080 gives a margin of (int)(1080 ×
        // 0.072) = 77.
        if (density <= 1.5) {
            centerXY = 0.020f;
        } else if (density <= 2.0) {
            centerXY = 0.072f;
        } else if (density <= 2.625) {
            centerXY = 0.09f;
        } else if (density <= 3.0) {
            centerXY = 0.05f;
        } else if (density == 3.5) {
            centerXY = 0.087f;
        } else {
            centerXY = 0.05f;
        }
        int topMartin = (int) (devicesHeight * centerXY);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) detailView.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, topMartin,
                layoutParams.rightMargin, layoutParams.bottomMargin);
        // A touch outside the window cancels the dialog.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }
}
