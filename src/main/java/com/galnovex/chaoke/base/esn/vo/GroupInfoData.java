package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class GroupInfoData extends BaseRespBean {

    private GroupInfoData.GroupInfo data;

    public GroupInfoData.GroupInfo getData() {
        return data;
    }

    public static class GroupInfo implements Serializable {
        private String groupId;

        public String getGroupId() {
            return groupId;
        }
    }
}
