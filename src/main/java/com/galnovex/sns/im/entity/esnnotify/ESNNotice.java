/*
 * Holds a notification's display text and its data payload, and maps a notification key to a short
 * bracketed label chosen by the key's prefix.
 */
package com.galnovex.sns.im.entity.esnnotify;

import java.io.Serializable;

public class ESNNotice implements Serializable {

    private String displayText;
    private String esndata;


    /**
     * Tests the prefixes in a fixed order and returns the label of the first one that matches.
     * "files" and "box" share one label, and a key that matches none of them gets an empty string.
     * For example, "task_new" yields "[任务]". A null key throws NullPointerException.
     */
    public static String getAppNotifyMark(String notifyKey) {
        if (notifyKey.startsWith("task")) {
            return "[任务]";
        }
        if (notifyKey.startsWith("apporval")) {
            return "[快审]";
        }
        if (notifyKey.startsWith("project")) {
            return "[项目]";
        }
        if (notifyKey.startsWith("calendar")) {
            return "[日历]";
        }
        if (notifyKey.startsWith("schedule")) {
            return "[日程]";
        }
        if (notifyKey.startsWith("toutiao")) {
            return "[头条]";
        }
        if (notifyKey.startsWith("announce")) {
            return "[公告]";
        }
        if (notifyKey.startsWith("files") || notifyKey.startsWith("box")) {
            return "[文库]";
        }
        if (notifyKey.startsWith("talk")) {
            return "[嘟嘟]";
        }
        if (notifyKey.startsWith("redpacket")) {
            return "[红包]";
        }
        return "";
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getEsndata() {
        return esndata;
    }

    public void setEsndata(String esndata) {
        this.esndata = esndata;
    }
}
