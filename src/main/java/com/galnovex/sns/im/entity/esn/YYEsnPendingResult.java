package com.galnovex.sns.im.entity.esn;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.entity.GidMemberId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pending states of ESN notices (e.g. an invitation: 0 waiting, 1 accepted, 2 refused), in
 * the order of the ids asked for. The answer's "data" maps each id to its state.
 */
public class YYEsnPendingResult implements Serializable {

    private List<PendingItem> list = new ArrayList<PendingItem>();

    public List<PendingItem> getList() {
        return list;
    }

    private static JSONObject data(String response) {
        try {
            JSONObject root = JSON.parseObject(response);
            JSONObject data = root == null ? null : root.getJSONObject("data");
            return data == null ? new JSONObject() : data;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static YYEsnPendingResult parse(List<Integer> ids, String response) {
        YYEsnPendingResult result = new YYEsnPendingResult();
        JSONObject data = data(response);
        if (ids != null) {
            for (Integer id : ids) {
                result.list.add(new PendingItem(String.valueOf(id), data.getIntValue(String.valueOf(id))));
            }
        }
        return result;
    }

    /** Group applications are keyed "gid_memberId". */
    public static YYEsnPendingResult parseGroupApply(List<GidMemberId> ids, String response) {
        YYEsnPendingResult result = new YYEsnPendingResult();
        JSONObject data = data(response);
        if (ids != null) {
            for (GidMemberId id : ids) {
                String key = id.getGid() + "_" + id.getMemberId();
                result.list.add(new PendingItem(key, data.getIntValue(key)));
            }
        }
        return result;
    }

    public static class PendingItem implements Serializable {
        private final String id;
        private final int pendingState;

        public PendingItem(String id, int pendingState) {
            this.id = id;
            this.pendingState = pendingState;
        }

        public String getId() {
            return id;
        }

        public int getPendingState() {
            return pendingState;
        }
    }
}
