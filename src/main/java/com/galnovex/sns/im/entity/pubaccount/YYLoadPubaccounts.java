package com.galnovex.sns.im.entity.pubaccount;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYLoadPubaccounts implements Serializable {

    public static class ListBean implements java.io.Serializable {

    }

}
