package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class InnerGroupList implements Serializable {

    public static class QzListBean implements java.io.Serializable {

    }

}
