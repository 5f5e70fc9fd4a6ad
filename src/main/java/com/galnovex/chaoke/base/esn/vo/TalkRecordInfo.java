package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TalkRecordInfo implements Serializable {

    private List<TalkMember> linker;
    private int id;
    private String log;

    public List<TalkMember> getLinker() {
        return linker;
    }

    public int getId() {
        return id;
    }

    public String getLog() {
        return log;
    }
}
