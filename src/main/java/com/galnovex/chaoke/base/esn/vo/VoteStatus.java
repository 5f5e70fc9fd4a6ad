package com.galnovex.chaoke.base.esn.vo;

import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class VoteStatus extends BaseFeedStatus {

    private int voteTotal;
    private int isJoined;
    private int joinNum;
    private List<VoteOption> optionList;

    public int getVoteTotal() {
        return voteTotal;
    }

    public int getIsJoined() {
        return isJoined;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public List<VoteOption> getOptionList() {
        return optionList;
    }
}
