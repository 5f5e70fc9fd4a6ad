/*
 * Holds the fields that jobs and feeds share as received through Gson, with a few JSON keys
 * renamed by @SerializedName. Most accessors store and return a field unchanged. A few interpret
 * values: the unique key never comes back null, the client code maps to a label, and second
 * timestamps become milliseconds in place. The top flag lives in two fields that setTop writes
 * together and the getters combine.
 */
package com.galnovex.chaoke.base.esn.vo;

import com.google.gson.annotations.SerializedName;
import com.galnovex.chaoke.base.esn.data.QZData;

import java.io.Serializable;
import java.util.List;

public class BaseJob implements Serializable {

    /**
     * Labels looked up by clientType in getClientTypeStr: 0 and 1 share a label, and index 3 is
     * empty.
     */
    private final String[] CLIENT_TYPE = {"网页", "网页", "iPhone", "", "Android"};

    private String feedMarker;

    private String travel;

    /**
     * 是否置顶1置顶0不置顶
     */
    private int is_top;

    /**
     * 是否置顶
     */
    private int isTop;

    private String qz_id;

    private String qzName;

    private String qzShortName;

    private int id;
    private String ukey;
    public int type;
    /**
     * Filled from the client_type key; getClientTypeStr turns it into a label.
     */
    @SerializedName("client_type")
    private int clientType;
    private String content;
    protected long created;
    private Files files;

    private int muid;
    /**
     * BaseFeed treats a gid of 0 as unset and falls back to its own group_id.
     */
    private int uid, gid;
    private String uname;
    /**
     * Starts at -1, and getMoreId returns that until setMoreId is called or a value is parsed in.
     */
    private int moreid = -1;
    private String avatar;
    private String deptname;
    /**
     * 1为公开本地；0为私有本地；
     */
    @SerializedName("group_pub")
    private int groupPub = 1;

    private String gname;
    private List<QZData> qzDatas;

    /**
     * 业务信息，默认null
     */
    private Object extra;

    private int status;

    private long userUpdateTime; // 用户信息更新时间

    public String getFeedMarker() {
        return feedMarker;
    }

    public void setFeedMarker(String feedMarker) {
        this.feedMarker = feedMarker;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public String getTravel() {
        return travel;
    }

    public void setTravel(String travel) {
        this.travel = travel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 资源的唯一识别码
     */
    public String getuKey() {
        // Never returns null: an unset ukey gives "", so callers can compare or concatenate it
        // directly.
        return ukey == null ? "" : ukey;
    }

    public void setuKey(String ukey) {
        this.ukey = ukey;
    }

    /**
     * 资源的类型
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 返回 资源的客户端类型
     */
    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    /**
     * 资源的客户端类型   ，文字形式返回
     */
    public String getClientTypeStr() {
        // clientType indexes CLIENT_TYPE when it lies in 0..4. Any other value, and 3, returns an
        // empty string.
        if (clientType < 0 || clientType >= CLIENT_TYPE.length) {
            return "";
        }
        return CLIENT_TYPE[clientType];
    }

    /**
     * 资源的内容(直接和后台的交互)
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 资源的创建时间戳，10位秒值会转换为毫秒
     */
    public long getCreated() {
        // A 10-digit value is taken as seconds and multiplied by 1000 in the field itself. For
        // example, 1234567890 becomes 1234567890000, which has 13 digits, so later calls return it
        // unchanged. Values of any other length are returned as stored. Because the field changes,
        // serialising the object after this call writes milliseconds.
        if (String.valueOf(created).length() == 10) {
            created *= 1000;
        }
        return created;
    }

    public String getQz_id() {
        return qz_id;
    }

    public void setQz_id(String qz_id) {
        this.qz_id = qz_id;
    }


    public String getQzName() {
        return qzName;
    }

    public void setQzName(String qzName) {
        this.qzName = qzName;
    }

    public String getQzShortName() {
        return qzShortName;
    }

    public void setQzShortName(String qzShortName) {
        this.qzShortName = qzShortName;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * 资源的文件信息
     */
    public Files getFiles() {
        return files;
    }

    public void setFiles(Files ass) {
        this.files = ass;
    }

    public int getMuid() {
        return muid;
    }

    public void setMuid(int muid) {
        this.muid = muid;
    }

    /**
     * 创建人id
     */
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * 创建人name
     */
    public String getUname() {
        return uname;
    }

    public void setUname(String userName) {
        this.uname = userName;
    }

    /**
     * 部门名称
     */
    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getDeptname() {
        return deptname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * 群id
     */
    public int getGid() {
        return gid;
    }

    public void setGid(int groupId) {
        this.gid = groupId;
    }

    /**
     * 群圈子集合
     */
    public List<QZData> getQzDatas() {
        return qzDatas;
    }

    public void setQzDatas(List<QZData> qzDatas) {
        this.qzDatas = qzDatas;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String groupName) {
        this.gname = groupName;
    }

    /**
     * 群公开状态
     */
    public boolean getGpub() {
        // groupPub starts at 1, so a job whose JSON has no group_pub reads as public. Any value
        // above 0 counts as public.
        return groupPub > 0 ? true : false;
    }

    public void setGpub(int isPub) {
        this.groupPub = isPub;
    }

    public void setGpub(boolean isPub) {
        this.groupPub = isPub ? 1 : 0;
    }

    /**
     * 是否置顶0的普通的feed，1为置顶
     */
    public int getIsTop() {
        // is_top wins when it is above 0; otherwise isTop is returned. For example, is_top 0 with
        // isTop 1 gives 1.
        if (is_top > 0) {
            return is_top;
        }

        return isTop;
    }

    public boolean isTop() {
        // True when either flag is above 0, which agrees with getIsTop returning a positive value.
        return is_top > 0 || isTop > 0;
    }

    public void setTop(int isTop) {
        // Writes both flags, so getIsTop and isTop agree whichever field was parsed from JSON.
        this.is_top = this.isTop = isTop;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * 状态
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static final class JobType {
        public static final int TYPE_FEED = 15; // 普通的feed
        public static final int TYPE_VOTE = 65; //  投票
        public static final int TYPE_LOG = 190;//日志
    }

    public int getMoreId() {
        return moreid;
    }

    public void setMoreId(int moreid) {
        this.moreid = moreid;
    }

    public void setUserUpdateTime(long updateTime) {
        this.userUpdateTime = updateTime;
    }

    public long getUserUpdateTime() {
        return userUpdateTime;
    }

    /** The JSON of the job: screens hand a job on as an extra this way and parse it back with GsonUtils. */
    @Override
    public String toString() {
        return com.galnovex.chaoke.base.esn.util.GsonUtils.toJson(this);
    }
}
