package com.galnovex.sns.im.entity.esn;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYEsnGroupHonourPower implements Serializable {

}
