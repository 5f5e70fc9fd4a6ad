package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FolderNum implements Serializable {

    private int receiveNum;
    private int noreadNum;
    private int draftNum;
    private int sendNum;
    private int deleteNum;

    public int getReceiveNum() {
        return receiveNum;
    }

    public int getNoreadNum() {
        return noreadNum;
    }

    public int getDraftNum() {
        return draftNum;
    }

    public int getSendNum() {
        return sendNum;
    }

    public int getDeleteNum() {
        return deleteNum;
    }
}
