package com.galnovex.chaoke.base.esn.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class DeptData extends SubjectData {

    private int type;
    private boolean showMemberCount;
    private String subName;
    private String orgName;
    private boolean leader;
    private int deptType;
    private boolean hasSub;
    private String deptShortName;
    private int qzId;

    public DeptData() {
    }

    public DeptData(JSONObject json) {
        super(json);
        if (json == null) {
            return;
        }
        type = json.optInt("type");
        showMemberCount = json.optBoolean("showMemberCount");
        subName = json.optString("subName", null);
        orgName = json.optString("orgName", null);
        leader = json.optBoolean("leader");
        deptType = json.optInt("deptType");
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

    public String getSubName() {
        return subName;
    }

    public String getOrgName() {
        return orgName;
    }

    public boolean isLeader() {
        return leader;
    }

    public int getDeptType() {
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
