package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * A department as a web page picks it (DeptSelectBridge): the picker's department (DeptData's
 * JSON) and the page's preselected ones (fields named as the JSON keys).
 */
public class DeptBean implements Serializable {

    private int id;
    private String name;
}
