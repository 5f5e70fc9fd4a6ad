package com.selrivo.youpu.contacts.vo;

import java.util.List;

/**
 * One page of the member ids of a space that the user may see (keys qzId and mids).
 */
public class MemeberIdsRespBean {

    private int qzId;
    private List<Integer> mids;

    public int getQzId() {
        return qzId;
    }

    public List<Integer> getMids() {
        return mids;
    }
}
