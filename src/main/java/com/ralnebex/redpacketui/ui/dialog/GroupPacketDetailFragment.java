package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;

import java.util.ArrayList;

/**
 * Details of a group packet: sender, greeting, my share, how many of the shares are taken, and
 * each member's share (the best luck marked).
 */
public class GroupPacketDetailFragment extends Fragment {
    private RedPacketInfo packetInfo;
    private ArrayList<RedPacketInfo> detailList;

    public static GroupPacketDetailFragment newInstance(RedPacketInfo packetInfo, ArrayList<RedPacketInfo> detailList,
                                                        PageInfo pageInfo) {
        GroupPacketDetailFragment fragment = new GroupPacketDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info", packetInfo);
        args.putParcelableArrayList("detail_list", detailList);
        args.putSerializable("page_info", pageInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packetInfo = getArguments().getParcelable("red_packet_info");
        detailList = getArguments().getParcelableArrayList("detail_list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rp_fragment_group_packet_detail, container, false);
        ((TextView) view.findViewById(R.id.tv_money_sender)).setText(
                String.format(getString(R.string.money_sponsor_username_format), packetInfo.senderNickname));
        ((TextView) view.findViewById(R.id.tv_greeting)).setText(packetInfo.redPacketGreeting);
        TextView myAmount = (TextView) view.findViewById(R.id.tv_money_amount);
        myAmount.setText(packetInfo.myAmount);
        myAmount.setVisibility(TextUtils.isEmpty(packetInfo.myAmount) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_money_status)).setText(String.format(getString(R.string.group_money_available_sender),
                packetInfo.takenCount, packetInfo.totalCount, packetInfo.takenMoney, packetInfo.totalMoney));
        LinearLayout list = (LinearLayout) view.findViewById(R.id.money_detail_list);
        if (detailList != null) {
            for (RedPacketInfo item : detailList) {
                View row = inflater.inflate(R.layout.rp_details_list_item, list, false);
                ((TextView) row.findViewById(R.id.tv_money_to_user)).setText(item.receiverNickname);
                ((TextView) row.findViewById(R.id.tv_item_money_amount)).setText(
                        String.format(getString(R.string.detail_money_sign), item.redPacketAmount));
                ((TextView) row.findViewById(R.id.tv_time)).setText(item.date);
                row.findViewById(R.id.tv_best_icon).setVisibility(item.isBest ? View.VISIBLE : View.GONE);
                list.addView(row);
            }
        }
        return view;
    }
}
