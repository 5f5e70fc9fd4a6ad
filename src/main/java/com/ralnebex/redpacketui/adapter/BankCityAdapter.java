package com.ralnebex.redpacketui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Provinces, cities or bank branches to pick from; pickType tells which name a row shows
 * (276 province, 286 city, 296 branch).
 */
public class BankCityAdapter extends RecyclerView.Adapter<BankCityAdapter.NameHolder> {
    private final int pickType;
    private ArrayList<BankInfo> data = new ArrayList<>();

    public BankCityAdapter(int pickType) {
        this.pickType = pickType;
    }

    public void setData(List<BankInfo> list) {
        data = list == null ? new ArrayList<BankInfo>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void updateData(List<BankInfo> list) {
        setData(list);
    }

    public ArrayList<BankInfo> getData() {
        return data;
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_bank_city_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        BankInfo info = data.get(position);
        String name;
        if (pickType == 276) {
            name = info.province;
        } else if (pickType == 286) {
            name = info.city;
        } else {
            name = info.branchName;
        }
        holder.nameText.setText(name);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class NameHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        NameHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_city_name);
        }
    }
}
