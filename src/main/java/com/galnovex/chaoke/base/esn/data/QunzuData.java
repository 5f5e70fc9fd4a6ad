/*
 * Represents a group on top of SubjectData, but its fields are filled by Gson rather than read
 * from a stored JSON object. Every newInstance overload ends in the (JSONObject, int) variant,
 * which hands the object to GsonUtils. The id and name overrides then return the Gson-filled gid
 * and group_name fields instead of the parent's JSON lookups. toString turns the object back into
 * JSON through GsonUtils.
 */
package com.galnovex.chaoke.base.esn.data;

import com.google.gson.annotations.SerializedName;
import com.galnovex.chaoke.base.esn.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QunzuData extends SubjectData {
    private static final String GID = "gid";
    private static final String GROUP_NAME = "group_name";
    private static final String GROUP_LOGO = "group_logo";
    private static final String QZ_ID = "qz_id";
    private static final String QZ_NAME = "qz_name";
    private static final String PUB = "pub";

    @SerializedName(GID)
    private int gID;
    @SerializedName(GROUP_NAME)
    private String groupName;
    @SerializedName(GROUP_LOGO)
    private String groupLogo;
    @SerializedName(PUB)
    private int pub;
    @SerializedName("description")
    private String description;
    @SerializedName("groupMemberCount")
    private int groupMemberCount;
    @SerializedName(QZ_ID)
    private int qzID;
    @SerializedName(QZ_NAME)
    private String qzName;

    /**
     * Throws JSONException when the string is not a valid JSON object.
     */
    public static QunzuData newInstance(String jsonstr) throws JSONException {
        return newInstance(new JSONObject(jsonstr));
    }

    public static QunzuData newInstance(JSONObject obj) {
        return newInstance(obj, 0);
    }

    /**
     * The JSON built here has only gid, group_name, group_logo and pub, so description, member
     * count, qz_id and qz_name keep their defaults after conversion.
     */
    public static QunzuData newInstance(int gid, String groupName, String groupLogo, int pub) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(GID, gid);
        json.put(GROUP_NAME, groupName);
        json.put(GROUP_LOGO, groupLogo);
        json.put(PUB, pub);
        return newInstance(json);
    }

    public static QunzuData newInstance(JSONObject obj, int pub) {
        return GsonUtils.toObject(obj, QunzuData.class);
    }

    @Override
    public int getId() {
        return gID;
    }

    @Override
    public String getName() {
        return groupName;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    /**
     * Any positive pub counts as public; 0 and negative values do not.
     */
    public boolean isPub() {
        return pub > 0;
    }

    public String getDesc() {
        return description;
    }

    public int getCount() {
        return groupMemberCount;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }


    public int getQzID() {
        return qzID;
    }

    public void setQzID(int qzID) {
        this.qzID = qzID;
    }

    public String getQzName() {
        return qzName;
    }

    public void setQzName(String qzName) {
        this.qzName = qzName;
    }

    public void setGID(int gID) {
        this.gID = gID;
    }


    public void setGroupLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPub(int pub) {
        this.pub = pub;
    }

}
