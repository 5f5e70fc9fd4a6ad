/*
 * Serializable holder of a String-to-Boolean map that starts empty; the getter returns the live
 * map for in-place updates, and the setter swaps in another map.
 */
package com.galnovex.sns.im.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 已加载所有群组成员
 */
public class YYChatGroupLoadAll implements Serializable {

    Map<String, Boolean> loadAllGroupMap = new HashMap<String, Boolean>();


    public Map<String, Boolean> getLoadAllGroupMap() {
        return loadAllGroupMap;
    }

    public void setLoadAllGroupMap(Map<String, Boolean> loadAllGroupMap) {
        this.loadAllGroupMap = loadAllGroupMap;
    }
}
