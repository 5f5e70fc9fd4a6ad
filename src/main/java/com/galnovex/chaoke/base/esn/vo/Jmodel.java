/*
 * A generic wrapper for a parsed server response. It carries a string error_code that starts at
 * "0", a separate int data status that starts at 200, and a flag saying whether the payload came
 * from the network or the cache. It also holds cached data, a tip level, error texts, a hash and
 * an old-API flag. The payload is stored as Object and cast to T only when read. toJson serializes
 * the whole wrapper through GsonUtils.
 */
package com.galnovex.chaoke.base.esn.vo;

import com.galnovex.chaoke.base.esn.util.GsonUtils;

/**
 * json中间值
 */
public class Jmodel<T> {

    /**
     * The negative string codes in this group are error_code values. They are compared as strings,
     * not numbers.
     */
    public static final String NO_PERMISSION = "-100";

    public static final String METHODERROR = "-1000";

    public static final String NETWORK_ERROR = "-9999";
    
    public static final String NOT_REQUESET = "-200";

    /**
     * Unlike the codes above, this is a literal message text (it means "parameter error"), not a
     * code.
     */
    public static final String PARAMS_ERROR = "参数错误";
    public static final int REQUEST_CODE_OK = 200;
    
    /**
     * Stays "0" until set.
     */
    private String error_code = "0";
    private int data_error_code = REQUEST_CODE_OK;// 真实的服务端请求数据状态码，和现有error_code作区分，做补充
    /**
     * -1 means the source was never set. Otherwise it holds DATA_FROM_NET (0) or DATA_FROM_CACHE
     * (1).
     */
    private int data_from_type = -1;
    private Object cache_data; // 缓存中的数据
    // 弹出框提示的级别
    private int tip_level;
    // 错误代码
    private String error;
    // 错误具体信息
    private String error_description;

    private Object data;

    private boolean old_api;
    private String hash;

    public int getData_error_code() {
        return data_error_code;
    }

    public void setData_error_code(int data_error_code) {
        this.data_error_code = data_error_code;
    }

    public int getData_from_type() {
        return data_from_type;
    }

    public void setData_from_type(int data_from_type) {
        this.data_from_type = data_from_type;
    }

    public Object getCache_data() {
        return cache_data;
    }

    public void setCache_data(Object cache_data) {
        this.cache_data = cache_data;
    }

    public int getTip_level() {
        return tip_level;
    }

    public void setTip_level(int tip_level) {
        this.tip_level = tip_level;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    /**
     * Generic type erasure means this cast checks nothing. A payload of the wrong type fails with
     * ClassCastException later, where the caller uses the value as T.
     */
    @SuppressWarnings("unchecked")
    public T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Serializes every field, including both data and cache_data, so the JSON can hold the payload
     * twice.
     */
    public String toJson() {
        return GsonUtils.toJson(this);
    }

    /**
     * These are the values for data_from_type, whose default of -1 matches neither.
     */
    public static final int DATA_FROM_NET = 0;
    public static final int DATA_FROM_CACHE = 1;

    public boolean isOld_api() {
        return old_api;
    }

    public void setOld_api(boolean old_api) {
        this.old_api = old_api;
    }

    public void setHash(String hash) {
        this.hash = hash;

    }

    public String getHash() {
        return hash;
    }
}
