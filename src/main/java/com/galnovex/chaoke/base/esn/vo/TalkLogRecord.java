package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class TalkLogRecord implements Serializable {

    private int talkStatus;
    private List<TalkMember> linker;
    private List<TalkLogRecord.TalkLog> record;

    public int getTalkStatus() {
        return talkStatus;
    }

    public List<TalkMember> getLinker() {
        return linker;
    }

    public List<TalkLogRecord.TalkLog> getRecord() {
        return record;
    }

    public static class TalkLog implements Serializable {
        private String name;
        private String tel;
        private int type;
        private long time;

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }

        public int getType() {
            return type;
        }

        public long getTime() {
            return time;
        }
    }
}
