package com.galnovex.sns.im.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user picked as member of a new inner group, with values the list keeps for it (pinyin,
 * first letter).
 */
public class YYInnerGroupMember implements Serializable {

    private YYUser iUser;
    private Map<String, Object> extendValues = new HashMap<String, Object>();

    public YYUser getiUser() {
        return iUser;
    }

    public void setiUser(YYUser iUser) {
        this.iUser = iUser;
    }

    public Object getExtendValue(String key) {
        return extendValues.get(key);
    }

    public void setExtendValue(String key, Object value) {
        extendValues.put(key, value);
    }
}
