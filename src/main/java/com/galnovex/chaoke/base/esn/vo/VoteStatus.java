package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class VoteStatus implements Serializable {

    private int voteTotal;
    private String isJoined;
    private int joinNum;
    private String optionList;
    private int id;

    public int getVoteTotal() {
        return voteTotal;
    }

    public String getIsJoined() {
        return isJoined;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public String getOptionList() {
        return optionList;
    }

    public int getId() {
        return id;
    }
}
