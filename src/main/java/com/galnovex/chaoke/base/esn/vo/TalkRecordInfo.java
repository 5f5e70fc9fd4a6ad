package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TalkRecordInfo implements Serializable {

    private List<TalkMember> linker;
    private String id;
    private List<TalkRecord> log;

    public List<TalkMember> getLinker() {
        return linker;
    }

    public String getId() {
        return id;
    }

    public List<TalkRecord> getLog() {
        return log;
    }
}
