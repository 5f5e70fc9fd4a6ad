package com.galnovex.sns.im.util.common;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers.
 */
public class JSONTool {

    /** A JSON array as a list; empty or bad text gives an empty list. */
    public static List<Object> transformJSONStr2List(String json) {
        List<Object> list = new ArrayList<Object>();
        if (json == null || json.trim().length() == 0) {
            return list;
        }
        try {
            list.addAll(JSON.parseArray(json));
        } catch (Exception e) {
            // not an array
        }
        return list;
    }
}
