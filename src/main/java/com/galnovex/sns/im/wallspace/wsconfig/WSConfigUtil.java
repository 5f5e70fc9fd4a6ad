package com.galnovex.sns.im.wallspace.wsconfig;

public class WSConfigUtil {
}
