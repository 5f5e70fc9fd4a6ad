package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketui.R;

import java.util.ArrayList;

/**
 * The bound bank cards; each row offers to remove its card.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardHolder> {
    public interface CardActionListener {
        void showRemoveConfirm(BankInfo bankInfo, int index);
    }

    private final Context context;
    private final ArrayList<BankInfo> cards = new ArrayList<>();
    private CardActionListener listener;

    public CardListAdapter(Context context) {
        this.context = context;
    }

    public void setCardActionListener(CardActionListener listener) {
        this.listener = listener;
    }

    public void setCardList(ArrayList<BankInfo> cardList) {
        cards.clear();
        cards.addAll(cardList);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        cards.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.rp_card_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        final BankInfo card = cards.get(position);
        holder.bankName.setText(card.bankName);
        holder.cardNo.setText("**** **** **** " + card.cardSuffix);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showRemoveConfirm(card, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView bankName;
        final TextView cardNo;
        final View removeButton;

        CardHolder(View itemView) {
            super(itemView);
            bankName = (TextView) itemView.findViewById(R.id.tv_bank_name);
            cardNo = (TextView) itemView.findViewById(R.id.tv_bankcard_no);
            removeButton = itemView.findViewById(R.id.btn_delete_card);
        }
    }
}
