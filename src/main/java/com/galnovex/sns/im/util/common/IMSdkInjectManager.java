package com.galnovex.sns.im.util.common;

public class IMSdkInjectManager {
}
