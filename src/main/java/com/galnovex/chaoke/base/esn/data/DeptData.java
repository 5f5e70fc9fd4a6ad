package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class DeptData implements Serializable {

    private int type;
    private boolean showMemberCount;
    private int id;
    private String subName;
    private String name;
    private int member_count;
    private String orgName;
    private String avatar;
    private boolean leader;
    private String deptType;
    private boolean hasSub;
    private String deptShortName;
    private int qzId;

    public DeptData() {
    }

    public DeptData(JSONObject json) {
        if (json == null) {
            return;
        }
        type = json.optInt("type");
        showMemberCount = json.optBoolean("showMemberCount");
        id = json.optInt("id");
        subName = json.optString("subName", null);
        name = json.optString("name", null);
        member_count = json.optInt("member_count");
        orgName = json.optString("orgName", null);
        avatar = json.optString("avatar", null);
        leader = json.optBoolean("leader");
        deptType = json.optString("deptType", null);
        hasSub = json.optBoolean("hasSub");
        deptShortName = json.optString("deptShortName", null);
        qzId = json.optInt("qzId");
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isShowMemberCount() {
        return showMemberCount;
    }

    public int getId() {
        return id;
    }

    public String getSubName() {
        return subName;
    }

    public String getName() {
        return name;
    }

    public int getMember_count() {
        return member_count;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isLeader() {
        return leader;
    }

    public String getDeptType() {
        return deptType;
    }

    public boolean hasSub() {
        return hasSub;
    }

    public String getDeptShortName() {
        return deptShortName;
    }

    public int getQzId() {
        return qzId;
    }

    public static DeptData newInstance(JSONObject json) {
        return json == null ? null : new DeptData(json);
    }

    /** Throws JSONException when the text is not JSON. */
    public static DeptData newInstance(String json) throws JSONException {
        return new DeptData(new JSONObject(json));
    }
}
