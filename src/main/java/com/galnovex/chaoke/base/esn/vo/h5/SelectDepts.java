package com.galnovex.chaoke.base.esn.vo.h5;

import com.galnovex.chaoke.base.esn.data.DeptBean;
import java.util.List;
import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SelectDepts implements Serializable {

    private String multi;
    private String nav_color;
    private String nav_title;
    private List<DeptBean> select_list;
    private String deptType;

    public String getMulti() {
        return multi;
    }

    public String getNav_color() {
        return nav_color;
    }

    public String getNav_title() {
        return nav_title;
    }

    public List<DeptBean> getSelect_list() {
        return select_list;
    }

    public String getDeptType() {
        return deptType;
    }
}
