/*
 * Binds Vote items to VoteView rows and hands each row the shared action listener. updateVote
 * replaces the item that has a matching id, and removeVote drops an item, shows a confirmation
 * toast and refreshes the list.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.widget.Toast;

import com.selrivo.youpu.R;
import com.selrivo.youpu.view.VoteView;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.view.CustomToast;
import com.galnovex.chaoke.base.esn.vo.Vote;

import java.util.ArrayList;
import java.util.List;

public class VoteAdapter extends CommonAdapter {
    private VoteView.VoteActionListener voteListener;

    public VoteAdapter(Context context, int layout) {
        super(context, layout);
    }

    /**
     * The listener is applied when rows are bound, so rows already on screen keep the earlier one
     * until they are bound again.
     */
    public void setVoteListener(VoteView.VoteActionListener textlistener) {
        this.voteListener = textlistener;
    }

    public void bindVote(ViewHolder holder, Vote vote, int position) {
        ((VoteView) holder.getView(R.id.vote_view)).setVote(vote);
        ((VoteView) holder.getView(R.id.vote_view)).setOnVoteClickListener(voteListener);

    }

    /**
     * Builds a new list that swaps in vote2 wherever an id matches. For ids [3, 7] with vote2 id
     * 7, the result is [old 3, vote2], and if no id matches the same items are set again.
     */
    public void updateVote(Vote vote2) {
        List<Vote> list = new ArrayList<Vote>();
        for (int i = 0; i < getCount(); i++) {
            Vote vote = (Vote) getItem(i);
            if (vote.getId() ==(vote2.getId())) {
                vote = vote2;
            }

            list.add(vote);

        }

        setData(list);

    }

    /**
     * Removal uses Vote equality on the backing list, and the toast and refresh run even if
     * nothing was removed.
     */
    public void removeVote(Vote vote2) {
        mDatas.remove(vote2);
        CustomToast mCustomToast = new CustomToast(mContext);
        mCustomToast.show("删除成功", Toast.LENGTH_SHORT);
        this.notifyDataSetChanged();

    }

    @Override
    public void convert(ViewHolder helper, Object item, int position) {
        bindVote(helper, (Vote) item, position);

    }

}
