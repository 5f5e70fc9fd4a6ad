package com.galnovex.sns.im.core;

public class YYIMRosterDBUtil {
}
