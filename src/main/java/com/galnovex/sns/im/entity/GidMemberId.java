package com.galnovex.sns.im.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class GidMemberId implements Serializable {

}
