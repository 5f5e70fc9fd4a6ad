package com.galnovex.chaoke.base.esn.vo;

import java.util.List;

/**
 * An answer whose data is a list.
 */
public class BaseListResBean<T> extends BaseRespBean {

    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
