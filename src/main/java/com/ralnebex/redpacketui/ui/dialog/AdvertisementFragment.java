package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;

/**
 * Details of an advertisement packet: the sponsor, the greeting and the amount taken.
 */
public class AdvertisementFragment extends Fragment {
    private RedPacketInfo packetInfo;

    public static AdvertisementFragment newInstance(RedPacketInfo packetInfo) {
        AdvertisementFragment fragment = new AdvertisementFragment();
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
        View view = inflater.inflate(R.layout.rp_fragment_advert, container, false);
        ((TextView) view.findViewById(R.id.tv_ad_sponsor_name)).setText(packetInfo.ownerName);
        ((TextView) view.findViewById(R.id.tv_ad_receive_greeting)).setText(packetInfo.redPacketGreeting);
        ((TextView) view.findViewById(R.id.tv_ad_money)).setText(packetInfo.myAmount);
        return view;
    }
}
