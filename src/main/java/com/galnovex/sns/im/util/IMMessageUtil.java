package com.galnovex.sns.im.util;

public class IMMessageUtil {
}
