package com.galnovex.sns.im.entity.voip;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYVoipResult implements Serializable {

}
