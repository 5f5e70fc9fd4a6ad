package com.galnovex.chaoke.base.esn.vo;

/**
 * An answer whose data is one object.
 */
public class BaseObjResBean<T> extends BaseRespBean {

    private T data;

    public T getData() {
        return data;
    }
}
