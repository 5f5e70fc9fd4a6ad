package com.galnovex.sns.im.entity.todocenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.BaseEntity;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 待办Item属性
 */

public class YYTodoItem extends BaseEntity {

    /**
     * Values stored in readState and in the READ_STATUS column.
     */
    public static final int READ_STATE_READED = 1;
    public static final int READ_STATE_UNREAD = 0;

    /**
     * Values of doneStatus; the list-item constructor tests it against 1.
     */
    public static final int STATUS_DEAL = 1;
    public static final int STATUS_UNDEAL = 0;

    /**
     * The item's id is read from and written to this column, not a column named "id".
     */
    public static final String TODO_ID = "todo_id";
    public static final String APP_ICON_URL = "appIconUrl";
    public static final String APP_ID = "appId";
    public static final String APP_NAME = "appName";
    public static final String BUSINESS_KEY = "businessKey";
    public static final String CONTENT = "content";
    public static final String CREATE_TIME = "createTime";
    public static final String DEADLINE = "deadline";
    public static final String DONE_STATUS = "doneStatus";
    public static final String URL = "url";
    public static final String MEM_ID = "memId";
    public static final String ORIGIN_MEM_ID = "originMemId";
    public static final String INNER_JOIN_GROUP = "joinGroup";
    public static final String INNER_JOIN_SPACE = "joinSpace";
    public static final String QZID = "qzId";
    public static final String TITLE = "title";
    public static final String TYPE_NAME = "typeName";
    public static final String UPDATE_TIME = "updateTime";
    public static final String INNER_TYPE = "innerType";
    public static final String USER_ID = "userId";
    public static final String BUSINESS_DATA = "businessData";
    public static final String READ_STATUS = "readStatus";


    private String appIconUrl;
    private String appId;
    private String appName;
    private String businessKey;
    private String content;
    private long createTime;
    private long deadline;
    private int doneStatus;
    private int id;
    private String mUrl;
    private String memId;
    private String originMemId;
    private String qzId;
    private String title;
    private String typeName;
    private long updateTime;
    private String innerType;
    private String userId;
    /**
     * Filled only by the cursor constructor or setOriginUser, and never written by toContentValue.
     */
    private YYUser originUser;
    private String businessData;
    private int readState;

    public YYTodoItem() {
    }

    /**
     * Each column is read by name through YMDbUtil, so the cursor must contain these columns.
     */
    public YYTodoItem(Cursor cursor) {
        appIconUrl = YMDbUtil.getString(cursor, APP_ICON_URL);
        appId = YMDbUtil.getString(cursor, APP_ID);
        appName = YMDbUtil.getString(cursor, APP_NAME);
        businessKey = YMDbUtil.getString(cursor, BUSINESS_KEY);
        content = YMDbUtil.getString(cursor, CONTENT);
        createTime = YMDbUtil.getLong(cursor, CREATE_TIME);
        deadline = YMDbUtil.getLong(cursor, DEADLINE);
        doneStatus = YMDbUtil.getInt(cursor, DONE_STATUS);
        id = YMDbUtil.getInt(cursor, TODO_ID);
        mUrl = YMDbUtil.getString(cursor, URL);
        memId = YMDbUtil.getString(cursor, MEM_ID);
        originMemId = YMDbUtil.getString(cursor, ORIGIN_MEM_ID);
        qzId = YMDbUtil.getString(cursor, QZID);
        title = YMDbUtil.getString(cursor, TITLE);
        typeName = YMDbUtil.getString(cursor, TYPE_NAME);
        updateTime = YMDbUtil.getLong(cursor, UPDATE_TIME);
        innerType = YMDbUtil.getString(cursor, INNER_TYPE);
        // Stored ids are full ids; stripping them here keeps userId in the same bare form the
        // other constructors take from the session.
        userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, USER_ID));
        // Runs a user query for every row loaded; an empty originMemId sends "" instead of a bare
        // id.
        originUser = YYIMChatManager.getInstance().queryUser(TextUtils.isEmpty(originMemId) ? "" : JUMPHelper.getBareId(originMemId));
        businessData = YMDbUtil.getString(cursor, BUSINESS_DATA);
        readState = YMDbUtil.getInt(cursor, READ_STATUS);
    }

    public YYTodoItem(YYToDoList.ResultBean.ItemsBean todoItem, long todoCount, long todoNewCount) {
        appIconUrl = todoItem.getAppIconUrl();
        appId = todoItem.getAppId();
        appName = todoItem.getAppName();
        businessKey = todoItem.getBusinessKey();
        content = todoItem.getContent();
        createTime = todoItem.getCreateTime();
        deadline = todoItem.getDeadline();
        doneStatus = todoItem.getDoneStatus();
        id = todoItem.getId();
        mUrl = todoItem.getMUrl();
        memId = todoItem.getMemId();
        originMemId = todoItem.getOriginMemId();
        qzId = todoItem.getQzId();
        title = todoItem.getTitle();
        typeName = todoItem.getTypeName();
        updateTime = todoItem.getUpdateTime();
        innerType = todoItem.getInnerType();
        userId = YYIMSessionManager.getInstance().getUserId();
        businessData = todoItem.getBusinessData();
        readState = todoNewCount > 0 ? 1 : 0;
        if (todoItem.getDoneStatus() == 1) {
            readState = 1;
        }
    }

    /**
     * History items always get readState 1, and the owner is the current session user.
     */
    public YYTodoItem(YYTodoHistory.ResultBean todoItem) {
        appIconUrl = todoItem.getAppIconUrl();
        appId = todoItem.getAppId();
        appName = todoItem.getAppName();
        businessKey = todoItem.getBusinessKey();
        content = todoItem.getContent();
        createTime = todoItem.getCreateTime();
        deadline = todoItem.getDeadline();
        doneStatus = todoItem.getDoneStatus();
        id = todoItem.getId();
        mUrl = todoItem.getMUrl();
        memId = todoItem.getMemId();
        originMemId = todoItem.getOriginMemId();
        qzId = todoItem.getQzId();
        title = todoItem.getTitle();
        typeName = todoItem.getTypeName();
        updateTime = todoItem.getUpdateTime();
        innerType = todoItem.getInnerType();
        userId = YYIMSessionManager.getInstance().getUserId();
        businessData = todoItem.getBusinessData();
        readState = 1;
    }

    public void setTodo(YYTodoItem todoItem) {
        appIconUrl = todoItem.getAppIconUrl();
        appId = todoItem.getAppId();
        appName = todoItem.getAppName();
        businessKey = todoItem.getBusinessKey();
        content = todoItem.getContent();
        createTime = todoItem.getCreateTime();
        deadline = todoItem.getDeadline();
        doneStatus = todoItem.getDoneStatus();
        id = todoItem.getId();
        mUrl = todoItem.getMUrl();
        memId = todoItem.getMemId();
        originMemId = todoItem.getOriginMemId();
        qzId = todoItem.getQzId();
        title = todoItem.getTitle();
        typeName = todoItem.getTypeName();
        updateTime = todoItem.getUpdateTime();
        innerType = todoItem.getInnerType();
        userId = YYIMSessionManager.getInstance().getUserId();
        businessData = todoItem.getBusinessData();
        readState = todoItem.getReadState();
    }

    /**
     * Cache filled by the first successful parse in getBusinessJson.
     */
    private JSONObject businessJson;

    /**
     * Returns the cached object once set, and otherwise parses businessData and caches the result.
     * Empty or unparsable data returns a new empty object that is not cached, so each such call
     * tries again and callers get a different instance every time. For example, businessData
     * "{\"a\":1}" is parsed on the first call and the same instance is returned afterwards.
     */
    public JSONObject getBusinessJson() {
        if (businessJson != null)
            return businessJson;
        if (!TextUtils.isEmpty(businessData)) {
            try {
                businessJson = new JSONObject(businessData);
                return businessJson;
            } catch (JSONException e) {

            }
        }
        return new JSONObject();
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public String getBusinessData() {
        return businessData;
    }

    public void setBusinessData(String businessData) {
        this.businessData = businessData;
    }

    public YYUser getOriginUser() {
        return originUser;
    }

    public void setOriginUser(YYUser originUser) {
        this.originUser = originUser;
    }

    /**
     * Reads the "newCount" extend value. String.valueOf turns a missing value into the text "null"
     * before safeParseInt receives it.
     */
    public int getNewMessageCount() {
        return JUMPHelper.safeParseInt(String.valueOf(getExtendValue("newCount")));
    }

    public int getTodoCount() {
        return JUMPHelper.safeParseInt(String.valueOf(getExtendValue("todoCount")));
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public int getDoneStatus() {
        return doneStatus;
    }

    public void setDoneStatus(int doneStatus) {
        this.doneStatus = doneStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMUrl() {
        return mUrl;
    }

    public void setMUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getMemId() {
        return memId;
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    public String getOriginMemId() {
        return originMemId;
    }

    public void setOriginMemId(String originMemId) {
        this.originMemId = originMemId;
    }

    public String getQzId() {
        return qzId;
    }

    public void setQzId(String qzId) {
        this.qzId = qzId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getInnerType() {
        return innerType;
    }

    public void setInnerType(String innerType) {
        this.innerType = innerType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Uses the same keys the cursor constructor reads, so a stored item loads back with the same
     * fields. originUser and the cached businessJson are not written.
     */
    public ContentValues toContentValue() {
        ContentValues todo = new ContentValues();
        todo.put(APP_ICON_URL, getAppIconUrl());
        todo.put(APP_ID, getAppId());
        todo.put(APP_NAME, getAppName());
        todo.put(BUSINESS_KEY, getBusinessKey());
        todo.put(CONTENT, getContent());
        todo.put(CREATE_TIME, getCreateTime());
        todo.put(DEADLINE, getDeadline());
        todo.put(DONE_STATUS, getDoneStatus());
        todo.put(TODO_ID, getId());
        todo.put(URL, getMUrl());
        todo.put(MEM_ID, getMemId());
        todo.put(ORIGIN_MEM_ID, getOriginMemId());
        todo.put(QZID, getQzId());
        todo.put(TITLE, getTitle());
        todo.put(TYPE_NAME, getTypeName());
        todo.put(UPDATE_TIME, getUpdateTime());
        todo.put(INNER_TYPE, getInnerType());
        // Converts the bare in-memory id to its full form, the reverse of the getBareId call made
        // when loading from a cursor.
        todo.put(USER_ID, JUMPHelper.getFullId(getUserId()));
        todo.put(BUSINESS_DATA, getBusinessData());
        // Stores the current readState as-is, so the value a constructor derived from its source
        // is what gets persisted.
        todo.put(READ_STATUS, getReadState());
        return todo;
    }

}
