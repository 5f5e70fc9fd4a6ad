package com.galnovex.sns.im.wallspace.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class ReceivedResult implements Serializable {

}
