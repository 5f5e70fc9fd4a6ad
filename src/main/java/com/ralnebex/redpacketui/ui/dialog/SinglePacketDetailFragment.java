package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.utils.AvatarTransformation;

/**
 * Details of a packet with one receiver: sender, greeting, the amount, and who took it when.
 */
public class SinglePacketDetailFragment extends Fragment {
    private RedPacketInfo packetInfo;

    public static SinglePacketDetailFragment newInstance(RedPacketInfo packetInfo) {
        SinglePacketDetailFragment fragment = new SinglePacketDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info", packetInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packetInfo = getArguments().getParcelable("red_packet_info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_fragment_single_packet_detail, container, false);
        ((TextView) view.findViewById(R.id.tv_money_sender)).setText(
                String.format(getString(R.string.money_sponsor_username_format), packetInfo.senderNickname));
        ((TextView) view.findViewById(R.id.tv_greeting)).setText(packetInfo.redPacketGreeting);
        String amount = TextUtils.isEmpty(packetInfo.myAmount) ? packetInfo.redPacketAmount : packetInfo.myAmount;
        if (TextUtils.isEmpty(amount)) {
            amount = packetInfo.totalMoney;
        }
        ((TextView) view.findViewById(R.id.tv_money_amount)).setText(amount);
        TextView statusText = (TextView) view.findViewById(R.id.tv_money_status);
        if (!TextUtils.isEmpty(packetInfo.receiverNickname)) {
            statusText.setText(String.format(getString(R.string.money_username_format), packetInfo.receiverNickname));
        } else {
            statusText.setText(R.string.money_status_no_taken);
        }
        ((TextView) view.findViewById(R.id.tv_time)).setText(packetInfo.date);
        if (!TextUtils.isEmpty(packetInfo.senderAvatarUrl)) {
            Glide.with(getActivity()).load(packetInfo.senderAvatarUrl).error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar).transform(new AvatarTransformation(getActivity()))
                    .into((ImageView) view.findViewById(R.id.iv_avatar));
        }
        return view;
    }
}
